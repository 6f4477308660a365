package com.cyvano.sdk.model;

import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.HttpUtil;

import org.json.JSONObject;

public class SdkInternal {

    /**
     * 敏感词过滤
     */
    public void doWordFilter(JSONObject data, ApiCallback callback) {
        String urlPath = SdkConf.getInstance().getApiHost() + "/v1/Common/wordFilter";
        new HttpUtil().mPost(urlPath, data, new SdkInternal$4(this, data, callback), true);
    }
}
