package com.cyvano.sdk;

import static com.cyvano.sdk.TestSupport.SECRET;
import static com.cyvano.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.cyvano.sdk.TestSupport.Recorder;
import com.cyvano.sdk.videoad.UCAdSdkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The ad SDK and UCAdSdkUtils keep their state for the whole run, as in a game: the errors come
 * first, before the ad SDK has started.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UCAdSdkUtilsTest {
    private final MockWebServer server = new MockWebServer();
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private volatile boolean adAppIdServed;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/v1/Config/getCsjAdInfo":
                        return adAppIdServed
                                ? new MockResponse().setBody("{\"code\":1,\"d\":{\"csjAppId\":\"5001\"}}")
                                : new MockResponse().setResponseCode(500);
                    case "/v1/Config/appAdConf":
                        return new MockResponse().setBody("{\"code\":1,\"d\":{\"adConf\":{\"video\":["
                                + "{\"ad_id\":\"ad-1\",\"wx_ad_unit\":\"unit-1\"},{\"ad_id\":\"ad-2\",\"wx_ad_unit\":\"unit-1\"}]}}}");
                    default:
                        try {
                            reports.add(new JSONObject(request.getBody().readUtf8()));
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                        return new MockResponse().setBody("{\"code\":1}");
                }
            }
        });
        server.start();
        activity = TestSupport.setUpSdk("http://127.0.0.1:" + server.getPort(), SECRET);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void a_errorsBeforeTheAdIsReady() throws Exception {
        UCAdSdkUtils ads = UCAdSdkUtils.getInstance();
        Recorder early = new Recorder();
        ads.loadAd(activity, early);
        assertEquals("广告位参数为空", ShadowToast.getTextOfLatestToast());
        assertEquals("onLoad", new JSONObject(early.failure).getString("scene"));

        Recorder notLoaded = new Recorder();
        ads.showAd(activity, "ad-1", notLoaded);
        assertEquals("当前广告未加载好，请稍候再试！", ShadowToast.getTextOfLatestToast());
        assertFalse(notLoaded.called());

        // no ad app id: the ad units come, the ad SDK never starts and refuses to load
        ads.initConfig(activity);
        Recorder load = TestSupport.loadAdUntil(activity,
                attempt -> attempt.called() && !early.failure.equals(attempt.failure));
        JSONObject failure = new JSONObject(load.failure);
        assertEquals("onLoad", failure.getString("scene"));
        assertEquals(2, failure.getInt("code"));
    }

    @Test
    public void b_loadsShowsRewardsAndReports() throws Exception {
        adAppIdServed = true;
        UCAdSdkUtils ads = UCAdSdkUtils.getInstance();
        ads.initConfig(activity);
        Recorder load = TestSupport.loadAdUntil(activity, attempt -> attempt.success != null);
        assertEquals(1, load.calls);
        assertEquals("{\"scene\":\"onLoad\",\"code\":1,\"msg\":\"success\"}", load.success);

        Recorder show = new Recorder();
        ads.showAd(activity, "ad-2", show);
        JSONObject reward = new JSONObject(show.success);
        assertEquals(1, reward.getInt("canReward"));
        assertEquals(1, reward.getInt("code"));
        assertEquals("onPlay", reward.getString("scene"));

        await(() -> reports.size() == 2);
        String[] events = {"AD_video_show", "AD_video_complete"};
        for (int i = 0; i < 2; i++) {
            assertEquals("AD_UNIT_REPORT", reports.get(i).getString("event"));
            JSONObject data = reports.get(i).getJSONObject("data");
            assertEquals(events[i], data.getString("eventId"));
            assertEquals("ad-2", data.getString("ad_id"));
            assertEquals("unit-1", data.getString("wx_ad_unit"));
        }
        ads.onDestroy();
    }
}
