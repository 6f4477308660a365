/*
 * Reads the running app's version code and name from PackageManager, logging the failure and
 * returning a default when the package lookup fails.
 */
package com.gzxx.cs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvano.sdk.common.LogUtil;

/**
 * The host app's version, read from PackageManager.
 */
public class InnerUtils {
    private static InnerUtils instance = null;

    public static InnerUtils getInstance() {
        if (instance == null) {
            synchronized (InnerUtils.class) {
                if (instance == null) {
                    instance = new InnerUtils();
                }
            }
        }
        return instance;
    }

    public int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns an empty string when the package info could not be read.
        return info == null ? "" : info.versionName;
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for basic package info, which already holds both version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("getPackageInfo fail, errMsg:" + e.getMessage());
            return null;
        }
    }
}
