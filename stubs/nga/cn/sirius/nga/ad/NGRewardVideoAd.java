/*
 * Stand-in for the NG ad SDK's reward video: showing it plays it through at once and grants the
 * reward.
 */
package cn.sirius.nga.ad;

import android.app.Activity;
import android.os.Bundle;

import cn.sirius.nga.config.AdPlacement;

public class NGRewardVideoAd {
    private final AdPlacement placement;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    public static class MediationManager {
        public void destroy() {
        }
    }

    NGRewardVideoAd(AdPlacement placement) {
        this.placement = placement;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (listener == null) {
            return;
        }
        listener.onAdShow();
        listener.onVideoComplete();
        Bundle extraInfo = new Bundle();
        extraInfo.putString("code_id", placement.getCodeId());
        listener.onRewardArrived(true, 0, extraInfo);
        listener.onAdClose();
    }

    public MediationManager getMediationManager() {
        return new MediationManager();
    }
}
