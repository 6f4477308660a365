package com.cyvano.sdk.channel;

import android.content.Context;

import com.cyvano.sdk.common.ApiCallback;

/**
 * The game's context and the listeners that the demo dialogs report to, set by the game.
 */
public class SdkProxyChannel {
    private static SdkProxyChannel instance = null;

    public Context mContext;
    public ApiCallback showAdListener;
    public ApiCallback shareListener;
    public ApiCallback getShareInfoListener;

    public static SdkProxyChannel getInstance() {
        if (instance == null) {
            synchronized (SdkProxyChannel.class) {
                if (instance == null) {
                    instance = new SdkProxyChannel();
                }
            }
        }
        return instance;
    }
}
