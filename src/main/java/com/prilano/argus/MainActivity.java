/*
 * Home screen that shows the installed apps as section 0 and one section per category after it, in
 * an AppLauncherView. onCreate asks AppManager to refresh app availability and start periodic
 * server updates, then gives the view a listener through which it pulls the section count, section
 * titles, a banner and each section's app item views. onViewReload caches the category list and
 * installed apps that these callbacks read. onResume records analytics, registers for UI updates
 * and reloads the view; onUpdateUI reloads it under a timed progress dialog. Item widths are
 * derived from the screen width.
 */
package com.prilano.argus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class MainActivity extends FragmentActivity implements UIListener {
    private AppLauncherView mMainView;
    private ArrayList<Category> mListCategories;
    private ArrayList<AppInfo> mListInstalled;

    private final int MENU_INSTALL = 1;
    private final int MENU_LAUNCH = 2;
    private final int MENU_ABOUT = 3;
    private final int MENU_SHARE = 4;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager am = AppManager.getInstance();
        am.updateAppAvailability();
        am.updateFromServerPeriodically();

        getActionBar().setDisplayShowHomeEnabled(false);

        setContentView(R.layout.activity_main);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.updating));

        mMainView = (AppLauncherView) findViewById(R.id.appLauncherView);
        // The view does not save its own state; its contents are rebuilt from AppManager on each
        // reload.
        mMainView.setSaveEnabled(false);

        mMainView.setListener(new AppLauncherViewListener() {
            @Override
            public void onViewReload () {
                AppManager am = AppManager.getInstance();
                // These cached lists are what getNumSection, getSectionTitle and getViewList read,
                // so those callbacks rely on a reload having run first.
                mListCategories = am.getCategoryList();
                mListInstalled = am.getAppsByQuery(AppManager.QUERY_INSTALLED);
            }

            @Override
            public String getSectionTitle (int section) {
                Resources res = MainActivity.this.getResources();
                String name = "";

                // Section n maps to category n - 1, so section 3 shows the category at index 2.
                if (section == 0) {
                    name = res.getString(R.string.category_installed);

                }
                else {
                    try {
                        Category category = mListCategories.get(section - 1);
                        name = category.getName();
                    } catch (ArrayIndexOutOfBoundsException ex) {}
                }

                return name;
            }

            @Override
            public int getNumSection () {
                // One extra section for the installed apps: 4 categories give 5 sections.
                return mListCategories.size() + 1;
            }

            @Override
            public void onViewMoreClicked (int section) {
                Intent intent = new Intent(MainActivity.this, DetailViewActivity.class);

                if (section == 0) {
                    intent.putExtra(DetailViewActivity.KEY_MODE, DetailViewActivity.MODE_INSTALLED);
                }
                else {
                    intent.putExtra(DetailViewActivity.KEY_MODE, DetailViewActivity.MODE_APP_LIST);
                }
                // Section 0 also sends index -1, which DetailViewActivity does not use in
                // installed mode.
                intent.putExtra(DetailViewActivity.KEY_CATEGORY, section - 1);
                startActivity(intent);
            }

            @Override
            public View getBannerView () {
                LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent; the view that receives the banner attaches it.
                View bannerPagerView = inflater.inflate(R.layout.banner, null);
                
                BannerPager banner = (BannerPager)bannerPagerView.findViewById(R.id.banner);
                // The adapter takes the support FragmentManager, which is why this activity
                // extends FragmentActivity.
                BannerAdapter bannerAdapter = new BannerAdapter(MainActivity.this.getSupportFragmentManager());
                banner.setAdapter(bannerAdapter);

                return bannerPagerView;
            }

            @Override
            public ArrayList<View> getViewList (int section) {
                ArrayList<View> viewList = new ArrayList<View>();

                ArrayList<AppInfo> appList;
                try {
                    // 0 means installed
                    if (section == 0) {
                        appList = mListInstalled;
                    }
                    else {
                        Category aCategory = mListCategories.get(section - 1);
                        appList = aCategory.getNonInstalledAppInfoList(MainActivity.this);
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    // A section whose category lookup throws gets an empty row.
                    return viewList;
                }
                // Width and height are computed once per section and shared by every item in it.
                final int viewWidth = (int)getIdealAppItemWidth();
                final int viewHeight = getResources().getDimensionPixelSize(R.dimen.section_height);

                int appNum = 0;
                int maxAppPerRow = getResources().getInteger(R.integer.max_app_per_row);

                Iterator<AppInfo> iter = appList.iterator();
                // At most max_app_per_row items per section; only non-null views count toward that
                // limit.
                while (iter.hasNext() && appNum < maxAppPerRow) {
                    AppInfo appInfo = iter.next();
                    View appView = createAppItemView(appInfo, viewWidth, viewHeight);

                    if (appView != null) {
                        viewList.add(appView);
                        appNum++;
                    }
                }

                return viewList;
            }
        });
    }

    @Override
    protected void onResume ()
    {
        super.onResume();

        AnalyticsTask.record(AnalyticsTask.ANALYTICS_ACTION_MAIN_STARTED, "MainActivityLaunch");

        // register to UI
        AppManager.getInstance().addUIListener(this);

        // Reloading on each resume picks up installs or removals that happened while the activity
        // was paused.
        mMainView.reloadViews();
    }


    @Override
    protected void onPause ()
    {
        super.onPause();

        // unregister to UI
        AppManager.getInstance().removeUIListener(this);
    }


    @Override
    public void onUpdateUI()
    {
        // The view is reloaded right away; the dialog is dismissed after progress_dialog_period
        // milliseconds and any exception from dismiss is ignored.
        mProgressDialog.show();
        mMainView.reloadViews();
        
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run ()
            {
                try {
                    mProgressDialog.dismiss();
                }
                catch (Exception ex) {}
            }
        }, getResources().getInteger(R.integer.progress_dialog_period));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        int id = item.getItemId();

        if (id == R.id.action_update) {
            AppUtility.gotoUpdate(this);
        }
        else if (id == R.id.action_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    /**
     * Finds the largest count n for which n items plus 0.55 of another still fit at the minimum
     * width, then stretches the width to fill the window exactly. Example: 1080 px window, 200 px
     * minimum: the loop stops at 5 because 1080 / 5.55 is below 200, giving 1080 / 4.55 ≈ 237.4
     * px, so 4 items and 0.55 of a fifth span the window. The minimum width must be positive, or
     * the loop condition never fails.
     */
    private float getIdealAppItemWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        float viewWidth = getResources().getDimensionPixelSize(R.dimen.app_item_min_width);
        float windowWidth = outMetrics.widthPixels;
        float itemRatio = 0.55f;
        float numItemRatio = 1.0f;

        // test out how many items it can hold
        while (windowWidth / (numItemRatio + itemRatio) >= viewWidth) {
            numItemRatio++;
        }

        // current window cannot hold more than numItem, one less number
        float itemWidth = windowWidth / (numItemRatio - 1 + itemRatio);

        return itemWidth;
    }

    private View createAppItemView(AppInfo appInfo, int viewWidth, int viewHeight) {
        Context context = this;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View appItemView = inflater.inflate(R.layout.app_item, null);
        // Size is set explicitly because inflating with no parent drops the layout params of the
        // XML root.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);

        appItemView.setLayoutParams(lp);

        ImageButton button = (ImageButton) appItemView.findViewById(R.id.appIcon);
        TextView text = (TextView) appItemView.findViewById(R.id.appTitle);
        ImageView bookmark = (ImageView) appItemView.findViewById(R.id.bookmark);

        if (appInfo != null) {
            button.setImageDrawable(AppManager.getInstance().getIcon(appInfo));
            // The AppInfo is stored as the tag so the click listener reads it back at click time;
            // for a null appInfo the tag stays unset and null is passed on click.
            button.setTag(appInfo);
            text.setText(appInfo.getShortName());

            if (appInfo.getType() == AppInfo.TYPE_BOOKMARK) {
                bookmark.setVisibility(View.VISIBLE);
            }
            else {
                bookmark.setVisibility(View.GONE);
            }
        }
        else {
            // no app to show: hide the bookmark
            bookmark.setVisibility(View.GONE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo appInfo = (AppInfo)v.getTag();
                Context context = v.getContext();
                AppUtility.onAppInfoClicked(context, appInfo);
            }
        });

        return appItemView;
    }
}
