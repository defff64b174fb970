/*
 * Downloads the app's startup configuration as one binary response and spreads its fields into URL
 * settings, preferences, caches and manager singletons. fetchConfig builds a GET URL from device
 * and account data and makes up to 20 attempts. After each failure it moves ApiBaseUrls to its
 * next base, and it passes the first reply whose status byte is 1 to parseResponse. parseResponse
 * walks a fixed chain of length-prefixed fields with one running offset, using readByte, readInt
 * and readString, and ends by decoding a trailing JSON block through parseConfigJson. The loader
 * holds a lazily created NetworkClient, shared with saveCarAniConfig, and a loading flag that
 * turns away overlapping fetches on the same instance.
 */
package app.config;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.MsgContentActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.service.SignReminderService;
import com.dalravik.speech.SpeechEngine;
import com.welrafen.kcrypt.KCryptor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import api.CategoryCache;
import app.binding.PreferenceStore;
import app.download2.AccountDbManager;
import app.download2.AppSystemMessageManager;
import app.figure.FigureManager;
import app.filter.FilterWordsManager;
import app.message2.MessageManager;
import app.model3.Header;
import app.music.download.SongInfoClient;
import app.net.ApiBaseUrls;
import app.net.ApiUrlRouter;
import app.net.HttpHeaderManager;
import app.net.HttpResponseMonitor;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.report.CrashReporter;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.CacheKeys;
import app.util2.ConfigStore;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.JsonUtil;
import app.util2.PrefsHelper;

/**
 * Singleton holder; fetchConfig drops the shared instance when it finishes, so a later getInstance
 * call builds a new loader.
 */
public class ServerConfigLoader {

    /**
     * Shared instance; null at start and again after releaseInstance, which fetchConfig calls on
     * exit.
     */
    private static ServerConfigLoader instance;

    /**
     * Clearing the reference means the next getInstance call builds a new loader with a cleared
     * loading flag and no NetworkClient.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    public ServerConfigLoader() {
        super();
    }

    /**
     * Creates the loader on first use or after a release; otherwise returns the same object,
     * including one that is mid-fetch.
     */
    public static ServerConfigLoader getInstance() {
        if (instance == null) {
            instance = new ServerConfigLoader();
        }
        return instance;
    }

    /**
     * Created on first need by fetchConfig or saveCarAniConfig and then reused by both, for the
     * main request and the animation config download.
     */
    private NetworkClient httpClient = null;
    /**
     * True for the whole of fetchConfig, so a second call on the same instance returns at once
     * instead of starting another retry loop.
     */
    private boolean loading = false;

    /**
     * Runs the whole cycle synchronously on the calling thread: network attempts, then parsing and
     * applying, then reset and release of the singleton.
     */
    public void fetchConfig() {
        if (loading) {
            return;
        }

        loading = true;

        if (httpClient == null) {
            httpClient = new NetworkClient();
        }

        // result stays null unless some attempt returns a success status; the loop allows at most
        // 20 attempts.
        int retryCount = 0;
        byte[] result = null;
        do {
            // The user id is re-read on every attempt; a null or blank id is sent as 0.
            String userId = AccountDbManager.getInstance().getCurrentUserId();
            if (userId == null || userId.trim().length() == 0) {
                userId = "0";
            }

            // The base comes from ApiBaseUrls on each attempt, so an advance() after a failure
            // makes the next attempt use the following base URL.
            String path = ApiBaseUrls.getInstance().getCurrent() + UrlConfig.getInstance().pitchTrackingPath;

            // In debug mode, or with the SWITCH_APP_PRL preference on, the rotating base is
            // replaced by a fixed staging host, so advance() then changes nothing in the URL.
            if (UrlConfig.debugMode || PrefsHelper.getBooleanPref("SWITCH_APP_PRL", false)) {
                String replacePath = "http://staging.example" + UrlConfig.getInstance().pitchTrackingPath;
                path = replacePath;
            }


            // The query carries channel, device id, platform and app version; listVersion comes
            // from AppUtils.refreshCounter and message_version is always sent as 0.
            String url =
                    path + "?channelId=" + DeviceInfo.getChannelId()
                            + "&imei=" + DeviceInfo.loadDeviceId()
                            + "&platform=" + DeviceInfo.getPlatformType()
                            + "&version=" + DeviceInfo.getAppVersionName()
                            + "&listVersion=" + AppUtils.refreshCounter
                            + "&message_version=" + 0
                            + "&user_id=" + userId;

            try {
                byte[] b = null;
                b = httpClient.sendGetForBytes(url);

                // A usable reply holds at least the 8-byte status header, and its first byte is 1
                // on success. Example: a 7-byte reply, or one whose first byte is 0, counts as a
                // failed attempt and rotates the base URL.
                if (b != null && b.length >= 8) {
                    byte[] status = new byte[8];
                    System.arraycopy(b, 0, status, 0, status.length);
                    System.out.println("状态 0失败 1成功 " + status[0]);
                    if (status[0] == 1) {
                        result = b;
                        break;
                    } else {
                        ApiBaseUrls.getInstance().advance();
                    }
                } else {
                    ApiBaseUrls.getInstance().advance();
                }
            } catch (Exception e) {                
                // Network or other errors are reported and also rotate to the next base before the
                // retry.
                CrashReporter.getInstance().reportException(e);
                ApiBaseUrls.getInstance().advance();
            }
            // Skipped on success because of the break, so after a full failure retryCount is
            // exactly 20 when the failure report is built.
            retryCount++;
        } while (retryCount < 20);
        try {
            // result is non-null only after a successful attempt, and then has at least 8 bytes;
            // otherwise the failure is reported together with the attempt count.
            if (result!=null && result.length>0) {
                parseResponse(result);
            }else{
                CrashReporter.getInstance().reportException(new Throwable("大协议失败了:"+retryCount));
            }
        } catch (Exception e) {
            CrashReporter.getInstance().reportException(e);
            e.printStackTrace();
        }
        // While the fetch runs, getInstance keeps returning this instance, whose loading flag
        // rejects new calls. The flag is cleared and the instance dropped only after parsing
        // finishes.
        loading = false;        
        releaseInstance();
    }

