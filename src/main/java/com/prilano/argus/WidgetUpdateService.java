/*
 * Started with a "widgetIds" int array extra, the service refreshes the AppManager singleton,
 * pushes a newly built banner layout to each listed widget, then calls AppManager's server update.
 * The AppWidgetManager is handed to AppManager before its update calls. Each layout wires a button
 * to MainActivity and a flipper filled by ApplistWidgetService, whose item clicks open
 * WidgetAppLauncherActivity. START_NOT_STICKY keeps a killed service from being recreated.
 */
package com.prilano.argus;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

public class WidgetUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppWidgetManager    appWidgetManager;
        int[]               appWidgetIds;
        int                 N;

        // Widget IDs
        appWidgetIds = intent.getIntArrayExtra("widgetIds");

        // Update app manager
        AppManager am = AppManager.getInstance();
        appWidgetManager = AppWidgetManager.getInstance(this);
        am.setAppWidgetManager(appWidgetManager);
        am.update();
        am.checkLanguageAndUpdateTexts();

        // Update all widgets
        N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            // A layout is built per widget because each adapter intent carries that widget's id.
            appWidgetManager.updateAppWidget(appWidgetIds[i], buildLayout(this, appWidgetIds[i]));
        }

        // Called only after every widget has been redrawn from the local update.
        am.updateFromServer();

        // Do not restart the service if it is killed
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't support bind
        return null;
    }

    private RemoteViews buildLayout(Context context, int appWidgetId) {

        // Prepare remote views
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_banner);

        // Zone button
        {
            // Prepare intent
            Intent launchIntent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            // Set the intent
            rv.setOnClickPendingIntent(R.id.button_appZone, pendingIntent);
        }

        // Flipper view
        {

            // Set empty view
            rv.setEmptyView(R.id.flipper_view, R.id.empty_view);

            // Set adapter
            Intent intentService = new Intent(context, ApplistWidgetService.class);
            intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intent equality ignores extras, so encoding them into the data URI keeps each
            // widget's adapter intent distinct instead of matching another widget's.
            intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));

            rv.setRemoteAdapter(R.id.flipper_view, intentService);

            // Set pending intent
            Intent intent = new Intent(context, WidgetAppLauncherActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            // Item clicks in the flipper use this as a template, completed by any fill-in intent
            // an item sets.
            rv.setPendingIntentTemplate(R.id.flipper_view, pendingIntent);
        }

        return rv;
    }
}
