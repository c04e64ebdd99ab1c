/*
 * Fetches the app zone item list from the server on a background thread and, on success, swaps it
 * into the shared AppManager data on the UI thread. doInBackground checks connectivity, sends a
 * GET describing the brand, CTN and device, then parses, sorts, loads icons for, localizes and
 * caches the result in mTempData. onPostExecute reads that field: success installs it and
 * refreshes the UI, while failure clears it and raises AppManager's retry flag. setContext must be
 * called before the task runs, since the connectivity check uses mContext.
 */
package com.prilano.argus;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class AsyncDownloadTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Result codes passed from doInBackground to onPostExecute, whose switch branches on these
     * values.
     */
    private static final int UPDATE_FAILED = 0;
    private static final int UPDATE_SUCCEED = 1;
    private static final int UPDATE_LATER = 2;

    /**
     * 15 * 1000 = 15000 milliseconds, that is fifteen seconds.
     */
    public static final int CONNECTION_TIMEOUT = 15 * 1000;

    private Context mContext;
    /**
     * Reset to null at the start of each run and cleared on failure or deferral, so onPostExecute
     * installs data only from a completed run.
     */
    private MainData mTempData;

    public void setContext(Context context) {
        mContext = context;
    }

    protected Integer doInBackground(Void... args) {

        mTempData = null;

        // Without a connection the task ends at once as a failure, which leads onPostExecute to
        // set the retry flag.
        if (!AppUtility.checkInternet(mContext)) {
            return UPDATE_FAILED;
        }

        /* check whether the server has file updated latest */
        Utility.logPublic("download app zone update config file");

        try {
            AppManager appManager = AppManager.getInstance();
            // Display metrics supply the width, height and density parameters sent with the
            // request.
            DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();

            // make sure we know this is the SIM that's on the phone
            appManager.updateSIMInfo();

            HttpClient httpclient = HttpRequestUniversal.createHttpClient();  // HTTP Client
            HttpRequestUniversal httpRequestUniversal =
                    new HttpRequestUniversal("GET",
                            "https://appzone.example/argus/api/v1/itemservice/YOUR_ITEMSERVICE_ID/items/");
            httpRequestUniversal.addParameter("brand", appManager.getMainData().getBrand());
            httpRequestUniversal.addParameter("ctn", App.getCTN());
            httpRequestUniversal.addParameter("width", String.valueOf(dm.widthPixels));
            httpRequestUniversal.addParameter("height", String.valueOf(dm.heightPixels));
            httpRequestUniversal.addParameter("density", String.valueOf(dm.densityDpi));
            httpRequestUniversal.addParameter("osversion", Build.VERSION.RELEASE);
            httpRequestUniversal.addParameter("devicemodel", Build.MODEL);
            // The request is built only after all parameters are added, so each one is part of the
            // query sent.
            HttpRequestBase requestBase = httpRequestUniversal.getHttpRequest();

            HttpResponse response = httpclient.execute(requestBase);
            int responseCode = response.getStatusLine().getStatusCode();

            // Any status other than 200 is logged and falls through to the failure return.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String jsonReceived = EntityUtils.toString(response.getEntity(), "UTF-8");
                // parse everything
                try {
                    // The server timestamp is read from the raw JSON before the full data object
                    // is created.
                    long latestUpdatedTimeMilliSec = AppManager.getLastUpdateTimeMillis(jsonReceived);
                    // an older or equal timestamp does not skip the download
                    if (latestUpdatedTimeMilliSec <= appManager.getMainData().getLastUpdatedTimeMillis()) {
                    }
                    Utility.logPublic("need update, download app zone updates");
                    // The parsed result goes into mTempData rather than the live data, which is
                    // replaced only in onPostExecute.
                    mTempData = appManager.createDataFromJSON(jsonReceived);
                } catch (JSONException e) {
                    Log.e("argus", "Error while parsing the app data from the server.", e);
                    // A parse error returns failure directly; exceptions from the later steps are
                    // caught by the outer handlers and also end in failure.
                    return UPDATE_FAILED;
                }

                // validate app data to make it not broken - sort:
                appManager.sortApps(mTempData);
                // load the icons from the server:
                appManager.loadIconFromServer(mTempData);

                // set initial text in the default language for category and app info:
                mTempData.updateTextWithLanguage();

                // cache apps json and icons
                appManager.saveApps(mTempData);

                return UPDATE_SUCCEED;
            } else {
                Log.e("argus", "App data HTTP error code: " + responseCode);
            }

        } catch (MalformedURLException e) {
            Log.e("argus", "DownloadAsyncTask: Malformed URL Exception");
        } catch (Exception e) {
            // Catches network, I/O and processing errors from any step above, logging only the
            // message.
            Log.e("argus", "DownloadAsyncTask: update failed: " + e.getMessage());
        }

        return UPDATE_FAILED;
    }

    /**
     * Runs on the UI thread after doInBackground returns, so AppManager's live data and the UI are
     * changed on the main thread.
     */
    protected void onPostExecute(Integer result) {

        // if update successfully
        switch (result) {
            case UPDATE_SUCCEED: // succeed, then immediately apply to screen
                Utility.logPublic("update success");
                // The new data is installed before updateUI so the refresh reads it.
                AppManager.getInstance().updateMainData(mTempData);
                // Update UI
                AppManager.getInstance().updateUI();
                break;
            case UPDATE_FAILED: // failed, then retry the next time when launcher start up
                Utility.logPublic("update failed");
                AppManager.sbNeedUpdateAgain = true;
                mTempData = null;
                break;
            case UPDATE_LATER:
                Utility.logPublic("update later");
                mTempData = null;
                // not necessary to update now
                break;
            default:
                break;
        }
    }

}
