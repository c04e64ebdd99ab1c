/*
 * Drives the catalog refresh from the item service. Each test starts the service and afterwards
 * resets its catalog folder to stubs, so a test may point sCatalogs at a temp folder holding a
 * changed or broken catalog. The cases cover a first start that downloads, caches images, saves
 * the check time and keeps the catalog across a new process. They also cover a failed or malformed
 * download that keeps the bundled catalog and sets sbNeedUpdateAgain, and a single missing image.
 * The rest cover the timing that updateFromServerPeriodically reads from SUT_FILE and the Update
 * menu on both screens.
 */
package com.prilano.argus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import itemservice.ItemService;

import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 10 and 5: the catalog update from the item service, on start and on Update
 */
public class CatalogUpdateTest extends AppTestBase {

    /**
     * The bundled catalog's lastUpdated value, compared through getLastUpdatedTimeMillis to tell
     * whether a download replaced it.
     */
    private static final long BUNDLED_UPDATE = 1404172800000L;
    /**
     * The lastUpdated value of the catalog the service serves from stubs.
     */
    private static final long SERVER_UPDATE = 1767225600000L;

    @Before
    public void startService() throws Exception {
        ItemService.start();
    }

    @After
    public void stopService() {
        ItemService.stop();
        // sCatalogs is static, so the default folder is put back after tests that swap in a temp
        // one.
        ItemService.sCatalogs = new File("stubs").toPath();
    }

