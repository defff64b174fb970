/*
 * Shared static helpers and app-wide state. The state is mutable static fields that any caller can
 * change, plus preference-backed settings read and written through PrefsHelper. Encrypted media
 * and recording files are found by their path or a suffixed path, then decrypted through
 * FileCrypter into temp paths from CacheKeys; that temp path is what callers get back. Other
 * groups cover unit and text conversion, byte packing and gzip, a clipboard code check chained
 * through ClipboardHelper callbacks, device detection by getprop system properties, bitmap and
 * view release, and encrypted reports posted through NetworkClient. Several methods come in pairs
 * that share one '|'-separated storage format: saveTaggedValue with getSavedValueFor,
 * saveCommentCount with getPushCommentCount, and saveNotificationSettings with
 * getNotificationSettings.
 */
package app.util2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import api.NotifyManager;
import api.SocialApi;
import api.WelfareApi;
import app.emoji.bean.ByteChunk;
import app.emoji.bean.CacheRecInfo;
import app.clipboard.ClipboardHelper;
import app.emoji.entity.LayoutParams;
import app.image.ImageCache;
import app.karaoke.player.LyricTextParser;
import app.karaoke.player.LyricSentence;
import app.download2.AccountDbManager;
import app.download2.AppSystemMessageManager;
import app.download2.RecordStore;
import app.model5.PagedResult;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.pay.PayOrderManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import kotlin.Unit;

/**
 * Every member is static, so the class works as a namespace; its fields are process-wide settings
 * and counters shared by every caller.
 */
public class AppUtils {
    public static int textSizeSmall = 24;
    public static int textSizeLarge = 36;
    public static int textSizeMedium = 25;
    public static int displayModeSingle = 0x01;
    public static int displayModeDouble = 0x02;
    public static int refreshCounter = 0;

    public static boolean notifyEnabled = true;
    public static boolean chatHeaderLoaded = false;
    public static boolean memoryCacheMode = false;

    public static boolean clipboardWatching = false;
    public static boolean pushRegistered = false;

    public static boolean taskRunning = false;
    public static float ratioHigh = 0.9f;
    public static float ratioLow = 0.8f;

    public static boolean erPhoneMode = false;
    /** The next page key of the last record list read; "0" when there is none. */
    public static String nextPage;
    /** When on, every song is listed at price "0". */
    public static boolean freeMode = false;
    /** Ad settings read from the server and kept in prefs (BackgroundService, HeroApplication). */
    public static boolean showAdButton = true;
    public static boolean removeRecommend = true;
    public static boolean hideFeeSong = true;
    public static boolean hideRemoveAdFreeSong = true;
    /** The medal image of the signed-in user's profile, as last read. */
    public static String medalUrl;
    /** Cleared when the me page opens the settings screen. */
    public static boolean fromSetup = false;
    public static int sortOrder = 1;

    /**
     * Fixed list of mail domains; final only fixes the array reference, so callers can still
     * overwrite single entries.
     */
    public final static String[] emailDomains = new String[]{
            "163.com",
            "126.com",
            "qq.com",
            "sina.com",
            "sina.cn",
            "hotmail.com",
            "gmail.com",
            "sohu.com",
            "yahoo.com",
            "yahoo.cn",
            "yahoo.com.cn"
    };
    public static boolean debugFlagR = false;

    public static String userPrefsKeyPrefix = "main_bang_v3";
    public static boolean flagT = false;
    public static boolean flagU = true;
    public static boolean flagV = false;
    public static boolean flagW = false;
    public static boolean flagX = true;

    public static boolean audioEnabled = true;

    public static float speedFactorZ = 0.7f;
    public static float speedFactorMax = 1.3f;
    public static float speedFactorStep = 0.2f;
    public static int lastPositionC = 0;
    public static int lastPositionD = 0;
    public static float zoomFactor = 2.0f;
    public static float zoomFactorSmall = 1.2f;

    public static float scaleDefault = 1f;
    public static float scaleLarge = 1.3f;
    public static float scaleSmall = 0.7f;
    public static float scaleStep = 0.2f;
    public static int stateK = 0;
    public static int stateL = 0;

    public static boolean recordingMode = false;
    private static Display cachedDisplay = null;

    public static int showCountryList = 0;
    public static int notifyGroupP = 1;

    /**
     * sp存取键值
     */
    public static int invalidIndex = -1;
    public static String zeroValue = "0";
    public static String nickNameKey = "SP_KEY_USER_NICK_NAME";
    public static String albumHeadUrlKey = "SP_KEY_ALBUM_HEAD_URL";
    public static String defaultHeaderKey = "SP_KEY_DEFAULT_HEADER";
    public static String appIconKey = "SP_KEY_APP_ICON";
    public static String internalShareKey = "SP_KEY_INTERNAL_SHARE";
    public static String vipJumpUrlKey = "SP_KEY_VIP_JUMP_URL";
    public static boolean enabledY = true;
    public static String cachedNullable = null;
    public static int maxRetryCount = 3;
    public static int maxListSize = 10;
    // Rows per page of a chat's message history
    public static final int PAGE_SIZE = 20;
    public static final int CHAT_QUERY_LIMIT = 20;
    // Key shift of a song that has no stored tone: none
    public static int defaultTone = 0;
    /**
     * Reads an int preference; 0 when it was never stored.
     */
    public static int getKroomWaitingSingSet() {
        return PrefsHelper.getIntPref("KURO_OK_KROOM_WIAITING_SING_SET", 0);
    }

    /**
     * Text last accepted by onClipboardCode; checkClipboardContent resets it to "" once the
     * clipboard is cleared.
     */
    private static String lastClipboardText = "";//最后一次剪贴板文字
    private static String cachedFilePath = null;

    /**
     * Resolves through the application instance, so it needs no Activity.
     */
    public static String[] getStringArray2(int resId) {
        return HeroApplication.getInstance().getResources().getStringArray(resId);
    }
    /**
     * Defaults to 1 when unset, unlike the vibrate setting below, which defaults to 0.
     */
    public static int getNotifySoundSet() {
        return PrefsHelper.getIntPref("KURO_OK_NOTIFICATION_REMIND_SOUND_SET", 1);
    }

    public static int getNotifyVibrateSet() {
        return PrefsHelper.getIntPref("KURO_OK_NOTIFICATION_REMIND_VIBRATE_SET", 0);
    }

    /**
     * True for app modes 3, 6 and 7 only; every other value, including negatives, gives false.
     */
    public static boolean isSpecialMode(int appMode) {
        return (appMode == 3 || appMode == 6 || appMode == 7);
    }
    /**
     * The argument must be a color resource id. Below API 23 the Resources.getColor(int) call is
     * used; from 23 on ContextCompat.getColor is used with the application context.
     */
    public static int getColorCompat(int stringRes) {
        int k = android.os.Build.VERSION.SDK_INT;
        int color = 0;
        if (k < 23) {
            color = HeroApplication.getInstance().getResources().getColor(stringRes);
        } else {
            // 6.0版本以上使用
            color = ContextCompat.getColor(HeroApplication.getInstance(), stringRes);
        }
        return color;
    }
    /**
     * True only when the stored int is exactly 1; unset counts as 0 and any other value counts as
     * off.
     */
    public static boolean isErPhoneSet() {
        return PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1", 0) == 1;
    }
    public static boolean isBelowMarshmallow() {
        return android.os.Build.VERSION.SDK_INT < 23;
    }

