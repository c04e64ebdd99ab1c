/*
 * Builds the main screen under Robolectric from the bundled catalog and checks its sections, the
 * items each one shows, the view-all button, and what each tapped item starts. Every test gets the
 * screen through startMain and reads it back as a map from section title to section view. The
 * assertions compare the map's key order against a list, so they rely on that map keeping display
 * order. The item service is stopped after every test, so a test that starts it begins with no
 * servers left open by an earlier test.
 */
package com.prilano.argus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import itemservice.ItemService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs 1 and 2: the main screen from the bundled catalog, and taps on its items
 */
public class MainScreenTest extends AppTestBase {

    /**
     * This runs after tests that never started the service as well; stop on an empty server list
     * closes nothing and returns.
     */
    @After
    public void stopService() {
        ItemService.stop();
    }

    @Test
    public void mainScreenShowsInstalledThenCategoriesInIndexOrder() {
        // The package is installed before the screen is built, so its app must appear under
        // Installed and leave its own category.
        installPackage("com.netflix.mediaclient", 1L);

        Map<String, View> sections = sections(startMain());

        // Installed comes first and is shown only because one package is installed; the categories
        // follow it in catalog index order.
        assertEquals(Arrays.asList("Installed", "Entertainment", "Sports", "News & Magazines"), Arrays.asList(sections.keySet().toArray()));
        assertEquals(Arrays.asList("Netflix"), items(sections.get("Installed")));
        // installed apps leave their category, bookmarks are marked, apps follow their index
        assertEquals(Arrays.asList("Spotify", "Anyplace TV", "City Video", "My Account*"), items(sections.get("Entertainment")));
        assertEquals(Arrays.asList("NHL", "Sportsnet"), items(sections.get("Sports")));
        // The same marked bookmark ends this section and the Entertainment section too, so one
        // item can sit in more than one category.
        assertEquals(Arrays.asList("Maclean's*", "Chatelaine", "Canadian Business", "My Account*"), items(sections.get("News & Magazines")));
    }

    @Test
    public void viewAllShowsOverThreeItemsAndEmptySectionsHide() {
        Map<String, View> sections = sections(startMain());

        // nothing installed: no Installed section
        assertEquals(Arrays.asList("Entertainment", "Sports", "News & Magazines"), Arrays.asList(sections.keySet().toArray()));
        // Entertainment holds more than three items, so its view-all button shows; Sports holds
        // two, so the button is GONE and takes no space, not merely INVISIBLE.
        assertEquals(View.VISIBLE, sections.get("Entertainment").findViewById(R.id.bt_view_more).getVisibility());
        assertEquals(View.GONE, sections.get("Sports").findViewById(R.id.bt_view_more).getVisibility());
    }

    @Test
    public void sectionShowsAtMostMaxAppPerRow() throws Exception {
        // A second catalog's JSON is fed to the shared AppManager before the screen starts, so
        // startMain draws from that catalog and not the bundled one.
        AppManager am = AppManager.getInstance();
        am.updateData(new String(Files.readAllBytes(Paths.get("stubs/Rogers.json")), "UTF-8"));

        // six items in Entertainment, max_app_per_row is five
        assertEquals(Arrays.asList("Ignite TV", "Netflix", "Spotify", "Anyplace TV", "City Video"),
                items(sections(startMain()).get("Entertainment")));
    }

    @Test
    public void viewAllOpensTheCategory() {
        // The third section is clicked, and the intent must carry its index 2 rather than its
        // title.
        sections(startMain()).get("News & Magazines").findViewById(R.id.bt_view_more).performClick();

        Intent intent = nextStartedActivity();
        assertEquals(DetailViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DetailViewActivity.MODE_APP_LIST, intent.getIntExtra(DetailViewActivity.KEY_MODE, -1));
        // A default of -1 makes a missing extra fail the check instead of passing by chance.
        assertEquals(2, intent.getIntExtra(DetailViewActivity.KEY_CATEGORY, -1));
    }

    @Test
    public void tappingItemsOpensBrowserAppOrStoreAndRecordsIt() throws Exception {
        installPackage("com.netflix.mediaclient", 1L);
        Map<String, View> sections = sections(startMain());
        // The service is started before the taps so it is listening when each tap's record is
        // sent.
        ItemService.start();
        // One earlier started activity is taken off the queue, so each later nextStartedActivity
        // call matches one tap.
        nextStartedActivity();

        // Position 3 is the marked bookmark, which opens its link through ACTION_VIEW rather than
        // launching a package.
        tapItem(sections.get("Entertainment"), 3);
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.rogers.example/myaccount"), browser.getData());

        tapItem(sections.get("Installed"), 0);
        assertEquals("com.netflix.mediaclient", nextStartedActivity().getComponent().getPackageName());

        // The first Sports app is not installed, so the tap opens its store page through a market:
        // URI instead of launching it.
        tapItem(sections.get("Sports"), 0);
        assertEquals(Uri.parse("market://details?id=com.nhl.gc1112.free"), nextStartedActivity().getData());

        // Each tap leaves one record, in tap order, made of a code and the link or package it
        // opened; the code is different for each kind of target.
        assertEquals(Arrays.asList("105 https://www.rogers.example/myaccount", "104 com.netflix.mediaclient",
                "103 com.nhl.gc1112.free"), recordedActions());
    }
}
