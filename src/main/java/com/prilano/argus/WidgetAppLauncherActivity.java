/*
 * Handles a widget tap from the intent it was started with: it opens a bookmark link in a browser
 * or, failing that, opens or installs an app by package name. It records the tap for analytics
 * before either action and then finishes straight away.
 */
package com.prilano.argus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WidgetAppLauncherActivity extends Activity {

    public static final String EXTRA_PACKAGE = "EXTRA_PACKAGE";
    public static final String EXTRA_BOOKMARK = "EXTRA_BOOKMARK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        Intent intent = getIntent();         
        if (intent != null) {
        	        	
        	String link = intent.getStringExtra(EXTRA_BOOKMARK); // get link
        	// A non-empty link takes precedence, and the package extra is read only when the link
        	// is null or empty.
        	if (link != null && !link.isEmpty()) {
                AnalyticsTask.record(AnalyticsTask.ANALYTICS_ACTION_WIDGET_TAPPED, link);
                AppUtility.launchBrowser(this, link);
        	} else {
        		//if link is empty , check for package
	            String packageName = intent.getStringExtra(EXTRA_PACKAGE);
	            if ((packageName != null) && !packageName.isEmpty()) {
	                AnalyticsTask.record(AnalyticsTask.ANALYTICS_ACTION_WIDGET_TAPPED, packageName);
	
	                // Launches the app when it is installed and otherwise starts its installation.
	                if (AppUtility.isPackageInstalled(this, packageName))
	                    AppUtility.launchPackage(this, packageName);
	                else
	                    AppUtility.installPackage(this, packageName);
	            }   
        	}
        }

        // Runs on every path, including a null intent or two empty extras, so the activity closes
        // even when nothing was launched.
        finish();
    }
}
