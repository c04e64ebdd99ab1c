/*
 * Sets up each Robolectric test as a fresh app process and gives the tests shared helpers.
 * newProcess runs before every test: it clears AppManager's singleton and retry flag, makes
 * AsyncTask work run inline, empties what the item service received and fixes the device identity.
 * The helpers read the main screen through its view tree, as sections by title and item names with
 * bookmark marks. They also tap items, install launchable packages into the shadow package manager
 * and unwrap started intents and posted analytics bodies. Most helpers call idle so that queued
 * main-looper work finishes before the test asserts.
 */
package com.prilano.argus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import itemservice.ItemService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Helper of the tests: each test starts a new process of the app on a Robolectric device
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set in newProcess, where the cast holds only if the manifest names App as the application
     * class.
     */
    protected App mApp;

    @Before
    public void newProcess() throws Exception {
        // AppManager is a singleton of the process
        Field instance = AppManager.class.getDeclaredField("sInstance");
        // sInstance is private, so reflection is needed. The field is static and would otherwise
        // carry one test's AppManager state into the next.
        instance.setAccessible(true);
        instance.set(null, null);
        // The retry flag is static as well, so it is reset by hand for the same reason.
        AppManager.sbNeedUpdateAgain = false;
        // background work runs at once, its result waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // sRecords is static and shared by all tests, so it is cleared here and recordedActions
        // then sees only this test's posts.
        ItemService.sRecords.clear();
        mApp = (App) RuntimeEnvironment.getApplication();
        // the device's identity
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // App.getCTN reads this number through TelephonyManager.getLine1Number.
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("4165550123");
    }

    // a package with a launcher activity, as the store installs it
    protected static void installPackage(String packageName, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Larger values count as newer, so the installed list orders packages by this time, as
        // DetailViewTest shows.
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // Without a MAIN/LAUNCHER filter the package manager gives no launch intent for the
        // package, so the app could not open it.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper, including results of the inline AsyncTask
        // work; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MainActivity startMain() {
        // setup drives create, start and resume so the layout exists, and the idle lets loaded
        // data reach the views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    // the visible sections of the main screen, by title
    protected static Map<String, View> sections(Activity activity) {
        Map<String, View> sections = new LinkedHashMap<String, View>();
        // Child 0 of this container is skipped, so sections start at index 1. Hidden sections are
        // left out, and a second section with the same title would replace the first in the map.
        ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.appLauncherView)).getChildAt(0);
        for (int i = 1; i < main.getChildCount(); i++) {
            View section = main.getChildAt(i);
            if (section.getVisibility() == View.VISIBLE) {
                sections.put(text(section, R.id.section_title), section);
            }
        }
        return sections;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // the names of a section's items, "*" marks a bookmark
    protected static List<String> items(View section) {
        List<String> items = new ArrayList<String>();
        // The item views sit in order under section_content, so tapItem counts positions from 0 in
        // the same order.
        ViewGroup content = (ViewGroup) section.findViewById(R.id.section_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View item = content.getChildAt(i);
            boolean bookmark = item.findViewById(R.id.bookmark).getVisibility() == View.VISIBLE;
            items.add(text(item, R.id.appTitle) + (bookmark ? "*" : ""));
        }
        return items;
    }

    protected static void tapItem(View section, int position) {
        ViewGroup content = (ViewGroup) section.findViewById(R.id.section_content);
        // The tap goes to the icon view rather than the item root.
        content.getChildAt(position).findViewById(R.id.appIcon).performClick();
        idle();
    }

    protected Intent nextStartedActivity() {
        // Each call takes the returned intent off the shadow's queue, which is why tests call it
        // once to discard an earlier start.
        return shadowOf(mApp).getNextStartedActivity();
    }

    // the address that TermViewerActivity, started from the next started intent, loads in its WebView
    protected String termsShown() {
        Intent intent = nextStartedActivity();
        // Fails unless the next start targets TermViewerActivity; that same intent, with its
        // extras, then builds the viewer.
        assertEquals(TermViewerActivity.class.getName(), intent.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(TermViewerActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) viewer.findViewById(android.R.id.content);
        // The WebView is expected as the first child of the content frame, and its shadow reports
        // the last URL given to loadUrl.
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    // what the analytics service received: "code context" a record
    protected static List<String> recordedActions() throws Exception {
        List<String> actions = new ArrayList<String>();
        for (String body : ItemService.sRecords) {
            // Only the first entry of each body's analyticsRecords array is read, so a body
            // holding several records counts once.
            JSONObject record = new JSONObject(body).getJSONArray("analyticsRecords").getJSONObject(0);
            actions.add(record.getInt("actionCode") + " " + record.getString("actionContext"));
        }
        return actions;
    }
}
