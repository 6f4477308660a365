/*
 * Stand-in for the NG ad SDK (an outside ad service that no registry serves), with only the
 * members that UCAdSdkUtils calls. It shows no ad: init, start and the ad's events run at once.
 */
package cn.sirius.nga;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.config.NGAdConfig;

public class NGAdSdk {
    private static NGAdConfig sConfig;
    private static boolean sStarted;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static class AdManager {
        public NGAdBase createAdNative(Activity activity) {
            return new NGAdBase(activity);
        }
    }

    public static void init(Context context, NGAdConfig config, Callback callback) {
        if (TextUtils.isEmpty(config.getAppId())) {
            callback.fail(4001, "app id is empty");
            return;
        }
        sConfig = config;
        callback.success();
    }

    public static void start(Callback callback) {
        if (sConfig == null) {
            callback.fail(4002, "sdk is not initialized");
            return;
        }
        sStarted = true;
        callback.success();
    }

    public static boolean isStarted() {
        return sStarted;
    }

    public static AdManager getAdManager() {
        return new AdManager();
    }
}
