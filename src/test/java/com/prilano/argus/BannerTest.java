package com.prilano.argus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;

import itemservice.ItemService;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Job 7: the banner carousel loops, and a tapped banner opens its link or app
 */
public class BannerTest extends AppTestBase {

    @After
    public void stopService() {
        ItemService.stop();
    }

    // let a smooth scroll of the pager settle
    private static void settle(BannerPager pager) {
        // Two seconds of clock let the smooth scroll's time pass; computeScroll is then called by
        // hand, twice, to finish the scroll and any jump it sets off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pager.computeScroll();
        pager.computeScroll();
    }

    @Test
    public void carouselLoopsOverItsExtraPages() {
        BannerPager pager = (BannerPager) startMain().findViewById(R.id.banner);
        // The pager must have been measured, because a pager of width zero cannot scroll.
        assertTrue(pager.getWidth() > 0);

        // three banners and two extra pages, starting on the first banner
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // before the first banner comes the last one
        pager.setCurrentItem(0);
        settle(pager);
        // Page 3 is the last real banner.
        assertEquals(3, pager.getCurrentItem());

        // after the last banner comes the first one
        pager.setCurrentItem(4);
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    private static View bannerImage(BannerPager pager, String uri) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.banner_image);
            // Banners are matched by the uri of the AppInfo in the image's tag, so the order of
            // the pager's children does not matter.
            if (uri.equals(((AppInfo) image.getTag()).getUri())) {
                return image;
            }
        }
        throw new AssertionError("no banner " + uri);
    }

    @Test
    public void tappingBannerOpensLinkOrStoreAndRecordsIt() throws Exception {
        BannerPager pager = (BannerPager) startMain().findViewById(R.id.banner);
        // The service starts only after the screen is up, which keeps the launch out of the
        // records; an intent started during the launch is read and dropped.
        ItemService.start();
        nextStartedActivity();

        bannerImage(pager, "com.netflix.mediaclient").performClick();
        // An app that is not installed opens its store page.
        assertEquals(Uri.parse("market://details?id=com.netflix.mediaclient"), nextStartedActivity().getData());

        // Jumping to page 2 without animation brings the second banner's page into the pager's
        // children before the search.
        pager.setCurrentItem(2, false);
        idle();
        bannerImage(pager, "https://www.nhl.example/").performClick();
        assertEquals(Uri.parse("https://www.nhl.example/"), nextStartedActivity().getData());

        assertEquals(Arrays.asList("106 com.netflix.mediaclient", "106 https://www.nhl.example/"), recordedActions());
    }
}
