/*
 * Each update is passed to WidgetUpdateService as a started service.
 */
package com.prilano.argus;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * ApplistWidgetProvider hands the widget updates to WidgetUpdateService
 */
public class ApplistWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, WidgetUpdateService.class);
        // The ids of all widgets being updated travel under the "widgetIds" extra.
        intent.putExtra("widgetIds", appWidgetIds);
        context.startService(intent);
    }
}
