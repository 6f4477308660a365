/*
 * Runs each SDK job once in turn against a live API server and prints each result instead of
 * asserting. The jobs are word filter, reward ad load and show, the demo ad dialog, and both share
 * buttons. One Activity and the SdkProxyChannel singleton are shared by all steps, and each step's
 * listeners are replaced before it runs.
 */
package com.cyvano.sdk;

import static com.cyvano.sdk.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvano.sdk.TestSupport.Recorder;
import com.cyvano.sdk.channel.SdkProxyChannel;
import com.cyvano.sdk.common.SdkResourceUtils;
import com.cyvano.sdk.lianyun.ad.ShowAdDemoDialog;
import com.cyvano.sdk.lianyun.share.ShareDemoDialog;
import com.cyvano.sdk.lianyun.share.ShareDemoUtils;
import com.cyvano.sdk.model.SdkInternal;
import com.cyvano.sdk.videoad.UCAdSdkUtils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: a game's part, run under Robolectric (the host here) against the API server stand-in.
 *   java stubs/server/SdkApiServer.java 8765
 *   mvn -q test -Dtest=SdkExample -Dapi.host=http://127.0.0.1:8765 -Dtext="..."
 * The plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void runEachJob() throws Exception {
        // The secret must match the one the API server uses to check signs.
        Activity activity = TestSupport.setUpSdk(System.getProperty("api.host"), "demo-secret");
        SdkProxyChannel channel = SdkProxyChannel.getInstance();
        Recorder showAdListener = new Recorder();
        channel.showAdListener = showAdListener;

        Recorder filter = new Recorder();
        // The text system property defaults to an empty string.
        new SdkInternal().doWordFilter(new JSONObject().put("content", System.getProperty("text", "")), filter);
        await(filter::called);
        System.out.println("word filter: " + filter);

        UCAdSdkUtils ads = UCAdSdkUtils.getInstance();
        // initConfig comes before any load or show.
        ads.initConfig(activity);
        // Loads are retried until one reports success.
        System.out.println("reward ad load: " + TestSupport.loadAdUntil(activity, load -> load.success != null));
        Recorder show = new Recorder();
        ads.showAd(activity, "1001", show);
        // Printed without waiting, so only a result that showAd delivers during the call itself
        // shows up.
        System.out.println("reward ad show: " + show);

        new ShowAdDemoDialog(activity).show();
        // Four seconds covers the dialog's 3-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("demo reward ad dialog: " + showAdListener);

        ShareDemoUtils.shareTitle = "Come and play";
        ShareDemoUtils.shareContent = "Beat my score";
        ShareDemoUtils.shareUrl = "https://game.example/invite";
        ShareDemoUtils.shareExtraMessage = "{\"room\":\"42\"}";
        // Fresh recorders for each button keep the two buttons' results apart.
        for (String button : new String[]{"bt_share_go", "bt_share_go_system"}) {
            Recorder share = new Recorder();
            Recorder shareInfo = new Recorder();
            channel.shareListener = share;
            channel.getShareInfoListener = shareInfo;
            ShareDemoDialog dialog = new ShareDemoDialog(activity);
            dialog.show();
            dialog.findViewById(SdkResourceUtils.getId(activity, button)).performClick();
            System.out.println("share dialog " + button + ": share " + share
                    + (shareInfo.called() ? ", share info " + shareInfo : ""));
        }
        // Only the system share button starts an activity, so the next started activity is its
        // chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("system share text: " + send.getStringExtra(Intent.EXTRA_TEXT).replace("\n", " | "));
        // Called last, after every use of ads.
        ads.onDestroy();
    }
}