    // the time of the last server check, as the app writes it
    private void lastCheckedAgo(long millis) throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(mApp.openFileOutput(AppManager.SUT_FILE, 0));
        // Stores a boxed Long by Java serialization; now minus millis makes the last check that
        // long ago, so lastCheckedAgo(3600000L) stores one hour ago.
        out.writeObject(System.currentTimeMillis() - millis);
        out.close();
    }

    @Test
    public void firstStartDownloadsCachesSavesAndShowsTheCatalog() throws Exception {
        // The server catalog orders this section differently from the bundled one, as the Update
        // cases show, so this order proves the download reached the screen.
        assertEquals(Arrays.asList("Ignite TV", "Netflix", "Spotify", "Anyplace TV", "City Video"),
                items(sections(startMain()).get("Entertainment")));

        assertEquals(SERVER_UPDATE, AppManager.getInstance().getMainData().getLastUpdatedTimeMillis());
        assertTrue(new File(mApp.getFilesDir(), AppManager.SUT_FILE).exists());
        for (String image : new String[] {"bn20en.png", "bn20fr.png", "widget20en.png", "widget20fr.png", "ap11.png", "bm5.png"}) {
            assertTrue(image, new File(mApp.getCacheDir(), image).exists());
        }
        // newProcess clears AppManager, and with the service stopped the new instance can get the
        // server time only from what the first start saved.
        newProcess();
        ItemService.stop();
        assertEquals(SERVER_UPDATE, AppManager.getInstance().getMainData().getLastUpdatedTimeMillis());
    }

    @Test
    public void failedDownloadKeepsTheCatalogAndAsksForRetry() throws Exception {
        // The service started in @Before is stopped here so the first start's download fails.
        ItemService.stop();
        startMain();
        assertEquals(BUNDLED_UPDATE, AppManager.getInstance().getMainData().getLastUpdatedTimeMillis());
        assertTrue(AppManager.sbNeedUpdateAgain);

        // bad JSON
        Path catalogs = Files.createTempDirectory("catalogs");
        // The JSON is cut off so it fails to parse while the service still answers, which tests a
        // parse failure rather than a connection failure.
        Files.write(catalogs.resolve("Rogers.json"), "{\"lastUpdated\": 1767225600000, \"items\": 1".getBytes("UTF-8"));
        ItemService.sCatalogs = catalogs;
        ItemService.start();
        // Cleared so the assert below shows that the failed manual update set the flag again.
        AppManager.sbNeedUpdateAgain = false;
        AppUtility.gotoUpdate(mApp);
        idle();
        assertEquals(BUNDLED_UPDATE, AppManager.getInstance().getMainData().getLastUpdatedTimeMillis());
        assertTrue(AppManager.sbNeedUpdateAgain);
    }

    @Test
    public void imageThatFailsToDownloadKeepsTheUpdateAndItsOtherImages() throws Exception {
        Path catalogs = Files.createTempDirectory("catalogs");
        String catalog = new String(Files.readAllBytes(new File("stubs/Rogers.json").toPath()), "UTF-8");
        // Only one image path is made to point at a missing file, so the other images of the same
        // update should still download.
        Files.write(catalogs.resolve("Rogers.json"), catalog.replace("/argus/img/netflix_banner_fr.png", "/missing.png").getBytes("UTF-8"));
        ItemService.sCatalogs = catalogs;
        startMain();

        assertEquals(SERVER_UPDATE, AppManager.getInstance().getMainData().getLastUpdatedTimeMillis());
        // The failed image leaves no cache file, while the update time and the other images show
        // the rest of the update was kept.
        assertFalse(new File(mApp.getCacheDir(), "bn20fr.png").exists());
        for (String image : new String[] {"bn20en.png", "bn21fr.png", "widget20fr.png", "ap11.png"}) {
            assertTrue(image, new File(mApp.getCacheDir(), image).exists());
        }
    }

    @Test
    public void checksOnceADayAndFifteenMinutesAfterAFailure() throws Exception {
        AppManager am = AppManager.getInstance();

        // One hour ago is within the period, so no check is due.
        lastCheckedAgo(3600000L);
        assertFalse(am.updateFromServerPeriodically());
        // One minute past kServerUpdatePeriodMillis makes the check due; the period's length comes
        // from that constant.
        lastCheckedAgo(AppManager.kServerUpdatePeriodMillis + 60000L);
        assertTrue(am.updateFromServerPeriodically());

        // With a failed update pending a shorter wait applies: 10 minutes ago is not due, 16
        // minutes ago is, and a check that runs clears the flag.
        AppManager.sbNeedUpdateAgain = true;
        lastCheckedAgo(10 * 60000L);
        assertFalse(am.updateFromServerPeriodically());
        lastCheckedAgo(16 * 60000L);
        assertTrue(am.updateFromServerPeriodically());
        assertFalse(AppManager.sbNeedUpdateAgain);

        // an unreadable time file asks for the update and is written again
        Files.write(new File(mApp.getFilesDir(), AppManager.SUT_FILE).toPath(), "corrupt".getBytes("UTF-8"));
        assertTrue(am.updateFromServerPeriodically());
        // Not due right after, which shows that the rewrite stored the current time.
        assertFalse(am.updateFromServerPeriodically());
    }

    @Test
    public void updateOnMainScreenReloadsItBehindTheUpdatingDialog() throws Exception {
        // A check time of now keeps the start from downloading, so the screen first shows the
        // bundled catalog.
        lastCheckedAgo(0L);
        MainActivity activity = startMain();
        assertEquals("Netflix", items(sections(activity).get("Entertainment")).get(0));

        // clickMenuItem goes through onOptionsItemSelected, and the idle lets the update finish.
        shadowOf(activity).clickMenuItem(R.id.action_update);
        idle();

        assertEquals("Ignite TV", items(sections(activity).get("Entertainment")).get(0));
        // Only checks that the dialog shows with the updating text after the reload, not that it
        // closes.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.updating), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void updateOnDetailScreenReloadsTheList() throws Exception {
        lastCheckedAgo(0L);
        // No KEY_CATEGORY is given; the list has 5 entries from the bundled catalog and 6 after
        // the update, with the new one first.
        Intent intent = new Intent(mApp, DetailViewActivity.class).putExtra(DetailViewActivity.KEY_MODE, DetailViewActivity.MODE_APP_LIST);
        DetailViewActivity activity = Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.appList);
        assertEquals(5, list.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.action_update);
        idle();

        assertEquals(6, list.getAdapter().getCount());
        // getLongName is the longer title that list rows show.
        assertEquals("Rogers Ignite TV", ((AppInfo) list.getAdapter().getItem(0)).getLongName());
    }
}
