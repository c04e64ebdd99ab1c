/*
 * Checks DetailViewActivity in its two modes chosen by KEY_MODE: one category by its KEY_CATEGORY
 * index, or the installed apps. start builds the activity from that intent and idles, rows turns
 * each ListView child into one string, and clickButton taps a row's action button. In the category
 * case, items not installed show Download and a bookmark opens its web address. The installed case
 * expects Open and newest install first, then checks the sort dialog's two choices.
 */
package com.prilano.argus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 3 and 4: View all lists a category or the installed apps; the installed list sorts
 */
public class DetailViewTest extends AppTestBase {

    /**
     * MODE_INSTALLED passes -1 because it lists no category.
     */
    private DetailViewActivity start(int mode, int category) {
        Intent intent = new Intent(mApp, DetailViewActivity.class);
        intent.putExtra(DetailViewActivity.KEY_MODE, mode);
        intent.putExtra(DetailViewActivity.KEY_CATEGORY, category);
        DetailViewActivity activity = Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    // each row: long name, company, bookmark mark, button
    private static List<String> rows(DetailViewActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.appList);
        List<String> rows = new ArrayList<String>();
        // getChildCount counts only the rows laid out on screen, so these tests expect every row
        // to fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.appListTitle) + " | " + text(row, R.id.appCompany)
                    + (row.findViewById(R.id.appListBookmark).getVisibility() == View.VISIBLE ? " | bookmark" : "")
                    + " | " + text(row, R.id.buttonOpen));
        }
        return rows;
    }

    private static void clickButton(DetailViewActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.appList)).getChildAt(position).findViewById(R.id.buttonOpen).performClick();
    }

    @Test
    public void categoryListsItsItemsWithDownloadOrOpen() {
        installPackage("com.netflix.mediaclient", 1L);
        // Category 0 is titled Entertainment; one of its apps is installed first and is absent
        // from the rows, so the category list leaves installed apps out.
        DetailViewActivity activity = start(DetailViewActivity.MODE_APP_LIST, 0);

        assertEquals("Entertainment", activity.getTitle().toString());
        assertEquals(Arrays.asList("Spotify Music | Spotify Ltd. | Download", "Rogers Anyplace TV | Rogers Communications | Download",
                "City Video | Rogers Media | Download", "My Rogers Account | Rogers Communications | bookmark | Download"), rows(activity));

        clickButton(activity, 0);
        // Download opens the store's details page for the item's package through a market URI.
        assertEquals(Uri.parse("market://details?id=com.spotify.music"), nextStartedActivity().getData());
        clickButton(activity, 3);
        // A bookmark row opens its link directly, though its button still reads Download.
        assertEquals(Uri.parse("https://www.rogers.example/myaccount"), nextStartedActivity().getData());
    }

    @Test
    public void installedListOpensAndSortsByLastInstalledOrName() {
        // Install times 3000, 1000 and 2000 give the order 3000, 2000, 1000 below, whatever order
        // the installs are made in.
        installPackage("com.rogers.sportsnet", 3000L);
        installPackage("com.netflix.mediaclient", 1000L);
        installPackage("com.rogers.cityvideo", 2000L);
        DetailViewActivity activity = start(DetailViewActivity.MODE_INSTALLED, -1);

        assertEquals("Installed", activity.getTitle().toString());
        // newest first
        assertEquals(Arrays.asList("Sportsnet | Rogers Media | Open", "City Video | Rogers Media | Open", "Netflix | Netflix, Inc. | Open"), rows(activity));
        clickButton(activity, 0);
        assertEquals("com.rogers.sportsnet", nextStartedActivity().getComponent().getPackageName());

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choice 0 sorts the rows alphabetically by name.
        shadowOf(dialog).clickOnItem(0);
        idle();
        assertEquals(Arrays.asList("City Video | Rogers Media | Open", "Netflix | Netflix, Inc. | Open", "Sportsnet | Rogers Media | Open"), rows(activity));

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        idle();
        // Choice 1 restores newest first, which the top row confirms.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertEquals("Sportsnet | Rogers Media | Open", rows(activity).get(0));
    }
}
