/* Stand-in for the account-opening SDK (com.beldavia.common, not served): only the members the app calls. */
package com.beldavia.common.utils;

import android.util.Log;

/** The SDK's log of the account-opening pages; here the lines go to the Android log. */
public class WriteLogFile {

    public static void witeLog(String message) {
        Log.i("beldavia", message);
    }
}
