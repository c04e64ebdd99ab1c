/*
 * Static logging helpers; logPublic writes debug messages to Android's log under the shared tag.
 */
package com.prilano.argus;

import android.util.Log;

public class Utility {

    public static final String LOG_TAG = "argus";

    // Logging function
    public static void logPublic(String s) {
        Log.d(LOG_TAG, s);
    }

    public static void logPrivate(String s) {
    }

}
