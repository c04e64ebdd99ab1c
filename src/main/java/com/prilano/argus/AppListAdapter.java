/*
 * Binds AppInfo items to list rows, showing an icon, long name, company, a bookmark marker and one
 * action button. Rows are reused through convertView. The mode set by setMode decides the button.
 * In installed mode it always says Open and launches a browser for http URIs or the package
 * otherwise. Other modes label it Open or Download from the current install state, and on click
 * they browse, launch or install. The item is set as the tag on the icon and the button.
 */
package com.prilano.argus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AppListAdapter extends ArrayAdapter<AppInfo> {
	
	/**
	 * This is the same list given to the superclass, and getView reads items from it by position.
	 */
	private ArrayList<AppInfo> objects;
	private Context mContext;
	/**
	 * Applies to rows bound after setMode is called.
	 */
	private int mMode = DetailViewActivity.MODE_APP_LIST;
	
	public AppListAdapter(Context context, int textViewResourceId, ArrayList<AppInfo> objects)
	{
		super(context, textViewResourceId, objects);
		mContext = context;
		this.objects = objects;
	}	
	

	public void setMode(int mode) {
		mMode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// A row is inflated only when none is recycled. Every field below is set on each call,
		// which is why the bookmark visibility has both branches.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.app_list_item, null);

		}		
		
		AppManager am = AppManager.getInstance();
		final AppInfo appInfo = objects.get(position);
		
		ImageButton icon = (ImageButton) v.findViewById(R.id.appListIcon);
		icon.setImageDrawable(am.getIcon(appInfo));
		
		// Set the view tag to be a reference to its associated item
		icon.setTag(appInfo);
		
		TextView title = (TextView) v.findViewById(R.id.appListTitle);
		title.setText(appInfo.getLongName());
		
		TextView company = (TextView) v.findViewById(R.id.appCompany);
		company.setText(appInfo.getCompanyName());

		ImageView bookmark = (ImageView) v.findViewById(R.id.appListBookmark);
		if (appInfo.getType() == AppInfo.TYPE_BOOKMARK) {
			bookmark.setVisibility(View.VISIBLE);
		} else {
			bookmark.setVisibility(View.GONE);
		}
		
		final Button btOpen = (Button) v.findViewById(R.id.buttonOpen);
		btOpen.setTag(appInfo);
		
		if (mMode == DetailViewActivity.MODE_INSTALLED) {
			btOpen.setText(R.string.open);
			btOpen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppInfo info = (AppInfo) v.getTag();
					String uri = info.getUri();
					if (uri.startsWith("http")) {
						AppUtility.launchBrowser(getContext(), uri);
					} else {
						AppUtility.launchPackage(getContext(), uri);
					}
				}
			});
		} else {
			// The label reflects the install state at bind time, while the click handler checks
			// installation again when tapped.
			if (AppUtility.isPackageInstalled(getContext(), appInfo.getUri())) {
				btOpen.setText(R.string.open);
			} else {
				btOpen.setText(R.string.download);
			}
			
			btOpen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppInfo info = (AppInfo) v.getTag();
					String uri = info.getUri();
					
					if (uri.startsWith("http")) {
						AppUtility.launchBrowser(getContext(), uri);
					} else if (AppUtility.isPackageInstalled(getContext(), uri)) {
						AppUtility.launchPackage(getContext(), uri);
					} else {
						AppUtility.installPackage(getContext(), uri);
					}
				}
			});
		}
		
		return v;
	}	
}
