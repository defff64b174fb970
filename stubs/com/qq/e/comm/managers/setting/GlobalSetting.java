// Stand-in for the ad SDK's global settings (not served by the registry): keeps the privacy
// consent flags (one per kind of device data) the app hands it.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public final class GlobalSetting {
    private static final Map<String, Boolean> agreeReadPrivacyInfo = new HashMap<>();

    private GlobalSetting() {
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> flags) {
        agreeReadPrivacyInfo.clear();
        if (flags != null) agreeReadPrivacyInfo.putAll(flags);
    }

    public static Map<String, Boolean> getAgreeReadPrivacyInfo() {
        return new HashMap<>(agreeReadPrivacyInfo);
    }
}
