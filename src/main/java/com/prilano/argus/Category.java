/*
 * Holds one app category parsed from JSON, with its English and French names and the apps in it.
 * setTextsInLanguage picks the name to show and passes the language on to every app in the list.
 * getNonInstalledAppInfoList filters out app-type entries that are already installed on the
 * device.
 */
package com.prilano.argus;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/* Helper class storing category object for detail info of a category,
 * such as its apps.
 * 
 */
public class Category implements Serializable {

    /**
     * Sort index used when the JSON has no index key.
     */
    private static final int INDEX_DEFAULT = 999;

    private String mName;
    private String mNameEN;
    private String mNameFR;
    private int mIndex;
    private int mId;
    private ArrayList<AppInfo> mAppInfoList;

    public Category(JSONObject jsonObject) {
        // With null JSON every field keeps its default, so the app list stays null.
        if(jsonObject == null) return;

        // optString yields an empty string for a missing key, and the shown name starts out as the
        // English one.
        mName = jsonObject.optString("nameEN");
        mNameEN = jsonObject.optString("nameEN");
        mNameFR = jsonObject.optString("nameFR");

        mIndex = jsonObject.optInt("index", INDEX_DEFAULT);
        mId = jsonObject.optInt("id", -1);

        mAppInfoList = new ArrayList<AppInfo>();
    }

    public String getName() {
        return mName;
    }
    public int getIndex() {
        return mIndex;
    }
    public int getId() {
        return mId;
    }

    public ArrayList<AppInfo> getAppInfoList() {
        return mAppInfoList;
    }

    /**
     * Returns a new list in the original order. Entries that are not of app type, such as links,
     * are always kept.
     */
    public ArrayList<AppInfo> getNonInstalledAppInfoList(Context context) {
        ArrayList<AppInfo> ret = new ArrayList<AppInfo>();
        if(mAppInfoList != null) {
            Iterator<AppInfo> it = mAppInfoList.iterator();
            while(it.hasNext()) {
                AppInfo info = it.next();
                // skip package apps that are already installed
                if(info.getType() == AppInfo.TYPE_APP &&
                        AppUtility.isPackageInstalled(context, info.getUri())) {
                    continue;
                }
                ret.add(info);
            }
        }
        return ret;
    }

    // set texts for category and related app in the given language
    public void setTextsInLanguage(String language) {
        // Matches the French language code case-insensitively, so "FR" and "fr" both select
        // French; any other code falls back to English.
        if(language.equalsIgnoreCase(Locale.FRENCH.getLanguage())){
            mName = mNameFR;
        } else {
            mName = mNameEN;
        }
        // propagate language
        for (AppInfo anAppInfoList : mAppInfoList) {
            anAppInfoList.setLanguage(language);
        }
    }

}