    /**
     * Empty hook, called from parseConfigJson's finally block.
     */
    private void onLoadComplete() {
    }

    /**
     * Widths in bytes of a 4-byte int field and of a one-byte length prefix in the response
     * layout.
     */
    private final int intSize = 4;
    private final int byteSize = 1;

    /**
     * Decodes the body after the status header as a fixed, ordered chain of fields. Each read
     * leaves offset at the start of the next field, so adding, removing or reordering any step
     * shifts every later field. A body of 8 bytes or fewer, or one too short for the 16-byte
     * marker, returns without changing any stored setting.
     */
    private void parseResponse(byte[] result) {
        if (result == null || result.length <= 0) {
            return;
        }
        try {
            // The first 8 bytes are the status header
            byte[] data = new byte[result.length - 8];
            System.arraycopy(result, 8, data, 0, data.length);

            // Bodies shorter than the 16-byte marker are ignored and leave all stored settings
            // unchanged.
            if (data.length < 16) {
                return;
            }
            // The next 16 bytes tell whether the payload is encrypted
            byte[] headBytes = new byte[16];
            System.arraycopy(data, 0, headBytes, 0, headBytes.length);            

            int offset = 0;

            // KCryptor decrypts an encrypted body whole, marker included; a plain body just drops
            // the 16 marker bytes. Either way, data then starts at the first field.
            if (KCryptor.isEncrypted(headBytes)) {
                data = KCryptor.decrypt(data);
            } else {
                byte[] temp = new byte[data.length - 16];
                System.arraycopy(data, 16, temp, 0, temp.length);
                data = temp;
            }
            offset = 0;

            // Seven base URLs follow, each a one-byte length and then that many UTF-8 bytes. The
            // length is read at offset, the text at offset+1, and the next read moves offset past
            // the text. Example: a length byte of 5 at offset 0 gives text at 1..5 and the next
            // length byte at 6.
            int length = readByte(data, offset);
            UrlConfig.getInstance().bgmusicBase = readString(data, offset = offset + byteSize, length);

            length = readByte(data, offset = offset + length);
            UrlConfig.getInstance().leadBase = readString(data, offset = offset + byteSize, length);

            length = readByte(data, offset = offset + length);
            UrlConfig.getInstance().iconBase = readString(data, offset = offset + byteSize, length);

            length = readByte(data, offset = offset + length);
            UrlConfig.getInstance().cfBase = readString(data, offset = offset + byteSize, length);

            length = readByte(data, offset = offset + length);
            UrlConfig.getInstance().krBase = readString(data, offset = offset + byteSize, length);

            length = readByte(data, offset = offset + length);
            UrlConfig.getInstance().lyricBase = readString(data, offset = offset + byteSize, length);

            length = readByte(data, offset = offset + length);
            UrlConfig.getInstance().essenceBase = readString(data, offset = offset + byteSize, length);

            // From here on, length prefixes are 4-byte ints read through readInt. This string is
            // read and dropped only so the offset can move past it.
            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);

            // The seven bases, joined by & in the order they were read, go to saveOkTimestamp as
            // one string.
            StringBuilder str = new StringBuilder();
            str.append(UrlConfig.getInstance().bgmusicBase)
                    .append("&")
                    .append(UrlConfig.getInstance().leadBase)
                    .append("&")
                    .append(UrlConfig.getInstance().iconBase)
                    .append("&")
                    .append(UrlConfig.getInstance().cfBase)
                    .append("&")
                    .append(UrlConfig.getInstance().krBase)
                    .append("&")
                    .append(UrlConfig.getInstance().lyricBase)
                    .append("&")
                    .append(UrlConfig.getInstance().essenceBase);
            DataCacheUtil.INSTANCE.saveOkTimestamp( str.toString());

            // readString returns null when the declared length runs past the buffer, and then
            // nothing is saved.
            length = readInt(data, offset = offset + length);
            String songInfo = readString(data, offset = offset + intSize, length);

            if (songInfo != null) {
                DataCacheUtil.INSTANCE.saveText(CacheKeys.AccountInfo.getSongInfoPath(),songInfo);
                // Runs after the text is saved, so the category cache reloads the new song info
                // from storage.
                CategoryCache.getInstance().loadFromStorage();
            }

            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);

            // Length-prefixed field that is skipped
            length = readInt(data, offset = offset + length);
            offset = offset + intSize;

