/*
 * Runs with the fr resource qualifier so the device language is French. It checks that section
 * titles, item names, the View all label and the banner image follow that language. An installed
 * package appears in the installed section under its French name, and Terms opens the French
 * document.
 */
package com.prilano.argus;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Job 12: French texts follow the device language
 */
@Config(qualifiers = "fr")
public class LanguageTest extends AppTestBase {

    @Test
    public void frenchDeviceShowsFrenchTexts() {
        installPackage("com.rogers.anyplacetv", 1L);

        Map<String, View> sections = sections(startMain());

        // The installed section comes first only because a package was installed; keySet keeps the
        // order of the screen.
        assertEquals(Arrays.asList("Installées", "Divertissement", "Sports", "Nouvelles et magazines"), Arrays.asList(sections.keySet().toArray()));
        assertEquals(Arrays.asList("Télé Partout"), items(sections.get("Installées")));
        assertEquals(Arrays.asList("Netflix", "Spotify", "Vidéo City", "Mon compte*"), items(sections.get("Divertissement")));
        assertEquals("Voir tout", ((TextView) sections.get("Divertissement").findViewById(R.id.bt_view_more)).getText().toString());
        // The first banner's image resource switches to its _fr variant.
        assertEquals("netflix_banner_fr", AppManager.getInstance().getBannerList().get(0).getImageRes());
    }

    @Test
    public void frenchTermsShowTheFrenchPdf() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        activity.findViewById(R.id.buttonTerms).performClick();

        // Same flow as the English case, where only the document's language suffix differs.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://appzone.example/legal/terms_fr.pdf", termsShown());
    }
}
