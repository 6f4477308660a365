/*
 * Wraps an event type, description and data object into one JSON body and posts it, signed, to the
 * report endpoint without a callback.
 */
package com.cyvano.sdk.lianyun.report;

import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.common.HttpUtil;
import com.cyvano.sdk.common.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends SDK events to the API server; HttpUtil logs the answer.
 */
public class SdkReportUtils {
    private static SdkReportUtils instance = null;

    public static SdkReportUtils getInstance() {
        if (instance == null) {
            synchronized (SdkReportUtils.class) {
                if (instance == null) {
                    instance = new SdkReportUtils();
                }
            }
        }
        return instance;
    }

    public void reportEvent(String eventType, String eventDesc, JSONObject data) {
        try {
            JSONObject json = new JSONObject();
            json.put("event", eventType);
            json.put("desc", eventDesc);
            // With org.json, putting a null data object removes the key, so the body then carries
            // no "data" field.
            json.put("data", data);
            // A trailing true asks for a signed body, as HttpUtilTest shows for mPost's
            // four-argument form.
            new HttpUtil().mPost(SdkConf.getInstance().getApiHost() + "/v1/Report/event", json, null, true);
        } catch (JSONException e) {
            // Only building the JSON can fail here; network errors go through HttpUtil and are not
            // caught.
            LogUtil.e("reportEvent fail, event:" + eventType + ", errMsg:" + e.getMessage());
        }
    }
}
