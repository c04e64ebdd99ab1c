/*
 * Holds app-wide account, brand, banner and category data with a last-update timestamp and the
 * current language, and is Serializable so it can be stored or passed as one object. setLanguage
 * pushes a new language into every banner AppInfo and every Category, but only when it differs
 * case-insensitively from the current one; checkLanguageAndUpdateTexts does the same using the
 * device's default locale. The banner and category lists must be set before any language method is
 * called, because the text update iterates them directly.
 */
package com.prilano.argus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Global data used in the application
 */
public class MainData implements Serializable {
    private String mBrand;
    private String mAccountName;
    private int    mAccountType;
    private ArrayList<AppInfo> mBannerList;
    private ArrayList<Category> mCategoryList;
    /**
     * Milliseconds, as the setter's parameter name indicates.
     */
    private long  mLastUpdatedTimeMillis;
    /**
     * Starts as "en", so the first check on a device with another default language reports a
     * change and updates all texts.
     */
    private String mLanguage = Locale.ENGLISH.getLanguage();

    public String getLanguage() {
        return mLanguage;
    }
    
    /**
     * Returns true only on a real change, e.g. "EN" against "en" returns false; texts are updated
     * before the field, so if updating throws, the old language stays recorded.
     */
    public boolean setLanguage(String language) {
        boolean changed = false;
        // Only run checks when new language is different than original language
        if (!mLanguage.equalsIgnoreCase(language)) {
            setTextsInLanguage(language);
            mLanguage = language;
            
            changed = true;
        } 

        return changed;
    }
    
    public boolean checkLanguageAndUpdateTexts() {
        String language = Locale.getDefault().getLanguage();
        
        return setLanguage(language);
    }

    /**
     * Unlike checkLanguageAndUpdateTexts, this reapplies the device language to all texts
     * unconditionally and leaves mLanguage unchanged.
     */
    public void updateTextWithLanguage()
    {
        String language = Locale.getDefault().getLanguage();
        
        setTextsInLanguage(language);
    }

    private void setTextsInLanguage(String language) {
        for (AppInfo anAppInfo : mBannerList) {
            anAppInfo.setLanguage(language);
        }

        for (Category aCategory : mCategoryList) {
            aCategory.setTextsInLanguage(language);
        }

    }


    public long getLastUpdatedTimeMillis() {
        return mLastUpdatedTimeMillis;
    }

    public void setLastUpdatedTimeMillis(long timeInMillis) {
        this.mLastUpdatedTimeMillis = timeInMillis;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String mBrand) {
        this.mBrand = mBrand;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String mAccountName) {
        this.mAccountName = mAccountName;
    }

    public int getAccountType() {
        return mAccountType;
    }

    public void setAccountType(int mAccountType) {
        this.mAccountType = mAccountType;
    }

    public ArrayList<AppInfo> getBannerList() {
        return mBannerList;
    }

    public void setBannerList(ArrayList<AppInfo> mBannerList) {
        this.mBannerList = mBannerList;
    }

    public ArrayList<Category> getCategoryList() {
        return mCategoryList;
    }

    public void setCategoryList(ArrayList<Category> mCategoryList) {
        this.mCategoryList = mCategoryList;
    }

}
