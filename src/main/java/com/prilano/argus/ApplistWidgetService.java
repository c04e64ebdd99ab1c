/*
 * Supplies the widget host with an ApplistRemoteViewsFactory built from the application context
 * and the incoming intent.
 */
package com.prilano.argus;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ApplistWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ApplistRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
