/*
 * Drives the home-screen widget through Robolectric. Adding a widget must queue
 * WidgetUpdateService with exactly the new widget id, and running that service must give the
 * widget a button that opens the main screen. The factory from ApplistWidgetService must give one
 * view per banner, and each click fill-in must name either a package or a link. The second test
 * starts WidgetAppLauncherActivity as a banner tap would, then checks the browser, app or store
 * intent it starts and the record it leaves. fillIn reads private RemoteViews fields by
 * reflection, so it depends on the platform's internal class and field names.
 */
package com.prilano.argus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import itemservice.ItemService;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Job 8: the home-screen widget flips through the banners and opens the main screen or a banner
 */
public class WidgetTest extends AppTestBase {

    @After
    public void stopService() {
        ItemService.stop();
    }

    private View bannerView(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // The RemoteViews are inflated into a throwaway parent so their child views can be
        // searched by id.
        return factory.getViewAt(position).apply(mApp, new FrameLayout(mApp));
    }

    // the fill-in intent of a banner's click, which the widget host merges into the template
    private static Intent fillIn(RemoteViews views) throws Exception {
        // The private action list is walked in order; the first click-response action found gives
        // the result, and null comes back when there is none.
        Field actions = RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        for (Object action : (List<?>) actions.get(views)) {
            // The action class is matched by simple name because it is internal to RemoteViews and
            // cannot be referenced.
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                Field response = action.getClass().getDeclaredField("mResponse");
                response.setAccessible(true);
                // The fill-in intent field is declared on the response object's own class, so it
                // is looked up on that class.
                Field intent = response.getType().getDeclaredField("mFillIntent");
                intent.setAccessible(true);
                return (Intent) intent.get(response.get(action));
            }
        }
        return null;
    }

    @Test
    public void addedWidgetShowsTheBannersAndItsButtonOpensMain() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
        // The provider answers the new widget by queuing the update service, and the id returned
        // here must be the only one in that service's extra.
        int id = widgets.createWidget(ApplistWidgetProvider.class, R.layout.widget_banner);

        Intent update = shadowOf(mApp).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), update.getComponent().getClassName());
        assertArrayEquals(new int[] {id}, update.getIntArrayExtra("widgetIds"));
        // The update service is run before the button is clicked, so the widget has its views and
        // click handler when the click happens.
        Robolectric.buildService(WidgetUpdateService.class, update).create().startCommand(0, 1);

        widgets.getViewFor(id).findViewById(R.id.button_appZone).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        Intent adapter = new Intent(mApp, ApplistWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The factory is asked for as the widget host would ask, through a freshly created service
        // and an intent carrying this widget's id.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(ApplistWidgetService.class).create().get().onGetViewFactory(adapter);
        // The bundled catalog has three banners.
        assertEquals(3, factory.getCount());
        View netflix = bannerView(factory, 0);
        assertEquals("Netflix", text(netflix, R.id.widget_banner_title));
        assertEquals("Netflix, Inc.", text(netflix, R.id.widget_banner_company));
        // A drawable is set on the banner image, so the image step did not leave the view empty.
        assertNotNull(((ImageView) netflix.findViewById(R.id.widget_banner_image)).getDrawable());
        // a package banner and a link banner
        Intent netflixClick = fillIn(factory.getViewAt(0));
        assertEquals("com.netflix.mediaclient", netflixClick.getStringExtra(WidgetAppLauncherActivity.EXTRA_PACKAGE));
        // A package banner carries only the package extra; the second banner carries only a link.
        assertNull(netflixClick.getStringExtra(WidgetAppLauncherActivity.EXTRA_BOOKMARK));
        assertEquals("https://www.nhl.example/", fillIn(factory.getViewAt(1)).getStringExtra(WidgetAppLauncherActivity.EXTRA_BOOKMARK));
    }

    private Intent launchFromWidget(String extra, String value) {
        Intent intent = new Intent(mApp, WidgetAppLauncherActivity.class).putExtra(extra, value);
        // setup takes the activity through its start-up lifecycle, and idle lets its queued work
        // finish before its outgoing intent is read.
        Robolectric.buildActivity(WidgetAppLauncherActivity.class, intent).setup();
        idle();
        return nextStartedActivity();
    }

    @Test
    public void tappedBannerOpensBrowserAppOrStoreAndRecordsIt() throws Exception {
        // The service is started first so it is listening before any launch sends a record.
        ItemService.start();
        // Only this package is installed, so the third launch must fall back to the store page.
        installPackage("com.spotify.music", 1L);

        assertEquals(Uri.parse("https://www.nhl.example/"), launchFromWidget(WidgetAppLauncherActivity.EXTRA_BOOKMARK, "https://www.nhl.example/").getData());
        assertEquals("com.spotify.music", launchFromWidget(WidgetAppLauncherActivity.EXTRA_PACKAGE, "com.spotify.music").getComponent().getPackageName());
        assertEquals(Uri.parse("market://details?id=com.netflix.mediaclient"),
                launchFromWidget(WidgetAppLauncherActivity.EXTRA_PACKAGE, "com.netflix.mediaclient").getData());

        // Every launch from the widget leaves the same code whatever it opened, unlike taps on the
        // main screen, which use a different code for each kind of target.
        assertEquals(Arrays.asList("107 https://www.nhl.example/", "107 com.spotify.music", "107 com.netflix.mediaclient"), recordedActions());
    }
}
