package com.cyvano.sdk.channel.proxy;

import android.content.Context;
import android.provider.Settings;

/**
 * Channel and device values sent with every API request; the game sets the channel values and the OAID.
 */
public class SdkProxyUtils {
    public static String sub_channel = "";
    public static String sdk_version = "1.0.0";
    public static String game_version = "";
    public static String channel = "";
    public static String oaid = "";

    public static String getOaId() {
        return oaid;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
