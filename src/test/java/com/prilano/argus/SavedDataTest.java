/*
 * Checks that the catalog AppManager writes to its file in app storage on start is read back after
 * a new process, and that a file which cannot be parsed falls back to the bundled catalog.
 */
package com.prilano.argus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/**
 * Job 13: the first start shows the bundled catalog; the catalog saved on one start is the next one's
 */
public class SavedDataTest extends AppTestBase {

    @Test
    public void catalogSavedOnOneStartIsShownOnTheNext() throws Exception {
        startMain();
        assertEquals("Rogers", AppManager.getInstance().getMainData().getBrand());
        assertTrue(new File(mApp.getFilesDir(), AppManager.APP_FILE).exists());
        // This update comes after the file already exists, so the new process can only show it if
        // the update itself is saved.
        AppManager.getInstance().updateData(new String(Files.readAllBytes(Paths.get("stubs/Fido.json")), "UTF-8"));

        newProcess();

        assertEquals(Arrays.asList("Netflix", "Spotify", "My Fido*"), items(sections(startMain()).get("Entertainment")));
    }

    @Test
    public void brokenSavedDataFallsBackToBundledCatalog() throws Exception {
        // Mode 0 makes the file private to the app; the bytes are written before the first
        // AppManager call in this test.
        FileOutputStream out = mApp.openFileOutput(AppManager.APP_FILE, 0);
        out.write("not a catalog".getBytes("UTF-8"));
        out.close();

        assertEquals("Rogers", AppManager.getInstance().getMainData().getBrand());
        // Three banners are what the bundled catalog gives, so the bad file was not used.
        assertEquals(3, AppManager.getInstance().getBannerList().size());
    }
}
