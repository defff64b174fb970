/*
 * Exports a song from a URL to an .mp3 in the export directory named by the MD5 of the current
 * user id joined with the song id, so repeated exports of one song by one user resume the same
 * file. exportSong runs synchronously: it checks storage and network, resumes from an existing
 * partial file with an HTTP Range request, reports percent through onProgress and the saved path
 * through onComplete. Errors inside the transfer leave as an Exception carrying either the
 * not-found message or the generic failure message. cancel sets stopped and disconnects, and
 * cleanup also deletes a partial file.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import app.download2.AccountDbManager;

import app.net.NetworkClient;

import app.util2.AppConstants;
import app.util2.NetworkHelper;
import app.util2.AppLog;
import app.util2.DataCacheUtil;
import app.util2.Md5Util;
import app.util2.SongFileUtils;

public class SongExporter {

    /**
     * Set on every path that calls onComplete; cleanup keeps the file when it is true.
     */
    private boolean finished = false; // 是否下载完成
    private boolean stopped = false; // 提前终止下载

    /**
     * 进度回调
     */
    public interface ExportListener {
        /**
         * Percent of the total bytes, counting bytes already on disk when resuming.
         */
        void onProgress(int progress);  // 下载进度百分比

        void onComplete(String savePath); // 下载完成
    }

    /**
     * Read once at construction, so later changes to the export setting do not affect this
     * instance.
     */
    private String exportDirectory;
    private ExportListener listener = null;
    private File targetFile = null;
    private HttpURLConnection connection = null;

    public SongExporter(ExportListener listener) {
        this.exportDirectory = AppConstants.ExportDirs.INSTANCE.getExportDir();
        this.listener = listener;
    }


    /**
     * 取消并删除半成品
     */
    public void cleanup() {
        cancel();
        if (targetFile != null && !finished && targetFile.exists()) {
            targetFile.delete();
        }
    }


    public void exportSong(String fileUrl, String songId) throws Exception {
        finished = false;
        stopped = false;
        final String userId = AccountDbManager.getInstance().getCurrentUserId();
        // The same user and song always give the same name, which is what lets an interrupted
        // export resume.
        final String savePath = exportDirectory + Md5Util.stringMd5(userId + songId) + ".mp3";
        AppLog.getInstance().logDebug("********************doExport fileUrl:" + fileUrl + ",path:" + savePath);

        if (!SongFileUtils.isStorageAvailable()) {
            throw new Exception("导出歌曲失败，SD卡不存在！");
        }
        if (!NetworkClient.isNetworkAvailable()) {
            throw new Exception("网络异常！");
        }

        DataCacheUtil.INSTANCE.createFileWithDirs(savePath);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        int read;
        int pos = 0;

        try {
            byte[] BUFFER = new byte[1024];

            fileUrl = NetworkClient.normalizeUrl(fileUrl);

            targetFile = new File(savePath);
            NetworkHelper.initNetwork();
            connection = NetworkClient.openConnection2(fileUrl, true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "*/*");
            connection.setConnectTimeout(NetworkClient.connectTimeout);
            connection.setReadTimeout(NetworkClient.readTimeout);

            // Same resume rule as the downloader: the file length becomes the Range offset unless
            // the APN check returns true; a missing file is created empty, so the offset starts at
            // 0.
            if (targetFile.exists()) {
                if (!NetworkHelper.isChinaTelecomApn()) {
                    pos = (int) targetFile.length();
                    connection.setRequestProperty("Range", "bytes=" + pos + "-");
                } else {
                    targetFile.delete();
                    targetFile.createNewFile();
                }
            } else {
                targetFile.createNewFile();
            }

            int code = connection.getResponseCode();
            // A cancel during connection returns silently, without onComplete.
            if (stopped) {
                return;
            }

            int fileSize = connection.getContentLength();

            if (code >= 200 && code < 400) {
                // A non-206 reply whose length equals the local size counts as already complete:
                // local 5000 bytes and a 200 of 5000 return without reading.
                if (code != 206 && pos == fileSize) {
                    finished = true;
                    if (listener != null) listener.onComplete(savePath);
                    return;
                }
                // A 206 length covers only the remaining bytes, so the offset is added: offset
                // 3000 plus 2000 gives a total of 5000; any other success restarts from zero and
                // overwrites.
                if (code == 206) {
                    fileSize += pos;
                } else {
                    pos = 0;
                }

                inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(targetFile, code == 206);

                while (!stopped) {
                    read = inputStream.read(BUFFER);

                    if (read > 0) {
                        outputStream.write(BUFFER, 0, read);
                        pos += read;
                        // Integer percent of the total, for example 4000 of 5000 bytes gives 80.
                        if (listener != null) listener.onProgress(pos * 100 / fileSize);
                    }

                    if (read == -1) {
                        finished = true;
                        if (listener != null) listener.onComplete(savePath);
                        return;
                    }
                }
            } else if (code == 404) {
                throw new Exception("歌曲文件不存在！");
            } else if (code == 416) {
                // 416 means the range starts at or past the server file's end, so the local file
                // is treated as complete.
                finished = true;
                if (listener != null) listener.onComplete(savePath);
                return;
            } else {
                throw new Exception("下载失败！");
            }
        } catch (Exception e) {
            AppLog.getInstance().logDebug(e.getLocalizedMessage());
            // Only the not-found message passes through unchanged; every other error, including
            // reads broken by cancel, becomes the generic failure message.
            if ("歌曲文件不存在！".equals(e.getMessage())) {
                throw e;
            }
            throw new Exception("下载失败！");
        } finally {
            // Close failures are swallowed so they never replace the exception already being
            // thrown.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            } catch (Exception e) {
            }
        }
    }


    public void cancel() {
        // Disconnecting can make a blocked read fail, and exportSong then throws the generic
        // failure message.
        stopped = true;

        if (connection != null) {
            try {
                connection.disconnect();
                connection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
