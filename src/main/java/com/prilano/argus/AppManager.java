/*
 * Keeps the app catalog (categories holding apps and bookmarks, plus a banner list) as one
 * MainData, stores it by Java serialization in private storage, and serves icons and widget
 * banners with cache and resource fallbacks. The constructor calls update(), which loads apps.dat
 * or else parses the bundled JSON asset through createDataFromJSON, parseCategoryJsonArray and
 * then parseItemJsonArray, sorts by index and saves. updateFromServerPeriodically reads a
 * timestamp in sut.dat to decide when to start an AsyncDownloadTask. loadIconFromServer writes
 * downloaded images to the cache dir and records their names on each AppInfo, and getIcon and
 * getWidgetBanner read them back. The getters that walk the catalog dereference mMainData, so data
 * must have loaded first.
 */
package com.prilano.argus;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppManager {

	/**
	 * Asset holding the bundled catalog, parsed only when apps.dat cannot be loaded.
	 */
	private static final String JSON_DATA_FILE = "defaultData.json";

	/**
	 * Private file written by saveApps and read by loadApps, holding the whole serialized
	 * MainData.
	 */
	public static final String APP_FILE = "apps.dat";
	/**
	 * Private file holding one serialized Long: the time of the last server update attempt.
	 */
	public static final String SUT_FILE = "sut.dat";
	public static final String LMD_FILE = "lmd.dat";
	/**
	 * Milliseconds, applied only to connecting in downloadImage, not to reading the response.
	 */
	public static final int IMG_DOWNLOAD_CONNECTION_TIMEOUT = 15000;
	public static final long kServerUpdatePeriodMillis = 86400000; // 1 day in milliseconds
	public static final long kServerUpdateAfterFailurePeriodMillis = 900000; // 15 minutes in milliseconds
	/**
	 * When set, updateFromServerPeriodically retries after the 15 minute period instead of waiting
	 * a day; it is cleared each time an update starts.
	 */
	public static boolean sbNeedUpdateAgain = false;

	/**
	 * Bit flags ORed together for getAppsByQuery, e.g. QUERY_INSTALLED | QUERY_APP = 20.
	 */
	public static final int QUERY_INSTALLED = 4;
	public static final int QUERY_NONINSTALLED = 8;
	public static final int QUERY_APP = 16;
	public static final int QUERY_BOOKMARK = 32;
	
	public static final boolean USE_INSTALLED_ICON = true;
	public static final boolean USE_CACHED_ICON_ONLY = false;
	public static final String BRAND_ROGERS_STRING = "Rogers";
	public static final String BRAND_FIDO_STRING = "Fido";
	
	/**
	 * Created on the first getInstance call with the App instance as context.
	 */
	private static AppManager sInstance = null;

	private Context mContext;
	private ArrayList<UIListener> mUIListeners;
	/**
	 * English until checkLanguageAndUpdateTexts reads the default locale, which the constructor
	 * does.
	 */
	private ELanguage mCurrLang = ELanguage.LANG_EN;
	/**
	 * Kept so that updateFromServer starts a new task only when none exists or the last one has
	 * finished.
	 */
	private AsyncDownloadTask mDownloadingTask;
	/**
	 * Null until updateSIMInfo runs, then the serial or an empty string.
	 */
	private String mSIMSerialNumber;

	private MainData mMainData;
	private DisplayMetrics mMetrics;

	/**
	 * Identifies the widget provider whose widget ids updateUI notifies.
	 */
	ComponentName mWidgetProviderComponentName;
	AppWidgetManager mWidgetManager;

	// sort by first install time, newest first
	private Comparator<AppInfo> mSortInstall = new Comparator<AppInfo>() {
		@Override
		public int compare(final AppInfo lhs, final AppInfo rhs) {
			// Install times are looked up again on every comparison and not cached, so a sort of n
			// items makes about n log n lookups; comparing rhs to lhs gives descending order.
			Long time_lhs = AppUtility.getFirstInstalledTime(App.getInstance(), lhs.getUri());
			Long time_rhs = AppUtility.getFirstInstalledTime(App.getInstance(), rhs.getUri());
			return time_rhs.compareTo(time_lhs);
		}
	};
	private Comparator<AppInfo> mAppInfoComparator = new Comparator<AppInfo> () {
		@Override
		public int compare(final AppInfo lhs, final AppInfo rhs) {
			// Ascending by index: indexes 3 and 1 give 2, so index 1 sorts first.
			return lhs.getIndex() - rhs.getIndex();
		}
	};

	/**
	 * The listener list and widget component exist before update() loads data, and the language
	 * check runs after it because it updates texts on the loaded MainData.
	 */
	private AppManager(final Context context) {
		mContext = context;
		mUIListeners = new ArrayList<UIListener>();
		mWidgetProviderComponentName = new ComponentName(context, ApplistWidgetProvider.class);
		update();
		checkLanguageAndUpdateTexts();
	}

	public static AppManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppManager(App.getInstance());
		}
		return sInstance;
	}
	
	/**
	 * Reads UTF-8 lines and rejoins each with "\n", so CRLF becomes LF and a trailing newline is
	 * always added; an empty stream gives "". The caller closes the stream.
	 */
	public static String convertStreamToString(final InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		return sb.toString();
	}
	/***test sorting***/
	public void validateSorting() {
		// Debug routine: parses the bundled JSON into a separate MainData and logs each category's
		// apps before and after sortApps, leaving mMainData unchanged.
		try {
			Log.e("sort", "Load Default");
			final InputStream is = mContext.getAssets().open(JSON_DATA_FILE);
			final String dataString = convertStreamToString(is);
			is.close();
			
			// Create apps
			final MainData data = createDataFromJSON(dataString);
			// Categories data are now available with App data
			Log.e("sort", "---------- before ----------");
			for (final Category aCategory : data.getCategoryList()) {
				Log.e("sort", "category" + aCategory.getId());
				final ArrayList<AppInfo> list = aCategory.getAppInfoList();
				for (final AppInfo info : list) {
					Log.e("sort", "app" + info.getId() + " index=" + info.getIndex());
				}
			}
			sortApps(data);
			Log.e("sort", "---------- after ----------");
			for (final Category aCategory : data.getCategoryList()) {
				Log.e("sort", "category" + aCategory.getId());
				final ArrayList<AppInfo> list = aCategory.getAppInfoList();
				for (final AppInfo info : list) {
					Log.e("sort", "app" + info.getId() + " index=" + info.getIndex());
				}
			}
		} catch (Exception e) {
			Log.e("sort", "err: " + e);
		}
	}

	/**
	 * Saved data wins; the asset is parsed only when loadApps fails (no file, corrupt stream or
	 * class mismatch). If the asset also fails, the error is logged and mMainData stays as it was,
	 * null on a first launch.
	 */
	public void update() {
		if (!loadApps()) {
			try {
				final InputStream is = mContext.getAssets().open(JSON_DATA_FILE);
				// updateData also saves the result, so the next launch loads apps.dat instead of
				// parsing the asset.
				updateData(convertStreamToString(is));
				is.close();
			} catch (Exception e) {
				Log.e("argus", "", e);
			}
		}
	}

	/**
	 * If parsing throws, the exception leaves before mMainData changes. Otherwise the new data
	 * replaces it, is sorted in place and written to apps.dat.
	 */
	public void updateData(final String dataString) throws JSONException {
		updateMainData(createDataFromJSON(dataString));
		// Write ordered data for usage
		sortApps(mMainData);
		// Save data for next launch
		saveApps(mMainData);
	}

	// UI Listeners for updating app list view if necessary
	public void addUIListener(final UIListener listener) {
		// Duplicates are allowed: a listener added twice is called twice, and remove drops one
		// occurrence.
		mUIListeners.add(listener);
	}

	public void removeUIListener(final UIListener listener) {
		mUIListeners.remove(listener);
	}

	public void setAppWidgetManager(final AppWidgetManager manager) {
		mWidgetManager = manager;
	}

	public void updateFromServer() {
		// Only one download runs at a time: a PENDING or RUNNING task makes the call a no-op.
		if (mDownloadingTask == null || mDownloadingTask.getStatus() == AsyncTask.Status.FINISHED) {
			mDownloadingTask = new AsyncDownloadTask();
			mDownloadingTask.setContext(mContext);
			mDownloadingTask.execute();
		}
	}

	public void setDisplayMetrics(final DisplayMetrics metrics) {
		mMetrics = metrics;
	}

	public DisplayMetrics getDisplayMetrics() {
		return mMetrics;
	}

	public String getSIMSerialNumber() {
		return mSIMSerialNumber;
	}

	public void updateSIMInfo() {
		final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Reset first so that any state other than READY leaves an empty string rather than an
		// earlier serial.
		mSIMSerialNumber = "";

		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_READY:
			mSIMSerialNumber = tm.getSimSerialNumber();
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			Utility.logPrivate("SIM: Unknown State");
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			Utility.logPrivate("SIM: Absent");
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			Utility.logPrivate("SIM: PIN Required");
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			Utility.logPrivate("SIM: Puk Required");
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			Utility.logPrivate("SIM: Network Locked");
			break;
		default:
			break;
		}
	}

	/**
	 * Filters every category's items by query flags. For installation, QUERY_INSTALLED keeps
	 * installed items only, else QUERY_NONINSTALLED keeps uninstalled ones, else all pass. The
	 * type flags work the same way. Example: 40 (NONINSTALLED | BOOKMARK) keeps uninstalled
	 * bookmarks. An item listed in two categories is added twice, because parseItemJsonArray puts
	 * the same AppInfo in each.
	 */
	public ArrayList<AppInfo> getAppsByQuery(final int query) {
		final ArrayList<AppInfo> ret = new ArrayList<AppInfo>();
		final Iterator<Category> itCat = getCategoryList().iterator();
		while (itCat.hasNext()) {
			final Category c = itCat.next();
			final ArrayList<AppInfo> listAppList = c.getAppInfoList();
			final Iterator<AppInfo> itAppList = listAppList.iterator();
			while (itAppList.hasNext()) {
				final AppInfo info = itAppList.next();
				// check query: installed / non installed (installed takes precedence)
				if ((query & QUERY_INSTALLED) == QUERY_INSTALLED ? !AppUtility.isPackageInstalled(mContext, info.getUri()) :
						((query & QUERY_NONINSTALLED) == QUERY_NONINSTALLED && AppUtility.isPackageInstalled(mContext, info.getUri()))) {
					continue;
				}
				// check query: app / bookmark (app takes precedence)
				if ((query & QUERY_APP) == QUERY_APP ? info.getType() != AppInfo.TYPE_APP :
						((query & QUERY_BOOKMARK) == QUERY_BOOKMARK && info.getType() != AppInfo.TYPE_BOOKMARK)) {
					continue;
				}
				ret.add(info);
			}
		}
		// The result is ordered newest install first, not by index.
		Collections.sort(ret, mSortInstall);
		return ret;
	}

	/**
	 * Exact, case-sensitive name match, and the first match wins. Returns the live list held in
	 * mMainData, so changes by the caller alter the catalog; null when no name matches.
	 */
	public ArrayList<AppInfo> getAppsByCategory(final String category) {
		final Iterator<Category> itCat = getCategoryList().iterator();
		while (itCat.hasNext()) {
			final Category c = itCat.next();
			if (c.getName().equals(category)) {
				return c.getAppInfoList();
			}
		}
		return null;
	}

	/**
	 * Listeners are called synchronously in the order they were registered, then every widget of
	 * the provider is told its flipper_view data changed.
	 */
	public void updateUI() {
		if (mUIListeners != null) {
			final Iterator<UIListener> it = mUIListeners.iterator();
			while (it.hasNext()) {
				final UIListener listener = it.next();
				listener.onUpdateUI();
			}
		}

		final AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
		if (widgetManager != null) {
			// Uses AppWidgetManager.getInstance, not the field set by setAppWidgetManager.
			widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(mWidgetProviderComponentName), R.id.flipper_view);
		}
	}

	/**
	 * Refreshes install status only for TYPE_APP items. An app shared by several categories is the
	 * same object and is refreshed once per category.
	 */
	public void updateAppAvailability() {
		final Iterator<Category> itCat = getCategoryList().iterator();
		while (itCat.hasNext()) {
			final Category c = itCat.next();
			final ArrayList<AppInfo> listAppList = c.getAppInfoList();
			final Iterator<AppInfo> itAppList = listAppList.iterator();
			while (itAppList.hasNext()) {
				final AppInfo info = itAppList.next();
				if (info.getType() == AppInfo.TYPE_APP) {
					info.updateInstallationStatus(mContext);
				}
			}
		}
	}

	/**
	 * Does nothing when no app entry has this package name.
	 */
	public void updateAppByPackage(final String packageName) {
		final AppInfo info = getAppByPackage(packageName);
		if (info != null && info.getType() == AppInfo.TYPE_APP && info.getUri().equals(packageName)) {
			info.updateInstallationStatus(mContext);
		}
	}

	/**
	 * Linear scan returning the first TYPE_APP item whose URI equals the package name, or null;
	 * bookmarks never match.
	 */
	public AppInfo getAppByPackage(final String packageName) {
		final Iterator<Category> itCat = this.getCategoryList().iterator();
		while (itCat.hasNext()) {
			final Category c = itCat.next();
			final Iterator<AppInfo> itApp = c.getAppInfoList().iterator();
			while (itApp.hasNext()) {
				final AppInfo info = itApp.next();
				if (info.getType() == AppInfo.TYPE_APP && info.getUri().equals(packageName)) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Makes blocking network calls, so on Android it has to run off the main thread. Each banner
	 * costs four downloads: EN and FR icons, then EN and FR widget images. A failed download
	 * yields null, which the save methods ignore.
	 */
	public void loadIconFromServer(final MainData data) {

		// download banner images and save to cache
		for (final AppInfo anAppInfo : data.getBannerList()) {
			saveIcon(anAppInfo, downloadImage(anAppInfo.getImageURLEN()), ELanguage.LANG_EN);
			saveIcon(anAppInfo, downloadImage(anAppInfo.getImageURLFR()), ELanguage.LANG_FR);
		}

		for (final AppInfo anAppInfo : data.getBannerList()) {
			saveWidgetImage(anAppInfo, downloadImage(anAppInfo.getWidgetImageUrl(ELanguage.LANG_EN)), ELanguage.LANG_EN);
			saveWidgetImage(anAppInfo, downloadImage(anAppInfo.getWidgetImageUrl(ELanguage.LANG_FR)), ELanguage.LANG_FR);
		}

		// save application icon
		// skip apps installed on the device
		final Iterator<Category> itCat = data.getCategoryList().iterator();
		while(itCat.hasNext()) {
			final Category c = itCat.next();
			final ArrayList<AppInfo> listAppList = c.getAppInfoList();
			final Iterator<AppInfo> itAppList = listAppList.iterator();
			while(itAppList.hasNext()) {
				final AppInfo info = itAppList.next();
				if(info.getType() == AppInfo.TYPE_APP && info.isInstalled()) {
					continue;
				}
				final String urlString = info.getImageURL();
				if(urlString != null) {
					saveIcon(info, downloadImage(info.getImageURL()), ELanguage.LANG_EN);
				}
			}
		}
	}

	/**
	 * Fallback chain: device icon for installed apps, otherwise the cached file; then a drawable
	 * resource named by getImageRes; then default_banner or ic_default. A drawable that is not a
	 * BitmapDrawable throws ClassCastException and drops to the next stage, so the result can
	 * still be null.
	 */
	public BitmapDrawable getIcon(final AppInfo info) {
		BitmapDrawable icon = null;

		if (info.getType() == AppInfo.TYPE_APP && info.isInstalled()) {
			// get Icon from Device only with Application AND installed
			icon = getIconFromDevice(info);
		} else {
			// get icon from cache
			icon = getIconFromCache(info);
		}

		// get Icon from APK resources
		if (icon == null) {
			final Resources res = mContext.getResources();
			// getIdentifier returns 0 when no drawable has that name, which skips this stage.
			final int resId = res.getIdentifier(info.getImageRes(), "drawable", mContext.getPackageName());
			if (resId != 0) {
				try {
					icon = (BitmapDrawable)res.getDrawable(resId);
				} catch (ClassCastException e) {
				}
			}
		}

		// set default icon as last priority
		if (icon == null) {
			final Resources res = mContext.getResources();
			try {
				if (info.getType() == AppInfo.TYPE_BANNER) {
					icon = (BitmapDrawable)res.getDrawable(R.drawable.default_banner);
				} else {
					icon = (BitmapDrawable)res.getDrawable(R.drawable.ic_default);
				}
			} catch (ClassCastException e) {
			}
		}

		return icon;
	}

	protected BitmapDrawable getIconFromDevice(final AppInfo info) {
		BitmapDrawable icon = null;
		PackageManager pkMgr = null;
		try {
			pkMgr = mContext.getPackageManager();
			// Icons that are not BitmapDrawables, or a package that is no longer installed, give
			// null so getIcon falls back.
			icon = (BitmapDrawable)pkMgr.getApplicationIcon(info.getUri());
		} catch (final PackageManager.NameNotFoundException | ClassCastException ex) {
			icon = null;
		}
		return icon;
	}

	/**
	 * Any failure, including a missing cache name or file, is swallowed and returns null.
	 */
	protected BitmapDrawable getIconFromCache(final AppInfo info) {
		final String filename = info.getCachedImageName();
		BitmapDrawable drawable = null;
		try {
			final FileInputStream fis = new FileInputStream(new File(mContext.getCacheDir(), filename));
			drawable = new BitmapDrawable(mContext.getResources(),fis);
		} catch (final Exception e) {
		}
		return drawable;
	}

	/**
	 * Cached widget file first, then the drawable resource named by getWidgetImageRes; unlike
	 * getIcon there is no default, so null is possible.
	 */
	public Drawable getWidgetBanner(final AppInfo info) {
		Drawable banner = null;
		if (info == null) {
			return null;
		}
		try {
			final String filename = info.getCachedWidgetImageName();
			final FileInputStream fis = new FileInputStream(new File(mContext.getCacheDir(), filename));
			banner = new BitmapDrawable(mContext.getResources(),fis);
		} catch (final Exception e) {
			banner = null;
		}

		if (banner == null) {
			// No cached image file, get Drawable from APK
			final Resources res = mContext.getResources();
			final int resId = res.getIdentifier(info.getWidgetImageRes(), "drawable", mContext.getPackageName());
			if (resId != 0) {
				try {
					banner = res.getDrawable(resId);
				} catch (ClassCastException e) {
				}
			}
		}

		return banner;
	}

	/**
	 * Same lookup as the overload above, but the file and resource names come from the given
	 * language instead of the AppInfo's current one.
	 */
	public Drawable getWidgetBanner(final AppInfo info, final ELanguage eLang) {
		Drawable banner = null;
		if (info == null) {
			return null;
		}
		try {
			final String filename = info.getCachedWidgetImageName(eLang);
			final FileInputStream fis = new FileInputStream(new File(mContext.getCacheDir(), filename));
			banner = new BitmapDrawable(mContext.getResources(),fis);
		} catch (final Exception e) {
			banner = null;
		}

		if (banner == null) {
			// No cached image file, get Drawable from APK
			final Resources res = mContext.getResources();
			final int resId = res.getIdentifier(info.getWidgetImageRes(eLang), "drawable", mContext.getPackageName());
			if (resId != 0) {
				try {
					banner = res.getDrawable(resId);
				} catch (ClassCastException e) {
				}
			}
		}

		return banner;
	}

	/**
	 * Returns null for a null or empty URL, a non-200 response, an undecodable body or any
	 * exception. Only http and https work, since other connection types fail the cast and are
	 * caught.
	 */
	public Bitmap downloadImage(final String urlString) {
		Bitmap bitmap = null;

		if (urlString == null || urlString.isEmpty()) {
			return bitmap;
		}

		try {
			final URL url = new URL(urlString);
			final URLConnection connection = url.openConnection();
			final HttpURLConnection httpConnection = (HttpURLConnection)connection;
			httpConnection.setConnectTimeout(IMG_DOWNLOAD_CONNECTION_TIMEOUT);
			Utility.logPrivate("Try download image from:" + urlString);
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				bitmap = BitmapFactory.decodeStream(httpConnection.getInputStream());
			}

		} catch (final Exception e) {
			Log.e("argus", "Unable to download image:", e);
		}

		return bitmap;
	}

	/**
	 * A null info throws, and a null image is a silent no-op. The image is written as PNG to the
	 * cache dir, where the quality argument has no effect because PNG is lossless. Banners record
	 * a name per language, while other types keep one name that each call overwrites.
	 */
	public void saveIcon(final AppInfo info, final Bitmap img, final ELanguage eLang) throws NullPointerException {
		if (info == null)
			throw new NullPointerException("Null AppInfo");

		if (img == null)
			return; // image not downloaded: the bundled or default image stays in use

		String filename = null;
		try {
			// Naming fails when there is no id and the URI is empty, or when the type is unknown;
			// the image is then dropped.
			filename = getUniqueNameForCache(info, eLang);
		} catch (final UnsupportedEncodingException e) {
			//If error happens, cannot make unique name for cache
			//Just do nothing by return
			return;
		}

		final FileOutputStream fos;
		try {
			// Example: app with id 12 becomes "ap12.png", and French banner with id 5 becomes
			// "bn5fr.png".
			filename = filename + ".png";
			final File file = new File(mContext.getCacheDir(), filename);
			fos = new FileOutputStream(file);
			img.compress(Bitmap.CompressFormat.PNG, 90, fos);

			if (info.getType() == AppInfo.TYPE_BANNER) {
				if (eLang == ELanguage.LANG_FR) {
					info.setCachedImageNameFR(filename);
				} else {
					info.setCachedImageNameEN(filename);
				}
			} else {
				info.setCachedImageName(filename);
			}
		} catch (final IOException ignore) {
			// no need to catch as it doesn't affect data model (its just caching images)
		}
	}

	/**
	 * Same flow as saveIcon, but names are "widget" + id or URI + language, e.g. "widget5en.png",
	 * and are stored with the widget setters.
	 */
	public void saveWidgetImage(final AppInfo info, final Bitmap img, final ELanguage eLang) throws NullPointerException {
		if (info == null)
			throw new NullPointerException("Null AppInfo");

		if (img == null)
			return; // image not downloaded: the bundled or default image stays in use

		String filename = null;
		try {
			filename = getUniqueNameForCacheWidgetImage(info, eLang);
		} catch (final UnsupportedEncodingException e) {
			//If error happens, cannot make unique name for cache
			//Just do nothing by return
			return;
		}

		final FileOutputStream fos;
		try {
			filename = filename + ".png";
			final File file = new File(mContext.getCacheDir(), filename);
			fos = new FileOutputStream(file);
			img.compress(Bitmap.CompressFormat.PNG, 90, fos);

			if (info.getType() == AppInfo.TYPE_BANNER) {
				if (eLang == ELanguage.LANG_FR) {
					info.setCachedWidgetImageNameFR(filename);
				} else {
					info.setCachedWidgetImageNameEN(filename);
				}
			} else {
				info.setCachedWidgetImageName(filename);
			}
		} catch (final IOException ignore) {
			// no need to catch as it doesn't affect data model (its just caching images)
		}
	}

	/**
	 * Replaces apps.dat with the whole serialized MainData, so MainData and everything it holds
	 * must be Serializable. Returns false on an IOException.
	 */
	public boolean saveApps(final MainData data) {
		boolean result = false;
		try {
			final FileOutputStream fos = mContext.openFileOutput(APP_FILE,Context.MODE_PRIVATE);
			final ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(data);
			oos.flush();
			oos.close();
			result = true;
		} catch (final IOException e) {
			Log.e("argus", "", e);
		}
		return result;
	}

	/**
	 * mMainData is assigned only on a successful read. On any failure it stays untouched and false
	 * is returned, which makes update() fall back to the asset.
	 */
	public boolean loadApps() {
		try {
			final FileInputStream fis = mContext.openFileInput(APP_FILE);
			final ObjectInputStream ois = new ObjectInputStream(fis);

			// A MainData class changed incompatibly since the file was written fails with
			// InvalidClassException, an IOException caught below.
			mMainData = (MainData) ois.readObject();
			ois.close();

			return true;
		} catch (final ClassNotFoundException e) {
			Log.e("argus", "", e);
		} catch (final FileNotFoundException e) {
			Log.v("argus", "No app object data file is found. Probably first time using this app.");
		} catch (final StreamCorruptedException e) {
			Log.e("argus", "", e);
		} catch (IOException e) {
			Log.e("argus", "", e);
		}
		return false;
	}

	/**
	 * Top-level fields are optional with defaults (lastUpdated 0, empty strings, 0), while
	 * "categories" and "items" are required and throw JSONException when missing. Categories are
	 * parsed first because items are attached to them by id.
	 */
	public MainData createDataFromJSON(final String dataString) throws JSONException {

		Utility.logPrivate("createDataFromJSON \n" + dataString);
		
		final MainData aMainData = new MainData();
		final JSONObject jsonObject = new JSONObject(dataString);

		aMainData.setLastUpdatedTimeMillis(jsonObject.optLong("lastUpdated", 0));
		aMainData.setBrand(jsonObject.optString("brand"));
		aMainData.setAccountType(jsonObject.optInt("accountType"));
		aMainData.setAccountName(jsonObject.optString("accountName"));
		
		// Making array of categories
		final JSONArray categoryJsonArray = jsonObject.getJSONArray("categories");
		parseCategoryJsonArray(categoryJsonArray, aMainData);

		// Making array of apps
		final JSONArray itemJsonArray = jsonObject.getJSONArray("items");
		parseItemJsonArray(itemJsonArray, aMainData);
		
		return aMainData;
	}

	/**
	 * A null argument is ignored, so the current data stays.
	 */
	public void updateMainData(final MainData data) {
		if (data != null)
			mMainData = data;
	}

	private void parseCategoryJsonArray(final JSONArray jsonArray, final MainData aMainData) {
		final ArrayList<Category> aCategoryList = new ArrayList<Category>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			// optJSONObject gives null for an entry that is not an object, and that null reaches
			// the Category constructor.
			aCategoryList.add(new Category(jsonArray.optJSONObject(i)));
		}
		aMainData.setCategoryList(aCategoryList);
	}

	/**
	 * Builds an id-to-Category map, then sorts items: banners go to their own list, and apps and
	 * bookmarks go into every category they name. Unknown category ids are dropped, so an item
	 * with none known lands nowhere. With duplicate category ids the later put wins, so only that
	 * category receives items.
	 */
	private void parseItemJsonArray(final JSONArray jsonArray, final MainData aMainData) {
		final SparseArray<Category> categorySA = new SparseArray<Category>();
		final ArrayList<AppInfo> aBannerList = new ArrayList<AppInfo>();
		for (int i = 0; i < aMainData.getCategoryList().size(); i++) {
			final Category aCategory = aMainData.getCategoryList().get(i);
			categorySA.put(aCategory.getId(), aCategory);
		}

		for (int i = 0; i < jsonArray.length(); i++) {

			final AppInfo appInfo = new AppInfo(jsonArray.optJSONObject(i));

			if (appInfo.getType() == AppInfo.TYPE_BANNER) {
				// TYPE_BANNER
				aBannerList.add(appInfo);

			} else if (appInfo.getType() == AppInfo.TYPE_APP || appInfo.getType() == AppInfo.TYPE_BOOKMARK) {
				// TYPE_APP / TYPE_BOOKMARK
				for (int j = 0; j < appInfo.getCategoryIds().length; j++) {
					final Category aCategory = categorySA.get(appInfo.getCategoryIds()[j]);
					if (aCategory != null)
						aCategory.getAppInfoList().add(appInfo);
				}

			} else {
				Log.e("argus", "AppInfo type is unknown. It should never reach here.");
			}
		}

		aMainData.setBannerList(aBannerList);
	}

	/**
	 * Unlike createDataFromJSON, "lastUpdated" is required here and throws when absent.
	 */
	public static long getLastUpdateTimeMillis(final String dataString) throws JSONException {
		final JSONObject jsonObject = new JSONObject(dataString);
		return jsonObject.getLong("lastUpdated");
	}

	protected String getProperIconURL(final String url) {
		if (!url.contains("http")) {
			// add server URL as prefix
			return mContext.getString(R.string.appUrl) + "/" + url;
		}
		return url;
	}

	/**
	 * The id when it is not -1, else the URI: id 7 gives "7", and id -1 with URI "com.x" gives
	 * "com.x". When both are missing it throws UnsupportedEncodingException, which the savers
	 * treat as a skip.
	 */
	private String getUniqueString(final AppInfo info) throws UnsupportedEncodingException {
		String unique = "";

		if (info.getId() != -1) {
			unique = unique + info.getId();
		} else {
			unique = info.getUri();
			if (unique == null || unique.isEmpty()) {
				Utility.logPrivate("getUniqueNameForCache: URI is empty");
				throw new UnsupportedEncodingException("URI is empty");
			}
		}

		return unique;
	}

	/**
	 * The prefix depends on type, and an unknown type leaves the name empty and throws. URLEncoder
	 * keeps URI-based names free of path separators, e.g. "bma/b" becomes "bma%2Fb".
	 */
	protected String getUniqueNameForCache(final AppInfo info, final ELanguage eLang) throws UnsupportedEncodingException {
		String name = "";
		final String unique = getUniqueString(info);

		switch(info.getType()) {
		case AppInfo.TYPE_BANNER:
			if (eLang == ELanguage.LANG_FR) {
				name = "bn" + unique + "fr";
			} else {
				name = "bn" + unique + "en";
			}
			break;
		case AppInfo.TYPE_APP:
			name = "ap" + unique;
			break;
		case AppInfo.TYPE_BOOKMARK:
			name = "bm" + unique;
			break;
		default:
			break;
		}

		if(name.isEmpty()) {
			throw new UnsupportedEncodingException("Empty Name");
		}

		return URLEncoder.encode(name, "UTF-8");
	}

	protected String getUniqueNameForCacheWidgetImage(final AppInfo info, final ELanguage eLang) throws UnsupportedEncodingException {
		String name = "";
		final String unique = getUniqueString(info);

		if (eLang == ELanguage.LANG_FR) {
			name = "widget" + unique + "fr";
		} else {
			name = "widget" + unique + "en";
		}

		if (name.isEmpty()) {
			throw new UnsupportedEncodingException("Empty Name");
		}

		return URLEncoder.encode(name, "UTF-8");
	}

	/**
	 * Sorts in place by ascending index, skipping null lists; Collections.sort is stable, so equal
	 * indexes keep their JSON order.
	 */
	protected void sortApps(final MainData data) {
		// Sorting apps
		for (final Category aCategory : data.getCategoryList()) {
			final ArrayList<AppInfo> apps = aCategory.getAppInfoList();
			if (apps != null) Collections.sort(apps, mAppInfoComparator);
		}
		final ArrayList<AppInfo> banners = data.getBannerList();
		if (banners != null) Collections.sort(banners, mAppInfoComparator);
	}

	/**
	 * Returns false when there is no data, otherwise whatever MainData reports after updating its
	 * texts.
	 */
	public boolean checkLanguageAndUpdateTexts() {

		// Get current display language
		final String lang = Locale.getDefault().getLanguage();

		if (AppUtility.isFrench(lang)) {
			mCurrLang = ELanguage.LANG_FR;
		} else {
			mCurrLang = ELanguage.LANG_EN;
		}

		// Check data and update titles
		final MainData data = getMainData();
		return (data != null) ? data.checkLanguageAndUpdateTexts() : false;
	}

	public ELanguage getCurrLanguage() {
		return mCurrLang;
	}

	/**
	 * Requires mMainData to be loaded.
	 */
	public ArrayList<Category> getCategoryList() {
		return mMainData.getCategoryList();
	}

	public ArrayList<AppInfo> getBannerList() {
		return mMainData.getBannerList();
	}

	public MainData getMainData() {
		return mMainData;
	}

	/**
	 * Example: a last attempt 20 hours ago gives 72,000,000 ms, under the day period, so there is
	 * no update unless sbNeedUpdateAgain is set, in which case anything past 900,000 ms triggers
	 * one. A missing or unreadable sut.dat also triggers an update. Returns whether an update was
	 * started.
	 */
	public boolean updateFromServerPeriodically() {
		// Check if it is time to download from the server.
		boolean bNeedUpdate = false;
		final long currTime = System.currentTimeMillis();
		Long lastUpdatedTime;
		long deltaTime;

		try {
			final FileInputStream fis = mContext.openFileInput(SUT_FILE);
			final ObjectInputStream ois = new ObjectInputStream(fis);

			lastUpdatedTime = (Long) ois.readObject();
			if(currTime != 0) {
				// The absolute value makes a clock set backward still count as elapsed time.
				deltaTime = Math.abs(currTime - lastUpdatedTime);
				Utility.logPrivate("updateFromServerPeriodically: deltaTime=" + deltaTime);
				if (deltaTime > kServerUpdatePeriodMillis) {
					Utility.logPrivate("update time is now");
					bNeedUpdate = true;
				}
				if (AppManager.sbNeedUpdateAgain && deltaTime > kServerUpdateAfterFailurePeriodMillis) {
					Utility.logPrivate("try update again");
					bNeedUpdate = true;
				}
			}
		} catch (final FileNotFoundException e) {
			bNeedUpdate = true;
		} catch (final Exception e) {
			// unreadable time file: update now, which writes it again
			bNeedUpdate = true;
		}

		// The written time marks the attempt, not a finished download, and it is written even when
		// updateFromServer was a no-op because a task was still running.
		if(bNeedUpdate == true) {
			AppManager.sbNeedUpdateAgain = false;
			updateFromServer();

			// Write current system time to sut.dat
			try {
				final FileOutputStream fos = mContext.openFileOutput(SUT_FILE,Context.MODE_PRIVATE);
				final ObjectOutputStream oos = new ObjectOutputStream(fos);
				// Autoboxed to Long, matching the cast used when it is read back.
				oos.writeObject(currTime);
				oos.flush();
				oos.close();
			} catch (final IOException ignore) {
			}
		}

		return bNeedUpdate;
	}
}
