/*
 * Writes app log lines to Android's Log.i through one lazily created shared instance whose enabled
 * flag gates both logChunked and logDebug. The static helpers logKtv, logKlog and logLrcType all
 * go through logChunked under fixed tags, so they stay silent too while the flag holds its default
 * of false.
 */
package app.util2;

import android.util.Log;

public class AppLog {

    private boolean enabled;
    private static AppLog instance;

    private AppLog() {
    }

    public static AppLog getInstance() {
        if (instance == null) {
            instance = new AppLog();
        }
        return instance;
    }

    // 分段输出日志，防止输出大日志被Log.i截断
    public static void logChunked(String key, Object... items) {
        // Returns before concatenating, so disabled logging does no string building.
        if (!getInstance().enabled) {
            return;
        }
        String content = TextUtil.concat(items);
        if (TextUtil.isNotBlank(key) && TextUtil.isNotBlank(content)) {
            // Splits into 1024-char pieces: a 2500-char message prints as 1024, 1024, then the 452
            // left over, and exactly 2048 prints as two full pieces.
            if (content.length() <= 1024) {
                Log.i(key, content);
            } else {
                while (content.length() > 1024) {// 循环分段打印日志
                    String logContent = content.substring(0, 1024);
                    content = content.substring(1024);
                    Log.i(key, logContent);
                }
                Log.i(key, content);// 打印剩余日志
            }
        }
    }

    public static void logLrcType(int type, String gradientCode) {
        String msg = "LrcType  =====    ";
        if (gradientCode != null) {
            msg = "LrcType  =====        " + gradientCode + "    ";
        }
        // Types 2 and 5 share one label; any unlisted type logs only the prefix.
        if (type == 0) {
            msg += "系统歌词    LRC_TYPE_SYSTEM";
        } else if (type == 3) {
            msg += "静态歌词    LRC_TYPE_EXTEND_STATIC";
        } else if (type == 1) {
            msg += "扩展逐字    LRC_TYPE_EXTEND_WORD";
        } else if (type == 2 || type == 5) {
            msg += "扩展逐行    LRC_TYPE_EXTEND_LINE_OR_AUTO_LINE";
        } else if (type == 4) {
            msg += "扩展没有    LRC_TYPE_EXTEND_NONE";
        } else if (type == 6) {
            msg += "逐字不能打分    LRC_TYPE_SYSTEM_NO_TONE";
        }
        logKlog(msg);
    }

    public void logDebug(String msg) {
        if (this.enabled) {
            Log.i("debug", msg);
        }
    }

    public static void logKtv(Object... msg) {
        logChunked("ktv_game", msg);
    }

    public static void logKlog(String msg) {
        logChunked("KLog", msg);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
