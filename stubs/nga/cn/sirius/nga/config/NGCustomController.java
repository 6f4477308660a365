/*
 * Stand-in for the NG ad SDK's privacy controller: what the ad SDK may read on the device. The
 * app overrides what it allows; the defaults allow nothing and hand out no device data.
 */
package cn.sirius.nga.config;

import java.util.List;

public abstract class NGCustomController {

    public boolean isCanUseLocation() {
        return false;
    }

    public LocationProvider getLocation() {
        return null;
    }

    public boolean alist() {
        return false;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public String getDevImei() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return false;
    }

    public String getMacAddress() {
        return null;
    }

    public boolean isCanUseWriteExternal() {
        return false;
    }

    public boolean isCanUseOaid() {
        return false;
    }

    public String getDevOaid() {
        return null;
    }

    public boolean isCanUseAndroidId() {
        return false;
    }

    public String getAndroidId() {
        return null;
    }

    public boolean isCanUsePermissionRecordAudio() {
        return false;
    }

    public List<String> getCustomAppList() {
        return null;
    }

    public boolean isLimitPersonalAds() {
        return false;
    }

    public boolean isProgrammaticRecommend() {
        return false;
    }

    public List<String> getCustomDevImeis() {
        return null;
    }
}
