/*
 * Exercises the debug screen that checks or prints a brand's feed, production or QA, from the item
 * service. press finds a button beside the console by its label, clicks it, idles and returns
 * every console line, and count tallies lines containing a text. A check should show a connecting
 * line and the brand, no "err: " lines and "Testing Complete" last, and a feed with one field
 * removed must give exactly one error. The JSON buttons print the feed, Print sends the console to
 * the log and Clear empties it.
 */
package com.prilano.argus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import itemservice.ItemService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 14: the feed check screen checks or prints the feed of a brand, production or QA
 */
public class FeedCheckTest extends AppTestBase {

    /**
     * Built fresh before each test, after the service has started.
     */
    private DebugTestJSONActivity mActivity;

    @Before
    public void startScreen() throws Exception {
        ItemService.start();
        mActivity = Robolectric.buildActivity(DebugTestJSONActivity.class).setup().get();
    }

    @After
    public void stopService() {
        ItemService.stop();
        ItemService.sCatalogs = new File("stubs").toPath();
    }

    private List<String> press(String text) {
        // The buttons are found as siblings of the console list inside its parent.
        ViewGroup buttons = (ViewGroup) mActivity.findViewById(R.id.consoleList).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            // Every sibling with this label is clicked; a label that matches none clicks nothing,
            // and the console comes back unchanged.
            if (button instanceof Button && text.equals(((Button) button).getText().toString())) {
                button.performClick();
            }
        }
        idle();
        ListView console = (ListView) mActivity.findViewById(R.id.consoleList);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < console.getAdapter().getCount(); i++) {
            lines.add((String) console.getAdapter().getItem(i));
        }
        return lines;
    }

    private static int count(List<String> lines, String part) {
        int count = 0;
        for (String line : lines) {
            // Uses contains, so a line counts whenever the text appears anywhere in it.
            count += line.contains(part) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void checkOfEachFeedEndsCompleteWithEveryEntryOk() {
        List<String> rogers = press("Rogers Prod");
        assertTrue(rogers.contains("connecting: http://prod.service.example/argus/api/v1/itemservice/.../items/"));
        assertTrue(rogers.contains("brand=Rogers"));
        // These counts come from the feed in the stubs folder and change with it.
        assertEquals(3, count(rogers, "testing category"));
        assertEquals(14, count(rogers, "testing app"));
        assertEquals(0, count(rogers, "err: "));
        assertEquals("Testing Complete", rogers.get(rogers.size() - 1));

        List<String> fido = press("Fido QA");
        assertTrue(fido.contains("connecting: http://staging.service.example:8080/argus/api/v1/itemservice/.../items/"));
        assertTrue(fido.contains("brand=Fido"));
        assertEquals(0, count(fido, "err: "));
        assertEquals("Testing Complete", fido.get(fido.size() - 1));
    }

    @Test
    public void checkReportsAMissingField() throws Exception {
        Path catalogs = Files.createTempDirectory("catalogs");
        String feed = new String(Files.readAllBytes(Paths.get("stubs/Fido.json")), "UTF-8");
        // The removed text includes the trailing ", ", so the JSON stays valid and only that one
        // field goes missing.
        Files.write(catalogs.resolve("Fido.json"), feed.replace("\"companyName\": \"Fido Solutions\", ", "").getBytes("UTF-8"));
        ItemService.sCatalogs = catalogs;

        List<String> lines = press("Fido Prod");

        assertEquals(1, count(lines, "err: "));
        // The error line gives the app's id and the missing field.
        assertTrue(lines.contains("err: app12 no companyName"));
        // The check goes on past the error, and all 6 apps of this feed are still tested.
        assertEquals(6, count(lines, "testing app"));
        assertEquals("Testing Complete", lines.get(lines.size() - 1));
    }

    @Test
    public void printListsTheFeedClearEmptiesPrintLogs() {
        // The JSON buttons list fields as key=value lines, with a header line for each app.
        List<String> lines = press("Rogers QA JSON");
        assertTrue(lines.contains("brand=Rogers"));
        assertTrue(lines.contains("------------- app 14 -------------"));
        assertTrue(lines.contains("uri=com.rogers.ignitetv"));

        press("Print");
        // Print logs each console line once under the tag "argustest", so the log count equals the
        // number of console lines.
        assertEquals(lines.size(), ShadowLog.getLogsForTag("argustest").size());

        assertTrue(press("Clear").isEmpty());
        // Printing another feed after Clear fills the console again.
        assertFalse(press("Fido Prod JSON").isEmpty());
    }
}
