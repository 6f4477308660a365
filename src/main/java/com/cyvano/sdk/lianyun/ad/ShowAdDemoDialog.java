/*
 * Simulates a rewarded video. A non-cancelable dialog shows a countdown text, then closes itself
 * and hands showAdListener a success result with canReward 1 and code 1, in the same JSON shape
 * that UCAdSdkUtils.doRewardCallback produces after a real ad.
 */
package com.cyvano.sdk.lianyun.ad;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.cyvano.sdk.channel.SdkProxyChannel;
import com.cyvano.sdk.common.SdkResourceUtils;
import com.cyvano.sdk.lianyun.dialog.BaseDialog;

public class ShowAdDemoDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvAdTips;

    public ShowAdDemoDialog(Context context) {
        super(context, "full");
    }

    @Override
    public void initChildView() {
        setCancelable(false);
        tvAdTips = getPaletteView("ad_demo_tips");
        // The timer is 3100 ms with 1000 ms ticks, so integer division shows 3s, 2s and 1s:
        // remaining times near 3100, 2100 and 1100 divide to 3, 2 and 1, and onFinish fires after
        // the last short remainder.
        new CountDownTimer(3100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvAdTips.setText("激励广告模拟界面\n实际效果需要打包\n" + millisUntilFinished / 1000 + "s");
            }
            @Override
            public void onFinish() {
                dismiss();
                if (SdkProxyChannel.getInstance().showAdListener != null) {
                    SdkProxyChannel.getInstance().showAdListener.onSuccess("{\"canReward\":1,\"code\":1,\"scene\":\"onPlay\",\"msg\":\"\"}");
                }
            }
        }.start();
    }

    @Override
    protected <T extends View> T getPaletteView(String aName) {
        return rootView.findViewById(SdkResourceUtils.getId(getContext(), aName));
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public String getLayoutName() {
        return "dialog_ad_demo";
    }
}
