// Stand-in for the ad SDK's global settings (not served by the registry): keeps the privacy
// consent flag the app hands it.
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {
    private static boolean agreeReadPrivacyInfo;

    private GlobalSetting() {
    }

    public static void setAgreeReadPrivacyInfo(boolean agree) {
        agreeReadPrivacyInfo = agree;
    }

    public static boolean isAgreeReadPrivacyInfo() {
        return agreeReadPrivacyInfo;
    }
}
