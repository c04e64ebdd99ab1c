/*
 * Shows a vertical, scrollable launcher whose content is rebuilt from an AppLauncherViewListener.
 * The content is a banner at the top, then one inflated section per index. Nothing is built until
 * a listener is set and reloadViews is called. Each section's View More button records an
 * analytics event and forwards its index to the listener. Touches over the banner are kept from
 * the scroll handling.
 */
package com.prilano.argus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class AppLauncherView extends ScrollView {
	private View mBannerView;
	private LinearLayout mainView;
	private AppLauncherViewListener mListener;

	public AppLauncherView(Context context) {
		super(context);
		initView(context, null, 0);
	}
	
	public AppLauncherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}
	
	public AppLauncherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}
	
	/**
	 * The attributes and style given to the scroll view are also applied to its single inner
	 * LinearLayout, and all content goes into that layout.
	 */
	void initView(Context context, AttributeSet attrs, int defStyle) {
		mainView = new LinearLayout(context, attrs, defStyle);
		mainView.setOrientation(LinearLayout.VERTICAL);
		addView(mainView);
	}
	
	public void setListener(AppLauncherViewListener listener) {
		mListener = listener;
	}
	
	/**
	 * The listener is notified before any of its getters are read, so it can refresh its data
	 * first.
	 */
	public void reloadViews() {
		if (mListener != null) {
			mListener.onViewReload();
			
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Old children are cleared so that repeated reloads replace the sections instead of
			// stacking them.
			mainView.removeAllViews();
			mBannerView = mListener.getBannerView();
			mainView.addView(mBannerView);
			
			int numSection = mListener.getNumSection();
			for (int i = 0; i < numSection; i++) {
				View section = inflater.inflate(R.layout.section, null);
				
				Button btViewMore = (Button) section.findViewById(R.id.bt_view_more);
				// The section index is stored on the button, so the shared click code reads it
				// back from the clicked view.
				btViewMore.setTag(Integer.valueOf(i));
				btViewMore.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer sectionIndex = (Integer) v.getTag();
						AnalyticsTask.record(AnalyticsTask.ANALYTICS_ACTION_VIEW_ALL, mListener.getSectionTitle(sectionIndex));
						mListener.onViewMoreClicked(sectionIndex);
					}
				});
				
				mainView.addView(populateSection(i, section));
			}	
			mainView.setSaveEnabled(false);
		}		
	}
	
	public void updateSection(int index) {
		//TODO: Update a section
	}
	
	/**
	 * Null views are skipped, but the size checks still count them. With 0 entries, the whole
	 * section is hidden. With 1 to 3 entries, only View More is hidden. With 4 or more, the button
	 * stays visible.
	 */
	private View populateSection(int sectionIndex, View section) {
		
		TextView title = (TextView) section.findViewById(R.id.section_title);
		title.setText(mListener.getSectionTitle(sectionIndex));
		
		LinearLayout content = (LinearLayout) section.findViewById(R.id.section_content);
		ArrayList<View> viewList = mListener.getViewList(sectionIndex);
		for (View v: viewList) {
			if (v != null) {
				content.addView(v);
			}
		}
		
		if (viewList.size() == 0) {
			section.setVisibility(View.GONE);
		}
		
		if (viewList.size() <= 3) {
			Button btViewMore = (Button) section.findViewById(R.id.bt_view_more);
			btViewMore.setVisibility(View.GONE);
		}
		
		return section;
	}		
	
	/**
	 * Returning false for touches above the banner's bottom leaves those gestures to the banner's
	 * own children.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mBannerView != null && ev.getY() < mBannerView.getBottom()) {
			return false;
		}
	    return super.onInterceptTouchEvent(ev);
	}	
	
	/**
	 * Touches in the banner area are consumed here without scrolling.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (mBannerView != null && ev.getY() < mBannerView.getBottom()) {
			return true;
		}
	    return super.onTouchEvent(ev);
	}	
}
