/*
 * Holds the app's web and media base URLs as fields of a lazily created singleton. Static helpers
 * turn ApiEndpoint and ServerUrl values into full URLs. resolveApiUrl first tries a per-path entry
 * from HttpHeaderManager, then ApiUrlRouter's optimised URL, then the routed host for the
 * endpoint's ServerUrl; resolveUrl skips the optimised step. When debugMode is on, the
 * SWITCH_APP_PRL preference is true, or the host type's URL is the fixed test host, each helper
 * instead returns the test host. The exception is GIVE_USER_GIFT, which goes to a v4 path on
 * URL_GO_TEST.
 */
package app.net;

import app.util2.PrefsHelper;
import app.util2.TextUtil;
import okhttp3.HttpUrl;

/**
 * URL配置
 */
public class UrlConfig {
    private static UrlConfig instance;
    /**
     * Read once, when the class is initialised. Later changes to the preference are not seen here.
     */
    public static boolean shareFileEnabled = PrefsHelper.getBooleanPref("IS_OPEN_CHAT_SHARE_FILE", false);
    /**
     * When true, every resolver returns the fixed test host.
     */
    public static boolean debugMode = false;
    /** Query parameter names of the room requests (user_id, room_id, version). */
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_ROOM_ID = "room_id";
    public static final String PARAM_VERSION = "version";

    public final String albumUrl = "http://app.example/album/u/p";
    public final String imgUrl = "http://app.example/img/u/p";
    public String bgmusicBase = "http://sd.sitea.example/mp3/bgmusic/";
    public String leadBase = "http://sd.sitea.example/mp3/lead/";
    // Mirror (backup) copies of the accompaniment mp3s
    public String backupBase = "http://sd.sitea.example/mp3/backup/";
    public String iconBase = "http://sd.sitea.example/pic/icon/";
    public String cfBase = "http://sd.sitea.example/pic/cf/";
    public String krBase = "http://sd.sitea.example/pic/kr/";
    public String lyricBase = "http://sd.sitea.example/lyric/lrc/";
    public String nonlineLyricBase = "http://sd.sitea.example/lyric/nonline/";
    public String essenceBase = "http://sd.sitea.example/mp3/essence";
    public String giftImageBase = "http://radio1.sitea.example/app/gift/images";
    public String headImageBase = "http://img.sitea.example/image/head";
    public String recImageBase = "http://img.sitea.example/chat_cache/rec";
    public String picImageBase = "http://img.sitea.example/chat_cache/pic";
    public String payInfoUrl = "http://pay.sitea.example:8080/PaySdk/interface/GetPayInfo";
    public String defaultBase = "";
    public String pitchTrackingPath = "/Interface/PitchTracking/v3/GetSongList10";
    /**
     * Changed only through setCustomBase, which ignores blank input.
     */
    private String customBase = "https://static.sitea.example/community_rules/index.html";
    public String informationUrl = "https://go2.sitea.example/InformationList/index.html";
    public String privacyUrl = "https://web.sitea.example/app/android/sdk_privacy.html";

    public static UrlConfig getInstance() {
        if (instance == null) {
            instance = new UrlConfig();
        }
        return instance;
    }

    public static final String resolveApiUrl(ApiEndpoint apiEndpoint) {
        String path = apiEndpoint.getPath();
        if (!debugMode && !PrefsHelper.getBooleanPref("SWITCH_APP_PRL", false) && !apiEndpoint.getHostType().getUrl().equals("http://test1.siteb.example")) {
            String header = HttpHeaderManager.Companion.getInstance().getHeader(path);
            if (header == null) {
                header = ApiUrlRouter.getInstance().getOptimisedUrl(apiEndpoint);
                // A null or blank optimised URL falls through to the routed host.
                if (!TextUtil.isNotBlank(header)) {
                    header = resolveHost(apiEndpoint.getHostType());
                }
            }
            return TextUtil.concat(header, (header.endsWith("/") && path.startsWith("/")) ? path.substring(1) : path);
        }
        if (path.equals(ApiEndpoint.GIVE_USER_GIFT.getPath())) {
            return ServerUrl.URL_GO_TEST.getUrl() + "/api/v4/GiveUserGift3";
        }
        return TextUtil.concat("http://test1.siteb.example", path);
    }

    public static final String resolveUrl(ApiEndpoint apiEndpoint) {
        if (!debugMode && !PrefsHelper.getBooleanPref("SWITCH_APP_PRL", false) && !apiEndpoint.getHostType().getUrl().equals("http://test1.siteb.example")) {
            String header = HttpHeaderManager.Companion.getInstance().getHeader(apiEndpoint.getPath());
            if (header == null) {
                header = resolveHost(apiEndpoint.getHostType());
            }
            return TextUtil.concat(header, apiEndpoint.getPath());
        }
        if (apiEndpoint.getPath().equals(ApiEndpoint.GIVE_USER_GIFT.getPath())) {
            return ServerUrl.URL_GO_TEST.getUrl() + "/api/v4/GiveUserGift3";
        }
        return TextUtil.concat("http://test1.siteb.example", apiEndpoint.getPath());
    }

    /**
     * If the router returns a blank URL for this constant, the URL_HEAD_HEROOK host is used
     * instead. In the test-host branches, the fixed test host is returned regardless of the
     * argument.
     */
    public static String resolveHost(ServerUrl serverUrl) {
        if (!debugMode && !PrefsHelper.getBooleanPref("SWITCH_APP_PRL", false) && !serverUrl.getUrl().equals("http://test1.siteb.example")) {
            String url = ApiUrlRouter.getInstance().getUrl(serverUrl);
            if (!TextUtil.isNotBlank(url)) {
                url = ApiUrlRouter.getInstance().getUrl(ServerUrl.URL_HEAD_HEROOK);
            }
            return url;
        }
        return "http://test1.siteb.example";
    }

    /**
     * Blank or null input keeps the previous value.
     */
    public void setCustomBase(String str) {
        if (TextUtil.isNotBlank(str)) {
            this.customBase = str;
        }
    }

    public static boolean isAbsoluteUrl(String str) {
        return str != null && (str.contains("http://") || str.contains("https://"));
    }

    /** Whether the address is an http(s) page on one of the app's own server hosts (the routed host list). */
    public static boolean isAppHostUrl(String str) {
        // Compares only host names, ignoring scheme and port. Every ServerUrl is resolved again on
        // each call. HttpUrl.parse returns null for input that is not http or https, which makes
        // the result false.
        HttpUrl url = str != null ? HttpUrl.parse(str) : null;
        if (url != null) {
            for (ServerUrl serverUrl : ServerUrl.values()) {
                HttpUrl host = HttpUrl.parse(resolveHost(serverUrl));
                if (host != null && host.host().equals(url.host())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getShopUrl() {
        // The host comes from URL_HEAD_OKEHERO through resolveHost, so in debug or test mode it is
        // the test host.
        return TextUtil.concat(resolveHost(ServerUrl.URL_HEAD_OKEHERO), "/view/android_shop.html");
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static String getWechatRoomUrl(String str) {
        // The room id is appended without URL encoding.
        return TextUtil.concat(resolveHost(ServerUrl.URL_HEAD_OKEHERO), "/view/wechat_room.html?roomId=", str);
    }

    public String getCustomBase() {
        return this.customBase;
    }
}
