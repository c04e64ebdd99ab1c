/*
 * Checks that user actions reach the analytics service. With ItemService started, opening the main
 * screen and tapping View more on one section must leave two posted bodies, in order. The first
 * body's record must carry the device identity set in AppTestBase and the OS fields from Build.
 */
package com.prilano.argus;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import itemservice.ItemService;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * Job 11: each recorded action is posted as JSON to the analytics service
 */
public class AnalyticsTest extends AppTestBase {

    @After
    public void stopService() {
        // Runs after every case, so a test that fails after starting the service still stops it.
        ItemService.stop();
    }

    @Test
    public void recordedActionsReachTheAnalyticsService() throws Exception {
        ItemService.start();
        MainActivity activity = startMain();
        sections(activity).get("Entertainment").findViewById(R.id.bt_view_more).performClick();

        // recordedActions reads each body as "code context", so the launch record must come before
        // the tap's record.
        assertEquals(Arrays.asList("101 MainActivityLaunch", "108 Entertainment"), recordedActions());
        JSONObject record = new JSONObject(ItemService.sRecords.get(0)).getJSONArray("analyticsRecords").getJSONObject(0);
        // This is the value newProcess puts in Settings.Secure for ANDROID_ID.
        assertEquals("a1b2c3d4e5f60718", record.getString("androidId"));
        assertEquals("Rogers", record.getString("brand"));
        assertEquals(Build.VERSION.RELEASE, record.getString("osVersion"));
        assertEquals(Build.MODEL, record.getString("deviceModel"));
    }
}
