package com.cyvano.sdk.model;

import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.HttpUtil;
import com.cyvano.sdk.common.LogUtil;

import org.json.JSONObject;

public class SdkInternal {

    /**
     * 敏感词过滤
     */
    public void doWordFilter(JSONObject data, ApiCallback callback) {
        String urlPath = SdkConf.getInstance().getApiHost() + "/v1/Common/wordFilter";
        new HttpUtil().mPost(urlPath, data, new WordFilterCallback(this, data, callback), true);
    }

    /**
     * Callback for a word-filter request. It logs the request JSON with the response, then forwards
     * either outcome unchanged to the wrapped callback.
     */
    static class WordFilterCallback implements ApiCallback {
        final SdkInternal sdkInternal;

        final JSONObject data;

        final ApiCallback callback;

        WordFilterCallback(SdkInternal internal, JSONObject object, ApiCallback apiCallback) {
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
}
