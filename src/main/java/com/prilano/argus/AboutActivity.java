/*
 * Shows the about screen: a version label read from the installed package, a terms button tinted
 * by the current brand, and an action-bar up button that closes the screen. Tapping the terms
 * button picks a legal URL by the device language. A URL ending in .pdf opens TermViewerActivity,
 * and any other URL is opened in a browser through AppUtility. Each time the screen resumes,
 * AppManager rechecks the language and refreshes its texts.
 */
package com.prilano.argus;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class AboutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getActionBar();
		// Hides the home icon, while the up arrow is enabled separately after the layout is set.
		actionBar.setDisplayShowHomeEnabled(false);

		setContentView(R.layout.activity_about);
		
		//add a back button in the action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		TextView version = (TextView) findViewById(R.id.version);
		
		try {
			// The label is "v" followed by the package's versionName; if the package lookup fails,
			// a fixed "v1.0" label is shown instead.
			version.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			version.setText("v1.0");
		}
		
		Button btTerms = (Button) findViewById(R.id.buttonTerms);
		
		// Brand names are compared case-insensitively, and a brand matching neither name keeps the
		// layout's own button background.
		if (AppManager.getInstance().getMainData().getBrand().equalsIgnoreCase("Rogers")) {
			btTerms.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DA291C")));
		} else if (AppManager.getInstance().getMainData().getBrand().equalsIgnoreCase("Fido")) {
			btTerms.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffe600")));
		}
		
		btTerms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String aboutLink;
				// Only a French default locale selects the French URL; every other language falls
				// back to the English one.
				if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
					aboutLink = getResources().getString(R.string.legal_fr_url);
				} else {
					aboutLink = getResources().getString(R.string.legal_en_url);
				}
				
				// Only an all-lowercase or all-uppercase extension counts, so a URL ending in
				// ".Pdf" goes to the browser; the viewer is started without the URL.
				if (aboutLink.endsWith(".pdf") || aboutLink.endsWith(".PDF")) {
					Intent intent = new Intent(AboutActivity.this, TermViewerActivity.class);
					startActivity(intent);
				} else {
					AppUtility.launchBrowser(AboutActivity.this, aboutLink);
				}				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		boolean ret = false;
		
		switch (item.getItemId()) {
			// Only the up button is handled here; every other item goes to the framework's default
			// handling.
			case android.R.id.home:
				// up button in action bar clicked; close this screen
				finish();
				ret = true;
				break;
	
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}	

    @Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a language change made while another screen was open is applied
		// when the user returns.
		AppManager.getInstance().checkLanguageAndUpdateTexts();
	}
}