    /**
     * Null, blank or non-numeric input gives 0 through isNumeric. A signed digit string outside
     * int range still passes isNumeric, so "99999999999" makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int parseIntSafe(String str) {
        int count = 0;
        if (isNumeric(str)) {
            count = Integer.parseInt(str);
        }
        return count;
    }
    public static int dpToPx(float dpValue) {
        return dpToPxWithContext(HeroApplication.getInstance(), dpValue);
    }

    public static int getDimensionPixels(int resId) {
        return HeroApplication.getInstance().getResources().getDimensionPixelSize(resId);
    }

    /**
     * dp和sp转换成px
     */
    public static int dpToPxWithContext(Context context, float dpValue) {
        // density is pixels per dp. Adding 0.5 before the cast rounds positive results to nearest,
        // e.g. 10 dp at density 2.75 gives (int)(27.5 + 0.5) = 28 px.
        final float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
    public static int dpToPxDisplay(Context context, float dpValue) {
        // Divides by density, so this maps pixels to dp: 300 at density 3.0 gives 100.
        final float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue / density + 0.5f);
    }
    /**
     * Top of the first attached child relative to the list; 0 for a null list or one with no
     * children, negative when the first row is partly scrolled off. Together with
     * getFirstVisiblePosition this is what ListView.setSelectionFromTop needs to restore a scroll
     * position.
     */
    public static int getListTopOffset(ListView listView) {
        if (listView == null)
            return 0;

        View view = listView.getChildAt(0);

        return (view == null) ? 0 : view.getTop();
    }

    /**
     * When flag is true, the server logout call is skipped and counted as success. On success
     * KURO_OK_LOGOUT_IS_SUCC becomes "0" and the system message connection is dropped; on failure
     * the pref keeps the user id whose logout failed. The two upload flags are reset either way,
     * so uploadPushInfo has to succeed again before they are set.
     */
    public static void logoutAndClearState(String userId, boolean flag) {
        boolean flag1 = true;
        if (flag) {
            flag1 = true;
        } else {
            SocialApi api = SocialApi.getInstance();
            flag1 = api.loginOut(userId);
        }
        if (flag1) {
            PrefsHelper.putStringPref("KURO_OK_LOGOUT_IS_SUCC", "0");
            AppSystemMessageManager.Companion.getInstance().disconnect();
        } else {
            PrefsHelper.putStringPref("KURO_OK_LOGOUT_IS_SUCC", userId);
        }
        PrefsHelper.putBooleanPref("KURO_OK_ADD_DEV_INFO_IS_SUCC", false);
        PrefsHelper.putBooleanPref("KURO_OK_PUSHID_UPLOAD_IS_SUCC", false);
    }

    /**
     * Second read, after checkCode has confirmed a code. It clears both the clipboard and
     * lastClipboardText when the text is null, empty or still equal to the remembered text. It
     * returns null to serve as a Kotlin Unit callback.
     */
    private static Unit checkClipboardContent(String s) {
        AppLog.logKlog("剪贴板 再次读取内容:" + s + " 检测内容:" + lastClipboardText);
        if (s == null || s.length() == 0 || s.equals(lastClipboardText)) {
            ClipboardHelper.clearClipboard();
            lastClipboardText = "";
            AppLog.logKlog("剪贴板 清理内容");
        }
        return null;
    }

    /**
     * Only a true result from checkCode leads to the re-read that may clear the clipboard; false
     * leaves the clipboard as it is.
     */
    private static Unit onClipboardDetected(Boolean flag) {
        AppLog.logKlog("剪贴板 检测回调:" + flag);
        if (flag) {
            ClipboardHelper.readClipboard(true, s -> checkClipboardContent(s));
        }
        return null;
    }

    /**
     * Only text containing the fixed marker phrase goes on. Text equal to lastClipboardText is
     * ignored; new text is stored before checkCode runs, so a second read of the same clipboard
     * does not trigger checkCode again.
     */
    private static Unit onClipboardCode(String s) {
        if (s != null && s.contains("K歌达人")) {
            if (lastClipboardText.equals(s)) {
                AppLog.logKlog("剪贴板内容无变化");
            } else {
                lastClipboardText = s;
                ClipboardHelper.checkCode(s, aBoolean -> onClipboardDetected(aBoolean));
            }
        } else {
            AppLog.logKlog("错误口令:" + s);
        }
        return null;
    }

    /**
     * Starts the chain readClipboard, then onClipboardCode, then ClipboardHelper.checkCode, then
     * onClipboardDetected, then a second readClipboard, then checkClipboardContent.
     */
    public static void registerClipboardListener() {
        ClipboardHelper.readClipboard(true, s -> onClipboardCode(s));
    }

    /**
     * Null is returned as is. Only ASCII parentheses are matched; full-width ones stay.
     */
    public static String stripParentheses(String text) {
        if (text == null) {
            return text;
        }
        int left = text.indexOf("(");
        int right = text.indexOf(")");
        // Only the first "(" and the first ")" are used. Example: "Song (Live) A" becomes
        // "Song  A" (both spaces stay), and "a(b(c)d)" becomes "ad)".
        if (left != -1 && right != -1 && right > left) {
            text = text.substring(0, left) + text.substring(right + 1);
        }
        return text;
    }

    /**
     * Minutes have no upper bound and there is no hours field: 3,725,000 ms gives 62 minutes with
     * 5,000 ms left, shown as "62:05".
     */
    public static String formatDuration(long durationMillis) {
        StringBuffer sb = new StringBuffer();
        long minutes = durationMillis / (60 * 1000);
        sb.append((minutes < 10 ? "0" + minutes : minutes)).append(":");
        long seconds = (durationMillis % (60 * 1000)) / 1000;
        sb.append((seconds < 10 ? "0" + seconds : seconds));
        return sb.toString();
    }

    /**
     * Any exception from setDataSource or extractMetadata is swallowed and millis stays "0",
     * giving 0. A null metadata value also gives 0. The string "245300" becomes about 245.3
     * through the float multiply. The retriever is released in every case.
     */
    @SuppressLint("NewApi")
    public static double getAudioDurationSeconds(String filePath) {
        double duration = 0;
        String millis = "0";
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            //根据文件路径获取一个媒体
            mmr.setDataSource(filePath);
            //获取播放时长单位为毫秒
            millis = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This parse is outside the try, so a non-integer duration string throws
        // NumberFormatException to the caller.
        if (millis != null) {
            float secs = Integer.parseInt(millis) * 0.001f;
            duration = secs;
        }
        return duration;
    }

    /**
     * Runs three cleanups in this order: the DataCacheUtil cache, orphan song files, then every
     * ImageCache entry.
     */
    public static void initServices() {
        DataCacheUtil.INSTANCE.clearCache();
        SongFileUtils.cleanOrphanFiles();
        ImageCache.Companion.clearAll();
    }

    /**
     * An existing path is decrypted into the play temp path. Failing that, the path plus ".mp3" is
     * decrypted into the temp path plus ".mp3". When neither file exists, the original path is
     * returned unchanged and nothing is decrypted.
     */
    public static String getPlayableFile(String originalPath) {
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        String targetPath = "";
        if (dataCacheUtil.fileExists(originalPath)) {
            targetPath = CacheKeys.INSTANCE.getPlayTempPath();
            FileCrypter.decryptFile(originalPath, targetPath);
        } else if (dataCacheUtil.fileExists(originalPath + ".mp3")) {
            targetPath = CacheKeys.INSTANCE.getPlayTempPath() + ".mp3";
            FileCrypter.decryptFile(originalPath + ".mp3", targetPath);
        } else {
            return originalPath;
        }
        return targetPath;
    }

    /**
     * Each vendor check runs getprop in a new process: one for isOppo and, if that fails, up to
     * four more for isSamsung, so up to five per call.
     */
    public static boolean isOldMemoryCache() {
        boolean flag = isOppo() || isSamsung();
        AppLog.logChunked("memory cache", TextUtil.concat("@@@@@@@ 当前使用：", flag ? "旧" : "新", "缓存内存分配方案"));
        return flag;
    }

    /**
     * Stores "value|extra"; a null or blank value is skipped and the old pref stays.
     * getSavedValueFor reads it back: after saving ("k", "u1", "5"), getSavedValueFor("k", "u1")
     * gives "5". A value or extra containing "|" splits into more than two parts and is then never
     * matched.
     */
    public static void saveTaggedValue(String key, String value, String extra) {
        if (value == null || value.trim().length() <= 0) {
            return;
        }
        PrefsHelper.putStringPref(key, value + "|" + extra);
    }

