/*
 * Runs the share pipeline for a local recording: prepareShare checks the network, picks a work
 * directory and either goes straight to runUpload when the record already has server ids, or
 * verifies the record, asks the server whether it may be uploaded and starts a WavMixer or Reverb
 * pass. The mixer and reverb callbacks call runUpload, which encodes the processed WAV to MP3 by
 * polling the encoding flag that the encoder callbacks clear, packs a length-prefixed binary
 * payload and posts it. A reply of the form code|id|key stores the server ids, then either ends
 * the job (personal upload 3, cloud backup 4) or goes on to game-join and talent-space posts.
 * Outcomes collect in messageBuffer and reach the UI through uiHandler, which runs on the main
 * looper, shows toasts and notifies progressListener. shareSongs, onShareResult and startShare are
 * separate entry points for songs that are already uploaded, album shares and family shares; they
 * share the same success flag and message buffer.
 */
package app.download;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;
import com.welrafen.mp3code.Mp3Encoder;
import com.welrafen.mp3code.Mp3EncoderObs;
import com.welrafen.mp3code.WavMixer;
import com.welrafen.mp3code.WavMixerObs;
import com.welrafen.reverb.Reverb;
import com.welrafen.reverb.ReverbObs;

import app.async.function.Consumer;
import app.data.model.ListQuery;
import app.download2.AccountDbManager;
import app.download2.CloudRecordDao;
import app.download2.GameSongStateDb;
import app.download2.LocalSongLoader;
import app.download2.LoginManager;
import app.download2.PickOptionListener;
import app.download2.RecordStore;
import app.download2.SongDownloadManager;
import app.download2.SongInfoDb;
import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.MagicValue;
import app.emoji.bean.PlaylistFolder;
import app.emoji.bean.RawResponse;
import app.emoji.bean.ShareResponse;
import app.emoji.bean.SongItem2;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.error2.ServerErrorHandler;
import app.listener.ShareResultListener;
import app.message2.MessageManager;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.report.ReportManager;
import app.task.WeakAsyncTask;
import app.ui.dialog.RecordDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;
import audio.volume.AudioVolumeController;

import api.AlbumApi;
import api.CategoryCache;
import api.FamilyApi;
import api.SocialApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Handles the full share pipeline: record encoding, file upload to server,
 * post-upload tagging (family space, game, talent area), and status reporting.
 */
public class ShareController implements Mp3EncoderObs, WavMixerObs, ReverbObs {
    /**
     * Created on first use in onShareResult, and only for flag 6 (album sharing); it is kept for
     * later calls.
     */
    private AlbumApi shareClient;
    /**
     * Set through setContent; when non-blank, its UTF-8 bytes become the length-prefixed content
     * field near the end of the upload payload built in uploadSong.
     */
    private String shareContent;

    /**
     * Server reply codes are compared as trimmed strings. statusOk and statusDefault share the
     * same text, but shareToGame uses statusDefault as a substring test, not as an equality test.
     */
    private final String statusOk = "0";
    private final String statusRepeat = "1";
    private final String statusLength = "2";
    private final String statusError = "3";
    private final String statusNetError = "4";
    private final String statusDefault = "0";

    private final int stateRecord = 3;
    private final int stateBackup = 4;
    private final int stateShare = 5;

    private final String messageKey = "msg_key";
    /**
     * Stamped before mixing and before each encode; it feeds only the elapsed-seconds log lines in
     * the encoder, mixer and reverb callbacks.
     */
    private long encodeStartTime;
    /**
     * Overall outcome of the current share. addShareMessage (status "4" or an unknown status),
     * markShared, onShareResult and the reply "2" in shareToTalent set it. finishShare and
     * onShareDone read it to choose between cleaning up a finished share and removing the failed
     * record.
     */
    private boolean shareSuccess;
    /**
     * Handshake with the native encoder. uploadSong sets it before each encode() and sleeps in 500
     * ms steps until onEncodeComplete, onEncodeFailed or release clears it. If none of them runs,
     * the upload thread keeps waiting.
     */
    private boolean encoding = false;
    /**
     * Set by release and reset by prepareShare. The upload path checks it between steps, so a
     * released controller stops before each network post and does not show error toasts for the
     * aborted work.
     */
    private boolean cancelled = false;
    /**
     * Set by verifyUpload when the server's flag is "0". Together with a magic value whose
     * fromRecord is true, it adds the extra raw-recording MP3 part to the upload payload.
     */
    private boolean cachedMp3Ready = false;
    /**
     * True only when prepareShare sees file type 1 with source type 6. It is the gate in
     * reportIfNeeded, and shareToTalent clears it on the reply "2" so no statistics line is sent
     * for that share.
     */
    private boolean reportPending;
    /**
     * Queue entry passed to prepareShare. getTotal() selects the kind of job (3 personal upload, 4
     * cloud backup, 1 or 6 talent, 2 game), and getIndices() lists the extra share targets used
     * for record cleanup and newline decisions.
     */
    private PlaylistFolder shareTask;
    /**
     * Target list from the last shareSongs call. isLastStep falls back to it when no shareTask is
     * set.
     */
    private ArrayList<Integer> shareTypeList;
    /**
     * Server-side id and play key of the uploaded record. runUpload uploads only when either one
     * is blank, and it stores both from a reply such as "0|5521|k9" (remoteId 5521, remoteKey k9).
     */
    private String remoteId = null;
    private String remoteKey = null;
    /**
     * song is the recording being shared. songId holds song.getFileKey(), not the song's catalogue
     * id, so store calls that take songId are keyed by file key.
     */
    private CacheRecInfo song = null;
    private String songId = null;
    private String playbackKey = null;
    /**
     * The encoder and the two audio workers are built on demand with this object as their
     * observer; each completion callback nulls its worker so the next run builds a fresh one.
     */
    private Mp3Encoder mp3Encoder;
    private WavMixer wavMixer = null;
    private Reverb reverb = null;
    /**
     * Told the final outcome: onAlbumSelected on success, onCameraSelected on failure, in every
     * path that reports back.
     */
    private PickOptionListener progressListener = null;
    /**
     * httpPoster carries the game-join post and httpClient carries the upload and talent-space
     * posts. Both are dropped in finally blocks after use, and release cancels whichever one is
     * still set.
     */
    private NetworkClient httpPoster = null;
    private NetworkClient httpClient = null;
    /**
     * Share start time. reportShareStats measures the cost against an end time formatted as
     * yyyy-MM-dd HH:mm:ss, and clears this field after reporting so each share is reported once.
     */
    private String startTime;
    /**
     * User-facing summary. addShareMessage replaces its contents with a new buffer,
     * appendShareMessage adds to them, and buildShareMessage reads them.
     */
    private StringBuffer messageBuffer;
    /**
     * Upload statistics built while uploadSong packs the payload. uploadInfo looks like
     * "mp3-120000|tone-10|lrc-350", and the part count and byte total grow with every non-empty
     * part.
     */
    private String uploadInfo;
    private int uploadPartCount;
    private long uploadBytes;
    /**
     * Prefix that file names such as copy_wav, magic_wav and temp_mp3 are appended to directly;
     * prepareShare sets it from the song state before any file work.
     */
    private String workDir = null;

    /**
     * Values of Message.what handled by uiHandler; codes 3 and 4 differ only in the success toast
     * they show.
     */
    private static final int UI_MSG_UPDATE = 1;
    private static final int UI_MSG_CAMERA = 3;
    private static final int UI_MSG_ALBUM = 4;
    private static final int UI_MSG_FINISH = 5;

    /**
     * Bound to the main looper, so the toasts and listener calls below run on the UI thread
     * whichever thread posts the message.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle extras = msg.getData();
            // Messages sent with sendEmptyMessage carry no msg_key entry, so key is null for them;
            // for UI_MSG_UPDATE a null key makes showShareResult choose a fallback text.
            String key = extras != null ? extras.getString("msg_key") : null;
            switch (msg.what) {
                case UI_MSG_FINISH:
                    onShareDone();
                    break;
                case UI_MSG_UPDATE:
                    showShareResult(key);
                    break;
                // Personal upload finished: the listener gets the success callback and the
                // personal-upload toast is shown.
                case UI_MSG_CAMERA:
                    if (progressListener != null) progressListener.onAlbumSelected();
                    ToastDialogHelper.showSuccessToast(HeroApplication.getInstance()
                            .getResources().getString(R.string.personal_upload_succ));
                    break;
                // Cloud backup finished: same listener call as the personal upload, with the
                // backup toast.
                case UI_MSG_ALBUM:
                    if (progressListener != null) progressListener.onAlbumSelected();
                    ToastDialogHelper.showSuccessToast(HeroApplication.getInstance()
                            .getResources().getString(R.string.cloud_backup_succ));
                    break;
            }
        }
    };

    /**
     * Static, so it is shared by every instance. shareSongs resets it and sets it when any target
     * returns "0".
     */
    public static boolean shareSucceeded = false;
    private FamilyApi familyApi = null;
    private String userId = null;
    /**
     * Message.what codes that buildMessage produces and handleShareResult reads.
     */
    private final int requestOk = 111;
    private final int requestFailed = 222;
    private RecordDialog shareDialog = null;

    /**
     * Returns null until something has written to messageBuffer. For target 6 the star-song
     * success line is put in front, for example "<star success>\n<talent area><share success>".
     */
    private String buildShareMessage(int shareTarget) {
        if (messageBuffer != null) {
            String msg = messageBuffer.toString();
            if (shareTarget == 6) {
                msg = AppUtils.getStringRes(R.string.publist_star_song_succ) + "\n" + msg;
            }
            return msg;
        }
        return null;
    }

    /**
     * Reads each path through the cache's decrypting reader and keeps only non-empty results, in
     * the original order. A null input gives null, and paths that cannot be read are dropped, so
     * the count written to the payload can be smaller than paths.size().
     */
    private ArrayList<byte[]> toByteArrays(ArrayList<String> paths) {
        ArrayList<byte[]> result = null;
        if (paths != null) {
            result = new ArrayList<>();
            DataCacheUtil cache = DataCacheUtil.INSTANCE;
            for (int i = 0; i < paths.size(); i++) {
                byte[] data = cache.readDecryptedBytes(paths.get(i));
                if (data != null && data.length > 0) {
                    result.add(data);
                }
            }
        }
        return result;
    }

