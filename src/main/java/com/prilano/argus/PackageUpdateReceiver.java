/*
 * Each package broadcast becomes one start of PackageUpdateService.
 */
package com.prilano.argus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * PackageUpdateReceiver hands a package added or removed to PackageUpdateService
 */
public class PackageUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, PackageUpdateService.class);
        // The intent data is a "package:" uri, so the scheme-specific part is the bare package
        // name.
        service.putExtra(PackageUpdateService.EXTRA_PACKAGE, intent.getData().getSchemeSpecificPart());
        // The mode is true for an added package and false for any other action.
        service.putExtra(PackageUpdateService.EXTRA_MODE, Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()));
        context.startService(service);
    }
}