            length = readInt(data, offset = offset + length);
            // The receive-voice config text is cached to its own file, only when it fits in the
            // buffer.
            String kVlcRecVoiceByte = readString(data, offset = offset + intSize, length);

            if (kVlcRecVoiceByte != null) {
               DataCacheUtil.INSTANCE.saveText(CacheKeys.AccountInfo.getRecVoiceConfigPath(),kVlcRecVoiceByte);
            }

            // Four share texts follow, each stored under its own preference only when readString
            // returned text.
            length = readInt(data, offset = offset + length);
            String normalShareContent = readString(data, offset = offset + intSize, length);
            if (normalShareContent != null) {
                PrefsHelper.putStringPref("KURO_OK_NORMAL_SHARE_CONTENT", normalShareContent);
            }

            length = readInt(data, offset = offset + length);
            String originalChorusShareContent = readString(data, offset = offset + intSize, length);
            if (originalChorusShareContent != null) {
                PrefsHelper.putStringPref("KURO_OK_ORIGINAL_CHORUS_SHARE_CONTENT",
                        originalChorusShareContent);
            }

            length = readInt(data, offset = offset + length);
            String partinChorusShareContent = readString(data, offset = offset + intSize, length);
            if (partinChorusShareContent != null) {
                PrefsHelper.putStringPref("KURO_OK_PARTIN_CHORUS_SHARE_CONTENT", partinChorusShareContent);
            }

            length = readInt(data, offset = offset + length);
            String randomListenerShareContent = readString(data, offset = offset + intSize, length);
            if (randomListenerShareContent != null) {
                PrefsHelper.putStringPref("KURO_OK_RANDON_LISTENER_SHARE_CONTENT", randomListenerShareContent);
            }

            // The last share text is skipped, then comes a bare 4-byte flag. Only exactly 1 turns
            // the player-page ad on; any other value, including the 0 that readInt returns past
            // the end, turns it off.
            offset = offset + length;
            length = readInt(data, offset);
            if (length == 1) {
                PrefsHelper.putBooleanPref("KURO_OK_IS_SHOW_PLAYER_PAGE_AD", true);
            } else {
                PrefsHelper.putBooleanPref("KURO_OK_IS_SHOW_PLAYER_PAGE_AD", false);
            }

            offset = offset + intSize;

            // A length-prefixed block is skipped in one step: offset moves past its 4-byte length
            // and its contents.
            length = readInt(data, offset);
            
            offset = offset + intSize + length;

            // A bare int stored as the latest user protocol version.
            length = readInt(data, offset);
            PrefsHelper.putIntPref("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", length);

            // Steps over that int, then reads and drops a length-prefixed string.
            length = readInt(data, offset = offset + intSize);
            readString(data, offset = offset + intSize, length);

            // From here, offset is moved past each string right after reading it, not at the next
            // read; the arithmetic is the same.
            offset += length;
            length = readInt(data, offset);
            offset += intSize;
            String shareSongContent = readString(data, offset, length);
            offset += length;
            if (shareSongContent != null) {
                PrefsHelper.putStringPref("KURO_OK_EXTEND_SONG_SHARE_CONTENT", shareSongContent);
            }

            // Three length-prefixed blocks are skipped, each line adding the block length plus its
            // 4-byte prefix. Example: a length of 10 moves offset by 14.
            offset += readInt(data, offset) + intSize;
            offset += readInt(data, offset) + intSize;
            offset += readInt(data, offset) + intSize;

            // Two log URLs are stored under preference keys exactly as written here; any reader
            // must use the identical key strings.
            length = readInt(data, offset);
            String kUrl = readString(data, offset = offset + intSize, length);
            offset = offset + length;
            if (kUrl != null) {
                PrefsHelper.putStringPref(" KURO_OK_KSONG_LOG_URL", kUrl);
            }

            length = readInt(data, offset);
            String onlinePlayerLogUrl = readString(data, offset = offset + intSize, length);
            offset = offset + length;
            if (onlinePlayerLogUrl != null) {
                PrefsHelper.putStringPref(" KURO_OK_ONLINE_PLAER_LOG_URL", onlinePlayerLogUrl);
            }

            // A bare int is stored as the song version, and then one more length-prefixed block is
            // skipped.
            length = readInt(data, offset);
            PrefsHelper.putIntPref(" KURO_OK_SONG_VERSION", length);
            offset = offset + intSize;

            offset += intSize + readInt(data, offset);

            // The system time string is stored as a preference and used as the name of the Header
            // queued to MessageManager.
            Header header = new Header();
            length = readInt(data, offset);
            offset = offset + intSize;
            String stTime = readString(data, offset, length);
            PrefsHelper.putStringPref("systemTime", stTime);
            header.setName(stTime);

            // Moves past the time string and a 4-byte field, then reads the header version and
            // size as bare ints.
            offset = offset + length + intSize;
            int headerVersion = readInt(data, offset);
            header.setVersion(headerVersion);
            offset = offset + intSize;

            int size = readInt(data, offset);
            header.setSize(size);

            // The header is queued after its name, version and size are set; the later setName
            // calls pass the same stTime value.
            MessageManager.getInstance().addItem(header);

            // Steps over the size int, then reads the vote-list update time int.
            offset = offset + intSize;
            length = readInt(data, offset);
            PrefsHelper.putIntPref("KURO_OK_VOTE_LIST_UPDATE_SP_TIME", length);