    /**
     * Decides whether shareType is the final target, which tells addShareMessage whether to leave
     * out the trailing newline. Without a shareTask, the last entry of shareTypeList decides.
     * Totals 3, 4 and 6 are final at once; total 1 is final for type 0 or for the last index;
     * total 2 is final when there are no indices or when shareType is the last index. Example:
     * total 2 with indices [2, 6] gives false for 2 and true for 6.
     */
    private boolean isLastStep(int shareType) {
        if (shareTask == null) {
            if (shareTypeList != null && shareTypeList.size() > 0) {
                return shareType == shareTypeList.get(shareTypeList.size() - 1);
            } else {
                return false;
            }
        } else if (shareTask.getTotal() == 3 || shareTask.getTotal() == 4 || (shareTask.getTotal() == 1 && shareType == 0) || shareTask.getTotal() == 6) {
            return true;
        } else if (shareTask.getTotal() == 1 && shareTask.getIndices() != null && shareTask.getIndices().size() > 0 && shareType == shareTask.getIndices().get(shareTask.getIndices().size() - 1)) {
            return true;
        } else {
            if (shareTask.getTotal() == 2) {
                if (shareTask.getIndices() == null || shareTask.getIndices().size() <= 0) {
                    return true;
                } else if (shareType == shareTask.getIndices().get(shareTask.getIndices().size() - 1)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Builds a form-encoded body (user_id, id, sing_id and a fixed flag) for the JOIN_K_GAME
     * endpoint and returns the raw reply. A new client is stored in httpPoster so release can
     * cancel this request.
     */
    private String postGameShare(String user_id, String activity_id, String match_id) throws Exception {
        httpPoster = null;
        httpPoster = new NetworkClient();
        StringBuilder builder = new StringBuilder();
        // The one-argument URLEncoder.encode uses the platform default charset, and getBytes()
        // below also uses the default charset.
        builder.append("user_id=").append(URLEncoder.encode(user_id)).append("&id=")
                .append(URLEncoder.encode(activity_id, "UTF-8")).append("&sing_id=")
                .append(URLEncoder.encode(match_id, "UTF-8")).append("&is_weibo_user=0");
        byte[] postData = builder.toString().getBytes();
        return httpPoster.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.JOIN_K_GAME), postData);
    }

    /**
     * Done callback of startShare. The loading dialog is dismissed before anything else, including
     * when msg is null. requestOk opens the family-success dialog; any other code shows msg.obj as
     * a failure toast, or a fixed fallback text when the server sent no reason.
     */
    private void handleShareResult(Activity activity, ShareController controller, Message msg) {
        ToastDialogHelper.dismissProgressDialog();
        if (msg == null) return;
        if (msg.what == requestOk) {
            controller.showFamilyShareDialog(activity);
        } else {
            String reason = (String) msg.obj;
            if (reason == null || reason.trim().length() == 0) reason = "\u5206\u4eab\u5931\u8d25";
            ToastDialogHelper.showFailToast(reason);
        }
    }

    /**
     * Called by shareToTalent with songId, which holds the same file key as song.getFileKey(). On
     * success it clears the pending share and edit info; otherwise it removes the share record for
     * the task's target indices. Either way it posts UI_MSG_FINISH so onShareDone runs on the main
     * thread.
     */
    private void finishShare(String fileKey) {
        if (shareSuccess) {
            RecordStore.getInstance().onShareCancelled(song.getFileKey());
            RecordStore.getInstance().deleteShareEditInfo(fileKey);
        } else {
            RecordStore.getInstance().removeShareRecord(fileKey, shareTask.getIndices());
        }
        Message msg = uiHandler.obtainMessage();
        msg.what = UI_MSG_FINISH;
        uiHandler.sendMessage(msg);
    }

    /**
     * Does nothing at all when fileKey is null. A null userMessage is allowed: showShareResult
     * then picks the backup or share failure text from the song's file type.
     */
    private void sendErrorMessage(String fileKey, String userMessage) {
        if (fileKey != null) {
            if (shareTask != null) {
                RecordStore.getInstance().removeShareRecord(fileKey, shareTask.getIndices());
            }
            Message error = uiHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("msg_key", userMessage);
            error.setData(bundle);
            error.what = UI_MSG_UPDATE;
            uiHandler.sendMessage(error);
        }
    }

    /**
     * Records a failure under status "3" (a null message becomes the generic share failure text)
     * and drops the unfinished entry for this share type.
     */
    private void updateShareStatus(String fileKey, int shareType, String message) {
        addShareMessage(shareType, statusError, message);
        RecordStore.getInstance().deleteUnfinishedWeibo(fileKey, shareType);
    }

    /**
     * Only the network, magic-encode and MP3-encode error texts are shown to the user as they are;
     * any other message is replaced by null so showShareResult uses its generic text. It reads
     * shareTask.getIndices(), so shareTask must already be set, as prepareShare does before
     * calling it.
     */
    private void failShare(String fileKey, String message) {
        RecordStore.getInstance().removeShareRecord(fileKey, shareTask.getIndices());
        Message error = uiHandler.obtainMessage();
        Bundle bundle = new Bundle();
        if (HeroApplication.getInstance().getResources().getString(R.string.net_error).equals(message)
                || HeroApplication.getInstance().getResources().getString(R.string.encode_magic_fail).equals(message)
                || HeroApplication.getInstance().getResources().getString(R.string.encode_mp3_fail).equals(message)) {
            bundle.putString("msg_key", message);
        } else {
            bundle.putString("msg_key", null);
        }
        error.setData(bundle);
        error.what = UI_MSG_UPDATE;
        uiHandler.sendMessage(error);
    }

    /**
     * Sends one pipe-separated statistics line: fixed "2" and "1", end time, user id, bytes, cost,
     * result code, part count, part summary, app version. Cost is the TimeUtils difference between
     * startTime and now, e.g. 10:00:00 to 10:00:42 gives 42. Afterwards the counters and startTime
     * are reset so the next share starts from zero; any exception is printed and the report is
     * dropped.
     */
    private void reportShareStats(int resultCode) {
        try {
            String user_id = AccountDbManager.getInstance().getCurrentUserId();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String endTime = df.format(new Date());
            String beginTime = startTime;
            int costTime = TimeUtils.secondsBetween(beginTime, endTime);
            String versionCode = DeviceInfo.getAppVersionName();
            endTime = URLEncoder.encode(endTime, "UTF-8");
            beginTime = URLEncoder.encode(beginTime, "UTF-8");
            user_id = URLEncoder.encode(user_id, "UTF-8");
            uploadInfo = URLEncoder.encode(uploadInfo, "UTF-8");
            StringBuilder report = new StringBuilder();
            report.append("2").append("|").append("1").append("|");
            report.append(endTime).append("|").append(user_id).append("|");
            report.append(uploadBytes).append("|").append(costTime).append("|");
            report.append(resultCode).append("|").append(uploadPartCount).append("|");
            report.append(uploadInfo).append("|").append(versionCode);
            ReportManager.getInstance().uploadRecordAsync(report.toString(), 2);
            uploadBytes = 0;
            uploadPartCount = 0;
            uploadInfo = "";
            startTime = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Saves game state "1" for the file. For a talent share it also adds the game text to the
     * summary and marks the whole share as successful.
     */
    private void markShared(String fileKey, String songId2, String remoteId2, String talentContent, boolean isTalentShare) {
        GameSongStateDb.getInstance().saveState(fileKey, songId2, remoteId2, "1");
        if (isTalentShare) {
            appendShareMessage(talentContent, true);
            shareSuccess = true;
        }
    }

    /**
     * Status "4" maps a null message to the success text and sets shareSuccess. The store is told
     * whether this type is the final step so it can close the share.
     */
    private void addShareResult(String fileKey, String songId, String remoteId, int shareType, String message) {
        addShareMessage(shareType, "4", message);
        RecordStore.getInstance().handleShareResult(fileKey, songId, remoteId, shareType, isLastStep(shareType));
    }

    /**
     * A non-blank server message goes to the user as it is; otherwise notifyShareFailure picks a
     * text from the job type.
     */
    private void handleUploadFailure(String message, int shareType) {
        if (message != null && message.trim().length() > 0) {
            sendErrorMessage(song.getFileKey(), message);
        } else {
            notifyShareFailure(shareType);
        }
    }

    /**
     * Links the file key to the new server id, then stores the play key and share type under that
     * id. findRecordPath later uses the play key to tell that a record is already uploaded.
     */
    private void saveUploadInfo(String remoteId, String remoteKey, String fileKey, int shareType) throws Exception {
        RecordStore.getInstance().updateSingIdInList(fileKey, remoteId);
        RecordStore.getInstance().insertSingPlayUrl(remoteId, remoteKey);
        RecordStore.getInstance().insertSingUploadType(remoteId, shareType);
    }

    /**
     * Must be called before the upload to affect the payload; uploadSong reads shareContent while
     * packing.
     */
    public void setContent(String content) {
        shareContent = content;
    }

    /**
     * Runs on the main thread for UI_MSG_UPDATE. The shown text is the given message, else the
     * backup failure text for file type 4, else the general share failure text. The statistics
     * line (result 0) is sent before the listener hears of the failure.
     */
    private void showShareResult(String message) {
        if (message != null) {
            ToastDialogHelper.showFailToast(message);
        } else if (song.getFileType() == 4) {
            ToastDialogHelper.showFailToast(HeroApplication.getInstance().getResources()
                    .getString(R.string.cloud_backup_fail));
        } else {
            ToastDialogHelper.showFailToast(HeroApplication.getInstance().getResources()
                    .getString(R.string.share_fail));
        }
        if (progressListener != null) {
            reportIfNeeded(0);
            progressListener.onCameraSelected();
        }
    }

    /**
     * Sends a GET with the user, room, UTF-8-encoded content, platform and type as query
     * parameters. When the body is JSON with a non-null "o" field, that field is returned. If JSON
     * parsing throws, the raw body already stored in result is returned; if the request itself
     * fails, null is returned.
     */
    private String shareRoomSong(String userId, String roomId, String content, int type) {
        if (httpClient == null) httpClient = new NetworkClient();
        String result = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(UrlConfig.resolveApiUrl(ApiEndpoint.SHARE_ROOM));
            builder.append("?user_id=").append(userId);
            builder.append("&room_id=").append(roomId);
            builder.append("&content=").append(URLEncoder.encode(content, "UTF-8"));
            builder.append("&platform=").append(DeviceInfo.getPlatformType());
            builder.append("&add_type=").append(type);
            builder.append("&add_id=").append(roomId);
            result = httpClient.sendGet2(builder.toString());
            if (result != null && result.length() > 0) {
                JSONObject json = new JSONObject(result);
                if (!json.isNull("o")) {
                    result = json.getString("o");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Second stage after the upload: totals 1 and 6 go straight to the talent-space step, total 2
     * first joins the game and then runs the talent step, and any other total is reported as a
     * failure. A cancelled controller stops here.
     */
    private void continueShare(PlaylistFolder folder, String userId, boolean uploadIntercepted) throws Exception {
        if (cancelled) return;
        if (folder.getTotal() == 1 || folder.getTotal() == 6) {
            shareToTalent(userId, song, playbackKey, uploadIntercepted);
        } else if (folder.getTotal() == 2) {
            shareToGame(userId, null, null, folder.getFolderId(), remoteId, song.getFileKey(), folder.getPath(), true);
            shareToTalent(userId, song, playbackKey, uploadIntercepted);
        } else {
            notifyShareFailure(folder.getTotal());
        }
    }

    /**
     * Packs the talent-space request with buildUploadBytes, encrypts it with KCryptor and posts
     * it. bizId fills the song-id slot, content fills the poster slot and songState fills the type
     * slot; quality is the song's quality only for state 3 and "0" otherwise. Any failure is
     * rethrown with only its message so callers can pass it to ServerErrorHandler.
     */
    private String shareSongToTalentSpace(String userId, int unused1, int unused2, int songState, String bizId, String content) throws Exception {
        try {
            String quality = "0";
            if (songState == 3) {
                quality = song.getQuality();
            }
            byte[] data = buildUploadBytes(userId, bizId, content, songState, quality);
            if (httpClient == null) httpClient = new NetworkClient();
            String res = httpClient.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.SHARE_TALENT_SPACE), KCryptor.encrypt(data));
            AppLog.getInstance().logDebug("**************shareSongToTalentSpace res:" + res);
            return res;
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Judges the game-join reply by substring. Any reply containing "0" counts as success, so "20"
     * succeeds. Without "0", "2" means the record is not complete, "3" means the user already
     * joined, and anything else is the general failure. On success the category name for gameId,
     * or the generic success text, is passed to markShared. Exceptions after cancellation or with
     * STOP_EXCEPTION return quietly; other exceptions close the share for talent shares and go to
     * ServerErrorHandler.
     */
    private String shareToGame(String userId, String unused1, String unused2, String gameId, String songId, String fileKey, String gameName, boolean isTalentShare) {
        String talentContent = HeroApplication.getInstance().getResources().getString(R.string.part_kgame_fail);
        try {
            String res = postGameShare(userId, gameId, songId);
            System.out.println("****************************sharetogame res:" + res);
            if (res == null || !res.contains(statusDefault)) {
                if (res != null && res.length() > 0) {
                    if (res.contains("2")) {
                        talentContent = HeroApplication.getInstance().getResources().getString(R.string.record_no_complete);
                    } else if (res.contains("3")) {
                        talentContent = HeroApplication.getInstance().getResources().getString(R.string.already_part_game);
                    } else {
                        talentContent = HeroApplication.getInstance().getResources().getString(R.string.part_kgame_fail);
                    }
                } else {
                    talentContent = HeroApplication.getInstance().getResources().getString(R.string.part_kgame_fail);
                }
                appendShareError(fileKey, talentContent, isTalentShare);
            } else {
                talentContent = CategoryCache.getInstance().findItemName(gameId);
                if (talentContent == null || talentContent.length() <= 0) {
                    talentContent = HeroApplication.getInstance().getResources().getString(R.string.part_kgame_succ);
                }
                markShared(fileKey, "", gameId, talentContent, isTalentShare);
            }
        } catch (Exception ex) {
            talentContent = HeroApplication.getInstance().getResources().getString(R.string.part_kgame_fail);
            System.out.println("********************* shareToGame Exception");
            String errorMessage = ex.getMessage();
            if (cancelled) return talentContent;
            if ("STOP_EXCEPTION".equals(ex.getMessage())) return talentContent;
            if (isTalentShare) {
                RecordStore.getInstance().finishShare(fileKey, shareTask.getIndices());
            }
            appendShareError(fileKey, null, isTalentShare);
            ServerErrorHandler.getInstance().handleErrorMessage(errorMessage, false);
        } finally {
            if (httpPoster != null) {
                httpPoster = null;
            }
        }
        return talentContent;
    }

    /**
     * Runs on the main thread after finishShare. Success sends report 1, clears pending state and
     * calls onAlbumSelected; failure sends report 0, removes the share record and calls
     * onCameraSelected. Both branches then show the collected summary through the top activity.
     * Without a listener nothing happens.
     */
    private void onShareDone() {
        if (progressListener != null) {
            if (shareSuccess) {
                reportIfNeeded(1);
                RecordStore.getInstance().onShareCancelled(song.getFileKey());
                progressListener.onAlbumSelected();
                RecordStore.getInstance().deleteShareEditInfo(songId);
            } else {
                reportIfNeeded(0);
                RecordStore.getInstance().removeShareRecord(songId, shareTask.getIndices());
                progressListener.onCameraSelected();
            }
            ActivityStackManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastDialogHelper.showSuccessToast(buildShareMessage(shareTask.getTotal()));
                }
            });
        }
    }

    /**
     * Maps the job type to the text in the error toast: 3 personal upload failure, 4 backup
     * failure, anything else null, which becomes the generic share failure text.
     */
    private void notifyShareFailure(int songType) {
        if (songType == 3) {
            sendErrorMessage(song.getFileKey(), HeroApplication.getInstance().getResources().getString(R.string.personal_up_fail));
        } else if (songType == 4) {
            sendErrorMessage(song.getFileKey(), HeroApplication.getInstance().getResources().getString(R.string.cloud_backup_fail));
        } else {
            sendErrorMessage(song.getFileKey(), null);
        }
    }

    /**
     * First audio step after verification. It loads the saved magic values for the file key, or
     * builds defaults with the ratio from the last adjustment. fromRecord selects WavMixer, which
     * mixes the voice with the accompaniment; otherwise Reverb processes the voice alone. Both
     * write workDir + magic_wav and report back through callbacks that start runUpload. Any
     * exception is treated as a failed mix.
     */
    private void startMixing() {
        try {
            MagicValue mv = RecordStore.getInstance().queryRecordMagic(songId);
            if (mv == null) {
                mv = new MagicValue(AppUtils.speedFactorZ, AppUtils.speedFactorMax, AppUtils.speedFactorStep, 0, AppUtils.lastPositionD, false);
                mv.ratio = RecordStore.getInstance().getOrSetLastAdjust(0, true);
            }
            // Stops any worker still running from an earlier attempt before it is reused or
            // replaced.
            if (wavMixer != null) wavMixer.stop();
            if (reverb != null) reverb.stop();
            if (mv.fromRecord) {
                if (wavMixer == null) wavMixer = new WavMixer(this);
            } else {
                if (reverb == null) reverb = new Reverb(this);
            }
            // The source is <fileKey>_mp3 when it exists in the cache, else <fileKey>; it is
            // resolved to a valid WAV path and copied to copy_wav so the worker reads a private
            // copy.
            String srcWav = workDir + "copy_wav";
            String mp3Path = workDir + song.getFileKey() + "_mp3";
            DataCacheUtil cache0 = DataCacheUtil.INSTANCE;
            if (!cache0.fileExists(mp3Path))
                mp3Path = workDir + song.getFileKey();
            String sourcePath = AppUtils.getValidWavPath(mp3Path);
            SongFileUtils.copyFileIfExists(sourcePath, srcWav);
            String dstWav = workDir + "magic_wav";
            File mixedFile = new File(dstWav);
            // An old magic_wav is deleted first, so the existence check in uploadSong only sees
            // output from this run.
            if (mixedFile.exists()) {
                mixedFile.delete();
                System.out.println("******************exits del magic file");
            }
            encodeStartTime = System.currentTimeMillis();
            if (mv.fromRecord) {
                System.out.println("********************start wavMixer");
                String mixAlbum = null;
                // The accompaniment file comes from the quality path for state 3, the base path
                // for duration 3, and the cache path otherwise.
                if (song.getState() == 3) {
                    mixAlbum = AppUtils.getPlayableFile(CacheKeys.FileStorage.pathResolver.resolveQualityPath(song.getQuality()));
                } else if (song.getDuration() == 3) {
                    mixAlbum = AppUtils.getPlayableFile(CacheKeys.FileStorage.pathResolver.resolveBasePath(song.getSongId()));
                } else {
                    mixAlbum = AppUtils.getPlayableFile(CacheKeys.FileStorage.pathResolver.resolveCachePath(song.getSongId()));
                }
                if (new File(mixAlbum).exists()) {
                    // The voice volume is raised when the volume controller is enabled: valueB 0.8
                    // becomes 1.64. The delay argument is ratio * 20 cut to a long, so a ratio of
                    // 12.5 gives 250.
                    float voiceVolume = mv.valueB;
                    if (AudioVolumeController.factory.getInstance().isEnabled()) {
                        voiceVolume *= 2.05f;
                    }
                    wavMixer.mix(srcWav, mixAlbum, dstWav, mv.valueC, voiceVolume, mv.valueA, (long) (mv.ratio * 20), mv.count);
                } else {
                    // Without an accompaniment file nothing is mixed; the failure callback tells
                    // the listener directly.
                    onMixFailed(0);
                }
            } else {
                reverb.reverb(srcWav, dstWav, mv.valueC);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            onMixFailed(0);
        }
    }

    /**
     * Shows a single-button dialog with fixed texts after a successful family share. Confirm
     * dismisses it and finishes the calling activity; cancel only dismisses it.
     */
    private void showFamilyShareDialog(Activity activity) {
        RecordDialog.RecordDialogListener l = new RecordDialog.RecordDialogListener() {
            @Override
            public void onConfirm() {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                    activity.finish();
                }
            }

            @Override
            public void onCancel(boolean isDialog) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }
        };
        shareDialog = new RecordDialog(activity, l, 1);
        shareDialog.hideCancelArea();
        shareDialog.setEnsureText("\u786e\u5b9a");
        shareDialog.setTipText("\u5bb6\u65cf\u5206\u4eab\u6210\u529f");
        shareDialog.show();
    }

    /**
     * Handles the talent-space targets of the queue item. If the item has no indices it returns
     * before finishShare, so no finish message is posted. Only index 6 is processed. When the
     * upload happened in this run (isTalentShare), the entry is recorded as successful without a
     * separate post; otherwise the record is posted with remoteId and fileKey + remoteKey, and the
     * reply code picks the text. finishShare runs after the loop, including after a break.
     */
    private void shareToTalent(String userId, CacheRecInfo songRef, String fileKey, boolean isTalentShare) throws Exception {
        PlaylistFolder folder = RecordStore.getInstance().queryQueueItem(songId);
        ArrayList<Integer> extraTypes = folder.getIndices();
        if (extraTypes == null || extraTypes.size() <= 0) return;
        for (int i = 0; i < extraTypes.size(); i++) {
            RecordStore.getInstance().queryUploadType(songRef.getUrl());
            // Entries other than 6 are skipped here; the other target types are not handled in
            // this loop.
            if (extraTypes.get(i) == 6) {
                if (isTalentShare) {
                    addShareResult(null, null, songRef.getFileKey(), 6, null);
                } else {
                    int songType = songRef.getState();
                    String res = null;
                    try {
                        res = shareSongToTalentSpace(userId, 6, 0, songType, remoteId, fileKey + remoteKey);
                    } catch (Exception ex) {
                        if (!ServerErrorHandler.getInstance().handleErrorMessage(ex.getMessage(), false)) {
                            break;
                        }
                    }
                    if (res != null) {
                        if (res.trim().equals(statusOk)) {
                            addShareResult(null, null, songRef.getFileKey(), 6, null);
                            continue;
                        } else if (res.trim().equals(statusRepeat)) {
                            updateShareStatus(songRef.getFileKey(), 6, null);
                            continue;
                        } else if (res.trim().equals("2")) {
                            shareSuccess = true;
                            startTime = null;
                            reportPending = false;
                            updateShareStatus(songRef.getFileKey(), 6, HeroApplication.getInstance()
                                    .getResources().getString(R.string.again_share));
                            RecordStore.getInstance().updateShareStateAndNotify(songId, 3);
                            continue;
                        } else if (res.trim().equals("3")) {
                            updateShareStatus(songRef.getFileKey(), 6, HeroApplication.getInstance()
                                    .getResources().getString(R.string.rec_file_no_exit));
                            continue;
                        } else if (res.trim().equals("4")) {
                            updateShareStatus(songRef.getFileKey(), 6, HeroApplication.getInstance()
                                    .getResources().getString(R.string.song_del));
                            continue;
                        } else if (res.trim().equals("5")) {
                            updateShareStatus(songRef.getFileKey(), 6, HeroApplication.getInstance()
                                    .getResources().getString(R.string.chorus_close));
                            continue;
                        } else if (res.trim().equals("6")) {
                            updateShareStatus(songRef.getFileKey(), 6, HeroApplication.getInstance()
                                    .getResources().getString(R.string.setting_no_operating));
                            continue;
                        } else {
                            continue;
                        }
                    } else {
                        updateShareStatus(songRef.getFileKey(), 6, null);
                    }
                }
            }
        }
        finishShare(songId);
    }

    /**
     * Runs only for total 4 when the record was uploaded earlier. A reply of 0 marks the song as
     * backed up, records it in the cloud table, closes the share and posts UI_MSG_ALBUM; 2 shows
     * the "already backed up" text; anything else shows the backup failure text.
     */
    private void handleBackup(PlaylistFolder folder) throws NetworkException, DataFetchException {
        if (folder.getTotal() == 4) {
            int res = SocialApi.getInstance().updateDelBack(song.getUrl(), "1");
            if (res == 0) {
                if (song != null) song.setYear(1);
                CloudRecordDao.getInstance().insertCloudedRecord(AccountDbManager.getInstance().getCurrentUserId(), song.getUrl());
                RecordStore.getInstance().handleShareResult(null, null, songId, 0, true);
                RecordStore.getInstance().onShareCancelled(songId);
                uiHandler.sendEmptyMessage(UI_MSG_ALBUM);
            } else if (res == 2) {
                sendErrorMessage(song.getFileKey(), HeroApplication.getInstance()
                        .getResources().getString(R.string.back_alread_up_str));
            } else {
                handleUploadFailure(null, folder.getTotal());
            }
        }
    }

    /**
     * Builds and posts the main upload. It encodes magic_wav to MP3, then gathers the optional
     * tone, average-score, per-word score, lyric, raw-recording MP3 and extra parts. Each part is
     * written as a length field from ByteUtils.intToBytes followed by its bytes, and the byte
     * array is posted to UPLOAD_SONG. Returns the raw reply, or null when cancelled. Network loss
     * and missing encode output are thrown as exceptions carrying the user-facing text, which
     * runUpload shows.
     */
    private String uploadSong(CacheRecInfo rec, String callerId, int songType, ArrayList<String> extras) throws Exception {
        // flag comes from the song info table, with duration 3 looked up as 1. It controls whether
        // the bitrate and the two score parts are sent.
        boolean flag = SongInfoDb.getInstance().isSongFlagged(rec.getSongId(),
                rec.getDuration() == 3 ? 1 : rec.getDuration(), rec.getFileSize());
        // A fresh client is stored in the field so release can cancel this upload while it is
        // running.
        httpClient = null;
        httpClient = new NetworkClient();
        if (!NetworkClient.isNetworkAvailable()) {
            throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
        }
        uploadInfo = "";
        uploadPartCount = 0;
        uploadBytes = 0;
        // Mixing has finished by the time runUpload calls this, so the copied source is removed.
        File copyFile = new File(workDir + "copy_wav");
        if (copyFile.exists()) copyFile.delete();
        // An encoder left over from an earlier run is stopped and its flag cleared before it is
        // reused.
        if (mp3Encoder == null) {
            mp3Encoder = new Mp3Encoder(this);
        } else {
            encoding = false;
            mp3Encoder.stop();
        }
        // Song length in seconds from the song's artist text; the album id and singer name below
        // are sent as UTF-8 with length prefixes.
        int artistDuration = parseDuration(rec.getArtist());
        byte[] artistBytes = ByteUtils.intToBytes(artistDuration, false);
        int albumLength = rec.getAlbumId().getBytes("UTF-8").length;
        byte[] albumLengthArr = ByteUtils.intToBytes(albumLength, false);
        byte[] albumIdBytes = rec.getAlbumId().getBytes("UTF-8");
        byte[] singerLengthArr;
        byte[] singerBytes;
        if (rec.getCover() != null) {
            singerLengthArr = ByteUtils.intToBytes(rec.getCover().getBytes("UTF-8").length, false);
            singerBytes = rec.getCover().getBytes("UTF-8");
        } else {
            // Without a cover text, the singer name falls back to the album of the song's download
            // task, or to an empty string.
            SongItem2 item = SongDownloadManager.getInstance().getTaskById(rec.getSongId());
            String singerValue = item != null ? item.getAlbum() : "";
            singerLengthArr = ByteUtils.intToBytes(singerValue.getBytes("UTF-8").length, false);
            singerBytes = singerValue.getBytes("UTF-8");
        }
        String mp3Path = workDir + "temp_mp3";
        File mp3File = new File(mp3Path);
        if (mp3File.exists()) mp3File.delete();
        String magicPath = workDir + "magic_wav";
        File magicFile = new File(magicPath);
        // Without the mixer or reverb output there is nothing to encode; the encode_magic_fail
        // text is passed through to the user by runUpload.
        if (!magicFile.exists()) {
            throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.encode_magic_fail));
        }
        encoding = true;
        encodeStartTime = System.currentTimeMillis();
        mp3Encoder.encode(magicPath, mp3Path, rec.getAlbumId(), "artist");
        // Polls every 500 ms until an encoder callback or release clears the flag. A failed encode
        // leaves no temp_mp3 behind, which the check below turns into encode_mp3_fail.
        while (encoding) {
            Thread.sleep(500);
        }
        if (magicFile.exists()) magicFile.delete();
        mp3File = new File(mp3Path);
        if (cancelled) return null;
        if (!mp3File.exists()) {
            throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.encode_mp3_fail));
        }
        // The whole MP3 is read into memory with its length as an int, and counted as the first
        // statistics part, e.g. "mp3-120000".
        FileInputStream fis = new FileInputStream(mp3File);
        byte[] mp3SizeBytes = ByteUtils.intToBytes((int) mp3File.length(), false);
        byte[] mp3Data = new byte[(int) mp3File.length()];
        uploadInfo = "mp3-" + mp3Data.length;
        uploadPartCount++;
        uploadBytes += mp3Data.length;
        fis.read(mp3Data);
        fis.close();
        if (mp3File.exists()) mp3File.delete();
        int realSongId = 0;
        byte[] songIdBytes = null;
        // Durations 1, 3 and -1 send -1 as the song id; other songs send their numeric id with the
        // "yt_" prefix removed, so "yt_1024" becomes 1024.
        if (rec.getDuration() == 1 || rec.getDuration() == 3 || rec.getDuration() == -1) {
            realSongId = -1;
        } else {
            realSongId = Integer.parseInt(rec.getSongId().replace("yt_", ""));
        }
        songIdBytes = ByteUtils.intToBytes(realSongId, false);
        byte[] toneLenArr;
        byte[] toneData;
        // Tone part: file size 0 reads <fileKey>_temptone and falls back to the fixed 10-byte
        // placeholder if that fails; 1 always sends the placeholder; other values send a zero
        // length and no data.
        if (rec.getFileSize() == 0) {
            try {
                File toneFile = new File(workDir + rec.getFileKey() + "_temptone");
                FileInputStream toneFis = new FileInputStream(toneFile);
                toneLenArr = ByteUtils.intToBytes((int) toneFile.length(), false);
                toneData = new byte[(int) toneFile.length()];
                toneFis.read(toneData);
                toneFis.close();
            } catch (Exception ex) {
                toneData = new byte[]{-1, -1, 0, 0, 0, 0, 0, 0, 0, 0};
                toneLenArr = ByteUtils.intToBytes(10, false);
            }
        } else if (rec.getFileSize() == 1) {
            toneData = new byte[]{-1, -1, 0, 0, 0, 0, 0, 0, 0, 0};
            toneLenArr = ByteUtils.intToBytes(10, false);
        } else {
            toneData = null;
            toneLenArr = ByteUtils.intToBytes(0, false);
        }
        if (toneData != null && toneData.length > 0) {
            uploadInfo += "|tone-" + toneData.length;
            uploadPartCount++;
            uploadBytes += toneData.length;
        }
        byte[] avgLenArr;
        byte[] avgData;
        // The average-score file is read only for states other than 2 and 3, with flag set and
        // file size 0; a missing file sends the 10-byte placeholder. File size 1 always sends the
        // placeholder; other cases send zero length.
        if (rec.getState() != 2 && rec.getState() != 3
                && flag && rec.getFileSize() == 0) {
            File avgFile = new File(workDir + rec.getFileKey() + "_temptotalscore");
            if (!avgFile.exists()) {
                avgData = new byte[]{-1, -1, 0, 0, 0, 0, 0, 0, 0, 0};
                avgLenArr = ByteUtils.intToBytes(10, false);
            } else {
                FileInputStream avgFis = new FileInputStream(avgFile);
                avgLenArr = ByteUtils.intToBytes((int) avgFile.length(), false);
                avgData = new byte[(int) avgFile.length()];
                avgFis.read(avgData);
                avgFis.close();
            }
        } else if (rec.getFileSize() == 1) {
            avgData = new byte[]{-1, -1, 0, 0, 0, 0, 0, 0, 0, 0};
            avgLenArr = ByteUtils.intToBytes(10, false);
        } else {
            avgData = null;
            avgLenArr = ByteUtils.intToBytes(0, false);
        }
        if (avgData != null && avgData.length > 0) {
            uploadInfo += "|avgScore-" + avgData.length;
            uploadPartCount++;
            uploadBytes += avgData.length;
        }
        byte[] singleLenArr;
        byte[] singleData;
        // Same rules as the average score, applied to the per-word score file.
        if (rec.getState() != 2 && rec.getState() != 3
                && flag && rec.getFileSize() == 0) {
            File singleFile = new File(workDir + rec.getFileKey() + "_tempwordscore");
            if (!singleFile.exists()) {
                singleData = new byte[]{-1, -1, 0, 0, 0, 0, 0, 0, 0, 0};
                singleLenArr = ByteUtils.intToBytes(10, false);
            } else {
                FileInputStream singleFis = new FileInputStream(singleFile);
                singleLenArr = ByteUtils.intToBytes((int) singleFile.length(), false);
                singleData = new byte[(int) singleFile.length()];
                singleFis.read(singleData);
                singleFis.close();
            }
        } else if (rec.getFileSize() == 1) {
            singleData = new byte[]{-1, -1, 0, 0, 0, 0, 0, 0, 0, 0};
            singleLenArr = ByteUtils.intToBytes(10, false);
        } else {
            singleData = null;
            singleLenArr = ByteUtils.intToBytes(0, false);
        }
        if (singleData != null && singleData.length > 0) {
            uploadInfo += "|singleScore-" + singleData.length;
            uploadPartCount++;
            uploadBytes += singleData.length;
        }
        // The channel id is parsed as an integer, so a non-numeric value throws into runUpload's
        // error handling.
        byte[] channelBytes = ByteUtils.intToBytes(Integer.valueOf(DeviceInfo.getChannelId()), false);
        byte[] bitrateArr;
        if (flag) {
            bitrateArr = ByteUtils.intToBytes(rec.getBitrate(), false);
        } else {
            bitrateArr = ByteUtils.intToBytes(0, false);
        }
        byte[] pathBytes;
        byte[] pathLenArr;
        // When the song has no path text, the no_song_share resource text is sent in its place.
        if (rec.getPath() != null) {
            pathBytes = rec.getPath().getBytes("UTF-8");
            pathLenArr = ByteUtils.intToBytes(pathBytes.length, false);
        } else {
            String defaultPath = HeroApplication.getInstance().getResources().getString(R.string.no_song_share);
            pathBytes = defaultPath.getBytes("UTF-8");
            pathLenArr = ByteUtils.intToBytes(pathBytes.length, false);
        }
        // callerId must be a decimal user id; Integer.parseInt throws otherwise.
        byte[] userIdBytes = ByteUtils.intToBytes(Integer.parseInt(callerId), false);
        byte[] songStateBytes = ByteUtils.intToBytes(rec.getState(), false);
        byte[] qualityBytes;
        byte[] qualityLenArr;
        if (rec.getState() == 3) {
            qualityBytes = rec.getQuality().getBytes("UTF-8");
            qualityLenArr = ByteUtils.intToBytes(qualityBytes.length, false);
        } else {
            String defaultQuality = "0";
            qualityBytes = defaultQuality.getBytes("UTF-8");
            qualityLenArr = ByteUtils.intToBytes(qualityBytes.length, false);
        }
        byte[] lyricTypeBytes;
        byte[] lyricLenArr;
        byte[] lyricData;
        // The lyric type follows the file size: 0, 4 and 6 send their own number with no data; 1
        // sends type 1; 2 and 5 send type 2; 3 sends type 3. Any other value leaves the type and
        // length arrays null, and sizeWith and copyBytes skip nulls, so neither field appears in
        // the payload.
        switch (rec.getFileSize()) {
            case 0: {
                lyricTypeBytes = ByteUtils.intToBytes(0, false);
                lyricLenArr = ByteUtils.intToBytes(0, false);
                lyricData = null;
                break;
            }
            case 1:
            case 2:
            case 3:
            case 5: {
                if (rec.getFileSize() == 1) {
                    lyricTypeBytes = ByteUtils.intToBytes(1, false);
                } else if (rec.getFileSize() == 2 || rec.getFileSize() == 5) {
                    lyricTypeBytes = ByteUtils.intToBytes(2, false);
                } else {
                    lyricTypeBytes = ByteUtils.intToBytes(3, false);
                }
                // The lyric source is the decrypted quality lyric for state 3, the local lyric
                // text for duration 3 (with "0" when empty, GB2312 for type 1, UTF-8 otherwise),
                // or the decrypted base file by file key with the song id as fallback.
                if (rec.getState() == 3) {
                    String qualityLrcPath = CacheKeys.FileStorage.pathResolver.resolveLrcPath(rec.getQuality());
                    DataCacheUtil cache = DataCacheUtil.INSTANCE;
                    lyricData = cache.readDecryptedBytes(qualityLrcPath);
                    if (lyricData != null) {
                        lyricLenArr = ByteUtils.intToBytes(lyricData.length, false);
                    } else {
                        lyricLenArr = ByteUtils.intToBytes(0, false);
                    }
                } else if (rec.getDuration() == 3) {
                    String localLyric = LocalSongLoader.getInstance().loadLyricText(rec.getSongId());
                    if (localLyric == null || localLyric.length() == 0) {
                        localLyric = "0";
                        lyricData = localLyric.getBytes("UTF-8");
                    } else if (rec.getFileSize() == 2 || rec.getFileSize() == 5
                            || rec.getFileSize() == 3 || rec.getFileSize() == 3) {
                        lyricData = localLyric.getBytes("UTF-8");
                    } else if (rec.getFileSize() == 1) {
                        lyricData = localLyric.getBytes("GB2312");
                    } else {
                        lyricData = null;
                    }
                    if (lyricData != null) {
                        lyricLenArr = ByteUtils.intToBytes(lyricData.length, false);
                    } else {
                        lyricLenArr = ByteUtils.intToBytes(0, false);
                    }
                } else {
                    DataCacheUtil cache2 = DataCacheUtil.INSTANCE;
                    String mp3Path2 = CacheKeys.FileStorage.pathResolver.resolveBasePath(rec.getFileKey());
                    lyricData = cache2.readDecryptedBytes(mp3Path2);
                    if (lyricData == null) {
                        mp3Path2 = CacheKeys.FileStorage.pathResolver.resolveBasePath(rec.getSongId());
                        lyricData = cache2.readDecryptedBytes(mp3Path2);
                    }
                    if (lyricData != null) {
                        lyricLenArr = ByteUtils.intToBytes(lyricData.length, false);
                    } else {
                        lyricLenArr = ByteUtils.intToBytes(0, false);
                    }
                }
                break;
            }
            case 4: {
                lyricTypeBytes = ByteUtils.intToBytes(4, false);
                lyricLenArr = ByteUtils.intToBytes(0, false);
                lyricData = null;
                break;
            }
            case 6: {
                lyricTypeBytes = ByteUtils.intToBytes(6, false);
                lyricLenArr = ByteUtils.intToBytes(0, false);
                lyricData = null;
                break;
            }
            default: {
                lyricTypeBytes = null;
                lyricLenArr = null;
                lyricData = null;
                break;
            }
        }
        if (lyricData != null && lyricData.length > 0) {
            uploadInfo += "|lrc-" + lyricData.length;
            uploadPartCount++;
            uploadBytes += lyricData.length;
        }
        // The raw-recording MP3 is sent only when the server allowed it (cachedMp3Ready) and the
        // magic values came from the mixer path. An existing <fileKey>_mp3 is reused; otherwise
        // the valid WAV of <fileKey> is encoded first with the same polling wait. The encoded
        // source WAV is then deleted; mp3BpmSrc is null when the MP3 already existed.
        MagicValue mv = RecordStore.getInstance().queryRecordMagic(songId);
        byte[] mp3BpmData;
        byte[] mp3BpmLenArr;
        if (cachedMp3Ready && mv != null && mv.fromRecord) {
            String mp3BpmPath = workDir + rec.getFileKey() + "_mp3";
            DataCacheUtil cache3 = DataCacheUtil.INSTANCE;
            String mp3BpmSrc;
            if (!cache3.fileExists(mp3BpmPath)) {
                mp3BpmSrc = AppUtils.getValidWavPath(workDir + rec.getFileKey());
                if (cache3.fileExists(mp3BpmSrc)) {
                    encoding = true;
                    mp3Encoder.encode(mp3BpmSrc, mp3BpmPath, rec.getAlbumId(), "artist");
                    while (encoding) {
                        Thread.sleep(500);
                    }
                }
            } else {
                mp3BpmSrc = null;
            }
            if (cache3.fileExists(mp3BpmPath)) {
                String validBpmPath = AppUtils.getValidWavPath(mp3BpmPath);
                mp3BpmData = cache3.readDecryptedBytes(validBpmPath);
                mp3BpmLenArr = ByteUtils.intToBytes(mp3BpmData.length, false);
                cache3.deleteFile(mp3BpmSrc);
            } else {
                mp3BpmData = null;
                mp3BpmLenArr = ByteUtils.intToBytes(0, false);
            }
        } else {
            mp3BpmData = null;
            mp3BpmLenArr = ByteUtils.intToBytes(0, false);
        }
        if (mp3BpmData != null && mp3BpmData.length > 0) {
            uploadInfo += "|mp3-" + mp3BpmData.length;
            uploadPartCount++;
            uploadBytes += mp3BpmData.length;
        }
        if (mp3File.exists()) {
            mp3File.delete();
            System.out.println("******************get byte end del mp3 file");
        }
        // Two flag fields: the first is 0 for a personal upload (type 3) and 1 otherwise; the
        // second is 1 only for a cloud backup (type 4).
        byte[] shareType0;
        byte[] shareType3;
        if (songType == 3) {
            shareType0 = ByteUtils.intToBytes(0, false);
        } else {
            shareType0 = ByteUtils.intToBytes(1, false);
        }
        if (songType == 4) {
            shareType3 = ByteUtils.intToBytes(1, false);
        } else {
            shareType3 = ByteUtils.intToBytes(0, false);
        }
        byte[] songVersionBytes = ByteUtils.intToBytes(0, false);
        // Extra files are written as a count, then one length field and one data block for each
        // entry that could be read.
        ArrayList<byte[]> extraDataList = toByteArrays(extras);
        byte[] extraLenArr;
        if (extraDataList != null && extraDataList.size() > 0) {
            extraLenArr = ByteUtils.intToBytes(extraDataList.size(), false);
        } else {
            extraLenArr = ByteUtils.intToBytes(0, false);
        }
        byte[] extraInfoLenArr;
        byte[] extraInfoBytes = null;
        if (rec.getExtra() != null) {
            String extraInfo = rec.getExtra();
            extraInfoBytes = extraInfo.getBytes("UTF-8");
            extraInfoLenArr = ByteUtils.intToBytes(extraInfoBytes.length, false);
        } else {
            extraInfoLenArr = ByteUtils.intToBytes(0, false);
        }
        byte[] starSongIdBytes;
        // Only type 6 sends a star-song id, taken from the store for this file key and parsed with
        // parseIntSafe; every other case sends 0.
        if (songType == 6) {
            String starSongId = RecordStore.getInstance().queryStarSongName(rec.getFileKey());
            if (starSongId != null) {
                starSongIdBytes = ByteUtils.intToBytes(AppUtils.parseIntSafe(starSongId), false);
                AppLog.getInstance().logDebug("*****************posterId:" + starSongId);
            } else {
                int starId = 0;
                starSongIdBytes = ByteUtils.intToBytes(starId, false);
                AppLog.getInstance().logDebug("*****************no posterId:");
            }
        } else {
            int starId = 0;
            starSongIdBytes = ByteUtils.intToBytes(starId, false);
            AppLog.getInstance().logDebug("*****************no posterId:");
        }
        byte[] reserved = ByteUtils.intToBytes(0, false);
        byte[] contentBytes = null;
        byte[] contentLenArr;
        // The content field is added only for non-blank share text; otherwise just a zero length
        // is written.
        if (shareContent != null && !shareContent.trim().equals("")) {
            try {
                contentBytes = shareContent.getBytes("utf-8");
            } catch (Exception ex) {
            }
            contentLenArr = ByteUtils.intToBytes(contentBytes.length, false);
        } else {
            contentLenArr = ByteUtils.intToBytes(0, false);
        }
        // The deleted flag is written with shortToBytes, not intToBytes like the other numeric
        // fields.
        int isDeleted = 0;
        byte[] isDeletedBytes;
        if (rec.isDeleted()) {
            isDeleted = 1;
        }
        isDeletedBytes = ByteUtils.shortToBytes((short) isDeleted, false);
        // The payload is built in two passes: sizeWith adds up the lengths, skipping nulls, then
        // copyBytes writes the same fields in the same order. Any field added or moved must change
        // both sequences at the same position, or the copy overruns the buffer or leaves unfilled
        // bytes at the end.
        int size = 0;
        size = sizeWith(artistBytes, size);
        size = sizeWith(albumLengthArr, size);
        size = sizeWith(albumIdBytes, size);
        size = sizeWith(singerLengthArr, size);
        size = sizeWith(singerBytes, size);
        size = sizeWith(songIdBytes, size);
        size = sizeWith(channelBytes, size);
        size = sizeWith(bitrateArr, size);
        size = sizeWith(pathLenArr, size);
        size = sizeWith(pathBytes, size);
        size = sizeWith(userIdBytes, size);
        size = sizeWith(songStateBytes, size);
        size = sizeWith(qualityLenArr, size);
        size = sizeWith(qualityBytes, size);
        size = sizeWith(lyricTypeBytes, size);
        size = sizeWith(shareType0, size);
        size = sizeWith(shareType3, size);
        size = sizeWith(lyricLenArr, size);
        size = sizeWith(lyricData, size);
        size = sizeWith(mp3BpmLenArr, size);
        size = sizeWith(mp3BpmData, size);
        size = sizeWith(songVersionBytes, size);
        size = sizeWith(toneLenArr, size);
        size = sizeWith(toneData, size);
        size = sizeWith(avgLenArr, size);
        size = sizeWith(avgData, size);
        size = sizeWith(singleLenArr, size);
        size = sizeWith(singleData, size);
        size = sizeWith(mp3SizeBytes, size);
        size = sizeWith(mp3Data, size);
        size = sizeWith(extraLenArr, size);
        if (extraDataList != null && extraDataList.size() > 0) {
            for (int i = 0; i < extraDataList.size(); i++) {
                byte[] data = extraDataList.get(i);
                size = sizeWith(ByteUtils.intToBytes(data.length, false), size);
                size = sizeWith(data, size);
            }
        }
        size = sizeWith(extraInfoLenArr, size);
        size = sizeWith(extraInfoBytes, size);
        size = sizeWith(starSongIdBytes, size);
        size = sizeWith(reserved, size);
        if (contentLenArr != null) {
            size = sizeWith(contentLenArr, size);
        }
        if (contentBytes != null) {
            size = sizeWith(contentBytes, size);
        }
        if (isDeletedBytes != null) {
            size = sizeWith(isDeletedBytes, size);
        }
        byte[] temp = new byte[size];
        int selectLength = 0;
        selectLength = copyBytes(artistBytes, temp, selectLength);
        selectLength = copyBytes(albumLengthArr, temp, selectLength);
        selectLength = copyBytes(albumIdBytes, temp, selectLength);
        selectLength = copyBytes(singerLengthArr, temp, selectLength);
        selectLength = copyBytes(singerBytes, temp, selectLength);
        selectLength = copyBytes(songIdBytes, temp, selectLength);
        selectLength = copyBytes(channelBytes, temp, selectLength);
        selectLength = copyBytes(bitrateArr, temp, selectLength);
        selectLength = copyBytes(pathLenArr, temp, selectLength);
        selectLength = copyBytes(pathBytes, temp, selectLength);
        selectLength = copyBytes(userIdBytes, temp, selectLength);
        selectLength = copyBytes(songStateBytes, temp, selectLength);
        selectLength = copyBytes(qualityLenArr, temp, selectLength);
        selectLength = copyBytes(qualityBytes, temp, selectLength);
        selectLength = copyBytes(lyricTypeBytes, temp, selectLength);
        selectLength = copyBytes(shareType0, temp, selectLength);
        selectLength = copyBytes(shareType3, temp, selectLength);
        selectLength = copyBytes(lyricLenArr, temp, selectLength);
        selectLength = copyBytes(lyricData, temp, selectLength);
        selectLength = copyBytes(mp3BpmLenArr, temp, selectLength);
        selectLength = copyBytes(mp3BpmData, temp, selectLength);
        selectLength = copyBytes(songVersionBytes, temp, selectLength);
        selectLength = copyBytes(toneLenArr, temp, selectLength);
        selectLength = copyBytes(toneData, temp, selectLength);
        selectLength = copyBytes(avgLenArr, temp, selectLength);
        selectLength = copyBytes(avgData, temp, selectLength);
        selectLength = copyBytes(singleLenArr, temp, selectLength);
        selectLength = copyBytes(singleData, temp, selectLength);
        selectLength = copyBytes(mp3SizeBytes, temp, selectLength);
        selectLength = copyBytes(mp3Data, temp, selectLength);
        selectLength = copyBytes(extraLenArr, temp, selectLength);

