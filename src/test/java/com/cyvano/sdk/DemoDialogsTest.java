/*
 * Checks the demo ad and share dialogs under Robolectric by reading their views and what they hand
 * to the listeners on SdkProxyChannel. The main looper is driven by hand so the ad countdown can
 * be stepped one second at a time. No server is started; the API host points at loopback port 1,
 * and the assertions look only at views, intents and listener results.
 */
package com.cyvano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvano.sdk.TestSupport.Recorder;
import com.cyvano.sdk.channel.SdkProxyChannel;
import com.cyvano.sdk.common.SdkResourceUtils;
import com.cyvano.sdk.lianyun.ad.ShowAdDemoDialog;
import com.cyvano.sdk.lianyun.share.ShareDemoDialog;
import com.cyvano.sdk.lianyun.share.ShareDemoUtils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoDialogsTest {
    private Activity activity;
    private final Recorder shareListener = new Recorder();
    private final Recorder shareInfoListener = new Recorder();

    @Before
    public void setUp() {
        activity = TestSupport.setUpSdk("http://127.0.0.1:1", TestSupport.SECRET);
        SdkProxyChannel.getInstance().shareListener = shareListener;
        SdkProxyChannel.getInstance().getShareInfoListener = shareInfoListener;
        // The ShareDemoUtils fields are static, so each test starts from these values; a test that
        // changes them affects only itself.
        ShareDemoUtils.shareTitle = "Title";
        ShareDemoUtils.shareContent = "Content";
        ShareDemoUtils.shareUrl = "https://example.com/s";
        ShareDemoUtils.shareExtraMessage = "{\"room\":\"42\"}";
        ShareDemoUtils.shareBitmap = null;
    }

    @Test
    public void rewardAdDemoCountsDownThenRewards() {
        Recorder showAdListener = new Recorder();
        SdkProxyChannel.getInstance().showAdListener = showAdListener;
        ShowAdDemoDialog dialog = new ShowAdDemoDialog(activity);
        dialog.show();
        // Running pending main-thread tasks lets the dialog draw its first countdown text, "3s".
        shadowOf(Looper.getMainLooper()).idle();

        TextView tips = view(dialog, "ad_demo_tips");
        assertTrue(tips.getText().toString().endsWith("\n3s"));
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // One simulated second moves the countdown to 2s, and the reward must not be reported
        // early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(tips.getText().toString().endsWith("\n2s"));
        assertFalse(showAdListener.called());

        // Another 2.1 s passes the 3-second mark with margin, so the dialog has closed and
        // reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(dialog.isShowing());
        // The comparison is on the exact string, so key order and the empty msg are part of the
        // contract.
        assertEquals("{\"canReward\":1,\"code\":1,\"scene\":\"onPlay\",\"msg\":\"\"}", showAdListener.success);
    }

    @Test
    public void shareDemoShowsShareInfoAndKeepsDefaultTitle() {
        // An empty title should show the dialog's own default title text.
        ShareDemoUtils.shareTitle = "";
        ShareDemoUtils.shareBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        ShareDemoDialog dialog = new ShareDemoDialog(activity);
        dialog.show();

        assertEquals("分享标题", view(dialog, "tv_share_title").getText().toString());
        assertEquals("Content", view(dialog, "tv_share_content").getText().toString());
        ImageView image = dialog.findViewById(SdkResourceUtils.getId(activity, "iv_share_bit"));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // A 300×200 bitmap is shown as a 150×150 image.
        assertEquals(150, shown.getWidth());
        assertEquals(150, shown.getHeight());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void shareButtonSendsShareInfoWithQueryObjectOrRawString() throws Exception {
        ShareDemoDialog dialog = new ShareDemoDialog(activity);
        dialog.show();
        assertEquals("Title", view(dialog, "tv_share_title").getText().toString());
        // performClick runs the handler inline, so the listeners are already set when it returns.
        view(dialog, "bt_share_go").performClick();
        // The in-app share path reports an empty success string to shareListener.
        assertEquals("", shareListener.success);
        JSONObject info = new JSONObject(shareInfoListener.success);
        assertEquals("game-1", info.getString("game"));
        // An extra message that parses as JSON is sent as an object under "query".
        assertEquals("42", info.getJSONObject("query").getString("room"));
        assertFalse(dialog.isShowing());

        // Text that is not JSON is sent as a plain string under "query".
        ShareDemoUtils.shareExtraMessage = "room 42";
        ShareDemoDialog plain = new ShareDemoDialog(activity);
        plain.show();
        view(plain, "bt_share_go").performClick();
        assertEquals("room 42", new JSONObject(shareInfoListener.success).getString("query"));
    }

    @Test
    public void systemShareStartsChooserAndReportsSuccess() {
        ShareDemoDialog dialog = new ShareDemoDialog(activity);
        dialog.show();
        view(dialog, "bt_share_go_system").performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is title, content, URL and extra message, one per line.
        assertEquals("Title\nContent\nhttps://example.com/s\n{\"room\":\"42\"}", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", shareListener.success);
        // System share reports only to shareListener and never to getShareInfoListener.
        assertFalse(shareInfoListener.called());
        assertFalse(dialog.isShowing());
    }

    /**
     * Looks a view up by resource name; T is inferred from the assignment, so a wrong type fails
     * with ClassCastException there.
     */
    private static <T extends TextView> T view(android.app.Dialog dialog, String name) {
        return dialog.findViewById(SdkResourceUtils.getId(dialog.getContext(), name));
    }
}
