/*
 * Checks that installing or removing a catalog package moves its app in or out of the Installed
 * section, and that the catalog's installed flags and the recorded actions follow. packageChanged
 * keeps the needed order: it hands the broadcast to each matching manifest receiver, takes the
 * service intent the receiver queued, runs PackageUpdateService with it, and then idles so the
 * screen is redrawn before the assertions. The package manager is always changed before the
 * broadcast is sent, as on a device, so the service finds the new state. A third test checks the
 * start-up scan of installed packages, with no broadcast sent at all.
 */
package com.prilano.argus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import itemservice.ItemService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 9: a package added or removed moves its app in or out of the Installed section
 */
public class PackageChangeTest extends AppTestBase {

    @After
    public void stopService() {
        ItemService.stop();
    }

    // the system's broadcast to the receivers of the manifest, and the service that the app's receiver starts
    // (Robolectric's sendBroadcast drops the data scheme of manifest filters: robolectric issue 4001)
    private void packageChanged(String action, String packageName) throws Exception {
        // The package name travels in a package: URI, the way the platform's own package
        // broadcasts carry it.
        Intent broadcast = new Intent(action, Uri.parse("package:" + packageName));
        // queryBroadcastReceivers matches both the action and the data scheme against the manifest
        // filters; each match is created by reflection and handed the broadcast directly.
        for (ResolveInfo info : mApp.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(mApp, broadcast);
        }
        // If no service was started, getNextStartedService returns null and the next line fails; a
        // different service fails the class-name check.
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(PackageUpdateService.class.getName(), service.getComponent().getClassName());
        // Flags 0 and start id 1 run the service's work once for the intent the receiver sent.
        Robolectric.buildService(PackageUpdateService.class, service).create().startCommand(0, 1);
        idle();
    }

    @Test
    public void addedPackageMovesToInstalledAndRemovedMovesBack() throws Exception {
        MainActivity activity = startMain();
        ItemService.start();

        installPackage("com.netflix.mediaclient", 1L);
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.netflix.mediaclient");
        assertEquals(Arrays.asList("Netflix"), items(sections(activity).get("Installed")));
        // The removed app no longer leads its former category, which now starts with the next app.
        assertEquals("Spotify", items(sections(activity).get("Entertainment")).get(0));
        assertTrue(AppManager.getInstance().getAppByPackage("com.netflix.mediaclient").isInstalled());

        shadowOf(mApp.getPackageManager()).removePackage("com.netflix.mediaclient");
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.netflix.mediaclient");
        // With nothing installed, the Installed section is dropped entirely and the app returns to
        // the head of its category.
        assertFalse(sections(activity).containsKey("Installed"));
        assertEquals("Netflix", items(sections(activity).get("Entertainment")).get(0));

        // only the install is recorded
        assertEquals(Arrays.asList("102 com.netflix.mediaclient"), recordedActions());
    }

    @Test
    public void unknownPackageIsIgnored() throws Exception {
        startMain();
        ItemService.start();

        // The package is not in the catalog, so the broadcast must change nothing on screen.
        installPackage("com.example.other", 1L);
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.other");

        // getLatestDialog gives null when no dialog has been shown, so this proves that no dialog
        // opened.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Collections.emptyList(), recordedActions());
    }

    @Test
    public void installedStateIsReadOnStart() {
        // The package is installed before the activity starts and no broadcast is sent, so only
        // the start-up scan can set its flag; the other Sports app must stay unset.
        installPackage("com.nhl.gc1112.free", 1L);

        startMain();

        assertTrue(AppManager.getInstance().getAppByPackage("com.nhl.gc1112.free").isInstalled());
        assertFalse(AppManager.getInstance().getAppByPackage("com.rogers.sportsnet").isInstalled());
    }
}
