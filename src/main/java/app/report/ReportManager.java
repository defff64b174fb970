/*
 * Sends analytics and event reports to the server, each on a background thread or a WeakAsyncTask,
 * through a NetworkClient that is created on first use and then shared. Most reports are
 * form-style strings encrypted with KCryptor or AppUtils.encryptString. The record log and the
 * voice uploads instead use binary bodies built from length-prefixed fields. Records made while
 * offline go to a single cache file. PendingReportThread then polls for connectivity, re-sends
 * that file and deletes it. Callers reach the manager through the lazily created singleton, and
 * stopRetryThread acts on that same instance.
 */
package app.report;

import com.welrafen.kcrypt.KCryptor;
import com.welrafen.okelive.QueueUser;

import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.TrackRecord;

import app.task.WeakAsyncTask;

import api.WelfareApi;

import app.download2.AccountDbManager;

import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.Md5Util;
import app.util2.TextUtil;
import app.util2.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {
    /**
     * Created on first use by whichever upload method runs first, then reused by every later
     * report.
     */
    private NetworkClient mHttp = null;
    /**
     * Singleton returned by getInstance; stopRetryThread reads it statically to reach the current
     * retry thread.
     */
    private static ReportManager ins;
    /**
     * At most one retry thread is referenced here; startRetryThread replaces it and
     * stopRetryThread clears it.
     */
    private PendingReportThread mPendingReportThread = null;

    private class PendingReportThread extends Thread {
        /**
         * Loop flag. It is cleared either once the cached record has been handed off or externally
         * to stop polling; clearing it does not interrupt a sleep in progress.
         */
        boolean run = true;

        /**
         * Reads the whole pending-record cache file as UTF-8 text; the manager argument is only
         * what WeakAsyncTask passes in.
         */
        private static String loadPendingRecord(ReportManager event) {
            return DataCacheUtil.INSTANCE.readUtf8String(CacheKeys.AccountInfo.getPendingRecordPath());
        }

        /**
         * Re-sends the cached text as record type 10, matching uploadRecordSafely, then deletes
         * the cache file; deletion follows the upload call and does not wait for it to succeed.
         */
        private void retryRecordUpload(ReportManager event, String s) {
            uploadRecordAsync(s, 10);
            DataCacheUtil.INSTANCE.deleteFile(CacheKeys.AccountInfo.getPendingRecordPath());
        }

        @Override
        public void run() {
            // If no pending file exists the loop body never runs and the thread ends at once.
            run = DataCacheUtil.INSTANCE.fileExists(CacheKeys.AccountInfo.getPendingRecordPath());

            while (run) {
                if (NetworkClient.isNetworkAvailable()) { //有网络，读缓存日志，上传
                    // Cleared before the task is launched, so exactly one upload of the cached
                    // file is started per thread.
                    run = false;
                    // Reading the file runs in the task's then step, and its text is passed as s
                    // to the onDone step, which uploads and deletes.
                    WeakAsyncTask.factory.<ReportManager, String>with(ReportManager.this).then(event -> loadPendingRecord(event)).onDone((event, s) -> retryRecordUpload(event, s)).execute();
                } else {
                    try {
                        // Polls connectivity every five seconds until the network is back or the
                        // flag is cleared.
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Unsynchronized lazy creation; the first call builds the instance.
     */
    public static ReportManager getInstance() {
        if (ins == null) {
            ins = new ReportManager();
        }
        return ins;
    }

    /**
     * Adapter so the async task, which supplies the manager as event, can call the instance upload
     * method.
     */
    private static String runRecordUpload(String record, int recordType, ReportManager event) {
        return event.uploadRecordLog(record, recordType);
    }

    /**
     * Writes the record to the single pending path, so it shares that path with any earlier unsent
     * record.
     */
    private static Void savePendingRecord(String record, ReportManager event) {
        DataCacheUtil.INSTANCE.saveText(CacheKeys.AccountInfo.getPendingRecordPath(), record);
        return null;
    }

    /**
     * Called after the record is saved, so the new retry thread finds the file when it checks.
     */
    private static void restartRetryThread(ReportManager event, Void v) {
        event.startRetryThread();
    }

    /**
     * With a connection, the record goes straight out as type 10. Offline, it is cached and a
     * fresh retry thread is started, which sends it once the network returns.
     */
    public void uploadRecordSafely(String record) {
        if (NetworkClient.isNetworkAvailable()) {
            uploadRecordAsync(record, 10);
        } else {
            WeakAsyncTask.factory.<ReportManager, Void>with(this).then(event -> savePendingRecord(record, event)).onDone((event, v) -> restartRetryThread(event, v)).execute();
        }
    }

    /**
     * Produces the record-log body: record type, platform type, channel id and record length, each
     * through ByteUtils.intToBytes with false, followed by the UTF-8 text. Returns null for null
     * or whitespace-only input.
     */
    private byte[] packRecord(String recordStr, int recordType) throws UnsupportedEncodingException {
        if (recordStr != null && recordStr.trim().length() > 0) {
            DeviceInfo.getAppVersionName();
            int pfType = DeviceInfo.getPlatformType();
            int channelId = DeviceInfo.getChannelId();
            // This is the character count of the string, taken before UTF-8 encoding.
            int recordSize = recordStr.length();
            byte[] recordTypeBytes = ByteUtils.intToBytes(recordType, false);
            byte[] pfTypeBytes = ByteUtils.intToBytes(pfType, false);
            byte[] channelIdBytes = ByteUtils.intToBytes(channelId, false);
            byte[] recordSizeBytes = ByteUtils.intToBytes(recordSize, false);
            byte[] recordStrBytes = recordStr.getBytes("UTF-8");
            // The buffer size is the sum of the actual piece lengths, so it does not depend on how
            // many bytes intToBytes emits. For example, with four-byte ints and the record "abc"
            // it is 4+4+4+4+3 = 19.
            int arraySize = recordTypeBytes.length + pfTypeBytes.length + channelIdBytes.length + recordSizeBytes.length + recordStrBytes.length;
            byte[] dataBytes = new byte[arraySize];
            int offset = 0;
            System.arraycopy(recordTypeBytes, 0, dataBytes, offset, recordTypeBytes.length);
            offset += recordTypeBytes.length;
            System.arraycopy(pfTypeBytes, 0, dataBytes, offset, pfTypeBytes.length);
            offset += pfTypeBytes.length;
            System.arraycopy(channelIdBytes, 0, dataBytes, offset, channelIdBytes.length);
            offset += channelIdBytes.length;
            System.arraycopy(recordSizeBytes, 0, dataBytes, offset, recordSizeBytes.length);
            offset += recordSizeBytes.length;
            System.arraycopy(recordStrBytes, 0, dataBytes, offset, recordStrBytes.length);
            return dataBytes;
        } else {
            return null;
        }
    }

    /**
     * Runs the kick report on its own maximum-priority thread, so the caller never waits on the
     * network.
     */
    public void reportDeleteUserAsync(final QueueUser user, final QueueUser operator, final String roomId) {
        Thread th = new Thread(() -> reportDeleteUser(user, operator, roomId));
        th.setPriority(Thread.MAX_PRIORITY);
        th.start();
    }

    /**
     * Missing user, operator or room ids are sent as "0". The flag a is 1 only when the current
     * account is the operator. For example, user 42, operator null, room "7" gives
     * operatorId=0&delUserId=42&roomId=7&a=0.
     */
    private void reportDeleteUser(QueueUser user, QueueUser operator, String roomId) {
        AppLog.getInstance().logDebug("报给服务器被踢出房间了");
        if (mHttp == null) {
            mHttp = new NetworkClient();
        }
        String uIdDel = "0";
        if (user != null) {
            uIdDel = user.userId + "";
        }

        String operatorId = "0";
        if (operator != null) {
            operatorId = operator.userId + "";
        }

        String rid = "0";
        if (roomId != null) {
            rid = roomId;
        }

        String myId = AccountDbManager.getInstance().getCurrentUserId();
        int enable = 0;
        if (myId.equals(operatorId)) {
            enable = 1;
        }

        String params = "operatorId=" + operatorId + "&delUserId=" + uIdDel + "&roomId=" + rid + "&a=" + enable;


        String result = null;
        try {
            String ur = UrlConfig.resolveApiUrl(ApiEndpoint.REPORT_SERVER_LIVE_DEL_USER);
            // The form string is encrypted before posting; any network or encryption exception is
            // printed and the report is dropped.
            result = mHttp.sendPostForString(ur, KCryptor.encrypt(params.getBytes()));
            AppLog.getInstance().logDebug("上报结果:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadPushClickAsync(final String callbackId) {
        new Thread(() -> uploadPushClickLog(callbackId)).start();
    }

    /**
     * Posts a=<current user id>&b=<callbackId> encrypted to a fixed host URL. The reply is
     * decrypted only when KCryptor reports it as encrypted, otherwise it is used as is. It is then
     * decoded as UTF-8 for logging.
     */
    private void uploadPushClickLog(String callbackId) {
        try {
            String uploadParams = TextUtil.concat("a=", AccountDbManager.getInstance().getCurrentUserId(), "&b=", callbackId);

            if (mHttp == null) {
                mHttp = new NetworkClient();
            }
            String ur = "http://203.0.113.10:9002/SavePushMsgClickDataLog";
            AppLog.logKlog("push_log--->>> uploadPushMsgClickedLog ur:" + ur + ",params:" + uploadParams);
            byte[] result = mHttp.sendPostForBytes(ur, KCryptor.encrypt(uploadParams.getBytes("utf-8")));
            if (result != null && KCryptor.isEncrypted(result)) {
                result = KCryptor.decrypt(result);
            }
            if (result != null) {
                String s = new String(result, "utf-8");
                AppLog.logKlog("push_log--->>> 上报结果:" + s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadRewardStateAsync(final String rewardState) {
        new Thread(() -> uploadRewardState(rewardState)).start();
    }

    /**
     * Sends {"b": rewardState, "a": userId} as encrypted JSON text.
     */
    private void uploadRewardState(String rewardState) {
        if (mHttp == null) {
            mHttp = new NetworkClient();
        }

        JSONObject json = new JSONObject();
        try {
            json.put("b", rewardState);
            json.put("a", AccountDbManager.getInstance().getCurrentUserId());
        } catch (JSONException e) {
            // A failed put is only logged, and the JSON built so far is still sent.
            AppLog.logChunked("upload on_micro put value error   ", e.toString());
        }
        String params = json.toString();

        String result = null;
        try {
            AppLog.logKlog("uploadRewardStateLog:" + params);
            String ur = UrlConfig.resolveApiUrl(ApiEndpoint.UPLOAD_ON_MICRO_REWARD_STATE);
            result = mHttp.sendPostForString(ur, KCryptor.encrypt(params.getBytes()));
            AppLog.getInstance().logDebug("上报结果:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报语音识别文件
     */
    public void uploadVoiceFileAsync(final String fullPath, final String savePath, final String cacheKey, final int channels, final int codecId, final int ocdBits) {
        Thread th = new Thread(() -> uploadVoiceFile(channels, codecId, ocdBits, fullPath, savePath, cacheKey));
        th.setPriority(Thread.MAX_PRIORITY);
        th.start();
    }

    /**
     * The caller passes fullPath as path, savePath as sign and cacheKey as channel. The
     * unencrypted body is channels, codecId and ocdBits, then length-prefixed sign bytes, then the
     * length-prefixed sample (or a zero length when the file cannot be read), then a one-byte
     * flag, then length-prefixed channel bytes.
     */
    private void uploadVoiceFile(int channels, int codecId, int ocdBits, String path, String sign, String channel) {
        if (mHttp == null) {
            mHttp = new NetworkClient();
        }
        byte[] firstData = ByteUtils.intToBytes(channels, false);
        byte[] secondData = ByteUtils.intToBytes(codecId, false);
        byte[] thirdData = ByteUtils.intToBytes(ocdBits, false);

        byte[] voiceSample = DataCacheUtil.INSTANCE.readOriginalBytes(path);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // 按固定顺序写入各字段
            byteArrayOutputStream.write(firstData);
            byteArrayOutputStream.write(secondData);
            byteArrayOutputStream.write(thirdData);

            // A null sign or channel throws here. The exception is caught below, so nothing is
            // sent, but the file is still deleted.
            byte[] signData = sign.getBytes("utf-8");
            byteArrayOutputStream.write(ByteUtils.intToBytes(signData.length, false));
            byteArrayOutputStream.write(signData);

            if (voiceSample != null) {
                byteArrayOutputStream.write(ByteUtils.intToBytes(voiceSample.length, false));
                byteArrayOutputStream.write(voiceSample);
            } else {
                byteArrayOutputStream.write(ByteUtils.intToBytes(0, false));
            }
            byteArrayOutputStream.write(ByteUtils.intToOneByte(1, false)); // 单字节标志 1

            byte[] channelSign = channel.getBytes("utf-8");
            byteArrayOutputStream.write(ByteUtils.intToBytes(channelSign.length, false));
            byteArrayOutputStream.write(channelSign);

            byte[] dataCpy = byteArrayOutputStream.toByteArray();

            String result = null;
            String ur = UrlConfig.resolveApiUrl(ApiEndpoint.UPLOAD_TestFile);
            // The response is only logged; no retry happens on failure.
            result = mHttp.sendPostForString(ur, dataCpy);
            AppLog.getInstance().logDebug("语音文件上报结果:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the upload succeeded, so the sample file is consumed by a single
            // attempt.
            DataCacheUtil.INSTANCE.deleteFile(path); //清除本地数据
        }
    }

    /**
     * 上报语音识别Log
     */
    public void uploadSpeechLogAsync(final String savePath, final int channels, final int codecId) {
        Thread th = new Thread(() -> uploadSpeechLog(channels, codecId, savePath));
        th.setPriority(Thread.MAX_PRIORITY);
        th.start();
    }

    /**
     * Same framing as the voice file but shorter: channels, codecId, then the length-prefixed
     * sample, or a zero length if the file is missing. The body is posted unencrypted, and the
     * file is deleted afterwards in every case.
     */
    private void uploadSpeechLog(int channels, int codecId, String savePath) {
        if (mHttp == null) {
            mHttp = new NetworkClient();
        }
        byte[] firstData = ByteUtils.intToBytes(channels, false);
        byte[] secondData = ByteUtils.intToBytes(codecId, false);

        byte[] voiceSample = DataCacheUtil.INSTANCE.readOriginalBytes(savePath);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // 按固定顺序写入各字段
            byteArrayOutputStream.write(firstData);
            byteArrayOutputStream.write(secondData);

            if (voiceSample != null) {
                byteArrayOutputStream.write(ByteUtils.intToBytes(voiceSample.length, false));
                byteArrayOutputStream.write(voiceSample);
            } else {
                byteArrayOutputStream.write(ByteUtils.intToBytes(0, false));
            }
            byte[] dataCpy = byteArrayOutputStream.toByteArray();

            String result = null;
            String ur = UrlConfig.resolveApiUrl(ApiEndpoint.UPLOAD_SPEECHLOG);
            result = mHttp.sendPostForString(ur, dataCpy);
            AppLog.getInstance().logDebug("语音识别Log上报结果:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DataCacheUtil.INSTANCE.deleteFile(savePath); //清除本地数据
        }
    }

    /**
     * 上报youtube歌曲获取失败
     */
    public void reportYoutubeFailAsync(final String songId, final String videoId, final String keyword, final int errorType, final String YTHttpCallBack) {
        new Thread(() -> reportYoutubeFail(YTHttpCallBack, songId, videoId, keyword, errorType)).start();
    }

    /**
     * The first parameter is URL-encoded and sent as reason. The second goes out as videoId, the
     * third as songId with every "yt_" removed ("yt_abc" becomes "abc"), and the fourth as roomId.
     */
    private void reportYoutubeFail(String keyword, String songId, String videoId, String YTHttpCallBack, int errorType) {
        String result = "";
        try {
            keyword = URLEncoder.encode(keyword, "utf-8");
            String params = TextUtil.concat("videoId=", songId, "&songId=", videoId.replace("yt_", ""),
                    "&userId=", AccountDbManager.getInstance().getCurrentUserId(), "&roomId=", YTHttpCallBack,
                    "&reason=", keyword, "&errType=", errorType);

            if (mHttp == null) {
                mHttp = new NetworkClient();
            }
            String ur = UrlConfig.resolveUrl(ApiEndpoint.YOUTUBE_FAIL_UPLOAD);
            byte[] resultByteArray = mHttp.sendPostForBytes(ur, KCryptor.encrypt(params.getBytes("utf-8")));

            // Same reply handling as the push-click report: decrypt only if marked encrypted, then
            // decode UTF-8 and log.
            if (resultByteArray != null && KCryptor.isEncrypted(resultByteArray)) {
                resultByteArray = KCryptor.decrypt(resultByteArray);
            }
            if (resultByteArray != null) {
                result = new String(resultByteArray, "utf-8");
                AppLog.logChunked("youtube", "上报结果:", result, " params:", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no instance or no thread. Otherwise it clears the loop flag, and
     * a sleeping thread exits after its current five-second wait.
     */
    public static void stopRetryThread() {
        if (ins != null && ins.mPendingReportThread != null) {
            ins.mPendingReportThread.run = false;
            ins.mPendingReportThread = null;
        }
    }

    /**
     * 上报K歌统计数据
     */
    protected String uploadKSongLog(CacheRecInfo cacheRecInfo, TrackRecord currTrackRecord, boolean isSaved, boolean useHeadset) {
        String songId = currTrackRecord.getTitle();

        // Ratings 1 and -1 replace the title-derived song id with "-1", and rating 3 with "-2";
        // any other rating keeps getTitle().
        if (currTrackRecord.getRating() == 1 || currTrackRecord.getRating() == -1) {
            songId = "-1";
        } else if (currTrackRecord.getRating() == 3) {
            songId = "-2";
        }


        // The quality is sent as chorusId only when the state is 3; otherwise "0".
        String mvIp = cacheRecInfo.getState() == 3 ? cacheRecInfo.getQuality() : "0";

        String uid = AccountDbManager.getInstance().getCurrentUserId();

        String currentTimeStr = TimeUtils.format2("yyyyMMddHHmmss", new Date());
        // The key is the MD5 of "<uid>-<yyyyMMddHHmmss>", so it changes every second for the same
        // user.
        String k = uid + "-" + currentTimeStr;
        k = Md5Util.stringMd5(k);

        String isSuperEffectSupported = AppUtils.isErPhoneSupported() ? "1" : "0";

        StringBuilder paramsb = new StringBuilder();
        paramsb.append("userId=");
        paramsb.append(uid);
        paramsb.append("&songId=");
        paramsb.append(songId);
        paramsb.append("&songName=");
        paramsb.append(currTrackRecord.getAlbum());
        paramsb.append("&singer=");
        paramsb.append(currTrackRecord.getArtist());
        paramsb.append("&songTime=");
        paramsb.append(cacheRecInfo.getArtist());
        paramsb.append("&recordTime=");
        paramsb.append(cacheRecInfo.getAlbum());
        paramsb.append("&score=");
        paramsb.append(cacheRecInfo.getTrackNo());
        paramsb.append("&recordType=");
        // The state is shifted down by one, e.g. state 3 is sent as recordType 2.
        paramsb.append(cacheRecInfo.getState() - 1);
        paramsb.append("&hasEarPhone=");
        paramsb.append(useHeadset ? 1 : 0);
        paramsb.append("&singModel=");
        paramsb.append("0");
        paramsb.append("&isSaved=");
        paramsb.append(isSaved ? 1 : 0);
        paramsb.append("&key=");
        paramsb.append(k);
        paramsb.append("&chorusId=");
        paramsb.append(mvIp);
        paramsb.append("&lrcType=");
        paramsb.append(cacheRecInfo.getFileSize());
        paramsb.append("&ef=");
        paramsb.append(cacheRecInfo.getSampleRate());
        paramsb.append("&superEf=");
        paramsb.append(isSuperEffectSupported);

        String uploadParams = paramsb.toString();

        String result = null;

        AppLog.getInstance().logDebug("K歌统计 == " + uploadParams);

        if (mHttp == null) {
            mHttp = new NetworkClient();
        }
        String ur = UrlConfig.resolveUrl(ApiEndpoint.KSONG_LOG);
        try {
            // Values are appended without URL encoding; the whole string is encrypted by
            // AppUtils.encryptString and then posted.
            result = mHttp.sendPostForString(ur, AppUtils.encryptString(uploadParams));
            AppLog.getInstance().logDebug("K歌统计结果 : " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns null; the server reply is only logged.
        return null;

    }


    /**
     * Posts the packed binary record without KCryptor encryption. A null or blank record makes
     * packRecord return null, so the body passed is null. Always returns null.
     */
    protected String uploadRecordLog(String recordStr, int recordType) {
        if (mHttp == null) {
            mHttp = new NetworkClient();
        }
        String result = null;
        AppLog.getInstance().logDebug("分析数据Log统计 == " + recordStr);
        String ur = UrlConfig.resolveUrl(ApiEndpoint.KURO_RECORD_LOG);
        try {
            result = mHttp.sendPostForString(ur, packRecord(recordStr, recordType));
            AppLog.getInstance().logDebug("分析数据Log统计结果 : " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Expects params to already be form pairs, since more pairs are appended with "&". Nothing is
     * sent unless the WelfareApi secret comes back non-empty. Always returns null.
     */
    protected String uploadKLiveLog(String params) {
        if (mHttp == null) {
            mHttp = new NetworkClient();
        }
        String result = null;

        WelfareApi api = new WelfareApi();
        String code = null;
        try {
            code = api.getPaySecret();
            if (code != null && code.length() > 0) {
                // The key channleId is spelled as it stands, and the server expects this exact
                // name.
                params += "&platform=" + DeviceInfo.getPlatformType()
                        + "&channleId=" + DeviceInfo.getChannelId()
                        + "&version=" + DeviceInfo.getAppVersionName()
                        + "&code=" + code;
                AppLog.getInstance().logDebug("K歌房Log统计 == " + params);
                String ur = UrlConfig.resolveUrl(ApiEndpoint.KLIVE_LOG);
                byte[] data = AppUtils.encryptString(params);
                result = mHttp.sendPostForString(ur, data);
                AppLog.getInstance().logDebug("K歌房Log统计结果 : " + result);
            } else {
                AppLog.getInstance().logDebug("K歌房Log统计结果 : 获取验证码失败");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;

    }


    /**
     * Builds userId, adId, type, platform and version into a form string, encrypts it and posts
     * it; the reply is ignored and the method always returns null.
     */
    protected String reportAdLog(String adId, int type) {
        if (mHttp == null) {
            mHttp = new NetworkClient();
        }


        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("userId=").append(AccountDbManager.getInstance().getCurrentUserId())
                .append("&adId=").append(adId)
                .append("&type=").append(type)
                .append("&platform=").append(DeviceInfo.getPlatformType()).append("&version=").append(DeviceInfo.getAppVersionName());
        String url = UrlConfig.resolveUrl(ApiEndpoint.ADDKURO_TAO_AD_LOG);
        byte[] encrypt = AppUtils.encryptString(stringBuilder.toString());
        try {
            mHttp.sendPostForString(url, encrypt);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Signals any existing retry thread to stop and then starts a new one. The old thread may
     * still finish its current sleep before exiting.
     */
    public void startRetryThread() {
        if (mPendingReportThread != null) {
            mPendingReportThread.run = false;
            mPendingReportThread = null;
        }
        mPendingReportThread = new PendingReportThread();
        mPendingReportThread.start();
    }

    /**
     * 上报 k歌log
     */
    public void reportKSongAsync(final CacheRecInfo cacheRecInfo, final TrackRecord trackRecord, final boolean isSaved, final boolean isHeadSet) {
        // The task runs uploadKSongLog with this manager as event; no onDone step is attached, so
        // the result is discarded.
        WeakAsyncTask.factory.with(this).then(event -> runKSongUpload(cacheRecInfo, trackRecord, isSaved, isHeadSet, event)).execute();
    }

    private static String runKSongUpload(CacheRecInfo cacheRecInfo, TrackRecord trackRecord, boolean isSaved, boolean isHeadSet, ReportManager event) {
        return event.uploadKSongLog(cacheRecInfo, trackRecord, isSaved, isHeadSet);
    }

    /**
     * No connectivity check here; use uploadRecordSafely to have offline records cached.
     */
    public void uploadRecordAsync(String record, int recordType) {
        WeakAsyncTask.factory.with(this).then(event -> runRecordUpload(record, recordType, event)).execute();
    }

    /**
     * Queues uploadKLiveLog on a WeakAsyncTask, which hands this manager to the static adapter.
     */
    public void reportKLiveAsync(String params) {
        WeakAsyncTask.factory.with(this).then(event -> runKLiveUpload(params, event)).execute();
    }

    private static String runKLiveUpload(String params, ReportManager event) {
        return event.uploadKLiveLog(params);
    }

    /**
     * Queues reportAdLog the same way; the null it returns is never used.
     */
    public void reportAdAsync(String adId, int type) {
        WeakAsyncTask.factory.with(this).then(event -> runAdUpload(adId, type, event)).execute();
    }

    private static String runAdUpload(String adId, int type, ReportManager event) {
        return event.reportAdLog(adId, type);
    }
}
