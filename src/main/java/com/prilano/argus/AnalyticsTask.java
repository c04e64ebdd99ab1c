/*
 * Sends one analytics event per call as a JSON POST on a background thread. record turns the
 * action code into a string and starts a new task with the code and a context string.
 * doInBackground parses the code back, adds the Android id, a millisecond timestamp, the brand
 * from the main data, the OS release and the device model, and posts the single record to
 * ANALYTICS_URL. The result is 0 unless a malformed URL, I/O or JSON exception is caught, which
 * gives -1, -2 or -3.
 */
package com.prilano.argus;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.InvalidParameterException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTask extends AsyncTask<String, Void, Integer> {
	private static final String ANDROID_ID_KEY		= "androidId";	
	
	private static final String ACTION_VALUE_KEY	= "actionContext";	
	private static final String ACTION_CODE_KEY		= "actionCode";	
	private static final String TIMESTAMP_KEY		= "timestamp";
	private static final String ROOT_JSON_OBJECT_KEY= "analyticsRecords";
	private static final String BRAND				= "brand";
	private static final String OS_VERSION_KEY		= "osVersion";
	private static final String DEVICE_MODEL_KEY	= "deviceModel";

	public static final int ANALYTICS_ACTION_MAIN_STARTED		= 101;
	public static final int ANALYTICS_ACTION_ITEM_INSTALLED	= 102;
	public static final int ANALYTICS_ACTION_ITEM_TAPPED   	= 103;
	public static final int ANALYTICS_ACTION_ITEM_LAUNCHED 	= 104;
	public static final int ANALYTICS_ACTION_BOOKMARK_TAPPED 	= 105;
	public static final int ANALYTICS_ACTION_BANNER_TAPPED 		= 106;
	public static final int ANALYTICS_ACTION_WIDGET_TAPPED 		= 107;
	public static final int ANALYTICS_ACTION_VIEW_ALL 			= 108;  // Section header title
	
	/**
	 * The code must fit in an int, because doInBackground parses it back with Integer.valueOf; for
	 * example, 108 becomes "108" and then 108 again.
	 */
	public static void record(long actionCode, String context) {
		new AnalyticsTask().execute(String.valueOf(actionCode), context);
	}

	@Override
	protected Integer doInBackground(String... data) {
		// Exactly two parameters are expected: the action code first, then the context text.
		if (data.length != 2) {
			throw new InvalidParameterException("data length should be two. But the data length is actually: " + data.length);
		}
		
		int result = 0;
		
		try {				
			HttpClient httpclient = HttpRequestUniversal.createHttpClient();
			HttpRequestUniversal httpRequestUniversal = new HttpRequestUniversal("POST", AppZoneConfig.ANALYTICS_URL);
			JSONObject aJsonObj = new JSONObject();
			// A JSON error here is only logged, so the request is still sent with the fields that
			// were put before the failure.
			try 
			{
				aJsonObj.put(ACTION_CODE_KEY, Integer.valueOf(data[0]));
				aJsonObj.put(ACTION_VALUE_KEY, data[1]);
				aJsonObj.put(ANDROID_ID_KEY, App.getAndroidId());
				aJsonObj.put(TIMESTAMP_KEY,  System.currentTimeMillis());
				aJsonObj.put(BRAND,  AppManager.getInstance().getMainData().getBrand());
				aJsonObj.put(OS_VERSION_KEY, Build.VERSION.RELEASE);
				aJsonObj.put(DEVICE_MODEL_KEY, Build.MODEL);
            } catch (JSONException jsonException) {
            	Log.e("argus", "Analytics JSONObject exception");
				jsonException.printStackTrace();				
			}
            
			JSONArray aJsonArray = new JSONArray();
			aJsonArray.put(aJsonObj);

			// The body has the shape {"analyticsRecords":[{...}]}: an array holding only this one
			// record.
			JSONObject rootJsonObject = new JSONObject();
			rootJsonObject.put(ROOT_JSON_OBJECT_KEY,  aJsonArray);
			HttpPost aHttpPost = (HttpPost)httpRequestUniversal.getHttpRequest();
			StringEntity se = new StringEntity(rootJsonObject.toString(), "UTF8"); 
			aHttpPost.setEntity(se);
			aHttpPost.addHeader("Content-type", "application/json");
			
			HttpResponse response = httpclient.execute(aHttpPost);
			// Only status 200 reads and logs the response body; any other status is logged, but
			// the result stays 0.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
			    String responseString = EntityUtils.toString(response.getEntity());
				Utility.logPrivate("Analytics response: " + responseString);
			} else {
				Log.e("argus", "Analytics HTTP error code: " + response.getStatusLine().getStatusCode());
			}
		} catch (MalformedURLException e) {
			Log.e("argus", e.toString());
			result = -1;
		} catch (IOException e) {
			Log.e("argus", e.toString());
			result = -2;
		} catch (JSONException e) {
			Log.e("argus", e.toString());
			result = -3;
		}
		
		return result;
	}
}
