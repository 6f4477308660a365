/*
 * Drives HttpUtil against a MockWebServer that answers enqueued responses in order. The tests
 * check the common body fields, signing, encrypted bodies, GET query signing, HTTP error codes and
 * failover to backup domains. DomainInfo is a process-wide singleton, so each test clears its
 * loopback entry afterwards. Every call is asynchronous, so each test waits on its Recorder before
 * reading results or taking the recorded request.
 */
package com.cyvano.sdk;

import static com.cyvano.sdk.TestSupport.SECRET;
import static com.cyvano.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.cyvano.sdk.TestSupport.Recorder;
import com.cyvano.sdk.bean.DomainInfo;
import com.cyvano.sdk.common.HttpUtil;
import com.cyvano.sdk.utils.Aes256;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    /**
     * Fields that every mPost body must carry besides the caller's own.
     */
    private static final String[] COMMON_FIELDS = {"sub_chl", "sdk_version", "version", "channel", "game",
            "source_id", "oaid", "package", "androidId", "platform", "device_brand", "device_model",
            "device_system", "version_code", "version_name", "ts"};

    private final MockWebServer server = new MockWebServer();
    private String host;

    @Before
    public void setUp() throws Exception {
        server.start();
        host = "http://127.0.0.1:" + server.getPort();
        TestSupport.setUpSdk(host, SECRET);
        // A fixed ANDROID_ID lets the body's androidId be checked exactly.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @After
    public void tearDown() throws Exception {
        // Without this, the backup domain set in the failover test would stay active in later
        // tests.
        DomainInfo.getInstance().setDomainBeans("127.0.0.1", null);
        server.shutdown();
    }

    @Test
    public void signedPostCarriesCommonFieldsAndSignUnsignedKeepsTs() throws Exception {
        // One response per request that reaches the server; the third post below goes to port 1
        // and never gets here.
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));

        Recorder signed = new Recorder();
        // A trailing true asks for the signed form.
        new HttpUtil().mPost(host + "/v1/a", new JSONObject().put("content", "hi"), signed, true);
        await(signed::called);
        assertEquals("{\"code\":1}", signed.success);
        JSONObject body = new JSONObject(server.takeRequest().getBody().readUtf8());
        for (String field : COMMON_FIELDS) {
            assertTrue(field, body.has(field));
        }
        assertEquals("game-1", body.getString("game"));
        // The package value is the test app's own package name.
        assertEquals("com.cyvano.sdk", body.getString("package"));
        assertEquals("a1b2c3", body.getString("androidId"));
        assertEquals(1, body.getInt("version_code"));
        // ts is Unix seconds; 60 s of slack absorbs the time between sending and checking.
        assertTrue(Math.abs(body.getLong("ts") - System.currentTimeMillis() / 1000) < 60);
        // The sign is checked against a separate recomputation over the body exactly as received.
        assertEquals(expectedSign(body), body.getString("sign"));

        Recorder unsigned = new Recorder();
        // The three-argument form sends no sign and keeps the caller's ts of 1234 instead of
        // replacing it.
        new HttpUtil().mPost(host + "/v1/b", new JSONObject().put("ts", 1234), unsigned);
        await(unsigned::called);
        JSONObject plain = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertFalse(plain.has("sign"));
        assertEquals(1234, plain.getInt("ts"));
        assertEquals("android", plain.getString("platform"));

        Recorder down = new Recorder();
        new HttpUtil().mPost("http://127.0.0.1:1/v1/c", new JSONObject(), down, true);
        await(down::called);
        // A connection that cannot be made at all is reported with code -2.
        assertEquals(-2, down.code);
    }

    @Test
    public void encryptedPostSendsAndReadsAes() throws Exception {
        // The encrypted reply is JSON whose "data" field holds the Aes256 text of the real answer.
        server.enqueue(new MockResponse().setBody(
                new JSONObject().put("data", Aes256.encrypt("{\"code\":1}", "AES_KEY_PLACEHOLDER")).toString()));
        Recorder recorder = new Recorder();

        // A fifth argument of true asks for an encrypted body.
        new HttpUtil().mPost(host + "/v1/enc", new JSONObject().put("content", "hi"), recorder, true, true);
        await(recorder::called);

        // The whole request body is ciphertext; the sign sits inside the decrypted JSON.
        JSONObject sent = new JSONObject(Aes256.decrypt(server.takeRequest().getBody().readUtf8(), "AES_KEY_PLACEHOLDER"));
        assertEquals("hi", sent.getString("content"));
        assertEquals(expectedSign(sent), sent.getString("sign"));
        assertEquals("{\"code\":1}", recorder.success);

        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        Recorder noData = new Recorder();
        new HttpUtil().mPost(host + "/v1/enc", new JSONObject(), noData, true, true);
        await(noData::called);
        // A reply with no "data" field fails with code -2 instead of passing the raw body on.
        assertEquals(-2, noData.code);
    }

    @Test
    public void signedGetSendsSortedQueryAndFailsOnHttpError() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setResponseCode(404));

        Recorder ok = new Recorder();
        // Keys are added as b then a, but the query comes out sorted with sign last: sign =
        // md5("a=1&b=2" + SECRET).
        new HttpUtil().get(host + "/q", new JSONObject().put("b", "2").put("a", "1"), ok);
        await(ok::called);
        String sign = md5("a=1&b=2" + SECRET);
        assertEquals("/q?a=1&b=2&sign=" + sign, server.takeRequest().getPath());
        assertEquals("ok", ok.success);

        Recorder failed = new Recorder();
        new HttpUtil().get(host + "/q", new JSONObject().put("a", "1"), failed);
        await(failed::called);
        // An HTTP error on a signed GET gives code -1 and the response's status message.
        assertEquals(-1, failed.code);
        assertEquals("Client Error", failed.failure);
    }

    @Test
    public void plainGetGivesBodyOrHttpCode() throws Exception {
        server.enqueue(new MockResponse().setBody("pong"));
        server.enqueue(new MockResponse().setResponseCode(503));

        Recorder ok = new Recorder();
        new HttpUtil().get(host + "/ping", ok);
        await(ok::called);
        assertEquals("pong", ok.success);

        Recorder failed = new Recorder();
        new HttpUtil().get(host + "/ping", failed);
        await(failed::called);
        // A plain GET passes the HTTP status itself, 503, as the failure code.
        assertEquals(503, failed.code);
    }

    @Test
    public void postFailsOverToBackupDomainsThenGivesUp() throws Exception {
        // localhost reaches the same MockWebServer, so the retry is recorded here with a Host of
        // localhost and the original port.
        DomainInfo.getInstance().setDomainBeans("127.0.0.1",
                Collections.singletonList(new DomainInfo.DomainBean("http://localhost", "")));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("from backup"));

        Recorder recovered = new Recorder();
        new HttpUtil().post(host + "/v1/p?x=1", "{}", recovered, null);
        await(recovered::called);
        assertEquals("from backup", recovered.success);
        server.takeRequest();
        RecordedRequest retry = server.takeRequest();
        assertTrue(retry.getHeader("Host").startsWith("localhost:"));
        // The retry swaps only the host and keeps the path and query.
        assertEquals("/v1/p?x=1", retry.getPath());

        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(502));
        Recorder failed = new Recorder();
        new HttpUtil().post(host + "/v1/p", "{}", failed, null);
        await(failed::called);
        // When both the host and its backup fail, the code is 4098 and the message quotes the last
        // response. That makes four requests in all, two for each post.
        assertEquals(4098, failed.code);
        assertEquals("response code:502 Server Error", failed.failure);
        assertEquals(4, server.getRequestCount());
    }

    /** The sign as the API server checks it: every field but sign, sorted, as sent, then the secret. */
    private static String expectedSign(JSONObject body) throws Exception {
        // body.get gives Integer for whole numbers, so ts reads "ts=1234" rather than "1234.0",
        // which agrees with EncryptUtil.signValue.
        StringBuilder pairs = new StringBuilder();
        TreeSet<String> keys = new TreeSet<>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        keys.remove("sign");
        for (String key : keys) {
            pairs.append(pairs.length() > 0 ? "&" : "").append(key).append("=").append(body.get(key));
        }
        return md5(pairs + SECRET);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Same hex formatting as EncryptUtil, so the signs compare as plain strings.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
