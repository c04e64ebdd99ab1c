/*
 * Shows one full list of apps in a ListView: either the installed apps or the not-yet-installed
 * apps of one category, picked by a mode and a category index read from the launching intent.
 * onCreate fills an AppListAdapter from the AppManager singleton and sorts it, by default with the
 * most recently installed app first. While resumed, the activity is registered as a UIListener, so
 * onUpdateUI refills the adapter with the same query under a timed progress dialog. Only the
 * installed list offers the sort menu item, which swaps between two comparators.
 */
package com.prilano.argus;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * DetailViewActivity listes the entire category
 */
public class DetailViewActivity extends Activity implements UIListener {
    public static final int MODE_INSTALLED = 0;
    public static final int MODE_APP_LIST = 1;

    public static final String KEY_MODE = "mode";
    public static final String KEY_CATEGORY = "category";

    private ViewGroup mMainView;

    private int mMode = MODE_INSTALLED;
    private int mCategoryIndex = 0;
    private AppListAdapter mAdapter;
    private SortMode mSortMode = SortMode.LastInstalled;

    private ArrayList<AppInfo> mAppList;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getInstance().checkLanguageAndUpdateTexts();

        getActionBar().setDisplayShowHomeEnabled(false);

        setContentView(R.layout.activity_detail_view);

        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        mMainView = (ViewGroup) findViewById(R.id.detail_view);

        Intent intent = getIntent();

        if(intent != null) {
            // A missing mode extra means MODE_APP_LIST, unlike the field default, so an intent
            // with no extras opens the category at index 0; with no intent at all both field
            // defaults stay.
            mMode = intent.getIntExtra(KEY_MODE,MODE_APP_LIST);
            mCategoryIndex = intent.getIntExtra(KEY_CATEGORY, 0);
        }

        AppManager am = AppManager.getInstance();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.updating));

        if(mMode == MODE_INSTALLED) {
            setTitle(R.string.category_installed);
        }
        else {
            // If the category lookup throws ArrayIndexOutOfBoundsException, the activity keeps its
            // default title.
            try {
                Category aCategory = am.getCategoryList().get(mCategoryIndex);
                setTitle(aCategory.getName());
            } catch (ArrayIndexOutOfBoundsException ex) {
            }
        }



        ListView list = (ListView) findViewById(R.id.appList);

        // When the lookup throws, mAdapter stays null and the list gets no adapter; sort() then
        // does nothing because of its null check.
        try {
            if(mMode == MODE_INSTALLED) {
                mAdapter = new AppListAdapter(this, R.layout.app_list_item, am.getAppsByQuery(AppManager.QUERY_INSTALLED));
            }
            else {
                Category aCategory = am.getCategoryList().get(mCategoryIndex);
                ArrayList<AppInfo> appList = aCategory.getNonInstalledAppInfoList(this);
                mAdapter = new AppListAdapter(this, R.layout.app_list_item, appList);
            }
            mAdapter.setMode(mMode);
            list.setAdapter(mAdapter);
        } catch (ArrayIndexOutOfBoundsException ex) {
        }
            
        sort(mSortMode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_more, menu);

        // Category lists have no sort action, so their order is the one set by the initial sort.
        if(mMode != MODE_INSTALLED) {
            menu.removeItem(R.id.action_sort);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();

        if (id == R.id.action_sort) {
            SortDialog dialog = new SortDialog();

            dialog.setSortMode(mSortMode);
            dialog.setListener(new SortDialogListener() {
                @Override
                public void onSortSelected(SortMode mode) {
                    // Choosing the mode already in use skips the re-sort.
                    if(mSortMode != mode) {
                        mSortMode = mode;

                        sort(mSortMode);
                    }
                }
            });
            dialog.show(getFragmentManager(), null);
            
        } else if (id == R.id.action_update) {
            AppUtility.gotoUpdate(this);
            
        } else if (id == R.id.action_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            
        } else {
            result = super.onOptionsItemSelected(item);
        }


        return result;
    }


    @Override
    protected void onResume ()
    {
        super.onResume();

        // Registration is tied to the resumed state and undone in onPause, so only a visible
        // activity receives onUpdateUI.
        AppManager.getInstance().addUIListener(this);
    }


    @Override
    protected void onPause ()
    {
        super.onPause();

        AppManager.getInstance().removeUIListener(this);
    }

    private void sort(SortMode mode)
    {
        // mAdapter is null when onCreate could not build it.
        if (mAdapter != null) {
            switch (mode) {
                case Alphabetically:
                    mAdapter.sort(mSortAZ);
                    break;
                case LastInstalled:
                    mAdapter.sort(mSortInstall);
                    break;
            }
        }
    }
    
    /**
     * Case-insensitive A to Z on the long name, so "argus" and "Argus" compare equal.
     */
    private Comparator<AppInfo> mSortAZ = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return lhs.getLongName().compareToIgnoreCase(rhs.getLongName());
        }
    };
    
    /**
     * Newest first: rhs is compared to lhs, so install times 200 and 100 order the 200 app first;
     * both times are looked up again on every comparison.
     */
    private Comparator<AppInfo> mSortInstall = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs)
        {
            Long time_lhs = AppUtility.getFirstInstalledTime(DetailViewActivity.this, lhs.getUri());
            Long time_rhs = AppUtility.getFirstInstalledTime(DetailViewActivity.this, rhs.getUri());

            return time_rhs.compareTo(time_lhs);
        }
    };
    
    @Override
    public void onUpdateUI() {
        
        // The dialog is dismissed after progress_dialog_period milliseconds through a Handler on
        // the calling thread's looper; any exception thrown by dismiss is ignored.
        mProgressDialog.show();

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

        // The adapter is cleared and refilled with the same query onCreate used, then notified so
        // the ListView redraws.
        mAdapter.clear();
        
        if(mMode == MODE_INSTALLED) {
            mAdapter.addAll(AppManager.getInstance().getAppsByQuery(AppManager.QUERY_INSTALLED));
        }
        else {
            Category aCategory = AppManager.getInstance().getCategoryList().get(mCategoryIndex);
            ArrayList<AppInfo> appList = aCategory.getNonInstalledAppInfoList(this);
            mAdapter.addAll(appList);
        }

        mAdapter.notifyDataSetChanged();
    }
}
