/*
 * Converts queued encrypted WAV recordings to MP3, one file at a time. A background thread polls
 * every two seconds. When no file is in progress, the queue has a path and encoding is not paused,
 * it decrypts the first queued file to a temp WAV and encodes it to that path plus "_temp". On
 * success the encoder callbacks rename the output to "_mp3", delete the source, decrypt the MP3 in
 * place and save the record's info encrypted; on failure they just drop the path. currentFileName
 * is the busy marker shared by the poller and the callbacks.
 */
package app.config;

import com.welrafen.kcrypt.KCryptor;
import com.welrafen.mp3code.Mp3Encoder;
import com.welrafen.mp3code.Mp3EncoderObs;

import app.emoji.bean.CacheRecInfo;
import app.download2.PendingWavStore;
import app.download2.RecordStore;
import app.util2.AppLog;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.FileCrypter;

public class Mp3RecordEncoder implements Mp3EncoderObs {

    private Mp3Encoder encoder;
    private long startTime = 0L;
    /**
     * Only stops new files from starting; an encode already running carries on.
     */
    public boolean paused;
    /**
     * Volatile because the poller thread and the callback threads both read it and clear it.
     */
    private volatile String currentFileName = null;

    /**
     * Each call starts its own endless polling thread, which never exits.
     */
    public void startEncoding() {
        new Thread() {
            public void run() {
                while (true) {
                    if (currentFileName == null && PendingWavStore.getInstance().hasPaths() && !paused) {
                        if (encoder == null) {
                            encoder = new Mp3Encoder(Mp3RecordEncoder.this);
                        }
                        startTime = System.currentTimeMillis();
                        currentFileName = PendingWavStore.getInstance().getFirstPath();
                        String decryptedPath = CacheKeys.getTempWavPath();
                        FileCrypter.decryptFileRaw(currentFileName, decryptedPath);
                        // The encoder reports back through this object's callbacks; the encrypted
                        // source stays in place until completion.
                        encoder.encode(decryptedPath, currentFileName + "_temp", "title", "artist");
                    }
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void stopEncoding() {
        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }
    }

    /**
     * Looks up the record by file name and stores its info string, UTF-8 encoded and encrypted, as
     * that record's check data; a name with no record is skipped.
     */
    private void saveEncryptedLyric(String mp3Name) {
        CacheRecInfo recInfo = RecordStore.getInstance().findRecordByName(mp3Name);
        if (recInfo != null) {
            try {
                byte[] content = recInfo.buildRecInfo().getBytes("UTF-8");
                byte[] encrypted = KCryptor.encrypt(content);
                RecordStore.getInstance().updateRecordInfoCheck(recInfo.getFileKey(), encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEncodeProgress(int aPercent) {
        AppLog.logKlog("EncoderWavToMp3 aPercent=" + aPercent);
    }

    @Override
    public void onEncodeComplete() {
        new Thread() {
            public void run() {
                AppLog.getInstance().logDebug(
                        "EncoderWavToMp3 time=" + (System.currentTimeMillis() - startTime) / 1000 + "s");
                DataCacheUtil.INSTANCE.moveFile(currentFileName + "_temp", currentFileName + "_mp3");
                DataCacheUtil.INSTANCE.deleteFile(currentFileName);

                String mp3Path = currentFileName + "_mp3";
                FileCrypter.decryptFileInPlace(mp3Path);

                // The record name is the part after the last slash, so "a/b/rec1" gives "rec1".
                String mp3Name = currentFileName.substring(currentFileName.lastIndexOf("/") + 1);
                saveEncryptedLyric(mp3Name);

                PendingWavStore.getInstance().removePath(currentFileName);
                // stopEncoding drops the encoder before clearing the name lets the poller pick the
                // next file, so a new one is built for that file.
                stopEncoding();
                currentFileName = null;
            }
        }.start();
    }

    @Override
    public void onEncodeFailed(int aErrCode) {
        AppLog.getInstance().logDebug("EncoderWavToMp3 aErrCode=");
        // The failed file leaves the queue and is not tried again.
        PendingWavStore.getInstance().removePath(currentFileName);
        stopEncoding();
        currentFileName = null;
    }

    public void setPaused(boolean _paused) {
        this.paused = _paused;
    }
}
