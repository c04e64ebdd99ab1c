package com.prilano.argus;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import java.util.Locale;

public class TermViewerActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	    String url;
	    
		/* pick the legal document matching the device language */
		if ( Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage()) ) {
			// Only the language is compared, so French in any region gets the French document and
			// every other language gets English.
			url = getResources().getString(R.string.legal_fr_url);
		} else {
			url = getResources().getString(R.string.legal_en_url);
		}
		
		/* PDF viewer compability */
		if ( url.endsWith(".pdf") || url.endsWith(".PDF") ) {
			// Wraps the document in the Google Docs viewer so the WebView can show it; only a
			// lowercase or all-uppercase ".pdf" ending matches.
			url = "https://docs.google.com/gview?embedded=true&url=" + url;
		}
		
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		setContentView(webView);
		
	    /* get an ActionBar object from this Activity */
		ActionBar bar = getActionBar();

		/* set home button to be clickable and be shown with '<' icon */
		bar.setDisplayHomeAsUpEnabled(true);
	}
	 
	/* capture action-bar's home button event. 
	 * when the '<' button from the action-bar is pressed, finish this activity */
	@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            // This is the Up button enabled in onCreate; finishing returns to the previous
	            // screen.
	            case android.R.id.home:
	                finish();
	                return true;

	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
