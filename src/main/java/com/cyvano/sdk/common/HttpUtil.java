/*
 * Sends the SDK's HTTP requests through OkHttp and reports results to ApiCallback or BHttpCallback
 * listeners. mPost adds device, app and channel fields to a JSONObject in requestDataFormat, can
 * sign it with getSign and AES-encrypt it, then hands the string to post. post sends it as a JSON
 * body. When the server answers with a non-2xx status, post re-sends the same body to backup
 * domains picked by getRetryDomainBean. One RetryCallback carries the original URL and the retry
 * count across those attempts, and the get overloads build signed, key-sorted query strings or
 * fetch a plain URL.
 */
package com.cyvano.sdk.common;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gzxx.cs.utils.InnerUtils;
import com.cyvano.sdk.bean.DomainInfo;
import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.channel.SdkProxyChannel;
import com.cyvano.sdk.channel.proxy.SdkProxyUtils;
import com.cyvano.sdk.utils.Aes256;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * Mutates json in place through requestDataFormat, so the caller's object ends up holding the
     * common fields and ts, plus sign when checkSign is true. checkSign is unboxed there, so it
     * must not be null. Only 2xx replies reach onSuccess. Transport errors, and non-2xx replies
     * left over once the backup domains run out, both arrive as onFailure with code -2.
     */
    public void mPost(final String url, final JSONObject json, final ApiCallback callback, Boolean checkSign) {
        String reqData = requestDataFormat(json, checkSign);
        post(url, reqData, new BHttpCallback() {
            @Override
            public void onResponse(String content) {
                LogUtil.d(url);
                LogUtil.i("request: " + reqData + "\nresponse: " + content);
                if (callback != null)
                    callback.onSuccess(content);
            }

            @Override
            public void onFailure(int code, IOException e) {
                LogUtil.i("request ERR,code:" + code + ",ErrMsg:" + e.getMessage());
                if (callback != null) {
                    callback.onFailure("request ERR,ErrMsg:" + e.getMessage(), -2);
                }
            }
        }, null);
    }

    /**
     * With encode set, the body is AES-encrypted before sending. The response must be JSON whose
     * "data" field holds the encrypted payload; one that is not fails with code -2.
     */
    public void mPost(final String url, final JSONObject json, final ApiCallback callback, Boolean checkSign, Boolean encode) throws Exception {
        String reqData = requestDataFormat(json, checkSign);
        LogUtil.i(reqData);
        // encode is unboxed here, so a null value throws before anything is sent.
        if(encode){
            // The encrypted string replaces the JSON text as the request body.
            reqData = Aes256.encrypt(reqData,"AES_KEY_PLACEHOLDER");
            LogUtil.i(reqData);
        }
        // The anonymous callback needs an effectively final copy because reqData is reassigned
        // above.
        final String sentReqData = reqData;
        post(url, reqData, new BHttpCallback() {
            @Override
            public void onResponse(String content) {
                try {
                    // Decryption runs whether or not encode was set, so even an unencrypted
                    // request needs a "data" field in the reply.
                    String s = Aes256.decrypt(new JSONObject(content).getString("data"),"AES_KEY_PLACEHOLDER");
                    LogUtil.i(url);
                    LogUtil.i("request: " + sentReqData + "\nresponse: " + s);
                    callback.onSuccess(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure("response ERR,ErrMsg:" + e.getMessage(), -2);
                }
            }

            @Override
            public void onFailure(int code, IOException e) {
                LogUtil.i("request ERR,code:" + code + ",ErrMsg:" + e.getMessage());
                callback.onFailure("request ERR,ErrMsg:" + e.getMessage(), -2);
            }
        }, null);
    }

    /**
     * Unsigned form: the common fields and ts are added, but no sign.
     */
    public void mPost(final String url, final JSONObject json, final ApiCallback callback) {
        mPost(url, json, callback, false);
    }

    /**
     * 同一 api 接口请求统一处理
     *
     * @param json 1.checkSign=false,增加公共默认数据，缺少ts时加入ts(时间戳)
     *             2.checkSign=true,在此基础上生成sign签名加入键值对
     * @return 接口组装后会用到的参数内容
     */
    protected String requestDataFormat(JSONObject json, Boolean checkSign) {
        try {
            // optInt gives 0 when ts is absent or not numeric, and 0 is the cue to stamp the
            // current time. A numeric string such as "12345" counts as present and is kept.
            int ts = json.optInt("ts");
            // These puts overwrite any same-named keys the caller supplied.
            json.put("sub_chl", SdkProxyUtils.sub_channel);
            json.put("sdk_version", SdkProxyUtils.sdk_version);
            json.put("version", SdkProxyUtils.game_version);
            json.put("channel", SdkProxyUtils.channel);
            json.put("game", SdkConf.getInstance().getGameCode());
            json.put("source_id", SdkConf.getInstance().getSourceId());
            json.put("oaid", SdkProxyUtils.getOaId());
            // The SdkProxyChannel context must be set before any request, because the package
            // name, androidId and version values come from it. A failure there is not a
            // JSONException, so the catch below does not handle it.
            json.put("package", SdkProxyChannel.getInstance().mContext.getPackageName());
            json.put("androidId",SdkProxyUtils.getAndroidId(SdkProxyChannel.getInstance().mContext));
            json.put("platform", "android");
            json.put("device_brand",Build.BRAND);
            json.put("device_model",Build.MODEL);
            json.put("device_system","Android "+Build.VERSION.RELEASE);
            json.put("version_code",InnerUtils.getInstance().getVersionCode(SdkProxyChannel.getInstance().mContext));
            json.put("version_name",InnerUtils.getInstance().getVersionName(SdkProxyChannel.getInstance().mContext));
            if (ts == 0)
                json.put("ts", String.valueOf(TimeUtil.unixTime()));
            // Signing comes last so the sign covers every field added above, ts included; sign
            // itself is put afterwards and is not part of the signed map.
            if (checkSign)
                json.put("sign", getSign(json));
        } catch (JSONException e) {
            // Fields put before the failure stay, and the partly filled JSON is still returned and
            // sent.
            LogUtil.e("requestDataFormat ERR | json:" + json.toString() + ",errMsg:" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Converts the JSON to a Map with Gson and signs it with the configured API secret. Any
     * RuntimeException yields an empty sign instead of stopping the request.
     */
    private String getSign(JSONObject json) {
        String sign = "";
        try {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> params = new Gson().fromJson(json.toString(),type);
            sign = EncryptUtil.getLumenSign(params, SdkConf.getInstance().getApiSecret());
            return sign;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return sign;
        }
    }

    /**
     * Used by every call made through this instance. The first attempt in post uses a new client
     * of its own, while retries go through the client of a fresh HttpUtil.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * Unlike mPost, adds no common fields and no ts: only the caller's keys are signed, then sign
     * joins them in a sorted query string. An exception before enqueue is printed, and the
     * callback never fires.
     */
    public void get(String url, JSONObject jsonObject, final ApiCallback callback) {
        try {
            String sign = getSign(jsonObject);
            // Put before the query is built, so sign is sorted along with the other keys:
            // {b:2,a:1} becomes "a=1&b=2&sign=" followed by the encoded sign.
            jsonObject.put("sign",sign);
            String params = jsonObjectToSortedParams(jsonObject);
            String finalUrl = url + "?" + params;
            Request request = new Request.Builder().url(finalUrl).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e("SDK_REQUEST onFailure: " + e.getMessage());
                    // Transport failure reports code -1 and calls the callback directly on
                    // OkHttp's thread, not through ThreadUtil as the response path does.
                    callback.onFailure(e.getMessage(), -1);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.body() == null) {
                        throw new AssertionError();
                    }
                    // string() consumes the body, so it is read once here and the captured text is
                    // posted to the UI thread.
                    final String content = response.body().string();
                    if (response.isSuccessful()) {
                        ThreadUtil.runOnUiThread(() -> callback.onSuccess(content));
                    } else {
                        // A non-2xx status passes only the HTTP reason phrase, with -1 as the
                        // code.
                        ThreadUtil.runOnUiThread(() -> callback.onFailure(response.message(), -1));
                    }
                    LogUtil.it("SDK_REQUEST", response.protocol() + " " + response.code() + " " + response.message());
                    Headers headers = response.headers();
                    for (int i = 0; i < headers.size(); i++) {
                        LogUtil.it("SDK_REQUEST", headers.name(i) + ":" + headers.value(i));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are sorted in natural string order and values URL-encoded, e.g. {b:2,a:1} gives
     * "a=1&b=2"; an empty object gives "".
     */
    public static String jsonObjectToSortedParams(JSONObject jsonObject) {
        // 创建一个TreeMap来存储JSON对象的键值对
        TreeMap<String, String> sortedMap = new TreeMap<>();
        // 遍历JSON对象的所有键并添加到TreeMap中
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString flattens every value to text, so numbers and booleans are sent as their
            // string forms.
            String value = jsonObject.optString(key);
            // TreeMap keeps keys in ascending natural order, which fixes the parameter order
            // whatever order the JSONObject iterates in.
            sortedMap.put(key, value);
        }
        // 使用StringBuilder构建参数字符串
        StringBuilder paramsBuilder = new StringBuilder();
        // 遍历TreeMap并构建参数字符串
        for (String key : sortedMap.keySet()) {
            String value = sortedMap.get(key);
            // Only values are percent-encoded; keys are appended as they are.
            paramsBuilder.append(key)
                    .append("=")
                    .append(Uri.encode(value))
                    .append("&");
        }
        // 移除最后一个"&"字符
        if (paramsBuilder.length() > 0) {
            // Drops the trailing "&" left by the loop; an empty map never enters this branch.
            paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);
        }
        return paramsBuilder.toString();
    }

    /**
     * Plain GET without signing. Transport errors give code 4098 with the original exception;
     * non-2xx replies give the HTTP status code and an IOException whose message is "default".
     */
    public void get(String url, final BHttpCallback callback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("SDK_REQUEST onFailure: " + e.getMessage());
                // Called directly on OkHttp's thread, while the response path posts to the UI
                // thread.
                callback.onFailure(4098, e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.body() == null) {
                    throw new AssertionError();
                }
                final String content = response.body().string();
                if (response.isSuccessful()) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(content);
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(response.code(), new IOException("default"));
                        }
                    });
                }
                LogUtil.i("SDK_REQUEST, response.protocol()  " + response.code() + " " + response.message());
                Headers headers = response.headers();
                for (int i = 0; i < headers.size(); i++) {
                    LogUtil.i("SDK_REQUEST" + headers.name(i) + ":" + headers.value(i));
                }
            }
        });
    }

    /**
     * retryCallback is null on the first attempt. Each retry passes the same RetryCallback, so
     * mOriginUrl and mRetryTime carry over between attempts.
     */
    public void post(final String url, final String reqParams, final BHttpCallback callback, RetryCallback retryCallback) {

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), reqParams);
        Request request = new Request.Builder().url(url).post(body).build();

        if (retryCallback != null) {
            // 重连请求，沿用传入的retryCallback
            client.newCall(request).enqueue(retryCallback);
        } else {
            // 首次请求，创建新的RetryCallback记录重连状态
            OkHttpClient okHttpClient = new OkHttpClient();
            // Only one RetryCallback is created per request; retryConnect passes this same object
            // back into post for each backup attempt.
            okHttpClient.newCall(request).enqueue(new RetryCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport errors go to the callback as 4098; backup domains are tried only
                    // for non-2xx responses.
                    LogUtil.et("SDK_REQUEST", "onFailure: " + e.getMessage());
                    ThreadUtil.runOnUiThread(() -> callback.onFailure(4098, e));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read before the status check, and this text is what reaches the
                    // caller on success.
                    final String content = response.body().string();
                    if (response.isSuccessful()) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(content);
                            }
                        });
                    } else {
                        // 当前域名访问失败  重连，如果备用域名都没有用了，则失败
                        if (!retryConnect()) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(4098, new IOException("response code:" + response.code() + " " + response.message()));
                                }
                            });
                        }
                    }
                    LogUtil.it("SDK_REQUEST", response.protocol() + " " + response.code() + " " + response.message());
                    Headers headers = response.headers();
                    for (int i = 0; i < headers.size(); i++) {
                        LogUtil.it("SDK_REQUEST", headers.name(i) + ":" + headers.value(i));
                    }
                }

                /**
                 * 使用备用域名重新发起post请求
                 * @return true：使用备用域名重新发起post请求
                 *         false：没有能重新发起post请求的域名了
                 */
                private boolean retryConnect() {
                    // 首次重连时记录原始请求地址
                    if (TextUtils.isEmpty(mOriginUrl)) {
                        mOriginUrl = url;
                    }
                    // The lookup always uses the original URL, so the path after the host stays
                    // that of the first request. mRetryTime selects the backup: the first retry
                    // uses index 0, the next index 1.
                    DomainInfo.DomainBean domainBean = getRetryDomainBean(mOriginUrl, mRetryTime);
                    // 没有可用备用域名
                    if (domainBean == null) {
                        return false;
                    }
                    // Incremented before re-posting, so a further failure on this same callback
                    // moves on to the next backup.
                    mRetryTime++;
                    // 使用备用域名重新发起post请求
                    if (TextUtils.isEmpty(domainBean.host)) {
                        // The new HttpUtil's client enqueues with this callback, so its onResponse
                        // runs again for the backup's reply.
                        new HttpUtil().post(domainBean.url, reqParams, callback, this);
                    } else {
                        // A backup whose host field is not empty throws instead of being retried.
                        throw new RuntimeException("invalid url, do not support ip address !!");
                    }
                    return true;
                }
            });
        }
    }

    /***
     * 获取重连使用的备用域名地址
     *
     * @param url 原始请求地址
     * @param retryTime 请求重连第几次
     * @return 拼接后的备用地址，没有可用备用域名时返回null
     */
    private static DomainInfo.DomainBean getRetryDomainBean(String url, int retryTime) {
        DomainInfo.DomainBean urlBean = null;
        String host = "";
        try {
            // A malformed URL leaves host empty, which returns null below and ends retrying.
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String urlLast = url.split(host)[1];
        List<DomainInfo.DomainBean> bakDomainBean = DomainInfo.getInstance().getDomainBeans(url);
        // A retryTime at or past the list size means every backup has already been tried.
        if (bakDomainBean == null || bakDomainBean.size() == 0 || retryTime >= bakDomainBean.size()) {
            // 为空或者没有备用域名可用，则返回null
        } else {
            DomainInfo.DomainBean domainBean = bakDomainBean.get(retryTime);
            // 说明重连没有用完备用域名  ，那么取出备用域名，并拼接上后面一串参数
            String retryUrl = domainBean.url + urlLast;
            urlBean = new DomainInfo.DomainBean(retryUrl, domainBean.host);
        }
        return urlBean;
    }

    /**
     * post does not use this constant; it parses its own media type, which includes a charset.
     */
    public final static MediaType JSON = MediaType.get("application/json");


    /**
     * Holds retry state for one request across attempts. mOriginUrl starts null and is set on the
     * first retry; mRetryTime starts at 0 and counts the backups tried.
     */
    public abstract static class RetryCallback implements Callback {
        protected String mOriginUrl;
        protected int mRetryTime;

        /**
         * Package-private, so only classes in this package can subclass it.
         */
        RetryCallback() {
        }
    }

}
