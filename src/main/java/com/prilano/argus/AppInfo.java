/*
 * Holds one catalogue entry (a bookmark, banner or app) parsed from a JSON object. For names,
 * image resources, image URLs and cached image names it keeps English and French variants
 * alongside a current copy. Parsing fills the variants and seeds the current copies with English.
 * setLanguage later swaps the current copies, switching image fields only for banners. setDummy
 * builds placeholder entries from default resource names, and updateInstallationStatus checks
 * whether the package named by the URI is installed.
 */
package com.prilano.argus;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInfo implements Serializable {
	
	public static final int TYPE_BOOKMARK 		= 1;
	public static final int TYPE_BANNER 		= 2;
	public static final int TYPE_APP 			= 3;
	/**
	 * Fallback index used when the JSON has no "index" field.
	 */
	private static final int INDEX_DEFAULT 		= 999;
	
	/**
	 * One of the TYPE_ constants, or -1 when the JSON has no usable "itemType".
	 */
	private int mType;
	private int mId;
	private int mIndex;
	private String mUri;
	/**
	 * Stays null when the JSON has no "categoryIds" array.
	 */
	private int[] mCategoryIds;
	
	// Short and long names
	private String mShortName;
	private String mShortNameEN;
	private String mShortNameFR;

	private String mLongName;
	private String mLongNameEN;
	private String mLongNameFR;

	private String mCompanyName;

	// Default name for the PNG to display
	private String mImageRes;
	private String mImageResEN;
	private String mImageResFR;
	
	// PNG downloaded from servers
	private String mCachedImageName;
	private String mCachedImageNameEN;
	private String mCachedImageNameFR;

	// Default name for the Banner PNG to display
	private String mImageWidgetRes;
	
	// Banner PNG downloaded from servers
	private String mCachedWidgetImageName;
	
	// PNG download url
	private String mImageUrl;
	private String mImageUrlEN;
	private String mImageUrlFR;

	
	// Default name for the Banner PNG to display
	private String mImageWidgetResEN;
	private String mImageWidgetResFR;
	
	// Banner PNG downloaded from servers
	private String mCachedWidgetImageNameEN;
	private String mCachedWidgetImageNameFR;
		
	// PNG download url
	private String mImageWidgetUrl;
	private String mImageWidgetUrlEN;
	private String mImageWidgetUrlFR;

	/**
	 * False until updateInstallationStatus runs; nothing else writes it.
	 */
	private boolean mbInstalled;

	public AppInfo() {
		
	}
    
	/**
	 * Sets only the type and default resource names; widget resource names are set for banners
	 * only, and URLs and all names stay null.
	 */
	public void setDummy(int type) {
		mType = type;
    	if (mType == TYPE_BANNER) {
    		mImageResFR = "default_banner"; 
    	    mImageResEN = "default_banner";
    	    mImageRes = "default_banner";
    	    
    		mImageWidgetResFR = "default_banner_widget"; 
    	    mImageWidgetResEN = "default_banner_widget";
    	    mImageWidgetRes = "default_banner_widget";
    	} else {
    	    mImageResFR = "ic_default"; 
    	    mImageResEN = "ic_default";
    	    mImageRes = "ic_default";    		
    	}
    }

    public AppInfo(JSONObject jsonObj) {
    	setData(jsonObj);
    }

    private void setData(JSONObject jsonObj) {
		// optInt returns the given fallback when the key is missing or its value cannot be read as
		// a number.
		mType  	= jsonObj.optInt("itemType", -1);
		mId  	= jsonObj.optInt("id", -1);
		// optString yields an empty string rather than null for a missing key, so the URI and
		// image fields are never null after parsing.
		mUri 	= jsonObj.optString("uri");

		mCompanyName = jsonObj.optString("companyName");

		mIndex 	= jsonObj.optInt("index", INDEX_DEFAULT );

		// Each image item has displays for English and French
    	mImageUrlEN	= jsonObj.optString("imageUrlEN");
    	mImageUrlFR = jsonObj.optString("imageUrlFR");
    	// Each current copy starts with the English value, and setLanguage may replace it later.
    	mImageUrl = mImageUrlEN;
    	
    	mImageResEN	= jsonObj.optString("imageResEN");
    	mImageResFR	= jsonObj.optString("imageResFR");
    	mImageRes = mImageResEN;
    	
    	mImageWidgetUrlEN 	= jsonObj.optString("imageWidgetUrlEN");
    	mImageWidgetUrlFR 	= jsonObj.optString("imageWidgetUrlFR");
    	mImageWidgetUrl = mImageWidgetUrlEN;
    	
    	mImageWidgetResEN	= jsonObj.optString("imageWidgetResEN");
    	mImageWidgetResFR	= jsonObj.optString("imageWidgetResFR");
    	mImageWidgetRes = mImageWidgetResEN;

    	// The "name" tag may have English and French, or neither
		JSONObject nameJsonObject = jsonObj.optJSONObject("name");
		// Without a "name" object, every short and long name stays null.
		if (nameJsonObject != null)
		{
			mShortName = nameJsonObject.optString("shortEN");
			mShortNameEN = nameJsonObject.optString("shortEN");
			mShortNameFR = nameJsonObject.optString("shortFR");
			mLongName  = nameJsonObject.optString("longEN");
			mLongNameEN = nameJsonObject.optString("longEN");
			mLongNameFR= nameJsonObject.optString("longFR");
		}
		
		JSONArray categoryIdJsonArray = jsonObj.optJSONArray("categoryIds");
		if (categoryIdJsonArray != null) {
			mCategoryIds = new int[categoryIdJsonArray.length()];
			for (int i = 0; i < categoryIdJsonArray.length(); i++) {
				// optInt returns 0 for an element that is not a number, so such an entry becomes
				// category id 0.
				mCategoryIds[i] = categoryIdJsonArray.optInt(i);
			}
		}

		// Cached names are not read from the JSON, so both current cached names start null here;
		// the cached-name setters fill them later.
		mCachedImageName = mCachedImageNameEN;
		mCachedWidgetImageName = mCachedWidgetImageNameEN;
    }
    
    public void setType(int type)
	{
		mType = type;
	}

	public int getType()
	{
		return mType;
	}
	
	public int getId()
	{
		return mId;
	}

	public String getUri() { 
		return mUri;
	}
	
	public int[] getCategoryIds() {
		return mCategoryIds;
	}
	
	public void setShortName(String name) { //default language based
		mShortName = name;
	}

	public String getShortName() { //default language based
		return mShortName;
	}

	public String getShortName(ELanguage lang)
	{
		// Any language other than LANG_FR, including null, returns the English name.
		if(lang == ELanguage.LANG_FR) 
		{
			return mShortNameFR;
		}
		else 
		{
			return mShortNameEN;
		}
	}
	
	public void setLongName(String name) { //default language based
		mLongName = name;
	}

	public String getLongName() { //default language based
		return mLongName;
	}

	public boolean isInstalled() { 
		return mbInstalled;
	}
	
	 //default language based
	public void setImageURL(String url) { 
		mImageUrl = url;
	}

	public String getImageURL() {
		return mImageUrl;
	}
	
	public String getImageURLEN() {
		return mImageUrlEN;
	}

	public String getImageURLFR() {
		return mImageUrlFR;
	}
	
	/**
	 * Writes the English slot and makes it the current value; the French slot is written only
	 * through setCachedImageNameFR.
	 */
	public void setCachedImageName(String name) { //default language based
		setCachedImageNameEN(name);
		mCachedImageName = mCachedImageNameEN;
	}
	
	public void setCachedImageNameEN(String name) { //default language based
		mCachedImageNameEN = name;
	}

	public void setCachedImageNameFR(String name) { //default language based
		mCachedImageNameFR = name;
	}

	public String getCachedImageName() { //default language based
		return mCachedImageName;
	}

	/**
	 * Same pattern as setCachedImageName: the English slot is written and becomes the current
	 * value.
	 */
	public void setCachedWidgetImageName(String name) { //default language based
		setCachedWidgetImageNameEN(name);
		mCachedWidgetImageName = mCachedWidgetImageNameEN;
	}

	public void setCachedWidgetImageNameEN(String name) { //default language based
		mCachedWidgetImageNameEN = name;
	}

	public void setCachedWidgetImageNameFR(String name) { //default language based
		mCachedWidgetImageNameFR = name;
	}
	
	public String getCachedWidgetImageName() { //default language based
		return mCachedWidgetImageName;
	}

	/**
	 * Reads the per-language slot directly, whatever language the current copy holds.
	 */
	public String getCachedWidgetImageName(ELanguage lang) { 
		if (lang == ELanguage.LANG_FR) {
			return mCachedWidgetImageNameFR;
		} else {
			return mCachedWidgetImageNameEN;
		}
	}
	
	public int getIndex() { //default language based
		return mIndex;
	}
	
    public String getImageRes() { //default language based
    	return mImageRes;
    }
    
    public String getWidgetImageUrl() { //default language based
    	return mImageWidgetUrl;
    }
    

   /**
    * Any value other than LANG_FR returns the English widget URL.
    */
   public String getWidgetImageUrl(ELanguage lang) {
    	String url = null;
    	if (lang == ELanguage.LANG_FR) {
    		url = mImageWidgetUrlFR;
    	} else {
    		url = mImageWidgetUrlEN;
    	}
    	return url;
    }

   public String getWidgetImageRes() { //default language based
    	return mImageWidgetRes;
    }

	public String getWidgetImageRes(ELanguage lang) {
    	String res = null;
    	if (lang == ELanguage.LANG_FR) {
    		res = mImageWidgetResFR;
    	} else {
    		res = mImageWidgetResEN;
    	}
    	return res;
    }

	// Full company name
	public String getCompanyName() {
		return mCompanyName;
	}

	/**
	 * The URI is used as a package name. If the package manager finds it, the entry is marked
	 * installed; if the lookup throws NameNotFoundException, it is marked not installed.
	 */
	public void updateInstallationStatus(Context ctx) {		
		try {
			PackageManager pm = ctx.getPackageManager();
			pm.getPackageInfo(mUri, 0);
			mbInstalled = true; 
		} catch (PackageManager.NameNotFoundException e) {
			mbInstalled = false; 			
		}		
	}
	
	public void setLanguage(String language) 
	{
		// The decision between French and English is left to AppUtility.isFrench; any language it
		// does not treat as French selects English.
		if(AppUtility.isFrench(language)) 
		{
			mShortName = mShortNameFR;
			mLongName = mLongNameFR;
			
			// For bookmarks and apps only the names switch, and image fields keep the English
			// values set during parsing. The current cached widget name is not switched here in
			// either branch.
			if (mType == AppInfo.TYPE_BANNER) {
				mImageRes = mImageResFR;
				mImageUrl = mImageUrlFR;
				
				mImageWidgetRes = mImageWidgetResFR;
				mImageWidgetUrl = mImageWidgetUrlFR;
				mCachedImageName = mCachedImageNameFR;
			}
		}
		else 
		{
			mShortName = mShortNameEN;
			mLongName = mLongNameEN;
			if (mType == AppInfo.TYPE_BANNER) {
				mImageRes = mImageResEN;
				mImageUrl = mImageUrlEN;
				mImageWidgetRes = mImageWidgetResEN;
				mImageWidgetUrl = mImageWidgetUrlEN;
				mCachedImageName = mCachedImageNameEN;
			}
		}
	}
}
