/*
 * Runs a debug console that fetches a JSON item feed for a chosen brand and environment on a
 * background thread. It then either checks each category and item for required keys, unique
 * non-negative ids and decodable images, or prints every field. Background code calls log and
 * logErr, which post Bundles through mHandler to the UI thread, where each line is appended to the
 * adapter and the list scrolls to it. The static sCorrect flag is shared by the check loops and
 * logErr: it is set before each entry and cleared by any error, so it decides whether an OK line
 * follows. grabJson performs the request for both tasks and returns the parsed object, or null on
 * failure.
 */
package com.prilano.argus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DebugTestJSONActivity extends Activity {
	
	private ListView mListView;
	/**
	 * Holds every console line in order; it is changed only on the UI thread, by the click
	 * handlers and mHandler.
	 */
	private ArrayAdapter<String> mAdapter;
	/**
	 * Static, so it is shared by every task of this class; logErr clears it, and the check loops
	 * set it to true at the start of each category or item.
	 */
	private static boolean sCorrect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_test_json);
		mListView = (ListView)findViewById(R.id.consoleList);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.debug_test_json, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Has the public void method shape with a single View parameter that Android's onClick layout
	 * attribute requires; it clears the list first so it starts with this run's output.
	 */
	public void onRogersProd(View v) {
		mAdapter.clear();
		AsyncJsonTestTask task = new AsyncJsonTestTask();
		// Arguments are brand, then environment; any environment string other than "qa" is treated
		// as production.
		task.execute("Rogers", "production");
	}
	
	public void onRogersQA(View v) {
		mAdapter.clear();
		AsyncJsonTestTask task = new AsyncJsonTestTask();
		task.execute("Rogers", "qa");
	}

	public void onFidoProd(View v) {
		mAdapter.clear();
		AsyncJsonTestTask task = new AsyncJsonTestTask();
		task.execute("Fido", "production");
	}

	public void onFidoQA(View v) {
		mAdapter.clear();
		AsyncJsonTestTask task = new AsyncJsonTestTask();
		task.execute("Fido", "qa");
	}
	
	/**
	 * The Json variants start the dump task instead of the check task, using the same brand and
	 * environment arguments.
	 */
	public void onRogersProdJson(View v) {
		mAdapter.clear();
		AsyncPrintContentTask task = new AsyncPrintContentTask();
		task.execute("Rogers", "production");
	}
	
	public void onRogersQAJson(View v) {
		mAdapter.clear();
		AsyncPrintContentTask task = new AsyncPrintContentTask();
		task.execute("Rogers", "qa");
	}

	public void onFidoProdJson(View v) {
		mAdapter.clear();
		AsyncPrintContentTask task = new AsyncPrintContentTask();
		task.execute("Fido", "production");
	}

	public void onFidoQAJson(View v) {
		mAdapter.clear();
		AsyncPrintContentTask task = new AsyncPrintContentTask();
		task.execute("Fido", "qa");
	}
	
	public void onClear(View v) {
		mAdapter.clear();
	}

	/**
	 * Copies each console line to logcat under the tag argustest, in list order.
	 */
	public void onPrint(View v) {
		for (int i=0, cnt=mAdapter.getCount(); i<cnt; i++) {
			String s = mAdapter.getItem(i);
			Log.d("argustest", s);
		}
	}
	
	/**
	 * Validates the feed and logs one error line per problem found; it never stops at the first
	 * error.
	 */
	private class AsyncJsonTestTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... strings) {
			String brand = strings[0];
			// "qa" gives false; anything else, e.g. "production", gives true.
			boolean bProduction = strings[1].equals("qa")?false:true;
			JSONObject json = grabJson(brand, bProduction);
			if (json == null)
			{
				logErr("null Json");
				return 0;
			}
			
			// Each top-level key is tested with has() first, so a missing key is reported instead
			// of being silently replaced by an opt default.
			if (!json.has("lastUpdated"))
				logErr("no lastUpdated");
			else 
				log("lastUpdate=" + json.optLong("lastUpdated",0));
			
			if (!json.has("brand"))
				logErr("no brand");
			else
				log("brand=" + json.optString("brand"));

			if (!json.has("accountType"))
				logErr("no accountType");
			else 
				log("accountType=" + json.optInt("accountType"));
			
			if (!json.has("accountName"))
				logErr("no accountName");
			else
				log("accountName=" + json.optString("accountName"));
			
			if (!json.has("categories"))
				logErr("no categories");
			else {
				try {
					// add() returns false for a repeat, so ids 3, 5, 3 flag the third entry as a
					// duplicate.
					HashSet<Integer> catIdSet = new HashSet<Integer>(); 
					JSONArray jsonArray = json.getJSONArray("categories");
					log("categories: " + jsonArray.length());
					for (int i=0; i<jsonArray.length(); i++) {
						JSONObject cat = jsonArray.optJSONObject(i);
						// Reset per category; any logErr for this category clears it, so the OK
						// line is printed only when the category logged no error.
						sCorrect = true;
						if (!cat.has("id"))
							logErr("cat" + " index=" + i + " no id");
						else {
							// optInt without a default yields 0 for a non-numeric id, so such an
							// id passes the id<0 check.
							int id = cat.optInt("id");
							if (id < 0)
								logErr("cat" + " index=" + i + " id<0");
							else if (!catIdSet.add(id))
								logErr("cat" + " index=" + i + " id=" + id + " duplicate ID");
							// These messages join "cat" and the id with no separator, e.g. cat5.
							if (!cat.has("nameEN"))
								logErr("cat" + id + " no nameEN");
							if (!cat.has("nameFR"))
								logErr("cat" + id + " no nameFR");
							if (!cat.has("index"))
								logErr("cat" + id + " no index");
							if (sCorrect)
								log("testing category " + (i+1) + " ...... OK");
						}
					}
				} catch (JSONException je) {
					// Reached when categories is not an array; the remaining categories are
					// skipped but the items are still checked.
					logErr("categories: " + je);
				}
			}
	
			if (!json.has("items"))
				logErr("no items");
			else {
				HashSet<Integer> appIdSet = new HashSet<Integer>(); 
				try {
					JSONArray jsonArray = json.getJSONArray("items");
					log("items: " + jsonArray.length());
					for (int i=0; i<jsonArray.length(); i++) {
						JSONObject app = jsonArray.optJSONObject(i);
						sCorrect = true;
						if (!app.has("id"))
							logErr("app" + " index=" + i + " no id");
						else {
							// Default -1 makes a non-numeric id fail the id<0 check.
							int id = app.optInt("id",-1);
							if (id < 0)
								logErr("app" + " index=" + i + " id<0");
							else if (!appIdSet.add(id))
								logErr("app" + " index=" + i + " id=" + id + " duplicate ID");
							// Stays -1 when itemType is absent, so the banner-only checks below
							// are skipped for that item.
							int itemType = -1;
							if (!app.has("itemType"))
								logErr("app" + id + " no itemType");
							else
								itemType = app.optInt("itemType",-1);
							if (!app.has("uri"))
								logErr("app" + id + " no uri");
							if (!app.has("companyName"))
								logErr("app" + id + " no companyName");
							if (!app.has("index"))
								logErr("app" + id + " no index");
							// Each present image URL is fetched synchronously on this background
							// thread; download failures are logged, not thrown.
							if (!app.has("imageUrlEN"))
								logErr("app" + id + " no imageUrlEN");
							else
								downloadImage(id, app.optString("imageUrlEN"));
							// A French image is required only for banner items; for other types it
							// is fetched only if present.
							if (!app.has("imageUrlFR")) {
								if (itemType == AppInfo.TYPE_BANNER) {
									logErr("app" + id + " no imageUrlFR");
								}
							} else
								downloadImage(id, app.optString("imageUrlFR"));
							// Banner items must also carry both widget image URLs, and each one is
							// downloaded.
							if (itemType == AppInfo.TYPE_BANNER) {
								if (!app.has("imageWidgetUrlEN"))
									logErr("app" + id + " no imageWidgetUrlEN");
								else
									downloadImage(id, app.optString("imageWidgetUrlEN"));
								if (!app.has("imageWidgetUrlFR"))
									logErr("app" + id + " no imageWidgetUrlFR");
								else
									downloadImage(id, app.optString("imageWidgetUrlFR"));
							}
							if (!app.has("name"))
								logErr("app" + id + " no name");
							else {
								// optJSONObject returns null when name is not an object, so its
								// sub-keys are then not checked and no error is logged.
								JSONObject name = app.optJSONObject("name");
								if (name != null) {
									if (!name.has("shortEN"))
										logErr("app" + id + " no name:shortEN");
									if (!name.has("shortFR"))
										logErr("app" + id + " no name:shortFR");
									if (!name.has("longEN"))
										logErr("app" + id + " no name:longEN");
									if (!name.has("longFR"))
										logErr("app" + id + " no name:longFR");
								}
							}
							// Only the presence of categoryIds is checked, not its contents.
							if (!app.has("categoryIds"))
								logErr("app" + id + " no categoryIds");
							if (sCorrect)
								log("testing app " + (i+1)  + " ...... OK");
						}
					}
				} catch (JSONException je) {
					logErr("items: " + je);
				}
			}
			// Logged even after errors; the result is always 0.
			log("Testing Complete");
			return 0;
		}
		/**
		 * Fetches an image only to check that it can be decoded; the bitmap is then discarded, and
		 * id appears only in messages.
		 */
		private void downloadImage(int id, String urlstr) {
			if (urlstr == null || urlstr.isEmpty()) {
				logErr("null image url");
			}
			try {
				URL url = new URL(urlstr);
				URLConnection connection = url.openConnection();
				HttpURLConnection httpConnection = (HttpURLConnection)connection;
				httpConnection.setConnectTimeout(AppManager.IMG_DOWNLOAD_CONNECTION_TIMEOUT);
				Utility.logPrivate("try download image from:"+urlstr);
				// getResponseCode sends the request; any status other than 200 is logged with its
				// code.
				int response = httpConnection.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = httpConnection.getInputStream();
					// decodeStream returns null when the bytes are not a decodable image.
					Bitmap bmp = BitmapFactory.decodeStream(inputStream);
					if (bmp == null)
						logErr("downloadImage app" + id + " url=" + urlstr + " null Bitmap");
				} else
					logErr("downloadImage app" + id + " url=" + urlstr + " http status=" + response);
			} catch (Exception e) {
				// Covers malformed URLs, I/O errors and a failed cast for non-HTTP URLs, so one
				// bad image does not end the whole test.
				logErr("downloadImage app" + id + " url=" + urlstr + " " + e);
			}
		}

		/**
		 * Does nothing, since every result line has already been posted through log.
		 */
		@Override
		protected void onPostExecute(Integer result) {
        }
    }

	/**
	 * Prints every known field of the feed without validating it.
	 */
	private class AsyncPrintContentTask extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected Integer doInBackground(String... strings) {
			String brand = strings[0];
			boolean bProduction = strings[1].equals("qa")?false:true;
			JSONObject json = grabJson(brand, bProduction);
			if (json == null) {
				logErr("null Json");
				return 0;
			}
			
			// One try wraps everything, so a missing categories array throws here and the items
			// are never printed.
			try {
				log("lastUpdated=" + json.optLong("lastUpdated",0));
				log("brand=" + json.optString("brand"));
				log("accountType=" + json.optInt("accountType"));
				log("accountName=" + json.optString("accountName"));
				
				JSONArray jsonArray = json.getJSONArray("categories");
				for (int i=0; i<jsonArray.length(); i++) {
					JSONObject cat = jsonArray.optJSONObject(i);
					log("------------- category " + (i+1) + " -------------");
					// Defaults of -1 and 999 mark absent or non-numeric values; optString gives ""
					// for missing keys.
					log("id=" + cat.optInt("id", -1));
					log("nameEN=" + cat.optString("nameEN"));
					log("nameFR=" + cat.optString("nameFR"));
					log("index=" + cat.optInt("index", 999));
				}
				jsonArray = json.getJSONArray("items");
				for (int i=0; i<jsonArray.length(); i++) {
					JSONObject app = jsonArray.optJSONObject(i);
					log("------------- app " + (i+1) + " -------------");
					log("id=" + app.optInt("id", -1));
					log("itemType=" + app.optInt("itemType", -1));
					log("uri=" + app.optString("uri"));
					log("companyName=" + app.optString("companyName"));
					log("index=" + app.optInt("index", 999));
					log("imageUrlEN=" + app.optString("imageUrlEN"));
					log("imageUrlFR=" + app.optString("imageUrlFR"));
					log("imageResEN=" + app.optString("imageResEN"));
					log("imageResFR=" + app.optString("imageResFR"));
					log("imageWidgetUrlEN=" + app.optString("imageWidgetUrlEN"));
					log("imageWidgetUrlFR=" + app.optString("imageWidgetUrlFR"));
					log("imageWidgetResEN=" + app.optString("imageWidgetResEN"));
					log("imageWidgetResFR=" + app.optString("imageWidgetResFR"));
					JSONObject nameJsonObject = app.optJSONObject("name");
					if (null != nameJsonObject) {
						log("shortEN=" + nameJsonObject.optString("shortEN"));
						log("shortFR=" + nameJsonObject.optString("shortFR"));
						log("longEN=" + nameJsonObject.optString("longEN"));
						log("longFR=" + nameJsonObject.optString("longFR"));
					}
					// Ids are joined with a trailing separator, e.g. [4,7] logs "categoryIds=[4,
					// 7, ]"; non-numeric entries show as 0.
					JSONArray categoryIdJsonArray = app.optJSONArray("categoryIds");
					if (null != categoryIdJsonArray) {
						String categoryIds = "";
						for (int j = 0; j < categoryIdJsonArray.length(); j++) {
							categoryIds += categoryIdJsonArray.optInt(j) + ", ";
						}
						log("categoryIds=[" + categoryIds + "]");
					}
				}
			} catch (Exception e) {
				logErr(" " + e);
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
        }
    }

	/**
	 * Also used by grabJson; clearing sCorrect marks the entry under test as failed.
	 */
	private void logErr(String str) {
		log("err: " + str);
		sCorrect = false;
	}

	/**
	 * Can be called from the background thread because it only posts a Message; the list itself is
	 * updated in mHandler.
	 */
	private void log(String str) {
		Bundle bundle = new Bundle();
		bundle.putString("log", str);
		Message msg = new Message();
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper;
	 * messages without a "log" string are ignored.
	 */
	private Handler mHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
        	String logmsg = msg.getData().getString("log");
        	if (logmsg != null) {
        		mAdapter.add(logmsg);
                // Selecting index count-1 keeps the newest line in view.
                mListView.setSelection(mListView.getCount()-1);
        	}
    	}
    };
	
	private JSONObject grabJson(String brand, boolean bProduction) {
	    // The environment picks the host; the key and the /items/ path are appended to it.
	    final String MAIN_DATA_URL = (bProduction ? "http://prod.service.example/argus/api/v1/itemservice/" : "http://staging.service.example:8080/argus/api/v1/itemservice/") + "API_KEY_PLACEHOLDER" + "/items/";
	    // the key is masked in the logged URL
	    final String LOG_URL = (bProduction ? "http://prod.service.example/argus/api/v1/itemservice/" : "http://staging.service.example:8080/argus/api/v1/itemservice/") + "..." + "/items/";
	    JSONObject json = null;
	    try {
	        // Screen size and density come from the application resources and are sent as query
	        // parameters.
	        DisplayMetrics metrics = App.getInstance().getResources().getDisplayMetrics();
	        HttpClient httpclient = HttpRequestUniversal.createHttpClient();
	        HttpRequestUniversal httpRequestUniversal = new HttpRequestUniversal("GET", MAIN_DATA_URL);
	        httpRequestUniversal.addParameter("brand", brand);
	        httpRequestUniversal.addParameter("ctn", App.getCTN());
	        httpRequestUniversal.addParameter("width",String.valueOf(metrics.widthPixels)); // Width in pixels
	        httpRequestUniversal.addParameter("height",String.valueOf(metrics.heightPixels)); // Height in pixels
	        httpRequestUniversal.addParameter("density",String.valueOf(metrics.densityDpi)); //Density in DPI
	        httpRequestUniversal.addParameter("osversion",Build.VERSION.RELEASE);
	        httpRequestUniversal.addParameter("devicemodel",Build.MODEL);
			// The parameters are echoed to the console one per line, mirroring the values added
			// above.
			log("param: brand=" + brand);
			log("param: ctn=" + App.getCTN());
			log("param: width=" + String.valueOf(metrics.widthPixels)); // Width in pixels
			log("param: height=" + String.valueOf(metrics.heightPixels)); // Height in pixels
			log("param: density=" + String.valueOf(metrics.densityDpi)); //Density in DPI
			log("param: osversion=" + Build.VERSION.RELEASE);
			log("param: devicemodel=" + Build.MODEL);
	        HttpRequestBase httpRequestBase = httpRequestUniversal.getHttpRequest();
			log("connecting: " + LOG_URL);
	        // Blocks until the server answers; it runs on the calling task's background thread.
	        HttpResponse response = httpclient.execute(httpRequestBase);
	        int httpStatus = response.getStatusLine().getStatusCode();
	    	// On a non-200 status, json stays null and the method falls through to the final
	    	// return.
	    	if (httpStatus != HttpURLConnection.HTTP_OK) {
	     		logErr("http status=" + httpStatus);
	     	} else {
	            // The body is decoded as UTF-8; a body that is not a JSON object makes the
	            // constructor throw, which the catch below turns into a null result.
	            String contents = EntityUtils.toString(response.getEntity(), "UTF-8");
	            log("Json downloaded");
	    	    json = new JSONObject(contents);
	            return json;
	        }
	    } catch (Exception e) {
		    // Any failure, network or parsing, is logged, and the caller then receives null and
		    // reports "null Json".
		    logErr("exception=" + e);
	    }
		return json;
	}
}