    /**
     * The key begins with a lower-case k, so any writer must use the same spelling. A missing or
     * blank value falls back to UrlConfig's nonlineLyricBase.
     */
    public static String getNotoneLrcUrl() {
        String url = PrefsHelper.getStringPref("kURO_OK_NOTONE_LRC_URL", null);
        AppLog.getInstance().logDebug("**************getNotonLrcUrl:" + url);
        if (url == null || url.trim().length() <= 0) {
            // 未保存时使用默认地址
            return UrlConfig.getInstance().nonlineLyricBase;
        }
        return url;
    }

    public static LayoutParams getNotificationSettings() {//KURO_OK_NOTIFICATION_SET_V2
        // Defaults to eleven 1s. Appending "|0|0" makes the last two fields read as 0 when the
        // stored string has only eleven parts. With thirteen stored parts the two appended zeros
        // sit at indexes 13 and 14 and are ignored. A stored string of nine parts also passes the
        // length check, and its fields 9 and 10 then come from the appended zeros.
        String finalValue = PrefsHelper.getStringPref("KURO_OK_NOTIFICATION_SET_V2", "1|1|1|1|1|1|1|1|1|1|1");
        finalValue = finalValue + "|0|0";
        // Fallback used as is when the joined string has fewer than eleven parts, e.g. a stored
        // "1|0" gives "1|0|0|0", which has four parts.
        LayoutParams set = new LayoutParams(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0);
        if (finalValue != null && finalValue.trim().length() > 0) {
            String[] strs = finalValue.split("\\|");
            if (strs != null && strs.length >= 11) {
                // Any part that is not an integer throws NumberFormatException to the caller.
                set.setScaleX(Integer.parseInt(strs[0]));
                set.setScaleY(Integer.parseInt(strs[1]));
                set.setTranslateX(Integer.parseInt(strs[2]));
                set.setTranslateY(Integer.parseInt(strs[3]));
                set.setRotation(Integer.parseInt(strs[4]));
                set.setSkewX(Integer.parseInt(strs[5]));
                set.setSkewY(Integer.parseInt(strs[6]));
                set.setRed(Integer.parseInt(strs[7]));
                set.setAlpha(Integer.parseInt(strs[8]));
                set.setSquareSize(Integer.parseInt(strs[9]));
                set.setHeight(Integer.parseInt(strs[10]));
                if (strs.length >= 12) {
                    set.setDepth(Integer.parseInt(strs[11]));
                } else {
                    set.setDepth(0);
                }
                if (strs.length >= 13) {
                    set.setFlags(Integer.parseInt(strs[12]));
                } else {
                    set.setFlags(0);
                }
            }
        }

        return set;
    }

    /** The user's live room display settings; cars are shown unless turned off. */
    public static setting.UserSetting getUserSetting() {
        return new setting.UserSetting(PrefsHelper.getIntPref("KURO_OK_SHOW_CAR", 1));
    }

