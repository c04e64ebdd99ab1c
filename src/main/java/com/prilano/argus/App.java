package com.prilano.argus;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The application: gives its context and the device's identity to the other classes
 */
public class App extends Application {

    private static App sInstance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static App getInstance() {
        return sInstance;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(sInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // CTN: the phone number of the SIM
    public static String getCTN() {
        TelephonyManager tm = (TelephonyManager) sInstance.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }
}
