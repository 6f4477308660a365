/*
 * Stand-in for the NG ad SDK's ad loader: a reward video loads at once when the SDK is started
 * and the placement has a code id.
 */
package cn.sirius.nga.ad;

import android.app.Activity;
import android.text.TextUtils;

import cn.sirius.nga.NGAdSdk;
import cn.sirius.nga.config.AdPlacement;

public class NGAdBase {

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(NGRewardVideoAd ad);

        void onRewardVideoCached(NGRewardVideoAd ad);
    }

    public NGAdBase(Activity activity) {
    }

    public void loadRewardVideoAd(AdPlacement placement, RewardVideoAdListener listener) {
        if (!NGAdSdk.isStarted()) {
            listener.onError(4003, "sdk is not started");
            return;
        }
        if (TextUtils.isEmpty(placement.getCodeId())) {
            listener.onError(4004, "code id is empty");
            return;
        }
        NGRewardVideoAd ad = new NGRewardVideoAd(placement);
        listener.onRewardVideoAdLoad(ad);
        listener.onRewardVideoCached(ad);
    }
}
