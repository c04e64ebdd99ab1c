/*
 * Feeds the home-screen widget's banner collection, building one RemoteViews row per banner from
 * the list AppManager holds. The list is read in the constructor and read again in
 * onDataSetChanged, and getCount and getViewAt both work from that same snapshot. An empty list
 * still shows one placeholder row made from a dummy AppInfo. Each row's click carries the banner
 * URI as an extra whose key depends on the URI type.
 */
package com.prilano.argus;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

public class ApplistRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    private int mAppWidgetId;
    /**
     * Snapshot of the banner list, replaced on each onDataSetChanged call.
     */
    ArrayList<AppInfo> mBanners;

    public ApplistRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        mBanners = AppManager.getInstance().getBannerList();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // An empty list still reports one row so that getViewAt can draw a placeholder: 0 banners
        // give 1 row, and 4 banners give 4 rows.
        return mBanners.size() == 0? 1: mBanners.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        AppManager am = AppManager.getInstance();
        AppInfo info;
        // Position 0 of an empty list throws here, and the dummy banner fills the single
        // placeholder row.
        try {
            info = mBanners.get(position);
        } catch (IndexOutOfBoundsException e) {
            info = new AppInfo();
            info.setDummy(AppInfo.TYPE_BANNER);
        }

        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_banner_item);
        // Any failure while loading the image or the texts is caught, and the row keeps whatever
        // was set before the failure.
        try {
            ELanguage lang = am.getCurrLanguage();

            Drawable img = am.getWidgetBanner(info, lang);
            rv.setImageViewBitmap(R.id.widget_banner_image, AppUtility.drawableToBitmap(img));

            String title = info.getShortName(lang);
            rv.setTextViewText(R.id.widget_banner_title, title);

            String company = info.getCompanyName();
            rv.setTextViewText(R.id.widget_banner_company, company);
        } catch (Exception e) {

        }

        // Set the click Intent
        Intent fillInIntent = new Intent();

        String path = info.getUri();

        // The fill-in intent carries only an extra, and the framework merges it into the
        // collection's pending-intent template when the image is tapped. A URI of any other type
        // leaves the intent empty.
        switch (AppUtility.getUriType(path)) {
            case AppUtility.URI_TYPE_LINK:
                fillInIntent.putExtra("EXTRA_BOOKMARK", path);
                break;
            case AppUtility.URI_TYPE_PACKAGE:
                fillInIntent.putExtra("EXTRA_PACKAGE", path);
                break;
            default:
                break;
        }
        rv.setOnClickFillInIntent(R.id.widget_banner_image, fillInIntent);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // Refresh the banner data
        mBanners = AppManager.getInstance().getBannerList();
    }
}
