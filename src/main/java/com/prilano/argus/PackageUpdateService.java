/*
 * Started with a package name and an added or removed flag, this service refreshes the
 * installation status of the matching AppInfo and tells AppManager to update the registered UIs.
 * Additions are also recorded to analytics with the app's URI. A missing mode extra counts as an
 * addition, and packages AppManager does not know are ignored. Each return is START_NOT_STICKY, so
 * the system does not restart the service with a null intent.
 */
package com.prilano.argus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * PackageUpdateService updates the installation status of an app
 * when its package is added or removed
 */
public class PackageUpdateService extends Service {

    public static final String EXTRA_PACKAGE = "name";

    public static final String EXTRA_MODE = "mode";
    public static final boolean MODE_PKG_ADDED = true;
    public static final boolean MODE_PKG_REMOVED = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Get mode and package name from the intent
        boolean bPkgAdded = intent.getBooleanExtra(EXTRA_MODE, MODE_PKG_ADDED);
        String packageName = intent.getStringExtra(EXTRA_PACKAGE);

        // A missing or empty package name ends the command with no work done.
        if(packageName == null || packageName.isEmpty()) {
            return START_NOT_STICKY;
        }

        if(bPkgAdded) {
            AppManager am = AppManager.getInstance();
            AppInfo appInfo = am.getAppByPackage(packageName);

            if(appInfo != null) {
                appInfo.updateInstallationStatus(this);
                am.updateUI();

                // record the installation
                AnalyticsTask.record(AnalyticsTask.ANALYTICS_ACTION_ITEM_INSTALLED, appInfo.getUri());
            }
        }
        else {
            AppManager am = AppManager.getInstance();
            AppInfo appInfo = am.getAppByPackage(packageName);

            if(appInfo != null) {
                appInfo.updateInstallationStatus(this);
                am.updateUI();
            }
        }

        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }
}
