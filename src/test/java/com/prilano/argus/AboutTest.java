/*
 * Checks the About screen in a fresh process: it builds AboutActivity through setup, reads the
 * version label and the Terms button's solid background colour, then taps Terms and follows the
 * started intent into the viewer to read the address it loads. The second case loads the other
 * brand's catalog first and expects the button colour to follow it.
 */
package com.prilano.argus;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 6: About shows the version and the Terms button in the brand's colour
 */
public class AboutTest extends AppTestBase {

    @Test
    public void aboutShowsVersionAndTermsOpenTheEnglishPdf() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("v1.0.30.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        // The background must be a ColorDrawable for this cast, and the colour is compared as an
        // ARGB int with an opaque alpha byte.
        assertEquals(0xFFDA291C, ((ColorDrawable) activity.findViewById(R.id.buttonTerms).getBackground()).getColor());

        activity.findViewById(R.id.buttonTerms).performClick();
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://appzone.example/legal/terms_en.pdf", termsShown());
    }

    @Test
    public void termsButtonTakesFidoColour() throws Exception {
        // The catalog text is loaded before the activity is built, so onCreate already sees the
        // other brand.
        AppManager.getInstance().updateData(new String(Files.readAllBytes(Paths.get("stubs/Fido.json")), "UTF-8"));

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals(0xFFFFE600, ((ColorDrawable) activity.findViewById(R.id.buttonTerms).getBackground()).getColor());
    }
}
