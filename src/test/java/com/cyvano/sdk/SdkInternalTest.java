/*
 * Drives SdkInternal.doWordFilter against a MockWebServer. It checks that a successful answer is
 * handed on unchanged and that the request goes signed to the word-filter path. It also checks
 * that an HTTP error ends in onFailure. The two responses are consumed in order, one for each
 * call.
 */
package com.cyvano.sdk;

import static com.cyvano.sdk.TestSupport.SECRET;
import static com.cyvano.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvano.sdk.TestSupport.Recorder;
import com.cyvano.sdk.model.SdkInternal;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkInternalTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        TestSupport.setUpSdk("http://127.0.0.1:" + server.getPort(), SECRET);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void wordFilterHandsOnAnswerOrError() throws Exception {
        // The body is compared verbatim, so any change HttpUtil made to it would fail the test.
        String answer = "{\"code\":1,\"d\":{\"content\":\"a ** b\"}}";
        server.enqueue(new MockResponse().setBody(answer));
        // Kept for the second call, to exercise the error path.
        server.enqueue(new MockResponse().setResponseCode(500));

        Recorder filtered = new Recorder();
        new SdkInternal().doWordFilter(new JSONObject().put("content", "a xx b"), filtered);
        await(filtered::called);
        assertEquals(answer, filtered.success);
        RecordedRequest request = server.takeRequest();
        // The path is apiHost plus "/v1/Common/wordFilter", with no query.
        assertEquals("/v1/Common/wordFilter", request.getPath());
        JSONObject sent = new JSONObject(request.getBody().readUtf8());
        assertEquals("a xx b", sent.getString("content"));
        // doWordFilter posts in signed form, so the body must carry a sign.
        assertTrue(sent.has("sign"));

        Recorder failed = new Recorder();
        new SdkInternal().doWordFilter(new JSONObject().put("content", "a xx b"), failed);
        await(failed::called);
        // An HTTP 500 ends in onFailure with code -2 and never in onSuccess.
        assertNull(failed.success);
        assertEquals(-2, failed.code);
    }
}
