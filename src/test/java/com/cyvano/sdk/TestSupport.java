package com.cyvano.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.channel.SdkProxyChannel;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.BHttpCallback;
import com.cyvano.sdk.videoad.UCAdSdkUtils;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;

/**
 * What the tests and the example share: the game's settings, a callback that records what it got,
 * and a wait that runs the main looper, where HttpUtil posts its results.
 */
final class TestSupport {
    static final String SECRET = "secret-1";

    private TestSupport() {
    }

    static Activity setUpSdk(String apiHost, String secret) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkConf conf = SdkConf.getInstance();
        conf.setApiHost(apiHost);
        conf.setGameCode("game-1");
        conf.setSourceId("7");
        conf.setApiSecret(secret);
        SdkProxyChannel.getInstance().mContext = activity;
        return activity;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Calls loadAd again, as a game retrying after a toast or a failure, until the answer is the one awaited. */
    static Recorder loadAdUntil(Activity activity, Predicate<Recorder> answered) throws InterruptedException {
        Recorder[] load = {new Recorder()};
        await(() -> {
            load[0] = new Recorder();
            UCAdSdkUtils.getInstance().loadAd(activity, load[0]);
            return answered.test(load[0]);
        });
        return load[0];
    }

    static class Recorder implements ApiCallback, BHttpCallback {
        volatile String success;
        volatile String failure;
        volatile int code;
        volatile int calls;

        boolean called() {
            return calls > 0;
        }

        @Override
        public String toString() {
            return success != null ? "onSuccess " + success : "onFailure(" + code + ") " + failure;
        }

        @Override
        public void onSuccess(String resultMsg) {
            success = resultMsg;
            calls++;
        }

        @Override
        public void onFailure(String resultMsg, int resultCode) {
            failure = resultMsg;
            code = resultCode;
            calls++;
        }

        @Override
        public void onResponse(String content) {
            onSuccess(content);
        }

        @Override
        public void onFailure(int code, IOException e) {
            onFailure(e.getMessage(), code);
        }
    }
}