        if (extraDataList != null && extraDataList.size() > 0) {
            for (int i = 0; i < extraDataList.size(); i++) {
                byte[] data = extraDataList.get(i);
                int len = data.length;
                byte[] bytes = ByteUtils.intToBytes(len, false);
                selectLength = copyBytes(bytes, temp, selectLength);
                selectLength = copyBytes(data, temp, selectLength);
            }
        }
        selectLength = copyBytes(extraInfoLenArr, temp, selectLength);
        selectLength = copyBytes(extraInfoBytes, temp, selectLength);
        selectLength = copyBytes(starSongIdBytes, temp, selectLength);
        selectLength = copyBytes(reserved, temp, selectLength);
        if (contentLenArr != null)
            selectLength = copyBytes(contentLenArr, temp, selectLength);
        if (contentBytes != null)
            selectLength = copyBytes(contentBytes, temp, selectLength);
        if (isDeletedBytes != null)
            selectLength = copyBytes(isDeletedBytes, temp, selectLength);
        // A last cancellation check before the network post, because packing can take a while
        // after the encode.
        if (cancelled) return null;
        AppLog.getInstance().logDebug("*************************param:" + size);
        String res = httpClient.shareWeibo(UrlConfig.resolveUrl(ApiEndpoint.UPLOAD_SONG), temp);
        System.out.println("***********************upload song result:" + res);
        AppLog.logKlog("--->>> \u4e0a\u4f20\u6b4c\u66f2\uff1a" + rec.getAlbumId() + ",id:" + rec.getSongId() + ",\u4e0a\u4f20\u7ed3\u679c\uff1a" + res);
        return res;
    }

    /**
     * Upload stage, started by the mixer or reverb callback or directly by prepareShare when
     * server ids already exist. It clears the upload temp files, loads the queue item and user,
     * and uploads only when remoteId or remoteKey is blank. Personal uploads (3) and backups (4)
     * end here; the other types go on to continueShare. The finally block drops httpClient so a
     * later release does not cancel a finished request.
     */
    private void runUpload() {
        try {
            DataCacheUtil cache5 = DataCacheUtil.INSTANCE;
            cache5.clearUploadTemp();
            PlaylistFolder queueItem = RecordStore.getInstance().queryQueueItem(song.getFileKey());
            String userId = AccountDbManager.getInstance().getCurrentUserId();
            // Without a queue item the failure text is chosen with type 0, which gives the generic
            // share failure.
            if (queueItem == null || userId == null) {
                notifyShareFailure(queueItem != null ? queueItem.getTotal() : 0);
                return;
            }
            boolean uploadIntercepted = false;
            shareSuccess = false;
            if (remoteKey == null || remoteKey.trim().length() <= 0 || remoteId == null || remoteId.trim().length() <= 0) {
                String result = uploadSong(song, userId, queueItem.getTotal(), queueItem.getItems());
                AppLog.getInstance().logDebug("\u6b4c\u66f2\u4e0a\u4f20\u8fd4\u56de  " + result);
                // An empty reply is only logged to the server here. Execution then falls through
                // to the id check at 1196, which shows the failure because no ids were stored.
                if (result == null || result.trim().length() <= 0) {
                    if (cancelled) return;
                    reportUploadError(song.getSongId(), song.getAlbumId(), song.getState(),
                            song.getBitrate(), "\u4e0a\u4f20\u5931\u8d25 res=" + result,
                            song.getDuration() == 3 ? 1 : song.getDuration(),
                            song.getArtist(), song.getFileKey());
                } else {
                    // A successful reply needs at least three fields with code "0", e.g.
                    // "0|5521|k9". A reply with two or more fields but another code shows
                    // values[1] as the error text.
                    String[] values = result.split("\\|");
                    if (values == null || values.length < 2) {
                        reportUploadError(song.getSongId(), song.getAlbumId(), song.getState(),
                                song.getBitrate(), "\u4e0a\u4f20\u5931\u8d25 res=" + result,
                                song.getDuration() == 3 ? 1 : song.getDuration(),
                                song.getArtist(), song.getFileKey());
                    } else if ("0".equals(values[0]) && values.length >= 3) {
                        remoteId = values[1];
                        remoteKey = values[2];
                        saveUploadInfo(remoteId, remoteKey, songId, queueItem.getTotal());
                        if (queueItem.getTotal() == 3) {
                            RecordStore.getInstance().handleShareResult(null, null, songId, 0, true);
                            RecordStore.getInstance().onShareCancelled(songId);
                            uiHandler.sendEmptyMessage(UI_MSG_CAMERA);
                            return;
                        } else if (queueItem.getTotal() == 4) {
                            if (song != null) song.setYear(1);
                            CloudRecordDao.getInstance().insertCloudedRecord(AccountDbManager.getInstance().getCurrentUserId(), song.getUrl());
                            RecordStore.getInstance().handleShareResult(null, null, songId, 0, true);
                            RecordStore.getInstance().onShareCancelled(songId);
                            uiHandler.sendEmptyMessage(UI_MSG_ALBUM);
                            return;
                        } else if (queueItem.getTotal() == 6) {
                            MessageManager.getInstance().setLastTime(AccountDbManager.getInstance().getCurrentUserId(),
                                    RecordStore.getInstance().queryStarSongName(queueItem.getFolderId()));
                            RecordStore.getInstance().deleteStarSong(queueItem.getFolderId());
                        }
                    } else {
                        handleUploadFailure(values[1], queueItem.getTotal());
                        reportUploadError(song.getSongId(), song.getAlbumId(), song.getState(),
                                song.getBitrate(), "\u4e0a\u4f20\u5931\u8d25 res=" + result,
                                song.getDuration() == 3 ? 1 : song.getDuration(),
                                song.getArtist(), song.getFileKey());
                        return;
                    }
                }
                // Marks that the upload happened in this run, so shareToTalent records the talent
                // entry without a second post.
                uploadIntercepted = true;
            } else if (song.getFileType() == 4) {
                handleBackup(queueItem);
                return;
            }
            if (cancelled) return;
            if (remoteKey == null || remoteKey.trim().length() <= 0 || remoteId == null || remoteId.trim().length() <= 0) {
                handleUploadFailure(null, queueItem.getTotal());
                return;
            }
            // An earlier upload of a personal or backup job needs nothing more.
            if (queueItem.getTotal() == 3 || queueItem.getTotal() == 4) return;
            continueShare(queueItem, userId, uploadIntercepted);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Cancelled runs and STOP_EXCEPTION end quietly. Errors that ServerErrorHandler
            // accepts show one of the three known texts or the generic one and are logged to the
            // server. Any other error removes the share record and reports failure to the listener
            // on the top activity's UI thread.
            if (cancelled) return;
            if ("STOP_EXCEPTION".equals(ex.getMessage())) return;
            if (ServerErrorHandler.getInstance().handleErrorMessage(ex.getMessage(), false)) {
                if (HeroApplication.getInstance().getResources().getString(R.string.net_error).equals(ex.getMessage())
                        || HeroApplication.getInstance().getResources().getString(R.string.encode_magic_fail).equals(ex.getMessage())
                        || HeroApplication.getInstance().getResources().getString(R.string.encode_mp3_fail).equals(ex.getMessage())) {
                    sendErrorMessage(song.getFileKey(), ex.getMessage());
                } else {
                    sendErrorMessage(song.getFileKey(), null);
                }
                reportUploadError(song.getSongId(), song.getAlbumId(), song.getState(),
                        song.getBitrate(), "\u4e0a\u4f20\u5931\u8d25\u7684\u5f02\u5e38\uff1a" + ex.getMessage(),
                        song.getDuration() == 3 ? 1 : song.getDuration(),
                        song.getArtist(), song.getFileKey());
            } else {
                RecordStore.getInstance().removeShareRecord(songId, shareTask.getIndices());
                ActivityStackManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressListener != null) {
                            reportIfNeeded(0);
                            progressListener.onCameraSelected();
                        }
                    }
                });
            }
        } finally {
            if (httpClient != null) {
                httpClient = null;
            }
        }
    }

    /**
     * Adds the array's length to the running size; a null array adds nothing, which is how
     * optional payload fields are left out.
     */
    private int sizeWith(byte[] targetArray, int size) {
        if (targetArray != null) {
            size += targetArray.length;
        }
        return size;
    }

    /**
     * Copies source into dest at writePos and returns the next write position; null sources are
     * skipped to match sizeWith.
     */
    private int copyBytes(byte[] source, byte[] dest, int writePos) {
        if (source != null) {
            System.arraycopy(source, 0, dest, writePos, source.length);
            writePos += source.length;
        }
        return writePos;
    }

    /**
     * Returns the play key stored by saveUploadInfo for this server id; a non-null result in
     * prepareShare means the record was uploaded earlier.
     */
    private String findRecordPath(String remoteId) {
        return RecordStore.getInstance().queryPlayUrl(remoteId);
    }

    /**
     * Replaces the summary with one line for this share type. With a null message the status picks
     * the text; status "4" and any unrecognised status also set shareSuccess. Types 2, 3 and 6 get
     * a platform name in front. A newline follows unless isLastStep says this is the final target.
     * Example: type 6, status "4", last step gives the talent-area name followed by the success
     * text.
     */
    private void addShareMessage(int shareType, String status, String message) {
        if (message == null) {
            if (statusRepeat.equals(status)) {
                message = AppUtils.getStringRes(R.string.share_conent_repeat);
            } else if (statusLength.equals(status)) {
                message = AppUtils.getStringRes(R.string.share_conent_length);
            } else if (status == null || statusError.equals(status)) {
                message = AppUtils.getStringRes(R.string.share_fail);
            } else if ("4".equals(status)) {
                message = AppUtils.getStringRes(R.string.share_succ);
                shareSuccess = true;
            } else if ("5".equals(status)) {
                message = AppUtils.getStringRes(R.string.share_net_err);
            } else if ("6".equals(status)) {
                message = AppUtils.getStringRes(R.string.share_login_err);
            } else if ("7".equals(status)) {
                message = AppUtils.getStringRes(R.string.user_set_no_opreate);
            } else {
                message = AppUtils.getStringRes(R.string.share_succ);
                shareSuccess = true;
            }
        }
        String platformName = null;
        switch (shareType) {
            case 2:
                platformName = AppUtils.getStringRes(R.string.renren);
                break;
            case 6:
                platformName = AppUtils.getStringRes(R.string.talent_area);
                break;
            case 3:
                platformName = AppUtils.getStringRes(R.string.sina_weibo);
                break;
        }
        messageBuffer = new StringBuffer();
        if (isLastStep(shareType)) {
            if (platformName != null) {
                messageBuffer.append(platformName + message);
            } else {
                messageBuffer.append(message);
            }
        } else if (platformName != null) {
            messageBuffer.append(platformName + message + "\n");
        } else {
            messageBuffer.append(message);
        }
    }

    /**
     * Adds to the summary instead of replacing it. A newline follows when the share task lists
     * further target indices. An empty text becomes the game success or failure text, depending on
     * isTalentShare.
     */
    private void appendShareMessage(String talentContent, boolean isTalentShare) {
        if (messageBuffer == null) {
            messageBuffer = new StringBuffer();
        }
        if (talentContent == null || talentContent.length() <= 0) {
            if (isTalentShare) {
                if (shareTask.getIndices() != null && shareTask.getIndices().size() > 0) {
                    messageBuffer.append(HeroApplication.getInstance().getResources().getString(R.string.part_kgame_succ) + "\n");
                } else {
                    messageBuffer.append(HeroApplication.getInstance().getResources().getString(R.string.part_kgame_succ));
                }
            } else if (shareTask.getIndices() != null && shareTask.getIndices().size() > 0) {
                messageBuffer.append(HeroApplication.getInstance().getResources().getString(R.string.part_kgame_fail) + "\n");
            } else {
                messageBuffer.append(HeroApplication.getInstance().getResources().getString(R.string.part_kgame_fail));
            }
        } else if (shareTask.getIndices() != null && shareTask.getIndices().size() > 0) {
            messageBuffer.append(talentContent + "\n");
        } else {
            messageBuffer.append(talentContent);
        }
    }

    /**
     * Adds the error only for talent shares, and passes false so a null content becomes the
     * game-failure text.
     */
    private void appendShareError(String fileKey, String content, boolean type) {
        if (type) {
            appendShareMessage(content, false);
        }
    }

    /**
     * Sends an upload failure log on a new thread, skipped when cancelled or offline. The song id
     * becomes "-1" when len1 (the duration, with 3 already mapped to 1) is 1 or the current song's
     * duration is -1. A NetworkException drops the log.
     */
    private void reportUploadError(final String songId, final String title, final int songStart, final int length, final String word, final int len1, final String word2, final String len2) {
        if (cancelled) return;
        if (!NetworkClient.isNetworkAvailable()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (len1 != 1 && song.getDuration() != -1) {
                        SocialApi.getInstance().uploadSongFailLog(songId, title, songStart, length, word, word2, len2);
                    } else {
                        SocialApi.getInstance().uploadSongFailLog("-1", title, songStart, length, word, word2, len2);
                    }
                } catch (NetworkException e) {
                    // A log that cannot be sent is dropped.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Decrypts the stored info blob with KCryptor and lets the song verify it against its own
     * fields. With no stored blob, the record passes unless the preference
     * KURO_OK_CHECK_OLD_RECORD_INFO is true. Decryption or decoding errors leave the result false.
     */
    private boolean checkRecord(CacheRecInfo song) {
        if (song == null) return false;
        boolean bRet = false;
        byte[] encode = RecordStore.getInstance().queryInfoBlob(song.getFileKey());
        if (encode != null && encode.length > 0) {
            byte[] b = KCryptor.decrypt(encode);
            if (b != null && b.length > 0) {
                try {
                    bRet = song.verifyRecInfo(new String(b, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!PrefsHelper.getBooleanPref("KURO_OK_CHECK_OLD_RECORD_INFO", false)) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Asks the server whether this recording may be uploaded. Returns 1 when allowed (and sets
     * cachedMp3Ready from flag "0"), 2 when the error was already shown, and 0 otherwise;
     * prepareShare shows upload_fail_share for 0. When LoginManager handles the error code, the
     * method falls through to 0.
     */
    private int verifyUpload(CacheRecInfo song) {
        if (song == null) return 0;
        String songId = "-1";
        ShareResponse result = null;
        try {
            // Song id rules match uploadSong: durations 1, 3 and -1 send "-1", other songs send
            // the id without "yt_".
            songId = song.getSongId().replace("yt_", "");
            if (song.getDuration() == 1 || song.getDuration() == 3 ||
                    song.getDuration() == -1) {
                songId = "-1";
            }
            int timeLen = TimeUtils.parseDurationSeconds(song.getArtist());
            String sizeStr = "0";
            if (song.getState() == 3) {
                sizeStr = song.getQuality();
            }
            int shareType = 0;
            result = SocialApi.getInstance().checkSongUpload(songId, song.getAlbumId(), song.getCover(), song.getState(), sizeStr, timeLen, shareType);
            if (result != null) {
                if (statusOk.equals(result.statusCode)) {
                    if (result.flag != null && result.flag.equals("0")) {
                        cachedMp3Ready = true;
                    } else {
                        cachedMp3Ready = false;
                    }
                    return 1;
                } else if (result.statusCode != null) {
                    RawResponse errorResult = new RawResponse();
                    // A non-numeric status code throws here and ends in the catch block, which
                    // logs the failure and returns 0.
                    errorResult.code = Integer.parseInt(result.statusCode);
                    errorResult.message = result.errorMessage;
                    if (!LoginManager.getInstance().handleRequest(errorResult)) {
                        if (errorResult.message == null || errorResult.message.trim().length() == 0)
                            errorResult.message = "\u4e0a\u4f20\u5931\u8d25";
                        sendErrorMessage(song.getFileKey(), errorResult.message);
                        reportUploadError(songId, song.getAlbumId(), song.getState(),
                                song.getBitrate(), "\u9a8c\u8bc1\u4e0a\u4f20\u5f55\u97f3\u5931\u8d25" + ",res=" + result.response,
                                song.getDuration() == 3 ? 1 : song.getDuration(),
                                song.getArtist(), song.getFileKey());
                        return 2;
                    }
                } else {
                    if (result.errorMessage == null || result.errorMessage.trim().length() == 0) {
                        result.errorMessage = "\u4e0a\u4f20\u5931\u8d25";
                    }
                    sendErrorMessage(song.getFileKey(), result.errorMessage);
                    if (this.songId != null && shareTask != null) {
                        RecordStore.getInstance().removeShareRecord(this.songId, shareTask.getIndices());
                    }
                    return 2;
                }
            }
        } catch (Exception e) {
            reportUploadError(songId, song.getAlbumId(), song.getState(),
                    song.getBitrate(), "\u9a8c\u8bc1\u4e0a\u4f20\u5f55\u97f3\u5931\u8d25" + "\u5f02\u5e38:" + e.getMessage() + ",res=" + (result == null ? null : result.response),
                    song.getDuration() == 3 ? 1 : song.getDuration(),
                    song.getArtist(), song.getFileKey());
        }
        return 0;
    }

    /**
     * Parses the artist text as a duration: the digits before the first min_str marker are
     * minutes, and the text from one character after that marker up to the last character is
     * seconds. Minutes 3 and seconds 25 give 3 * 60 + 25 = 205. A missing marker or non-numeric
     * parts throw.
     */
    private int parseDuration(String artist) {
        int min_pos = 0;
        int sec_pos = 0;
        min_pos = artist.indexOf(AppUtils.getStringRes(R.string.min_str));
        String strmin = artist.substring(0, min_pos);
        sec_pos = artist.indexOf(AppUtils.getStringRes(R.string.min_str));
        String strsec = artist.substring(sec_pos + 1, artist.length() - 1);
        return (Integer.parseInt(strmin) * 60 + Integer.parseInt(strsec));
    }

    /**
     * Empties the buffer but keeps the object, so buildShareMessage returns an empty string rather
     * than null after a reset.
     */
    private void clearMessage() {
        if (messageBuffer != null) {
            messageBuffer.setLength(0);
        }
    }

    /**
     * The family API client is created once and reused for later family shares.
     */
    private FamilyApi getAccount() {
        if (familyApi == null) {
            familyApi = new FamilyApi();
        }
        return familyApi;
    }

    /**
     * Cancel callback of the loading dialog: closing the dialog cancels the family-share task.
     */
    private static void finishAction(WeakAsyncTask.AsyncBuilder builder) {
        builder.cancel();
    }

    /**
     * Pre-execute step of startShare: shows the loading dialog that handleShareResult later
     * dismisses.
     */
    private static void runShareAction(Activity activity, WeakAsyncTask.AsyncBuilder builder, ShareController controller) {
        ToastDialogHelper.showLoadingDialog(activity, () -> finishAction(builder));
    }

    /**
     * Background step of startShare; the Message it returns is handed to the done callback.
     */
    private static Message requestShare(int type, String a, String b, ShareController controller) {
        return controller.buildMessage(type, a, b);
    }

    /**
     * Layout: user id as int, song id length and bytes (default charset), poster id length and
     * UTF-8 bytes, share type as int, quality length and bytes. Song id "77" becomes a length
     * field for 2 followed by two bytes. If any of the three id strings is null or blank, the
     * result is null.
     */
    private byte[] buildUploadBytes(String userId, String songId, String posterId, int shareType, String quality) throws UnsupportedEncodingException {
        if (userId != null && userId.trim().length() > 0
                && songId != null && songId.trim().length() > 0
                && posterId != null && posterId.trim().length() > 0) {
            int size = 0;
            byte[] userIdByte = ByteUtils.intToBytes(AppUtils.parseIntSafe(userId), false);
            size += userIdByte.length;
            byte[] songIdByte = songId.getBytes();
            byte[] songIdLenByte = ByteUtils.intToBytes(songIdByte.length, false);
            size += songIdLenByte.length;
            size += songIdByte.length;
            byte[] posterIdByte = posterId.getBytes("UTF-8");
            byte[] posterIdLenByte = ByteUtils.intToBytes(posterIdByte.length, false);
            size += posterIdLenByte.length;
            size += posterIdByte.length;
            byte[] shareTypeByte = ByteUtils.intToBytes(shareType, false);
            size += shareTypeByte.length;
            byte[] qualityByte = quality.getBytes();
            byte[] qualityLenByte = ByteUtils.intToBytes(qualityByte.length, false);
            size += qualityLenByte.length;
            size += qualityByte.length;
            byte[] temp = new byte[size];
            int i = 0;
            System.arraycopy(userIdByte, 0, temp, i, userIdByte.length);
            i += userIdByte.length;
            System.arraycopy(songIdLenByte, 0, temp, i, songIdLenByte.length);
            i += songIdLenByte.length;
            System.arraycopy(songIdByte, 0, temp, i, songIdByte.length);
            i += songIdByte.length;
            System.arraycopy(posterIdLenByte, 0, temp, i, posterIdLenByte.length);
            i += posterIdLenByte.length;
            System.arraycopy(posterIdByte, 0, temp, i, posterIdByte.length);
            i += posterIdByte.length;
            System.arraycopy(shareTypeByte, 0, temp, i, shareTypeByte.length);
            i += shareTypeByte.length;
            System.arraycopy(qualityLenByte, 0, temp, i, qualityLenByte.length);
            i += qualityLenByte.length;
            System.arraycopy(qualityByte, 0, temp, i, qualityByte.length);
            return temp;
        } else {
            return null;
        }
    }


    public void setListener(PickOptionListener listener) {
        this.progressListener = listener;
    }

    /**
     * Only flag 6 performs an album share: reply "0" sets success and a fixed success text, and
     * any other reply leaves the reply text. The text is passed as both status and message, so it
     * is shown as it is and shareSuccess is not changed there. The listener is called for every
     * flag with whatever the summary holds.
     */
    public void onShareResult(String shareUrl, String shareInfo, String title, String cover, ShareResultListener listener, int flag, int shareType) {
        String executeMessage = "";
        if (flag == 6) {
            if (shareClient == null) shareClient = new AlbumApi();
            try {
                executeMessage = shareClient.shareAlbum(shareUrl, title, cover);
                if ("0".equals(executeMessage)) {
                    shareSuccess = true;
                    executeMessage = "\u5206\u4eab\u6210\u529f";
                } else {
                    shareSuccess = false;
                }
            } catch (NetworkException e) {
                shareSuccess = false;
            }
            if (executeMessage == null || executeMessage.trim().length() == 0)
                executeMessage = "\u5206\u4eab\u5931\u8d25";
            addShareMessage(6, executeMessage, executeMessage);
        }
        listener.onShareResult(buildShareMessage(shareType), shareSuccess);
    }

    /**
     * Runs a family share through WeakAsyncTask: a loading dialog first, buildMessage in the
     * background, then handleShareResult with the calling activity. Action 0 adds a family share;
     * any other value shares the song to the family.
     */
    public void startShare(Activity aliveMark, String a, String b, int action) {
        WeakAsyncTask.AsyncBuilder<ShareController, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        ShareController controller = this;
        builder.setPreExecute((Consumer<ShareController>) (temp) -> runShareAction(aliveMark, builder, temp))
                .setAsyncExec((temp) -> requestShare(action, a, b, temp))
                .setDoneCallback((temp1, msg) -> controller.handleShareResult(aliveMark, temp1, msg)).start();
    }

    /**
     * Turns the family-API reply into a Message. Action 0 succeeds on sort type 0, and other sort
     * types put the keyword into obj as the reason. Other actions succeed on code 0 and put the
     * server message into obj. A null reply or any exception gives requestFailed without a reason,
     * so the fixed fallback text is shown.
     */
    protected Message buildMessage(int action, String other, String phone) {
        Message message = Message.obtain();
        userId = AccountDbManager.getInstance().getCurrentUserId();
        String homaPhone = AppUtils.cachedNullable;
        try {
            if (action == 0) {
                ListQuery listQuery = getAccount().addFamilyShare(userId, homaPhone, other, phone, null);
                if (listQuery != null) {
                    if (listQuery.getSortType() == 0) {
                        message.what = requestOk;
                    } else {
                        message.what = requestFailed;
                        message.obj = listQuery.getKeyword();
                    }
                } else {
                    message.what = requestFailed;
                }
            } else {
                RawResponse verifyResponse = getAccount().shareSongToFamily(userId, other, homaPhone, phone);
                if (verifyResponse != null) {
                    if (verifyResponse.code == 0) {
                        message.what = requestOk;
                    } else {
                        message.what = requestFailed;
                        message.obj = verifyResponse.message;
                    }
                } else {
                    message.what = requestFailed;
                }
            }
        } catch (Exception e) {
            message.what = requestFailed;
        }
        return message;
    }

    /**
     * Entry point for sharing a recording. shareTask is assigned first because failShare reads its
     * indices when the network is down. Next the controller is reset and the work directory is
     * chosen (temp dir for states 2 and 3, root otherwise). Known server ids go straight to
     * runUpload; otherwise the record must pass checkRecord and verifyUpload before startMixing
     * begins the audio chain.
     */
    public void prepareShare(CacheRecInfo song, String fileKey, PlaylistFolder shareTask, String shareTime) {
        this.shareTask = shareTask;
        this.songId = song.getFileKey();
        cachedMp3Ready = false;
        this.song = song;
        this.playbackKey = fileKey;
        this.remoteId = song.getUrl();
        this.startTime = shareTime;
        reportPending = false;
        // Only file type 1 with source type 6 arms the statistics report.
        if (song.getFileType() == 1 && song.getSourceType() == 6) {
            reportPending = true;
        }
        AppLog.getInstance().logDebug("\u6b4c\u540d\uff1a" + song.getAlbumId() + " \u6b4c\u8bcd\u7c7b\u578b\uff1a" + song.getFileSize());
        if (!NetworkClient.isNetworkAvailable()) {
            failShare(song.getFileKey(), HeroApplication.getInstance().getResources().getString(R.string.net_error));
            return;
        }
        cancelled = false;
        remoteKey = null;
        clearMessage();
        if (song.getState() == 2 || song.getState() == 3) {
            workDir = CacheKeys.FileStorage.pathResolver.resolveTempDir(null);
        } else {
            workDir = CacheKeys.FileStorage.pathResolver.resolveRootDir("");
        }
        remoteKey = findRecordPath(remoteId);
        if (remoteKey != null && remoteId != null) {
            runUpload();
        } else if (!checkRecord(song)) {
            sendErrorMessage(song.getFileKey(), HeroApplication.getInstance().getResources().getString(R.string.rec_no_complete_no_share));
        } else {
            int uploadResult = verifyUpload(song);
            // Result 2 has already shown its own error, so only 0 shows the upload_fail_share text
            // here.
            if (uploadResult == 0 || uploadResult == 2) {
                if (uploadResult == 0) {
                    sendErrorMessage(song.getFileKey(), HeroApplication.getInstance().getResources().getString(R.string.upload_fail_share));
                }
            } else {
                startMixing();
            }
        }
    }

    /**
     * Shares songs that are already uploaded to each target of type 6 or 0. shareType 100 posts to
     * the talent space (song state 1, targetId as the business id), 103 shares to a room, and
     * anything else adds a share record. A null targetId leaves result null, which counts as a
     * failure. Each addShareMessage call replaces the summary, so the listener receives the text
     * of the last handled target.
     */
    public void shareSongs(String remoteId, String songId, String artist, String content, int sourceType, String cover, String fileKey, String targetId, String title, ShareResultListener listener, int shareType, ArrayList<Integer> shareTypeList) {
        this.remoteId = remoteId;
        shareSucceeded = false;
        shareSuccess = false;
        this.shareTypeList = shareTypeList;
        String result = null;
        clearMessage();
        for (int i = 0; i < shareTypeList.size(); i++) {
            if (shareTypeList.get(i) == 6 || shareTypeList.get(i) == 0) {
                result = null;
                if (targetId != null) {
                    String userId = AccountDbManager.getInstance().getCurrentUserId();
                    if (shareType == 100) {
                        try {
                            result = shareSongToTalentSpace(userId, 0, 0, 1, targetId, content);
                        } catch (Exception ex) {
                            // When ServerErrorHandler does not accept the error, the loop stops,
                            // and the listener still receives the summary collected so far.
                            if (!ServerErrorHandler.getInstance().handleErrorMessage(ex.getMessage(), false)) {
                                break;
                            }
                        }
                    } else if (shareType == 103) {
                        result = shareRoomSong(userId, targetId, content, 1);
                    } else {
                        try {
                            result = SocialApi.getInstance().addShareRecordOne(userId, targetId, content);
                        } catch (Exception ex2) {
                            if (!ServerErrorHandler.getInstance().handleErrorMessage(ex2.getMessage(), false)) {
                                break;
                            }
                        }
                    }
                    // The static flag is set only when a target returned "0" for an actual
                    // request.
                    if ("0".equals(result)) {
                        shareSucceeded = true;
                    }
                }
                if (listener != null) {
                    if ("0".equals(result)) {
                        shareSuccess = true;
                        addShareMessage(6, "4", null);
                    } else {
                        addShareMessage(6, statusError, result);
                    }
                }
            }
        }
        if (listener != null) {
            listener.onShareResult(buildShareMessage(shareType), shareSuccess);
        }
    }

    @Override
    public void onEncodeProgress(int aPregress) {
        System.out.println("*******************onEncode  pregress = " + aPregress);
    }

    /**
     * Clearing the flag ends the polling loop in uploadSong; the missing output file is then
     * reported as encode_mp3_fail.
     */
    @Override
    public void onEncodeFailed(int aErrCode) {
        System.out.println("*******************onEncode onEncodeFailed error:" + aErrCode);
        encoding = false;
    }

    @Override
    public void onEncodeComplete() {
        System.out.println("*******************onEncode onEncodeComplete cost:" + (System.currentTimeMillis() - encodeStartTime) / 1000);
        encoding = false;
    }

    @Override
    public void onMixProgress(int aPercent) {
        System.out.println("*******************onMixProgress aPercent:" + aPercent);
    }

    /**
     * Mixing done: the mixer is dropped so the next run builds a new one, and the upload starts on
     * the callback's thread.
     */
    @Override
    public void onMixComplete() {
        System.out.println("*******************onMixComplete cost:" + (System.currentTimeMillis() - encodeStartTime) / 1000);
        encoding = false;
        wavMixer = null;
        runUpload();
    }

    /**
     * The mixer is dropped and the listener is told of the failure after the statistics report; no
     * upload follows.
     */
    @Override
    public void onMixFailed(int aErrorCode) {
        System.out.println("*******************onMixFailed error:" + aErrorCode);
        encoding = false;
        wavMixer = null;
        if (progressListener != null) {
            reportIfNeeded(0);
            progressListener.onCameraSelected();
        }
    }

    @Override
    public void onReverbProgress(int aPercent) {
        System.out.println("*******************onReverbProgress aPercent:" + aPercent);
    }

    /**
     * Reverb output is ready in magic_wav, so the upload starts just as it does after mixing.
     */
    @Override
    public void onReverbComplete() {
        System.out.println("*******************onReverbComplete cost:" + (System.currentTimeMillis() - encodeStartTime) / 1000);
        reverb = null;
        runUpload();
    }

    /**
     * Reverb failure ends the share with report 0 and the listener's failure callback.
     */
    @Override
    public void onReverbFailed(int aErrCode) {
        System.out.println("*******************onReverbFailed aErrCode:" + aErrCode);
        reverb = null;
        if (progressListener != null) {
            reportIfNeeded(0);
            progressListener.onCameraSelected();
        }
    }

    /**
     * Cancels the current share: sets cancelled, cancels both HTTP clients, clears the encoding
     * flag so the polling loop in uploadSong exits, stops the audio workers, then deletes the
     * three temp files and the upload temp data. A worker thread still inside uploadSong or
     * runUpload sees cancelled and returns without error toasts.
     */
    public void release() {
        cancelled = true;
        if (httpClient != null) {
            httpClient.cancel();
            httpClient = null;
        }
        if (httpPoster != null) {
            httpPoster.cancel();
            httpPoster = null;
        }
        if (mp3Encoder != null) {
            encoding = false;
            mp3Encoder.stop();
            mp3Encoder = null;
        }
        if (reverb != null) {
            reverb.stop();
            reverb = null;
        }
        if (wavMixer != null) {
            wavMixer.stop();
            wavMixer = null;
        }
        File tempFile = new File(workDir + "copy_wav");
        if (tempFile.exists()) {
            tempFile.delete();
            System.out.println("******************exits del copy file");
        }
        File magicFile = new File(workDir + "magic_wav");
        if (magicFile.exists()) {
            magicFile.delete();
            System.out.println("******************exits del magic file");
        }
        File mp3File = new File(workDir + "temp_mp3");
        if (mp3File.exists()) {
            mp3File.delete();
            System.out.println("******************exits del mp3 file");
        }
        DataCacheUtil cache7 = DataCacheUtil.INSTANCE;
        cache7.clearUploadTemp();
    }

    /**
     * Sends the statistics line only once per armed share: reportShareStats clears startTime, so
     * later calls find it blank and skip.
     */
    public void reportIfNeeded(int finalState) {
        if (reportPending) {
            if (startTime != null && startTime.trim().length() > 0) {
                reportShareStats(finalState);
            }
        }
    }
}
