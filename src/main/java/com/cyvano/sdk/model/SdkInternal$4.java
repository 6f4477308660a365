package com.cyvano.sdk.model;

import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.LogUtil;

import org.json.JSONObject;

/**
 * Callback for a word-filter request. It logs the request JSON with the response, then forwards
 * either outcome unchanged to the wrapped callback.
 */
class SdkInternal$4 implements ApiCallback {
    final SdkInternal sdkInternal;

    final JSONObject data;

    final ApiCallback callback;

    SdkInternal$4(SdkInternal internal, JSONObject object, ApiCallback apiCallback) {
        this.sdkInternal = internal;
        this.data = object;
        this.callback = apiCallback;
    }

    @Override
    public void onSuccess(String resultMsg) {
        LogUtil.i("doWordFilter | request:" + this.data.toString()
                + ",response:" + resultMsg);
        // Logging runs first, so data must be non-null for the result to reach callback.
        this.callback.onSuccess(resultMsg);
    }

    @Override
    public void onFailure(String resultMsg, int resultCode) {
        LogUtil.e("doWordFilter ERR | request:" + this.data.toString()
                + ",response:" + resultMsg);
        this.callback.onFailure(resultMsg, resultCode);
    }
}
