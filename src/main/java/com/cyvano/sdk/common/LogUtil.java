/*
 * Thin wrappers over android.util.Log: d, i and e log under the fixed tag, while it and et take
 * the caller's tag.
 */
package com.cyvano.sdk.common;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "CyvanoSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void it(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void et(String tag, String msg) {
        Log.e(tag, msg);
    }
}