            // A run of length-prefixed strings is read and dropped only to move offset. If one is
            // out of range, readString returns null, but offset still grows by the declared
            // length.
            length = readInt(data, offset = offset + intSize);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);
            
            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            // 4-byte field that is skipped
            length = readInt(data, offset = offset + length);
            offset = offset + intSize;

            length = readInt(data, offset);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            // 4-byte field that is skipped
            length = readInt(data, offset = offset + length);
            offset = offset + intSize;

            length = readInt(data, offset);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            length = readInt(data, offset = offset + length);
            readString(data, offset = offset + intSize, length);
            header.setName(stTime);

            // 4-byte field that is skipped
            length = readInt(data, offset = offset + length);
            offset = offset + intSize;

            // Three bare int flags in a row, each stored as true only when it equals 1.
            length = readInt(data, offset);
            PrefsHelper.putBooleanPref("KURO_OK_OVERSEAS_IP", length == 1);
            offset = offset + intSize;

            length = readInt(data, offset);
            PrefsHelper.putBooleanPref("KURO_OK_LOCAL_SONG_SING", length == 1);
            offset = offset + intSize;
            length = readInt(data, offset);
            PrefsHelper.putBooleanPref("KURO_OK_LOCAL_SONG_CHROUS", length == 1);
            offset = offset + intSize;

            // Share-song protocol version; the int right after it is skipped.
            length = readInt(data, offset);
            PrefsHelper.putIntPref("KURO_OK_SHARE_SONG_PROTOCOL_VERSION", length);
            offset = offset + intSize;

            length = readInt(data, offset);
            offset = offset + intSize;

            // Account validity time arrives as a 4-byte int and is stored widened to a long
            // preference.
            length = readInt(data, offset);
            PrefsHelper.putLongPref("KURO_OK_ACCOUNT_VALIDE_TIME", length);
            offset = offset + intSize;

            // The server's song-info version is logged and handed to ConfigStore.
            length = readInt(data, offset);
            offset = offset + intSize;
            AppLog.logKlog("setKSongInfoServerVer:" + length);
            ConfigStore.INSTANCE.setSongInfoServerVer( length);

            // Another dropped string, then the auction flag, whose int is read at offset+length,
            // right after that string.
            length = readInt(data, offset);
            offset = offset + intSize;
            readString(data, offset, length);
            header.setName(stTime);

            length = readInt(data, offset = offset + length);
            offset = offset + intSize;
            PrefsHelper.putBooleanPref("KURO_OK_IS_SHOW_AUCTION", length == 1);

            // The car animation block uses one-byte fields: a version byte, a length byte masked
            // with 0xFF so it reads 0 to 255, then the URL text. These index data directly, unlike
            // readByte, so a truncated body throws ArrayIndexOutOfBoundsException into the catch
            // below.
            byte aniversion = data[offset];
            int length0 = data[offset + byteSize] & 0xFF;
            offset = offset + byteSize + byteSize;
            String aniconfig = readString(data, offset, length0);
            // Does its own network download synchronously before the JSON block is reached.
            saveCarAniConfig(aniversion, aniconfig);
            offset = offset + length0;

            // The final field is a JSON document: a 4-byte length, then UTF-8 text. The copy has
            // no bounds check, so a length past the end throws and parseConfigJson is skipped. A 0
            // from readInt gives an empty string, on which parseConfigJson returns before its try,
            // so its finally step is skipped too.
            length = readInt(data, offset);
            byte[] jsonData = new byte[length];
            System.arraycopy(data, offset + intSize, jsonData, 0, jsonData.length);

            parseConfigJson(new String(jsonData, "UTF-8"));
        } catch (Exception e) {
            // An exception mid-chain leaves earlier fields stored and later ones untouched.
            CrashReporter.getInstance().reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Copies length bytes from offset and decodes them as UTF-8. Returns null for null data or a
     * range past the end. A negative length throws NegativeArraySizeException at the allocation,
     * outside the try, so it reaches parseResponse's catch.
     */
    private String readString(byte[] data, int offset, int length) {
        if (data == null) {
            return null;
        }

        if ((offset + length) > data.length) {
            return null;
        }
        byte[] temp = new byte[length];
        System.arraycopy(data, offset, temp, 0, temp.length);
        try {
            return new String(temp, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts one byte with ByteUtils.bytesToInt. Returns 0 for empty data or an offset at or
     * past the end, which the caller then treats as a zero-length string.
     */
    private int readByte(byte[] data, int offset) {
        if (data == null || data.length <= 0) {
            return 0;
        }
        if ((offset + 1) > data.length) {
            return 0;
        }
        byte[] temp = new byte[1];
        System.arraycopy(data, offset, temp, 0, temp.length);
        return ByteUtils.bytesToInt(temp, false);
    }

    /**
     * Converts 4 bytes with ByteUtils.bytesToInt, using the same flag as readByte. Returns 0 when
     * fewer than 4 bytes remain, so a truncated body yields zero lengths and zero flags rather
     * than an exception.
     */
    private int readInt(byte[] data, int offset) {
        if (data == null) {
            return 0;
        }
        if ((offset + intSize) > data.length) {
            return 0;
        }
        byte[] temp = new byte[intSize];
        System.arraycopy(data, offset, temp, 0, temp.length);
        return ByteUtils.bytesToInt(temp, false);
    }




    /**
     * Downloads the car animation config when the version differs from the stored one or the local
     * file is missing. newVersion comes from a signed byte, and the stored value is cast to byte,
     * so both compare in the -128..127 range. Example: a stored 200 becomes -56 and matches a
     * version byte of 0xC8.
     */
    private void saveCarAniConfig(int newVersion, String url) {

        if (httpClient == null) {
            httpClient = new NetworkClient();
        }
        byte currentVersion = (byte) PrefsHelper.getIntPref("KURO_OK_CAR_ANI_VERSION", 0);
        AppLog.logKlog("记录的座驾配置版本号:" + currentVersion + " newVersion:" + newVersion);

        // Both the existence check and the save use this same directory path from
        // CacheKeys.pathProvider.
        String localPath = CacheKeys.pathProvider.getDirectory();

        if (newVersion != currentVersion || !DataCacheUtil.INSTANCE.fileExists(localPath)) {
            try {
                byte[] b = httpClient.sendGetForBytes(url);
                // Replies of 3 bytes or fewer are ignored. Otherwise the first 3 bytes are dropped
                // and the rest is saved as UTF-8 text; errors are only printed.
                if (b != null && b.length > 3) {
                    byte[] data = new byte[b.length - 3];
                    System.arraycopy(b, 3, data, 0, data.length);
                    String strinfo = new String(data, "UTF-8");

                    DataCacheUtil.INSTANCE.saveText(localPath,strinfo);
                }
            } catch (Exception e) {                
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the trailing JSON to preferences, static fields and managers, in order inside one
     * try. A missing key a (getString throws) or a non-numeric i therefore stops every later key.
     * The finally block still runs, and errors here are only printed, not reported.
     */
    private void parseConfigJson(String jsonStr) {
        if (jsonStr == null || jsonStr.trim().length() <= 0) {
            return;
        }
        try {

            JSONObject jsonObject = new JSONObject(jsonStr);

            // Key a is read with getString, so unlike the guarded keys below it must be present.
            PrefsHelper.putStringPref("kURO_OK_NOTONE_LRC_URL", jsonObject.getString("a"));

            // The e, f, g and h header URLs stored here are what loadChatHeaderUrls picks up in
            // the finally block.
            if (!jsonObject.isNull("e")) {
                String vioiceheader = jsonObject.getString("e");
                PrefsHelper.putStringPref("CHAT_REC_VICOE_HEADER_URL", vioiceheader);
            }

            if (!jsonObject.isNull("f")) {
                String f = jsonObject.getString("f");
                PrefsHelper.putStringPref("CHAT_REC_PHOTO_HEADER_URL", f);
            }

            if (!jsonObject.isNull("g")) {
                String g = jsonObject.getString("g");
                PrefsHelper.putStringPref("CHAT_GIFT_HEADER_URL", g);
            }

            if (!jsonObject.isNull("h")) {
                String h = jsonObject.getString("h");
                PrefsHelper.putStringPref("CHAT_USER_HEADER_URL", h);
            }

            if (!jsonObject.isNull("i")) {
                // Integer.parseInt throws on a non-numeric value, which ends the parse at this
                // point.
                int isShowCountryList = Integer.parseInt(jsonObject.getString("i"));
                PrefsHelper.putIntPref("IS_SHOW_COUNTRY_LIST", isShowCountryList);
            }

            // Static flag read by MsgContentActivity: 1 turns auto scroll on, any other value
            // turns it off.
            if (!jsonObject.isNull("sa")) {
                if (JsonUtil.getJsonInt(jsonObject, "sa") == 1) {
                    MsgContentActivity.keepAutoScroll = true;
                } else {
                    MsgContentActivity.keepAutoScroll = false;
                }
            }

            // b and c set static limits on AppUtils directly; absent keys leave the current values
            // in place.
            if (!jsonObject.isNull("b")) {
                AppUtils.maxRetryCount = JsonUtil.getJsonInt(jsonObject, "b");
            }

            if (!jsonObject.isNull("c")) {
                AppUtils.maxListSize = JsonUtil.getJsonInt(jsonObject, "c");
            }

            if (!jsonObject.isNull("d")) {
                PrefsHelper.putStringPref(AppUtils.albumHeadUrlKey, jsonObject.optString("d"));
            }

            if (!jsonObject.isNull("m")) {
                PrefsHelper.putStringPref(AppUtils.defaultHeaderKey, jsonObject.optString("m"));
            }

            if (!jsonObject.isNull("n")) {
                PrefsHelper.putStringPref(AppUtils.appIconKey, jsonObject.optString("n"));
            }

            if (!jsonObject.isNull("r")) {
                PrefsHelper.putIntPref(AppUtils.internalShareKey, jsonObject.optInt("r"));
            }

            // p is an action code. 1 clears the saved sign list and cancels the sign reminder
            // alarm; 2 clears it and cancels all notifications; other values do nothing. Both
            // actions need a root activity and run on its UI thread.
            if (!jsonObject.isNull("p")) {
                int isInitSignTimer = JsonUtil.getJsonInt(jsonObject, "p");
                if (isInitSignTimer == 1) {
                    PrefsHelper.putStringPref("SAVE_SIGN_LIST_JSON", "");
                    Activity activity = ActivityStackManager.getInstance().getRootActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // AlarmManager.cancel removes alarms whose intent matches this one
                                // by component and action, so these must stay in step with the
                                // intent used to set the alarm.
                                Intent intent = new Intent(activity, SignReminderService.class);
                                intent.setAction("com.app.hero.ui.service.SignReminderService");
                                PendingIntent pendingIntent = PendingIntent.getService(activity, 0, intent, 0);
                                if (pendingIntent != null) {
                                    AlarmManager alarmManager =
                                            (AlarmManager) activity
                                                    .getSystemService(android.content.Context.ALARM_SERVICE);

                                    if (alarmManager != null) {
                                        alarmManager.cancel(pendingIntent);
                                    }
                                }
                            }
                        });
                    }
                } else if (isInitSignTimer == 2) {
                    PrefsHelper.putStringPref("SAVE_SIGN_LIST_JSON", "");
                    Activity activity = ActivityStackManager.getInstance().getRootActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                NotificationManager manager =
                                        (NotificationManager) activity
                                                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                                manager.cancelAll();
                            }
                        });
                    }
                }
            }

            // The static switch is true only for 1; any other value sets it false.
            if (!jsonObject.isNull("s")) {
                AppUtils.enabledY = jsonObject.optInt("s") == 1 ? true : false;
            }

            if (!jsonObject.isNull("t")) {
                PrefsHelper.putStringPref(AppUtils.vipJumpUrlKey, jsonObject.optString("t"));
            }

            if (!jsonObject.isNull("q")) {
                PrefsHelper.putStringPref(AppUtils.getStringRes(R.string.SP_KEY_KSONG_RANK),
                        jsonObject.optString("q"));
            }

            // Upload size limits are stored as long preferences under keys taken from string
            // resources, each read with optInt.
            if (!jsonObject.isNull("userIconMaxlen")) {
                PrefsHelper.putLongPref(AppUtils.getStringRes(R.string.SP_KEY_USERHAED_SIZE),
                        jsonObject.optInt("userIconMaxlen"));
            }
            if (!jsonObject.isNull("userBgMaxlen")) {
                PrefsHelper.putLongPref(AppUtils.getStringRes(R.string.SP_KEY_TALENTSPACE_BG_SIZE),
                        jsonObject.optInt("userBgMaxlen"));
            }
            if (!jsonObject.isNull("userPhotoMaxlen")) {
                PrefsHelper.putLongPref(AppUtils.getStringRes(R.string.SP_KEY_ALBUM_PHOTO_SIZE),
                        jsonObject.optInt("userPhotoMaxlen"));
            }
            if (!jsonObject.isNull("kOlineIconMaxlen")) {
                PrefsHelper.putLongPref(AppUtils.getStringRes(R.string.SP_KEY_LIVEROOM_BG_SIZE),
                        jsonObject.optInt("kOlineIconMaxlen"));
            }
            if (!jsonObject.isNull("chatImgMaxlen")) {
                PrefsHelper.putLongPref(AppUtils.getStringRes(R.string.SP_KEY_CHAT_IMG_SIZE),
                        jsonObject.optInt("chatImgMaxlen"));
            }
            if (!jsonObject.isNull("songShareImgMaxlen")) {
                PrefsHelper.putLongPref(AppUtils.getStringRes(R.string.SP_KEY_SHARE_IMG_SIZE),
                        jsonObject.optInt("songShareImgMaxlen"));
            }
            if (!jsonObject.isNull("familyIconMaxlen")) {
                PrefsHelper.putLongPref(AppUtils.getStringRes(R.string.SP_KEY_FAMILYHEAD_SIZE),
                        jsonObject.optInt("familyIconMaxlen"));
            }
            if (!jsonObject.isNull("familyDynamicImgMaxlen")) {
                PrefsHelper.putLongPref(AppUtils.getStringRes(R.string.SP_KEY_FAMILY_DYNAMIC_IMG_SIZE),
                        jsonObject.optInt("familyDynamicImgMaxlen"));
            }
            if (!jsonObject.isNull("familyBgMaxlen")) {
                PrefsHelper.putLongPref(AppUtils.getStringRes(R.string.SP_KEY_FAMILY_BG_SIZE),
                        jsonObject.optInt("familyBgMaxlen"));
            }
            if (!jsonObject.isNull("albumBgMaxlen")) {
                PrefsHelper.putLongPref(AppUtils.getStringRes(R.string.SP_KEY_ALBUM_SONG_COVER),
                        jsonObject.optInt("albumBgMaxlen"));
            }
            if (!jsonObject.isNull("adTime")) {
                PrefsHelper.putLongPref(AppUtils.getStringRes(R.string.SP_KEY_KROOM_AD_DUE_TIME),
                        jsonObject.optInt("adTime"));
            }

            // The download-timeout and honor-state expiry values are stored as int preferences.
            if (!jsonObject.isNull("checkDlMaxTime")) {
                PrefsHelper.putIntPref(AppUtils.getStringRes(R.string.SP_KEY_SONG_DOWN_OVERTIME_TIME),
                        jsonObject.optInt("checkDlMaxTime"));
            }
            if (!jsonObject.isNull("zxExprieTime")) {
                PrefsHelper.putIntPref(AppUtils.getStringRes(R.string.SP_KEY_HONOR_STATE_DUE_TIME),
                        jsonObject.optInt("zxExprieTime"));
            }
            // The new list goes to ApiBaseUrls, the same object fetchConfig reads its base from
            // and advances on failure.
            if (!jsonObject.isNull("kBaseUrls")) {
                JSONArray baseUrlArray = jsonObject.getJSONArray("kBaseUrls");
                ArrayList<String> ls = new ArrayList<String>();
                for (int i = 0; i < baseUrlArray.length(); i++) {
                    ls.add(baseUrlArray.getString(i));
                }
                ApiBaseUrls.getInstance().setUrls(ls);
            }

            // kUrls replaces the ApiUrlRouter list in the same way.
            if (!jsonObject.isNull("kUrls")) {
                JSONArray urls = jsonObject.getJSONArray("kUrls");
                ArrayList<String> ls = new ArrayList<String>();
                for (int i = 0; i < urls.length(); i++) {
                    ls.add(urls.getString(i));
                }
                ApiUrlRouter.getInstance().setUrls(ls);
            }

            // Earphone support: 1 stores 1, any other int stores 0.
            if (!jsonObject.isNull("supportEB")) {
                int val = jsonObject.getInt("supportEB");
                if (val == 1) {
                    PrefsHelper.putIntPref("KURO_SUPPORT_ERPHONE", 1);
                } else {
                    PrefsHelper.putIntPref("KURO_SUPPORT_ERPHONE", 0);
                }
            }

            // The server's recorder version applies only while the user has not picked one; after
            // that, the stored choice is left alone.
            if (!jsonObject.isNull("recorderVer")) {
                if (!PrefsHelper.getBooleanPref("KURO_USER_SEL_REC_VERSION", false)) {
                    AppUtils.sortOrder = jsonObject.getInt("recorderVer");
                    // The audio version preference becomes 1 only for 1, otherwise 0.
                    if (AppUtils.sortOrder == 1) {
                        PrefsHelper.putIntPref("KURO_OK_AUDIO_VERSION", 1);
                    } else {
                        PrefsHelper.putIntPref("KURO_OK_AUDIO_VERSION", 0);
                    }
                }
            }

            if (!jsonObject.isNull("useNewRecomSong")) {
                if (jsonObject.getInt("useNewRecomSong") == 1) {
                    PrefsHelper.putBooleanPref("USE_NEW_SONG_RECOMMEND", true);
                } else {
                    PrefsHelper.putBooleanPref("USE_NEW_SONG_RECOMMEND", false);
                }
            }

            // Two base URLs are written into UrlConfig.
            if (!jsonObject.isNull("activityUrl")) {
                UrlConfig.getInstance().defaultBase = jsonObject.getString("activityUrl");
            }
            if (!jsonObject.isNull("communityRule")) {
                UrlConfig.getInstance().setCustomBase(jsonObject.getString("communityRule"));
            }

            // When the mode key is present, 1 sets the flag and other values remove it, and the
            // interval is stored or removed alongside. When the key is absent, only the flag is
            // removed and any stored interval stays.
            if (!jsonObject.isNull("isIxreriaMode")) {
                if (JsonUtil.getJsonInt(jsonObject, "isIxreriaMode") == 1) {
                    PrefsHelper.putBooleanPref("SUPPERT_IXRERIA_SET", true);
                } else {
                    PrefsHelper.removePref("SUPPERT_IXRERIA_SET");
                }
                if (!jsonObject.isNull("ixreriaModeIntervals")) {
                    int spTIme = JsonUtil.getJsonInt(jsonObject, "ixreriaModeIntervals");
                    PrefsHelper.putIntPref("IXRERIA_TRIP_SET_SPTIME", spTIme);
                } else {
                    PrefsHelper.removePref("IXRERIA_TRIP_SET_SPTIME");
                }
            } else {
                PrefsHelper.removePref("SUPPERT_IXRERIA_SET");
            }

            if (!jsonObject.isNull("figureShowTip")) {
                FigureManager.getInstance().setTheme(JsonUtil.getJsonString(jsonObject, "figureShowTip"));
            }

            if (!jsonObject.isNull("HonorSysDes")) {
                PrefsHelper.putStringPref("HonorSysDes", jsonObject.getString("HonorSysDes"));
            }

            // Header config and filter words each update only when both of their two keys are
            // present.
            if (!jsonObject.isNull("pcv") && !jsonObject.isNull("pcc")) {

                HttpHeaderManager.Companion.getInstance().checkUpdate(JsonUtil.getJsonString(jsonObject, "pcv"), JsonUtil.getJsonString(jsonObject, "pcc"));
            }

            if (!jsonObject.isNull("fwF") && !jsonObject.isNull("fwV")) {
                FilterWordsManager.Companion.getInstance().updateFilters(JsonUtil.getJsonString(jsonObject, "fwF"), JsonUtil.getJsonString(jsonObject, "fwV"));
            }
            // Low-interval monitoring is on only when both keys exist, NeedLowHttp is 1 and
            // AccessGeTime is positive; every other case resets it to 0. Example: NeedLowHttp 1
            // with AccessGeTime 0 gives 0.
            if ((jsonObject.isNull("NeedLowHttp") || jsonObject.isNull("AccessGeTime"))) {
                HttpResponseMonitor.Companion.updateLowInterval(0);
            } else {
                int NeedLowHttp = JsonUtil.getJsonInt(jsonObject, "NeedLowHttp");
                double AccessGeTime = JsonUtil.getJsonDouble(jsonObject, "AccessGeTime");
                if (NeedLowHttp == 1 && AccessGeTime > 0) {
                    HttpResponseMonitor.Companion.updateLowInterval(AccessGeTime);
                } else {
                    HttpResponseMonitor.Companion.updateLowInterval(0);
                }
            }

            // A non-empty HeroOkWS URL is set as pending and applied; a null or empty one clears
            // the pending URL and disconnects.
            String sysMsgUrl = JsonUtil.getJsonString(jsonObject, "HeroOkWS");
            if (sysMsgUrl != null && sysMsgUrl.length() > 0) {
                AppSystemMessageManager.Companion.getInstance().setPendingUrl(sysMsgUrl);
                AppSystemMessageManager.Companion.getInstance().updateUrl(sysMsgUrl);
            } else {
                AppSystemMessageManager.Companion.getInstance().setPendingUrl("");
                AppSystemMessageManager.Companion.getInstance().disconnect();
            }

            // isSupPrivateBuy sets the enabled field on AccountDbManager to true only for 1; when
            // the key is absent the field keeps its value and only a log line is written.
            if (!jsonObject.isNull("isSupPrivateBuy")) {
                int iPrivateBuy = JsonUtil.getJsonInt(jsonObject,"isSupPrivateBuy");
                AppLog.logKlog("buymode--->>> 大协议 isSupPrivateBuy："+ iPrivateBuy);
                AccountDbManager.getInstance().enabled = iPrivateBuy == 1;
                
            }else{
                AppLog.logKlog("buymode--->>> 大协议 isSupPrivateBuy is null");
            }
            
            if (!jsonObject.isNull("load_loc_jq")) {
                int load_loc_js = JsonUtil.getJsonInt(jsonObject, "load_loc_jq");
                PrefsHelper.putIntPref("USE_LOCAL_JS", load_loc_js);

            }

            // 1 enables chat file sharing and any other returned value stores false. UrlConfig
            // then takes its flag back from the same preference.
            boolean chatFileEnabled = JsonUtil.getJsonInt(jsonObject, "isChatFile") == 1;
            PrefsHelper.putBooleanPref("IS_OPEN_CHAT_SHARE_FILE", chatFileEnabled);
            UrlConfig.shareFileEnabled = PrefsHelper.getBooleanPref("IS_OPEN_CHAT_SHARE_FILE", false);

            // The SC URL and version are written to PreferenceStore; a null URL is stored as an
            // empty string.
            String ktvScUrl = JsonUtil.getJsonString(jsonObject, "ktvSCUrl");
            int ktvScVersion = JsonUtil.getJsonInt(jsonObject, "ktvSCV");
            PreferenceStore store = PreferenceStore.INSTANCE;
            store.setValueBlocking("key_sc_url", ktvScUrl != null ? ktvScUrl : "");
            store.setValueBlocking("key_ktv_sc_version", ktvScVersion);

            // The song-info client is configured only when all five fields are present; its base
            // URL is set before the argument map.
            if (!jsonObject.isNull("hifiveHeadInfo")) {
                JSONObject info = jsonObject.getJSONObject("hifiveHeadInfo");
                if (!info.isNull("url") && !info.isNull("appId") && !info.isNull("version") && !info.isNull("clientId") && !info.isNull("serverCode")) {
                    SongInfoClient.Companion setter = SongInfoClient.Companion;
                    setter.setBaseUrl(info.getString("url"));
                    HashMap<String, String> args = new HashMap<>();
                    args.put("appId", info.getString("appId"));
                    args.put("version", info.getString("version"));
                    args.put("clientId", info.getString("clientId"));
                    args.put("serverCode", info.getString("serverCode"));
                    setter.setConfig(args);
                }
            }

            // The speech engine is initialised only when all three credential fields are present;
            // only the app id is logged.
            if (!jsonObject.isNull("baiduAI")) {
                JSONObject info = jsonObject.getJSONObject("baiduAI");
                if (!info.isNull("appid") && !info.isNull("key") && !info.isNull("secret")) {
                    AppLog.logKlog("baiduAI--->>> 大协议 baiduAI："+ info.getString("appid"));
                    SpeechEngine.getInstance().init(info.getString("appid"), info.getString("key"), info.getString("secret"));
                }
            }

            // Two ad ids from the nested object are stored as returned, one per preference.
            if (!jsonObject.isNull("qqad")) {
                JSONObject info = jsonObject.getJSONObject("qqad");
                String sm = JsonUtil.getJsonString(info, "sm");
                String bq = JsonUtil.getJsonString(info, "bq");
                AppLog.logKlog("sm_qqad--->>> 大协议 sm："+ sm + " bq:"+bq);
                PrefsHelper.putStringPref("UP_MIC_TASK_TENCENT_AD_ID", sm);
                PrefsHelper.putStringPref("SIGN_CARD_TENCENT_AD_ID", bq);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success or after any exception, so chat header URLs are reloaded from
            // whatever e, f, g and h values the preferences hold, including ones kept from an
            // earlier run.
            AppUtils.loadChatHeaderUrls();
            onLoadComplete();
        }
    }
}
