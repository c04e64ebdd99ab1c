package com.prilano.argus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import itemservice.ItemService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start, not a test: Android starts AppZone, here Robolectric does, on a device where Netflix
 * is installed, with the item service stand-in up. It starts the launcher activity of the manifest,
 * lets its looper and background work settle, and prints the main screen.
 *   mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The service is stopped in finally, so a failure while starting or printing does not
        // leave it up for other tests.
        ItemService.start();
        try {
            // With this package installed, the main screen has an installed section to print.
            installPackage("com.netflix.mediaclient", 1L);
            // The launcher is read from the manifest's launch intent rather than named, so this
            // start follows whichever activity the manifest marks as launcher.
            Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Idling delivers the queued results of the background work before the screen is
            // printed.
            idle();
            print(activity.findViewById(R.id.appLauncherView), "");
        } finally {
            ItemService.stop();
        }
    }

    // the visible views that show something: banners, section titles, items and buttons
    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The pager is checked before the general ViewGroup case; getRealCount leaves out the
        // extra loop pages, e.g. 3 banners for an adapter of 5 pages.
        if (view instanceof BannerPager) {
            System.out.println(indent + "[banner carousel: " + ((BannerAdapter) ((BannerPager) view).getAdapter()).getRealCount() + " banners]");
        } else if (view instanceof RelativeLayout) {
            TextView title = (TextView) view.findViewById(R.id.appTitle);
            boolean bookmark = view.findViewById(R.id.bookmark).getVisibility() == View.VISIBLE;
            System.out.println(indent + title.getText() + (bookmark ? "  [bookmark]" : ""));
        } else if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            System.out.println(indent + (view.getId() == R.id.bt_view_more ? "[" + text + "]" : text));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only a section's content indents its items, by two spaces; other groups keep the
            // indent they were given.
            String inner = view.getId() == R.id.section_content ? indent + "  " : indent;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), inner);
            }
        }
    }
}
