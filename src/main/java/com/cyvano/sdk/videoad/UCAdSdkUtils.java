/*
 * Wraps the NGAdSdk rewarded video SDK behind a lazily created singleton. initConfig fetches two
 * things asynchronously: the app id, which leads to SDK init and then start, and the ad unit
 * config, which fills codeId, mAdId and csjAdConf. loadAd needs codeId, requests an ad, keeps the
 * loaded one in mUCRewardVideoAd and reports onLoad success once per call; showAd plays that ad a
 * single time and clears it. One shared interaction listener records the reward in canReward and
 * code and sends event reports. On close it delivers the result to the callback from the latest
 * showAd.
 */
package com.cyvano.sdk.videoad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sirius.nga.NGAdSdk;
import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.ad.NGRewardVideoAd;
import cn.sirius.nga.config.AdPlacement;
import cn.sirius.nga.config.LocationProvider;
import cn.sirius.nga.config.NGAdConfig;
import cn.sirius.nga.config.NGCustomController;

import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.channel.proxy.SdkProxyUtils;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.HttpUtil;
import com.cyvano.sdk.common.LogUtil;
import com.cyvano.sdk.lianyun.report.SdkReportUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCAdSdkUtils {

    /**
     * Activity from the most recent initConfig; initUCAdSdk uses it for the app label, toasts, the
     * UI thread and the Android id.
     */
    public Activity mContext;

    private static UCAdSdkUtils instance = null;
    /**
     * At most one loaded ad, set by rewardVideoAdFormat and cleared by showAd right after it is
     * shown.
     */
    private NGRewardVideoAd mUCRewardVideoAd;
    /**
     * App id from getCsjAdInfo; stays empty until a fetch returns code 1, and initUCAdSdk does
     * nothing while it is empty.
     */
    private String csjAdId;
    private String codeId; //广告位
    /**
     * Ad id sent in reports: first set from video entry 0 by getAdConf, then replaced by any
     * showAd adId found in csjAdConf.
     */
    private String mAdId = "";

    /**
     * Replaced on every showAd call, so doRewardCallback answers the latest caller.
     */
    private ApiCallback mShowAdCallback;
    private int canReward = 0; //0：无奖励 1：可奖励
    private int code = VIDEO_PLAY_FAIL; //回调码: 1：播放成功，2：播放失败
    /**
     * True once this load's onSuccess has been sent; stops the loaded and cached events from both
     * reporting success.
     */
    private boolean mLoadAdAlreadyCall = false;

    private final static int VIDEO_PLAY_SUCCESS = 1;
    private final static int VIDEO_PLAY_FAIL = 2;

    /**
     * The adConf.video array; each entry needs ad_id, and entry 0 also needs wx_ad_unit.
     */
    private JSONArray csjAdConf;

    //单例模式
    public static UCAdSdkUtils getInstance() {
        if (instance == null) {
            synchronized (UCAdSdkUtils.class) {
                if (instance == null) {
                    instance = new UCAdSdkUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Both fetches are asynchronous. The first call fetches the app id, then initializes. Once a
     * non-empty csjAdId is cached, later calls initialize directly. Ad config is requested again on
     * each call until codeId is set.
     */
    public void initConfig(Activity activity) {
        // The pending fetch callbacks use whichever activity was stored last.
        mContext = activity;
        if (TextUtils.isEmpty(csjAdId)) {
            getCsjAdId();
        } else {
            initUCAdSdk();
        }
        // codeId is null only before getAdConf sets it; an empty string from the server would skip
        // the fetch here yet still fail loadAd's isEmpty check.
        if (codeId == null) {
            getAdConf();
        }
    }

    public void onDestroy() {
        // Only an ad that was loaded but never shown is destroyed, since showAd clears the field;
        // failures are just logged.
        try {
            if (mUCRewardVideoAd != null && mUCRewardVideoAd.getMediationManager() != null) {
                mUCRewardVideoAd.getMediationManager().destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告加载
     *
     *
     */
    public void loadAd(final Activity activity, final ApiCallback callback) {

        // With no codeId, the caller sees the toast and an onLoad failure. This happens when loadAd
        // runs before getAdConf has succeeded.
        if (TextUtils.isEmpty(codeId)) {
            Toast.makeText(activity, "广告位参数为空", Toast.LENGTH_SHORT).show();
            callback.onFailure(getAdShowFailResp("广告位参数为空", "onLoad"), VIDEO_PLAY_FAIL);
            return;
        }
        // Reset per load so the first ad event of this load reaches callback.onSuccess.
        mLoadAdAlreadyCall = false;
        // A new ad client is made per load, bound to the given activity.
        NGAdBase adClient = NGAdSdk.getAdManager().createAdNative(activity);

        //Configuration.ORIENTATION_LANDSCAPE代表横屏;Configuration.ORIENTATION_PORTRAIT代表竖屏
        Configuration configuration = activity.getResources().getConfiguration();
        // Starts as 1 (portrait); any orientation other than landscape, such as undefined, also
        // ends up 1.
        int orientation = 1;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 2;
        }

        // The placement carries the configured ad unit and the orientation computed above; loading
        // is asynchronous and answers through the listener below.
        AdPlacement placement = new AdPlacement.Builder()
                .setCodeId(codeId)
                .setOrientation(orientation)
                .build();

        adClient.loadRewardVideoAd(placement, new NGAdBase.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.e("Callback --> onError: " + code + ", " + msg);
                // The SDK's own error code is passed as resultCode, while the JSON code field is
                // always 2.
                try {
                    JSONObject resultObj = new JSONObject();
                    resultObj.put("msg", "fail: " + msg);
                    resultObj.put("canReward", 0);
                    resultObj.put("code", VIDEO_PLAY_FAIL);
                    resultObj.put("scene", "onLoad");
                    String resData = resultObj.toString();
                    callback.onFailure(resData, code);
                } catch (Exception e) {
                    LogUtil.e("Callback --> onError: " + code + ", " + msg);
                }
            }

            @Override
            public void onRewardVideoAdLoad(NGRewardVideoAd ad) {
                // Stores the ad and, if no success has been reported for this load yet, sends it.
                rewardVideoAdFormat(ad, callback);
                LogUtil.i("Callback --> onRewardVideoAdLoad");
            }

            @Override
            public void onRewardVideoCached(NGRewardVideoAd ad) {
                // Both events store the ad. A cached event replaces the loaded one and attaches
                // the same listener, unless the loaded ad has already been shown.
                if (!mLoadAdAlreadyCall || mUCRewardVideoAd != null) {
                    rewardVideoAdFormat(ad, callback);
                }
                LogUtil.i("Callback --> onRewardVideoCached");
            }
        });
    }

    /**
     * 广告展示
     *
     * @param activity
     * @param callback
     */
    public void showAd(final Activity activity, String adId, final ApiCallback callback) {
        // The callback is kept before the ad check; when no ad is stored, only the toast appears
        // and the callback gets no result.
        mShowAdCallback = callback;
        // The result is ignored: a match only updates mAdId for reports, and an unknown or null
        // adId leaves the previous value.
        checkAdId(adId);
        if (mUCRewardVideoAd != null) {
            mUCRewardVideoAd.showRewardVideoAd(activity);
            // Cleared at once so each loaded ad is shown at most once; another loadAd is needed
            // before the next showAd.
            mUCRewardVideoAd = null;
        } else {
            Toast.makeText(activity, "当前广告未加载好，请稍候再试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear scan of csjAdConf; returns false when the config is null, nothing matches, or an
     * entry lacks ad_id, since the JSONException is caught.
     */
    private boolean checkAdId(String adId) {
        try {
            if (csjAdConf == null) {
                return false;
            }
            for (int i = 0; i < csjAdConf.length(); i++) {
                String value = csjAdConf.getJSONObject(i).getString("ad_id");
                if (value.equals(adId)) {
                    mAdId = adId;
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the failure JSON used for a missing codeId, e.g. msg set, canReward 0, code 2, scene
     * onLoad; returns an empty string if building fails.
     */
    private String getAdShowFailResp(String message, String scene) {
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.put("canReward", 0);
            resultObj.put("code", VIDEO_PLAY_FAIL);
            resultObj.put("scene", scene);
            resultObj.put("msg", message);
            return resultObj.toString();
        } catch (JSONException e) {
            LogUtil.e("getAdFailResp fail,message:" + message + ", ErrMsg:" + e.getMessage());
            return "";
        }

    }

    /**
     * Reports one AD_UNIT_REPORT event tagged with the current mAdId and codeId; status is always
     * 0.
     */
    private void doAdReport(String eventId) {
        try {
            JSONObject data = new JSONObject();
            data.put("eventId", eventId);
            data.put("ad_id", mAdId);
            data.put("wx_ad_unit", codeId);
            data.put("status", 0);
            data.put("extra_data", "");
            SdkReportUtils.getInstance().reportEvent("AD_UNIT_REPORT", "", data);
        } catch (JSONException e) {
            LogUtil.e("doAdReport fail, errMsg:" + e.getMessage());
        }
    }

    /**
     * Runs on ad close. The result is success only when onRewardArrived granted a reward.
     * canReward and code are reset afterwards, so an ad closed with no reward fails with code 2.
     */
    private void doRewardCallback() {
        try {
            JSONObject resultObj = new JSONObject();

            resultObj.put("canReward", canReward);
            resultObj.put("code", code);
            resultObj.put("scene", "onPlay");
            resultObj.put("msg", "");

            String resData = resultObj.toString();
            LogUtil.i("Callback --> canReward: " + canReward);

            if (canReward == 1) {
                mShowAdCallback.onSuccess(resData);
            } else {
                mShowAdCallback.onFailure(resData, code);
            }

            canReward = 0;
            code = VIDEO_PLAY_FAIL;
        } catch (Exception e) {
            // Errors while building or delivering the result are reported with resultCode -1 and a
            // message instead of JSON.
            mShowAdCallback.onFailure("fail,errMsg:" + e.getMessage(), -1);
        }
    }

    /***
     * 广告事件监听
     */
    private NGRewardVideoAd.RewardAdInteractionListener mRewardAdInteractionListener = new NGRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            LogUtil.i("Callback --> rewardVideoAd show");
            doAdReport("AD_video_show");
        }

        @Override
        public void onAdVideoBarClick() {
            LogUtil.i("Callback --> rewardVideoAd bar click");
        }

        @Override
        public void onAdClose() {
            LogUtil.i("Callback --> rewardVideoAd close");
            // Closing is the only point where the show result reaches the showAd callback.
            doRewardCallback();
        }

        @Override
        public void onVideoComplete() {
            // Completion only reports; the reward state comes from onRewardArrived.
            doAdReport("AD_video_complete");
        }

        @Override
        public void onVideoError() {
            doAdReport("AD_video_fail");
            LogUtil.e("Callback --> rewardVideoAd error");
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            LogUtil.i("Callback --> rewardVideoAd onRewardArrived " + isRewardValid + ", rewardType: " + rewardType);
            canReward = isRewardValid ? 1 : 0;
            code = isRewardValid ? VIDEO_PLAY_SUCCESS : VIDEO_PLAY_FAIL;
        }

        @Override
        public void onSkippedVideo() {
            // A skip is reported, but the result still depends on whether onRewardArrived granted
            // a reward before close.
            doAdReport("AD_video_skip");
            LogUtil.i("Callback --> rewardVideoAd has onSkippedVideo");
        }

    };

    //分装结果码处理
    private void rewardVideoAdFormat(NGRewardVideoAd ad, ApiCallback loadAdCallback) {
        // The ad is stored even when null, which clears any earlier one; the listener is attached
        // to every non-null ad, but the load success JSON (scene onLoad, code 1, no canReward)
        // goes out only once per loadAd.
        mUCRewardVideoAd = ad;
        if (mUCRewardVideoAd != null) {
            mUCRewardVideoAd.setRewardAdInteractionListener(mRewardAdInteractionListener);
            try {
                JSONObject resultObj = new JSONObject();
                resultObj.put("scene", "onLoad");
                resultObj.put("code", VIDEO_PLAY_SUCCESS);
                resultObj.put("msg", "success");
                String resData = resultObj.toString();
                if (!mLoadAdAlreadyCall) {
                    loadAdCallback.onSuccess(resData);
                    mLoadAdAlreadyCall = true;
                }
            } catch (JSONException e) {
                LogUtil.e("广告加载回调执行异常，err: " + e.getMessage());
            }

        }
    }

    /***
     * 初始化SDK
     */
    private void initUCAdSdk() {
        // The app label is passed as the name; if the package lookup fails it stays empty.
        String appName = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            appName = mContext.getPackageManager().getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //appid 必填 name 非必填
        if (TextUtils.isEmpty(csjAdId)) {
            Toast.makeText(mContext, "广告APPID为空", Toast.LENGTH_SHORT).show();
            return;
        }

        NGAdSdk.init(mContext, new NGAdConfig.Builder()
                .setAppId(csjAdId)
                .setAppName(appName)
                .setCustomController(
                        new NGCustomController() {
                            @Override
                            public boolean isCanUseLocation() {
                                return false;
                            }

                            @Override
                            public LocationProvider getLocation() {
                                return super.getLocation();
                            }

                            @Override
                            public boolean alist() {
                                return false;
                            }

                            @Override
                            public boolean isCanUsePhoneState() {
                                return true;
                            }

                            @Override
                            public String getDevImei() {
                                return super.getDevImei();
                            }

                            @Override
                            public boolean isCanUseWifiState() {
                                return super.isCanUseWifiState();
                            }

                            @Override
                            public String getMacAddress() {
                                return super.getMacAddress();
                            }

                            @Override
                            public boolean isCanUseWriteExternal() {
                                return super.isCanUseWriteExternal();
                            }

                            @Override
                            public boolean isCanUseOaid() {
                                return true;
                            }

                            @Override
                            public String getDevOaid() {
                                return SdkProxyUtils.getOaId();
                            }

                            @Override
                            public boolean isCanUseAndroidId() {
                                return true;
                            }

                            @Override
                            public String getAndroidId() {
                                return SdkProxyUtils.getAndroidId(mContext);
                            }

                            @Override
                            public boolean isCanUsePermissionRecordAudio() {
                                return false;
                            }

                            @Override
                            public List<String> getCustomAppList() {
                                return super.getCustomAppList();
                            }

                            @Override
                            public boolean isLimitPersonalAds() {
                                return super.isLimitPersonalAds();
                            }

                            @Override
                            public boolean isProgrammaticRecommend() {
                                return super.isProgrammaticRecommend();
                            }

                            @Override
                            public List<String> getCustomDevImeis() {
                                return super.getCustomDevImeis();
                            }
                        }
                ).build(), new NGAdSdk.Callback() {
            @Override
            public void success() {
                LogUtil.i("initUCAdSdk successfully");
                // Start runs on the UI thread and only after init succeeds; an init failure is
                // just logged, so start is never called.
                mContext.runOnUiThread(() -> UCAdStart());

            }

            @Override
            public void fail(int code, String msg) {
                LogUtil.e("initUCAdSdk fail,error:" + msg + ",code:" + code);
            }
        });
    }

    /***
     * SDK启动
     */
    private void UCAdStart() {
        // Both outcomes are only logged; nothing here tells loadAd whether start succeeded.
        NGAdSdk.start(new NGAdSdk.Callback() {
            @Override
            public void success() {
                LogUtil.i("UCAdStart successfully");
            }

            @Override
            public void fail(int code, String msg) {
                LogUtil.e("UCAdStart fail,error:" + msg + ",code:" + code);
            }
        });
    }

    /**
     * Empty POST. A response code of 1 yields d.csjAppId; optString gives "" when it is missing,
     * initUCAdSdk then toasts and returns, and the next initConfig fetches again.
     */
    private void getCsjAdId() {
        JSONObject jsonObject = new JSONObject();
        String urlPath = SdkConf.getInstance().getApiHost() + "/v1/Config/getCsjAdInfo";
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.mPost(urlPath, jsonObject, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                try {
                    JSONObject resultData = new JSONObject(resultMsg);
                    // Any other code is ignored. csjAdId stays unset, so the next initConfig
                    // fetches again.
                    if (resultData.getInt("code") == 1) {
                        JSONObject respData = resultData.getJSONObject("d");
                        csjAdId = respData.optString("csjAppId");
                        LogUtil.i("csjAdId:" + csjAdId);
                        initUCAdSdk();
                    }
                } catch (Exception e) {
                    LogUtil.e("init getAdConf fail,error:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                LogUtil.e("init getAdConf fail,resultCode:" + resultCode
                        + ",resultMsg:" + resultMsg);
            }
        }, true);
    }

    /**
     * Takes entry 0 of d.adConf.video as codeId (wx_ad_unit) and mAdId (ad_id) and keeps the whole
     * array for checkAdId. A missing or empty video array throws, is logged, and leaves codeId
     * null so the next initConfig asks again.
     */
    private void getAdConf() {
        JSONObject jsonObject = new JSONObject();
        String urlPath = SdkConf.getInstance().getApiHost() + "/v1/Config/appAdConf";
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.mPost(urlPath, jsonObject, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                try {
                    JSONObject resultData = new JSONObject(resultMsg);
                    // Any other response code is ignored, leaving codeId null for a retry.
                    if (resultData.getInt("code") == 1) {
                        JSONObject adConf = resultData.getJSONObject("d").optJSONObject("adConf");
                        if (adConf != null) {
                            // codeId is assigned first: if entry 0 lacks ad_id, the throw comes
                            // after codeId is set, so csjAdConf stays null and initConfig no
                            // longer refetches.
                            codeId = adConf.optJSONArray("video").getJSONObject(0).getString("wx_ad_unit");
                            mAdId = adConf.optJSONArray("video").getJSONObject(0).getString("ad_id");
                            csjAdConf = adConf.optJSONArray("video");
                        } else {
                            LogUtil.e("doRewordVideoInit | 获取激励视频配置失败,"
                                    + "empty adConf, result:" + resultMsg);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("init getAdConf fail,error:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                LogUtil.e("init getAdConf fail,resultCode:" + resultCode
                        + ",resultMsg:" + resultMsg);
            }
        }, true);
    }
}