    /**
     * Writes thirteen '|'-separated ints. getNotificationSettings reads them back purely by
     * position, so this order is the storage format. A null argument leaves the stored pref
     * untouched.
     */
    public static void saveNotificationSettings(LayoutParams layoutParams) {
        if (layoutParams == null)
            return;
        String finalValue = layoutParams.getScaleX() + "|" + layoutParams.getScaleY() + "|"
                + layoutParams.getTranslateX() + "|" + layoutParams.getTranslateY() + "|"
                + layoutParams.getRotation() + "|" + layoutParams.getSkewX() + "|"
                + layoutParams.getSkewY() + "|" + layoutParams.getRed() + "|"
                + layoutParams.getAlpha() + "|" + layoutParams.getWidth() + "|"
                + layoutParams.getHeight() + "|" + layoutParams.getDepth() + "|"
                + layoutParams.getFlags();
        PrefsHelper.putStringPref("KURO_OK_NOTIFICATION_SET_V2", finalValue);
    }
    /**
     * Reads the bytes through readDecryptedBytes, so the check looks at the decrypted content, not
     * the raw stored bytes. The whole file is loaded to inspect three bytes. A missing file or one
     * shorter than three bytes gives false.
     */
    public static boolean isGifFile(String gifPath) {
        if (gifPath == null) {
            return false;
        }
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        if (dataCacheUtil.fileExists(gifPath)) {// 判断gif 文件
            byte[] decrypted = dataCacheUtil.readDecryptedBytes(gifPath);// 读取gif 文件内容
            if (decrypted != null && decrypted.length >= 3) {
                byte one = decrypted[0];
                byte two = decrypted[1];
                byte three = decrypted[2];

                if ((one == 71 && two == 73 && three == 70)) {// gif 格式的文件，头三个字符为 'GIF'
                    System.out.println("格式gif");
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Both the key and the value embed the current user id: the key is id + suffix and the value
     * is "id|count". getPushCommentCount accepts the value only when its id part matches. A null
     * id becomes the text "null" in both.
     */
    public static void saveCommentCount(int count) {
        AccountDbManager accountDbManager = AccountDbManager.getInstance();
        String currentUserId = accountDbManager.getCurrentUserId();
        PrefsHelper.putStringPref(currentUserId + "KURO_OK_PUSH_COMMENT_COUNT", currentUserId + "|" + count);
    }

    /**
     * Two passes. The first turns each item into a ByteChunk and sums the sizes; the second copies
     * everything into one array of exactly that size. Strings (default charset), Bitmaps (PNG
     * through ByteUtils) and byte arrays get a header from ByteUtils.intToBytes(length, false)
     * before their body. Integers are written as bare intToBytes bodies with no header. Any other
     * object, including null, becomes a bare intToBytes(0). For example, ["ab", 7] packs
     * intToBytes(2), then the bytes of "ab", then intToBytes(7).
     */
    public static byte[] packMessageBytes(ArrayList<Object> chunks) {
        ArrayList<ByteChunk> elements = new ArrayList<ByteChunk>();
        int total = 0;
        int index = 0;
        while (index < chunks.size()) {
            byte[] header = null;
            byte[] body = null;

            if (chunks.get(index) instanceof String) {
                body = ((String) chunks.get(index)).getBytes();
                header = ByteUtils.intToBytes(body.length, false);
                total += header.length;
                total += body.length;
            } else if (chunks.get(index) instanceof Bitmap) {
                body = ByteUtils.toPngBytes((Bitmap) chunks.get(index));
                header = ByteUtils.intToBytes(body.length, false);
                total += header.length;
                total += body.length;
                AppLog.logChunked("sendImage", "image文件大小:" + body.length);
            } else if (chunks.get(index) instanceof Integer) {
                body = ByteUtils.intToBytes(((Integer) chunks.get(index)).intValue(), false);
                total += body.length;
            } else if (chunks.get(index) instanceof byte[]) {
                body = (byte[]) chunks.get(index);
                header = ByteUtils.intToBytes(body.length, false);
                total += header.length;
                total += body.length;
            } else {
                body = ByteUtils.intToBytes(0, false);
                total += body.length;
            }
            elements.add(new ByteChunk(header, body));
            index++;
        }
        // total adds exactly the header and body lengths that the copy loop writes, so offset ends
        // at total and arraycopy stays in bounds.
        byte[] result = new byte[total];
        int offset = 0;
        if (elements.size() > 0) {
            for (int i = 0; i < elements.size(); i++) {
                if (elements.get(i).getHeader() != null) {
                    System.arraycopy(elements.get(i).getHeader(), 0, result, offset,
                            elements.get(i).getHeader().length);
                    offset += elements.get(i).getHeader().length;
                }
                System.arraycopy(elements.get(i).getBody(), 0, result, offset,
                        elements.get(i).getBody().length);
                offset += elements.get(i).getBody().length;
            }
        }

        return result;
    }
    /**
     * The file name is the MD5 of the URL, so each URL maps to one cached file; a null URL gives
     * the literal name "null". createFileDir is called with the full file path.
     */
    public static String getChatBackgroundPath(String imageUrl) {
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        String chatBgDir = dataCacheUtil.getAbsolutePath("/chatBackground/");

        String path = chatBgDir + (imageUrl != null ? Md5Util.stringMd5(imageUrl) : null);
        dataCacheUtil.createFileDir(path);

        return path;
    }

    /**
     * 0 selects the coin text; every other index, negatives included, selects the diamond text.
     */
    public static String getCoinOrDiamondText(int index) {
        if (index == 0) {
            return getStringRes(com.app.hero.ui.R.string.coin_str);
        }else {
            return getStringRes(com.app.hero.ui.R.string.diamond_str);
        }
    }
    /**
     * Tries the cached pet image, then the bundled default drawable, passing the pet-size
     * dimension as both width and height each time. With repeatCount above 1 the result is tiled
     * that many times side by side. Null comes back only when both loads fail.
     */
    public static Bitmap loadPetBitmap(String petUrl, int repeatCount) {
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        Bitmap bitmap = ImageUtils.loadScaledFile(dataCacheUtil.getAppImagePath(petUrl),
                getDimensionPixels(com.app.hero.ui.R.dimen.new_list_pet_len),
                getDimensionPixels(com.app.hero.ui.R.dimen.new_list_pet_len));
        if (bitmap == null) {
            bitmap = ImageUtils.loadResourceResized(com.app.hero.ui.R.drawable.pet_default,
                    getDimensionPixels(com.app.hero.ui.R.dimen.new_list_pet_len),
                    getDimensionPixels(com.app.hero.ui.R.dimen.new_list_pet_len));

        }
        if(bitmap != null){
            if (repeatCount > 1) {
                bitmap = ImageUtils.tileHorizontally(bitmap, repeatCount);
            }
        }else {
            bitmap = null;
        }
        return bitmap;
    }
    /**
     * Does nothing while ImageUtils.keepBitmaps is set, so bitmaps then stay drawable. Otherwise a
     * bitmap not yet recycled is recycled; it must not be drawn afterwards.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null || ImageUtils.keepBitmaps) {
            return;
        } else if (bitmap == null || bitmap.isRecycled())
            return;
        else {
            bitmap.recycle();
        }
    }
    /**
     * Null entries are passed to recycleBitmap, which skips them.
     */
    public static void recycleBitmaps(Bitmap[] bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (int i = 0; i < bitmaps.length; i++) {
            recycleBitmap(bitmaps[i]);
        }
    }

    /**
     * Builds recording times from lyric lines. totalCount is the start of the first line that has
     * word durations, offsetCount is the end of the last line, and items holds "prevEnd|start" for
     * each gap over 3000 ms after the start. Lines (5000,9000), (9500,12000), (16000,20000) give
     * totalCount 5000; the 500 ms gap is skipped; "12000|16000" is listed; offsetCount is 20000. A
     * null parser gives null. With no lines, an empty PagedResult comes back and items stays at
     * its default.
     */
    public static PagedResult convertRecordTimes(LyricTextParser lyricParser) {
        PagedResult recordTimes = null;
        if (lyricParser == null) {
            return recordTimes;
        }
        ArrayList<String> timeLists = new ArrayList<>();
        recordTimes = new PagedResult();
        LyricSentence[] lyricSentences = lyricParser.getLines();
        if (lyricSentences != null && lyricSentences.length > 0) {
            int index = 0;
            long preEndTime = 0;
            while (index < lyricSentences.length) {
                LyricSentence lyricSentence = lyricSentences[index];
                long changeTime = lyricSentence.startTime;
                //解析录音开始时间
                if (recordTimes.totalCount == 0) {
                    if (lyricSentence.wordDurations != null && lyricSentence.wordDurations.length > 0) {
                        recordTimes.totalCount = changeTime;
                    }
                }
                //解析开始演唱时间
                if (index > 0) {
                    preEndTime = lyricSentences[index - 1].endTime;
                }
                // Requiring the previous line to end after totalCount keeps gaps before the
                // recording start out of the list.
                if (recordTimes.totalCount != 0 && preEndTime != 0 && preEndTime > recordTimes.totalCount) {
                    if (changeTime - preEndTime > 3000) {
                        timeLists.add(preEndTime + "|" + changeTime);
                    }
                }
                //解析结束演唱时间
                if (index == lyricSentences.length - 1) {
                    recordTimes.offsetCount = lyricSentence.endTime;
                }
                index++;
            }
            recordTimes.items = timeLists;
        }
        return recordTimes;
    }
    /**
     * Runs the getprop shell command and returns the first line it prints. readLine gives null
     * when there is no output, and an IOException also gives null.
     */
    public static final String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                }  catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
    /**
     * True if any of three ROM version properties is non-blank. || stops at the first hit, so this
     * starts one to three getprop processes.
     */
    public static boolean isMiui() {
        return TextUtil.isNotBlank(getSystemProperty("ro.miui.ui.version.name"))
                || TextUtil.isNotBlank(getSystemProperty("ro.miui.ui.version.code"))
                || TextUtil.isNotBlank(getSystemProperty("ro.miui.internal.storage"));
    }

    /**
     * Checks four properties in order, lower-casing each and returning at the first match. The
     * manufacturer and error-receiver values must match exactly; fingerprint and brand are matched
     * by prefix.
     */
    public static boolean isSamsung() {
        String property = getSystemProperty("ro.product.manufacturer");
        if (property != null && property.toLowerCase().equals("samsung")) {
            return true;
        }
        String property2 = getSystemProperty("ro.build.fingerprint");
        if (property2 != null && property2.toLowerCase().startsWith("samsung")) {
            return true;
        }
        String property3 = getSystemProperty("ro.build.brand");
        if (property3 != null && property3.toLowerCase().startsWith("samsung")) {
            return true;
        }
        String property4 = getSystemProperty("ro.error.receiver.default");
        return property4 != null && property4.toLowerCase().equals("com.samsung.receiver.error");
    }

    /**
     * True when the one ROM version property is non-blank.
     */
    public static boolean isOppo() {
        return TextUtil.isNotBlank(getSystemProperty("ro.build.version.opporom"));
    }
    /**
     * Counts the bytes of the GBK encoding by decoding them as ISO-8859-1, which maps each byte to
     * one char: "a中" gives 1 + 2 = 3. Null or blank input gives 0, so "  " counts 0. If GBK is
     * unavailable, the char count is used instead.
     */
    public static int getGbkLength(String str) {
        int GBKLength = 0;
        if (str == null || str.trim().length() <= 0) {
            GBKLength = 0;
        } else {
            try {
                String str1 = new String(str.getBytes("GBK"), "ISO8859_1");
                GBKLength = str1.length();
            } catch (Exception e) {
                GBKLength = str.length();
            }
        }
        return GBKLength;
    }
    /**
     * Parses the fixed "mm:ss.xx" form with xx in hundredths: "01:23.45" gives 60000 + 23000 + 450
     * = 83450. Only characters 0 to 7 are read, so "01:23.456" also gives 83450. Null, short or
     * non-digit text hits the catch and gives -1.
     */
    public static final long parseTimeToMillis(String text) {
        try {
            if (':' == text.charAt(2)&&'.' == text.charAt(5)){
                return Integer.parseInt(text.substring(0,2))*60000+Integer.parseInt(text.substring(3,5))*1000+Integer.parseInt(text.substring(6,8))*10;
            }
        }catch (Exception e) {}
        return -1L;
    }
    /**
     * System.gc only asks the VM to collect; it may do nothing.
     */
    public static void runGc() {
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetProgressMask() {
        progressMask = "00000000";
    }
    /**
     * One '0' or '1' character per index marked by setProgressBit; resetProgressMask restores all
     * zeros.
     */
    public static String progressMask = "00000000";

    // 将 progressMask 中第 index 位置为 '1'
    public static void setProgressBit(int index) {
        // An index past the end is ignored; a negative index throws
        // ArrayIndexOutOfBoundsException. Index 2 on "00000000" gives "00100000".
        if (index > progressMask.length() - 1) {
            return;
        }
        char[] chars = progressMask.toCharArray();
        chars[index] = '1';
        progressMask = new String(chars);
    }

    /**
     * Looks the resource up by name at run time; getIdentifier returns 0 when the app package has
     * no such resource.
     */
    public static int getResourceId(String resName, String resType) {
        return HeroApplication.getInstance().getResources().
                getIdentifier(resName, resType, HeroApplication.getInstance().getPackageName());
    }

    /**
     * Hands the CacheKeys temp directory to DataCacheUtil.clearDirectory with its flag set to
     * true.
     */
    public static void clearTempDir() {
        CacheKeys appPathProvider = CacheKeys.INSTANCE;
        DataCacheUtil.INSTANCE.clearDirectory(appPathProvider.getTempDir(), true);
    }

    /**
     * 0 for a null list, the same as the first row of a real list.
     */
    public static int getFirstVisiblePosition(ListView listView) {
        if (listView == null)
            return 0;
        return listView.getFirstVisiblePosition();
    }

    /**
     * Clears drawable callbacks and empties every ViewGroup in the tree, then requests a GC;
     * afterwards the tree's groups hold no children.
     */
    public static void unbindLayout(View v) {
        if (v != null) {
            AppLog.logChunked("unbindLayout", "回收Layout 1 view:" + v.toString());
            unbindViewRecursive(v);
            runGc();// 回收內存
            AppLog.logChunked("unbindLayout", "回收Layout 2 view:" + v.toString());
        }
    }
    /**
     * Depth first: children are visited before their parent's removeAllViews, so the loop still
     * finds them. Clearing a background's callback drops the drawable's reference to the view.
     * Exceptions from removeAllViews are ignored; for example AdapterView throws
     * UnsupportedOperationException there.
     */
    private static void unbindViewRecursive(View view) {
        if (view == null) {
            return;
        }

        // 如果view 本身有背景，回收背景
        if (view.getBackground() != null) {
            // 设置回调为空，避免内存泄漏
            view.getBackground().setCallback(null);
        }

        // 如果是 viewgroup ，递归从底部回收
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindViewRecursive(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the tag on the main thread and sends it under the bottom-bar key, so listeners run on
     * the UI thread; position 2 with state 1 sends "2#1".
     */
    public static void postBottomTagUpdate(final int position, final int state) {
        HeroApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                String tag = position + "#" + state;
                NotifyManager.getInstance().notifyKey("updateBottomNavigationBarNewTag", tag);
            }
        });
    }

    /**
     * The pref defaults to 1 below Android 8 and to 0 from 8 on. A nonzero value returns true only
     * below API 23; 0 always returns true. On API 24 with nothing stored, the default is 1 and 24
     * < 23 is false.
     */
    public static boolean isAudioVersionOk() {
        String modelName = "KURO_OK_AUDIO_VERSION";
        int intPref = isBelowAndroid8() ? PrefsHelper.getIntPref(modelName, 1) : PrefsHelper.getIntPref(modelName, 0);
        if (intPref != 0) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        }
        return true;
    }
    /**
     * Needs API 23 or higher, isAudioVersionOk returning false, and the KURO_SUPPORT_ERPHONE pref
     * equal to 1.
     */
    public static boolean isErPhoneSupported() {
        return DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.M && !isAudioVersionOk() && PrefsHelper.getIntPref("KURO_SUPPORT_ERPHONE", 0) == 1;
    }
    /** A surface at most 900 px tall, where the lyric area gets three lines. */
    public static boolean isCompactScreen() {
        return com.app.hero.ui.context.ScreenAdapter.screenHeight <= 900;
    }
    public static boolean isBelowAndroid8() {
        return Build.VERSION.SDK_INT < 26;
    }
    public static void emptyInit() {

    }

    public static boolean hasFreeMemory(long bytesNeeded) {
        Runtime runtime = Runtime.getRuntime();
        // Free space already in the heap plus room to grow: maxMemory 256 MB, totalMemory 100 MB
        // and freeMemory 20 MB give 20 + 156 = 176 MB.
        long freeMemory = runtime.freeMemory() + (runtime.maxMemory() - runtime.totalMemory());

        // Counts the free space in the heap already allocated plus the room the heap can still
        // grow into.
        return bytesNeeded <= freeMemory;
    }

    public static int getRecordStyle() {
        PrefsHelper.getIntPref("recordSongUIStyle", 0);
        return 0;
    }
    /**
     * Only copies the value to the clipboard through ClipboardHelper.
     */
    public static void cancelDownloadTask(String value) {
        ClipboardHelper.copyToClipboard(value);
    }
    /**
     * U+3000 (12288, ideographic space) becomes an ASCII space. Chars from 65281 to 65374, the
     * full-width forms of '!' to '~', move down by 65248 into 33 to 126, so '１' (65297) becomes
     * '1'. Null or blank input comes back unchanged.
     */
    public static String toHalfWidth(String originalString) {
        if (originalString == null || originalString.trim().length() <= 0)
            return originalString;
        char[] charArray = originalString.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] == 12288) {
                charArray[i] = (char) 32;
                continue;
            }
            if (charArray[i] > 65280 && charArray[i] < 65375)
                charArray[i] = (char) (charArray[i] - 65248);
        }
        return new String(charArray);
    }
    /**
     * An existing path is decrypted into the recording temp path: paths containing "_mp3" use
     * decryptFile, all others decryptFileRaw. A missing path is retried with ".mp3" added for
     * "_mp3" paths or ".wav" for others, and that suffix is kept on the temp path. With "a_mp3"
     * missing and "a_mp3.mp3" present, the result is the temp path + ".mp3". If neither exists,
     * the input comes back untouched.
     */
    public static String getValidRecPath(String initialRecPath) {// 录音断点重唱文件
        AppLog.getInstance().logDebug("******************getValidRecPathOfDecrypt");
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        if (dataCacheUtil.fileExists(initialRecPath)) {
                String recPathFinal = CacheKeys.INSTANCE.getRecDecryptTempPath();
                if (initialRecPath.contains("_mp3")) {
                    FileCrypter.decryptFile(initialRecPath, recPathFinal);
                } else {
                    FileCrypter.decryptFileRaw(initialRecPath, recPathFinal);
                }
                return recPathFinal;
        } else {
            // 当前指定的路径不存在
            // 先自动先加后缀 ".wav" 在判断是否存在加密文件，
            String thisEncryptedPath = initialRecPath + ".wav";
            if (initialRecPath.contains("_mp3")) {
                thisEncryptedPath = initialRecPath + ".mp3";
            }
            if (dataCacheUtil.fileExists(thisEncryptedPath)) {
                    if (initialRecPath.contains("_mp3")) {
                        String recPathMp3 = CacheKeys.INSTANCE.getRecDecryptTempPath() + ".mp3" ;
                        FileCrypter.decryptFile(thisEncryptedPath, recPathMp3);
                        return recPathMp3;
                    } else {
                        String recPathWav = CacheKeys.INSTANCE.getRecDecryptTempPath() + ".wav" ;
                        FileCrypter.decryptFileRaw(thisEncryptedPath, recPathWav);
                        return recPathWav;
                    }
            }
            return initialRecPath;
        }
    }
    /**
     * Same lookup as getValidRecPath, but always decryptFile into the live mp3 temp path, with
     * only ".mp3" tried as a suffix. When neither file exists, the given path is returned.
     */
    public static String getLiveMp3TempFile(String liveFile) {// 直播专用
        AppLog.getInstance().logDebug("*******************getLiveMp3TimeTempFile");
        String mp3Path = liveFile;
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        if (dataCacheUtil.fileExists(liveFile)) {
                mp3Path = CacheKeys.INSTANCE.getLiveMp3TempPath();
                FileCrypter.decryptFile(liveFile, mp3Path);
                return mp3Path;
        } else {
            liveFile = liveFile + ".mp3";
            if (dataCacheUtil.fileExists(liveFile)) {
                    String encryptedPath = CacheKeys.INSTANCE.getLiveMp3TempPath() + ".mp3";
                    FileCrypter.decryptFile(liveFile, encryptedPath);
                    return encryptedPath;
            } else {
                return mp3Path;
            }
        }
    }

    /**
     * Resolves the path without decrypting: "x" missing and "x.wav" present gives "x.wav", and
     * "_mp3" paths try ".mp3". Otherwise the input is returned.
     */
    public static String fixWavPath(String currentPath) {
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;

        if (!dataCacheUtil.fileExists(currentPath)) {
            // 当前指定的路径不存在
            // 先自动先加后缀 ".wav" 在判断是否存在加密文件，
            String encryptedWav = currentPath + ".wav";
            if (currentPath.contains("_mp3")) {
                encryptedWav = currentPath + ".mp3";
            }
            if (dataCacheUtil.fileExists(encryptedWav)) {
                currentPath = encryptedWav;
            }
        }
        return currentPath;
    }

    /**
     * Reads a comma-separated id list and a state from prefs. State 0 returns true for ids in the
     * list, state 1 for ids not in it, and any other state returns false. With "3,8", state 0
     * gives true for "8"; state 1 gives false for "8" and true for "5". Ids compare whole, so "38"
     * does not match "3".
     */
    public static boolean isRecordEdit(String id) {
        if (id == null) return false;
        String RECORD_EDIT_STATE_KEY = getStringRes(com.app.hero.ui.R.string.SP_KEY_RECORD_EDIT_STATE);
        int RecordEditState = PrefsHelper.getIntPref(RECORD_EDIT_STATE_KEY, 0);

        String EDIT_RECORDE_ID_KEY = getStringRes(com.app.hero.ui.R.string.SP_KEY_EDIT_RECORD_ID);
        String SP_KEY_EDIT_RECORD_Ids = PrefsHelper.getStringPref(EDIT_RECORDE_ID_KEY, null);
        if (SP_KEY_EDIT_RECORD_Ids == null) return false;
        List<String> ScoreRecordEdit = null;
        boolean flag = false;
        try {
            ScoreRecordEdit = Arrays.asList(SP_KEY_EDIT_RECORD_Ids.split(","));
            if (ScoreRecordEdit == null) return false;
            if (RecordEditState == 0) {
                flag = ScoreRecordEdit.contains(id) ? true : false;
            } else if (RecordEditState == 1) {
                flag = ScoreRecordEdit.contains(id) ? false : true;
            }
            return flag;
        } catch (Exception ex) {
            return false;
        }
    }
    public static String getStringRes(int resId) {
        return HeroApplication.getInstance().getResources().getString(resId);
    }

    /** A user's name as shown in a list row: empty for none, else without surrounding spaces. */
    public static String formatName(String name) {
        return name == null ? "" : name.trim();
    }
    /**
     * In effect true only when isErPhoneMode is true, erModeFlag is 0 and appMode is not 6, 7 or
     * 8.
     */
    public static boolean isSupportedMode(int appMode, int erModeFlag, boolean isErPhoneMode) {
        return appMode != 6 && appMode != 7 && appMode != 8 && isErPhoneMode && (!isErPhoneMode || erModeFlag == 0) && erModeFlag != 6;
    }
    /**
     * Like fixWavPath, but tries only the ".mp3" suffix and never decrypts.
     */
    public static String fixMp3Path(String currentPath) {
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;

        if (!dataCacheUtil.fileExists(currentPath)) {
            // 当前指定的路径不存在
            // 先自动先加后缀 ".mp3" 在判断是否存在加密文件，
            String currentPathMp3 = currentPath + ".mp3";
            if (dataCacheUtil.fileExists(currentPathMp3)) {
                currentPath = currentPathMp3;
            }
        }
        return currentPath;
    }
    /**
     * Compares the lower-case hex of the first two bytes with "8950". A file shorter than two
     * bytes leaves zeros in the buffer and gives false. A missing file throws inside the try and
     * also gives false.
     */
    public static boolean isPngFile(File file) {
        boolean result = false;
        FileInputStream fileinputstream = null;
        try {
            fileinputstream = new FileInputStream(file);
            byte bytes[] = new byte[2];
            fileinputstream.read(bytes);
            String str = bytesToHex(bytes);
            if ("8950".equals(str)) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (fileinputstream != null) {
                try {
                    fileinputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * Each byte is masked to 0 to 255 and padded to two hex digits: -119 gives "89" and 5 gives
     * "05". A null or empty array gives null.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                int v = bytes[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    sb.append(0);
                }
                sb.append(hv);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Null or blank param gives null. So do a missing pref, a stored value without exactly one
     * '|', and a tag that does not equal param.
     */
    public static String getSavedValueFor(String key, String param) {
        String finalValue = null;
        if (param != null && param.trim().length() > 0) {
            String tagValue = PrefsHelper.getStringPref(key, null);
            if (tagValue != null && tagValue.trim().length() > 0) {
                String[] strs = tagValue.split("\\|");
                if (strs != null && strs.length == 2) {
                    if (param.equals(strs[0])) {
                        finalValue = strs[1];
                    }
                }
            }
        }
        return finalValue;
    }

    public static Intent installApk(String path, Activity context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= 24) {
            //24 = Build.VERSION_CODES.N
            Uri fileUri = FileProvider.getUriForFile(context,context.getPackageName() + ".fileprovider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // addFlags keeps the grant flags set above; setFlags here would replace them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HeroApplication.getInstance().startActivity(intent);
        return intent;
    }
    /**
     * Formats with the default locale; arguments that don't fit the resource's format specifiers
     * throw IllegalFormatException.
     */
    public static String formatString(int stringRes, Object... values) {
        String strValue = getStringRes(stringRes);
        return String.format(strValue, values);
    }
    /**
     * Builds a query string, encrypts it with encryptString and posts it to the download-count
     * endpoint. replace drops every "yt_" in the song id, not only a leading one: "yt_123" gives
     * "123". Failures only print a stack trace.
     */
    public static void reportDownloadSong(String songId, int downType) {
        AccountDbManager accountDbManager = AccountDbManager.getInstance();
        String currentUserId = accountDbManager.getCurrentUserId();
        WelfareApi welfareApi = new WelfareApi();
        NetworkClient httpUtil = new NetworkClient();
        try {
            String verifyCode = welfareApi.getPaySecret();
            String param = "user_id=" + currentUserId + "&song_id=" + songId.replace("yt_", "") +
                    "&song_type=" + downType + "&verifyCode=" + verifyCode;
            String finalUrl = UrlConfig.resolveUrl(ApiEndpoint.DOWNLOAD_SONG_COUNT);
            httpUtil.sendPostForString(finalUrl, encryptString(param));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }
    /**
     * False while a pay order is in progress or while audioEnabled is set, which is its default.
     * Otherwise the stored state is returned, false when unset.
     */
    public static boolean isSongTicketEnabled() {
        if (PayOrderManager.isInProgress())
            return false;
        if (audioEnabled)
            return false;
        return PrefsHelper.getBooleanPref("KURO_OK_SONGTICKET_STATE", false);
    }
    /**
     * Same encrypt-and-post path as reportDownloadSong, with no verify code; every exception is
     * ignored.
     */
    public static void reportSongDownloadOvertime(String songId, int downType, String param) {
        NetworkClient httpUtil = new NetworkClient();
        try {
            String paramList = "songId=" + songId + "&type=" + downType + "&url=" + param;
            String finalUrl = UrlConfig.resolveUrl(ApiEndpoint.SONG_DOWN_OVERTIME);
            httpUtil.sendPostForString(finalUrl, encryptString(paramList));
        } catch (Exception e) {
        }
    }
    /**
     * UTF-8 bytes encrypted by KCryptor; any failure prints a stack trace and returns null.
     */
    public static byte[] encryptString(String str) {
        try {
            byte[] source = str.getBytes("UTF-8");
            byte[] encrypted = KCryptor.encrypt(source);
            return encrypted;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Plain substring match on either of two fixed player paths; null or blank gives false.
     */
    public static boolean isPlayerUrl(String url) {
        if (url == null || url.trim().length() <= 0)
            return false;
        return (url.contains("player-a.example/player") || url.contains("player-b.example/player"));
    }

    /**
     * A substring test on the stored string: with "1203,77" stored, both "120" and "77" count as
     * matches.
     */
    public static boolean isPureSong(String songId) {
        String pureSongIds = PrefsHelper.getStringPref("KURO_OK_PRUE_SONG_ID", "");
        if (songId != null && songId.trim().length() > 0 && pureSongIds != null && pureSongIds.trim().length() > 0) {
            return pureSongIds.contains(songId);
        }
        return false;
    }

    /**
     * Returns the count from saveCommentCount only when its stored id equals the current user id.
     * Negative counts become 0, and a non-integer count throws NumberFormatException.
     */
    public static int getPushCommentCount() {
        AccountDbManager accountDbManager = AccountDbManager.getInstance();
        String currentUserId = accountDbManager.getCurrentUserId();
        String optagValue = PrefsHelper.getStringPref(currentUserId + "KURO_OK_PUSH_COMMENT_COUNT", null);
        int opCount = 0;
        if (optagValue != null && optagValue.trim().length() > 0) {
            String[] strs = optagValue.split("\\|");
            if (strs != null && strs.length == 2 && strs[0] != null) {
                if (strs[0].equals(currentUserId)) {
                    opCount = Integer.parseInt(strs[1]);
                }
            }
        }
        return opCount > 0 ? opCount : 0;
    }
    /**
     * On success, stores the app version code that was uploaded and marks device info as sent. The
     * push-id flag is set true only if a non-blank push user id went with it. On failure only the
     * device-info flag is cleared and the push-id flag keeps its old value.
     */
    public static void uploadPushInfo(String clientInfo) {
        String uploadKey = "KURO_OK_PUSH_USERID";
        SocialApi api = SocialApi.getInstance();
        String userId = PrefsHelper.getStringPref(uploadKey, null);
        if (api.uploadClientInfo(clientInfo, userId)) {
            PrefsHelper.putIntPref("KURO_OK_THE_VERSION_OF_UPLOAD_CLIENTINFO", DeviceInfo.getAppVersionCode());
            PrefsHelper.putBooleanPref("KURO_OK_ADD_DEV_INFO_IS_SUCC", true);
            if (userId != null && userId.trim().length() > 0) {
                PrefsHelper.putBooleanPref("KURO_OK_PUSHID_UPLOAD_IS_SUCC", true);
            } else {
                PrefsHelper.putBooleanPref("KURO_OK_PUSHID_UPLOAD_IS_SUCC", false);
            }
        } else {
            PrefsHelper.putBooleanPref("KURO_OK_ADD_DEV_INFO_IS_SUCC", false);
        }
    }
    /**
     * Null for null, empty or undecryptable data; the decrypted bytes are read as UTF-8.
     */
    public static String decryptToString(byte[] data) {
        String decryptedStringFromKt = null;
        if (data != null) {
            try {
                if (data.length > 0) {
                    byte[] bytes = KCryptor.decrypt(data);
                    decryptedStringFromKt = new String(bytes, "UTF-8");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return decryptedStringFromKt;
    }
    /**
     * Returns a user-facing reason why tuning is unavailable, or null when it is available. The
     * file is targetFileName plus the record's file key, resolved through fixWavPath; either that
     * path or the same path + "_mp3" counts as present. A record whose getYear() is 1 is refused
     * only when checkCloudRecord is set.
     */
    public static String getRingtoneError(CacheRecInfo recInfo, String targetFileName, boolean checkCloudRecord) {
        if (recInfo == null) {
            return "缺少可用资源文件，暂不支持调音";
        }
        String subDir = recInfo.getFileKey();
        String targetFileNameFix = fixWavPath(targetFileName + subDir);
        if (subDir != null) {
            final RecordStore recordManager = RecordStore.getInstance();
            recordManager.queryRecordMagic(subDir);
        }
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        if (dataCacheUtil.fileExists(targetFileNameFix) || dataCacheUtil.fileExists(targetFileNameFix + "_mp3")) {
            if (recInfo.getYear() == 1 && checkCloudRecord) {
                return "云空间下载到本机的录音，暂不支持调音";
            }
        } else {
            return "缺少可用资源文件，暂不支持调音";
        }
        return null;
    }
    /**
     * Casts to BitmapDrawable, so any other Drawable type throws ClassCastException. The callback
     * is cleared first so the drawable no longer holds its view. The bitmap is recycled unless
     * ImageUtils.keepBitmaps is set, and a GC is requested either way.
     */
    public static void recycleDrawable(Drawable drawable) {
        if (drawable == null)
            return;
        drawable.setCallback(null);// important!!!
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (!ImageUtils.keepBitmaps && bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        runGc();
    }
    /**
     * A null drawable or a missing bitmap counts as recycled; other Drawable types throw
     * ClassCastException on the cast.
     */
    public static boolean isBitmapRecycled(Drawable drawable) {
        if (drawable == null)
            return true;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return (bitmap == null || bitmap.isRecycled());
    }
    /**
     * Each user-and-chat pair maps to a directory named by the MD5 of "chat_<user>_<chat>", under
     * a subfolder named by the hash's first two characters. A missing user id becomes "0". With a
     * fileName, the file path is returned after createFileDir; without one, the directory path is
     * returned.
     */
    public static String getChatImagePath(String fileName, String chatId) {
        AccountDbManager accountDbManager = AccountDbManager.getInstance();
        String currentUserId = accountDbManager.getCurrentUserId();
        if (currentUserId == null || currentUserId.length() <= 0) {
            currentUserId = "0";
        }
        String tag = Md5Util.stringMd5("chat_" + currentUserId + "_" + chatId);
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        String chatPath = dataCacheUtil.getAbsolutePath("/ChatMessage/YYData/" + tag.substring(0, 2) + "/" + tag);
        if (fileName != null) {
            chatPath = chatPath + "/" + fileName;
            dataCacheUtil.createFileDir(chatPath);
        }
        return chatPath;
    }
    /**
     * Non-blank stored URLs replace UrlConfig's image bases; missing or blank ones leave
     * UrlConfig's current value. Also loads showCountryList (default 0) and sets notifyGroupP back
     * to 1.
     */
    public static void loadChatHeaderUrls() {
        String giftHeaderUrl = PrefsHelper.getStringPref("CHAT_GIFT_HEADER_URL", null);
        if (giftHeaderUrl != null && giftHeaderUrl.trim().length() > 0) {
            UrlConfig.getInstance().giftImageBase = giftHeaderUrl;
        }
        String userHeaderUrl = PrefsHelper.getStringPref("CHAT_USER_HEADER_URL", null);
        if (userHeaderUrl != null && userHeaderUrl.trim().length() > 0) {
            UrlConfig.getInstance().headImageBase = userHeaderUrl;
        }
        String recVoiceHeaderUrl = PrefsHelper.getStringPref("CHAT_REC_VICOE_HEADER_URL", null);
        if (recVoiceHeaderUrl != null && recVoiceHeaderUrl.trim().length() > 0) {
            UrlConfig.getInstance().recImageBase = recVoiceHeaderUrl;
        }
        String recPhotoHeaderUrl = PrefsHelper.getStringPref("CHAT_REC_PHOTO_HEADER_URL", null);
        if (recPhotoHeaderUrl != null && recPhotoHeaderUrl.trim().length() > 0) {
            UrlConfig.getInstance().picImageBase = recPhotoHeaderUrl;
        }
        showCountryList = PrefsHelper.getIntPref("IS_SHOW_COUNTRY_LIST", 0);
        notifyGroupP = 1;
    }
    /**
     * Looks for a process named exactly like the package with foreground importance. A null
     * process list gives false; on newer Android, getRunningAppProcesses lists only the caller's
     * own processes.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(packageName)
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    /**
     * Compares dot-separated numeric parts from the left, and the first difference decides: "1.10"
     * vs "1.9" is true. When the shared parts are equal, the longer version is newer only if one
     * of its extra parts is nonzero: "1.2.1" vs "1.2" is true, "1.2.0" vs "1.2" is false. A
     * non-numeric part throws NumberFormatException and a null argument throws
     * NullPointerException.
     */
    public static boolean isVersionNewer(String serverVersion, String currentVersion) {
        if (serverVersion.equals(currentVersion)) {
            return false;
        }
        String[] server = serverVersion.split("\\.");
        String[] current = currentVersion.split("\\.");
        int minLen = Math.min(server.length, current.length);
        int diff = 0;
        int index = 0;
        while (index < minLen) {
            diff = Integer.parseInt(server[index]) - Integer.parseInt(current[index]);
            if (diff != 0) {
                break;
            }
            index++;
        }
        if (diff == 0) {
            for (int i = index; i < server.length; i++) {
                if (Integer.parseInt(server[i]) > 0) {
                    return true;
                }
            }
            for (int i = index; i < current.length; i++) {
                if (Integer.parseInt(current[i]) > 0) {
                    return false;
                }
            }
            return false;
        } else {
            return diff > 0;
        }
    }
    /**
     * An optional sign followed by digits. In Java regex, \d matches only ASCII digits, so
     * full-width digits fail. There is no range check, which is why parseIntSafe can still throw.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.trim().length() <= 0)
            return false;
        Pattern pattern = Pattern.compile("^(-|\\+)?\\d+$");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
    // 非纯数字的字符串转换为数字形式
    public static String toNumericId(String text) {
        // All-digit text is returned as is; anything else, including a leading sign, becomes the
        // string of IdConverter.convert's result. Null or blank input is returned unchanged.
        if (text != null && text.trim().length() > 0) {
            if (text.matches("^[0-9]+$")) {
                return text;
            }
            text = "" + IdConverter.convert(text);
        }
        return text;
    }
    public static String mergeSpaces(String text) {
        // Collapses each run of characters from the bracketed set into one ASCII space; null or
        // blank input is returned unchanged.
        if (text == null || text.trim().length() <= 0) {
            return text;
        }
        return Pattern.compile("[   ]+").matcher(text).replaceAll(" ");
    }
    /**
     * Streams the input through a 4096-byte buffer into GZIPOutputStream. close() writes the gzip
     * trailer, so toByteArray must come after it. Null data throws inside the try and gives null.
     */
    public static byte[] gzip(byte[] data) {
        byte[] result = null;
        try {
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutput = new GZIPOutputStream(output);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = input.read(buffer, 0, 4096);
                if (read <= 0) {
                    break;
                }
                gzipOutput.write(buffer, 0, read);
            }
            gzipOutput.close();
            input.close();
            result = output.toByteArray();
            output.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Null means editing is possible; a null record also gives null. The duration comes from
     * getArtist through TimeUtils.parseDurationSeconds. Under 10 gives the too-short message;
     * otherwise a missing accompaniment file gives the not-found message.
     */
    public static String getEditErrorMessage(CacheRecInfo recEntity, String accompanyPath) {
        String errorMessage = null;
        if (recEntity == null) {
            return null;
        }
        int duration = TimeUtils.parseDurationSeconds(recEntity.getArtist());
        if (duration < 10) {
            errorMessage = "抱歉，您的录音长度太短，魔力编辑功能不可用！";
        } else {
            DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
            if (!dataCacheUtil.fileExists(accompanyPath)) {
                errorMessage = "抱歉“已点唱”列表中没有找到可用的伴奏，请确认是否已删除!";
            }
        }
        return errorMessage;
    }
    /**
     * Without READ_PHONE_STATE granted, returns false before the id is read. Otherwise the id from
     * DeviceInfo.loadDeviceId is matched by fixed prefix; a null id or any exception gives false.
     */
    public static boolean isChinaMobile() {
        int readPhoneState = ContextCompat.checkSelfPermission(HeroApplication.getInstance(), Manifest.permission.READ_PHONE_STATE);
        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            String deviceId = DeviceInfo.loadDeviceId();
            if (deviceId != null) {
                return deviceId.startsWith("46000") || deviceId.startsWith("46002");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Same permission and null handling as the method above, with a single prefix.
     */
    public static boolean isChinaTelecom() {
        int readPhoneState = ContextCompat.checkSelfPermission(HeroApplication.getInstance(), Manifest.permission.READ_PHONE_STATE);
        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            String deviceId = DeviceInfo.loadDeviceId();
            if (deviceId != null) {
                return deviceId.startsWith("46003");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same permission and null handling as the two methods above, with a single prefix.
     */
    public static boolean isChinaUnicom() {
        int readPhoneState = ContextCompat.checkSelfPermission(HeroApplication.getInstance(), Manifest.permission.READ_PHONE_STATE);
        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            String deviceId = DeviceInfo.loadDeviceId();
            if (deviceId != null) {
                return deviceId.startsWith("46001");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same lookup as getValidRecPath, decrypting into the temp wav path instead; ".mp3" is tried
     * for "_mp3" paths and ".wav" for others. When neither file exists, the input path is
     * returned.
     */
    public static String getValidWavPath(String path) {// WAV 版处理
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        String finalPath = "";
        if (dataCacheUtil.fileExists(path)) {// 当前指定的路径存在
            finalPath = CacheKeys.INSTANCE.getTempWavPath();
            if (path.contains("_mp3")) {
                FileCrypter.decryptFile(path, finalPath);// mp3 版
            } else {
                FileCrypter.decryptFileRaw(path, finalPath);// wav 版
            }
        } else {
            // 当前指定的路径不存在
            // 先自动先加后缀 ".wav" 在判断是否存在加密文件，
            String encryptedWav = path + ".wav";
            if (path.contains("_mp3")) {
                encryptedWav = path + ".mp3";
            }
            if (dataCacheUtil.fileExists(encryptedWav)) {
                if (path.contains("_mp3")) {
                    finalPath = CacheKeys.INSTANCE.getTempWavPath() + ".mp3";
                    FileCrypter.decryptFile(encryptedWav, finalPath);
                } else {
                    finalPath = CacheKeys.INSTANCE.getTempWavPath() + ".wav";
                    FileCrypter.decryptFileRaw(encryptedWav, finalPath);
                }
            } else {// 加密文件和原始的文件都没有
                return path;
            }
        }
        return finalPath;
    }
    /**
     * The parts are joined with no separator, so ("ab", "c") and ("a", "bc") give the same key;
     * null parts become "null".
     */
    public static String buildHashKey(String file1, String file2, String file3, String file4) {
        String result = file1 + file2 + file3 + file4;
        return Md5Util.stringMd5(result);
    }

    /**
     * Accepts a click only if 500 ms or more have passed since the last accepted one, and only
     * accepted clicks move lastClickTime. Taps every 300 ms therefore pass at 0, 600 and 1200 ms.
     */
    public static boolean canTriggerClick() {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }
    /**
     * One timestamp for every caller, so an accepted click anywhere blocks clicks elsewhere for
     * 500 ms.
     */
    private static long lastClickTime = 0;
    /**
     * Same lookup as getLiveMp3TempFile, using the mp3 decrypt temp path; the chosen path is
     * logged before it is returned.
     */
    public static String getValidMp3Path(String initialPath) {// Mp3 版处理
        AppLog.getInstance().logDebug("*******************getValidMp3PathOfDecrypt");
        String mp3Path = "";
        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        if (dataCacheUtil.fileExists(initialPath)) {// 当前指定的路径存在
            mp3Path = CacheKeys.INSTANCE.getMp3DecryptTempPath();
            FileCrypter.decryptFile(initialPath, mp3Path);// 文件解密
        } else {
            // 当前指定的路径不存在
            // 先自动先加后缀 ".mp3" 在判断是否存在加密文件，
            String encryptedWav = initialPath + ".mp3";
            if (dataCacheUtil.fileExists(encryptedWav)) {// 不存在的均加上 mp3后缀
                mp3Path = CacheKeys.INSTANCE.getMp3DecryptTempPath() + ".mp3";
                FileCrypter.decryptFile(encryptedWav, mp3Path);
            } else {// 加密文件和原始的文件都没有
                mp3Path = initialPath;
            }
        }
        AppLog.logKlog("mp3Path:" + mp3Path);
        return mp3Path;
    }
    /**
     * LIMIT 0 returns no rows, but the cursor still knows the column names, so getColumnIndex
     * works without reading data. A missing table makes rawQuery throw; the exception is caught
     * and false is returned, and the cursor is closed in every case.
     */
    public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor query = null;
        boolean flag = false;
        try {
            query = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            flag = query != null && query.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null && !query.isClosed()) {
                query.close();
            }
        }
        return flag;
    }
}
