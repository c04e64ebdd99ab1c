/*
 * Static helpers for the app catalog: they ask the PackageManager about packages, open a catalog
 * entry, convert drawables to bitmaps and check connectivity. No state is kept between calls.
 * onAppInfoClicked is the main path: it picks a branch with isPackageInstalled and then calls
 * launchBrowser, launchPackage or installPackage, and installPackage itself goes through
 * launchBrowser.
 */
package com.prilano.argus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Locale;

public class AppUtility {

    /**
     * getUriType returns these two values, or -1 when there is no uri.
     */
    public static final int URI_TYPE_LINK = 0;
    public static final int URI_TYPE_PACKAGE = 1;

    // first install time of a package, 0 when it is not installed
    public static Long getFirstInstalledTime(Context context, String packageName) {
        try {
            // PackageInfo.firstInstallTime is in milliseconds since the epoch.
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // The returned info is discarded; only whether NameNotFoundException is thrown
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFrench(String language) {
        // Locale.FRENCH.getLanguage() is "fr", so "FR" matches, but "fr-CA" and null give false.
        return Locale.FRENCH.getLanguage().equalsIgnoreCase(language);
    }

    // fetch the catalog from the server now
    public static void gotoUpdate(Context context) {
        AppManager.getInstance().updateFromServer();
    }

    // bookmark: browser, installed app: launch, missing app: store page
    public static void onAppInfoClicked(Context context, AppInfo appInfo) {
        String uri = appInfo.getUri();

        // Bookmarks are checked first so their uri is never read as a package name. Every other
        // uri is treated as a package name, and each branch records its analytics action before
        // opening anything.
        if (appInfo.getType() == AppInfo.TYPE_BOOKMARK) {
            AnalyticsTask.record(AnalyticsTask.ANALYTICS_ACTION_BOOKMARK_TAPPED, uri);
            launchBrowser(context, uri);
        } else if (isPackageInstalled(context, uri)) {
            AnalyticsTask.record(AnalyticsTask.ANALYTICS_ACTION_ITEM_LAUNCHED, uri);
            launchPackage(context, uri);
        } else {
            AnalyticsTask.record(AnalyticsTask.ANALYTICS_ACTION_ITEM_TAPPED, uri);
            installPackage(context, uri);
        }
    }

    public static void launchBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context, such as a widget or Application
        // context, throws without FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null when the package has no launcher activity, and then
        // nothing is started.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // open the store page of the package
    public static void installPackage(Context context, String packageName) {
        launchBrowser(context, "market://details?id=" + packageName);
    }

    // URI_TYPE_LINK for a web link, URI_TYPE_PACKAGE for a package name, -1 for none
    public static int getUriType(String uri) {
        if (uri == null || uri.isEmpty()) {
            return -1;
        }
        return uri.startsWith("http") ? URI_TYPE_LINK : URI_TYPE_PACKAGE;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The intrinsic size is -1 for drawables without one, such as a plain colour, so it is
        // clamped to at least 1x1 because createBitmap rejects sizes of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable draws inside its bounds, so without this it would draw nothing onto the
        // bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network.
        return info != null && info.isConnected();
    }
}
