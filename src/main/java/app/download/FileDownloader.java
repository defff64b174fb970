/*
 * Downloads a URL to a local file and reports progress and outcome to a weakly held
 * DownloadListener. startDownload checks storage and network, resets the flags and runs
 * downloadFile, which restarts an existing file from empty and reports through callbacks;
 * resumeDownload instead asks for the bytes after the current file length with a Range header and
 * returns an integer status. cancel sets the stopped flag and disconnects the connection, which
 * ends either read loop, and deleteIfUnfinished also removes a partial file. targetFile,
 * connection and the two flags are fields shared by all these calls, so cancel acts on whichever
 * transfer is running.
 */
package app.download;

import com.app.hero.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Objects;

import app.download2.DownloadListener;

import app.net.NetworkClient;

import app.util2.DeviceInfo;
import app.util2.NetworkHelper;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.SongFileUtils;

import app.error.NetworkException;

/**
 * 文件下载，断点续传
 */
public class FileDownloader {

    /**
     * Set only when a read loop reaches end of stream; deleteIfUnfinished keeps the file when it
     * is true.
     */
    private boolean finished = false; // 是否下载完成
    /**
     * Checked before each read; set by cancel and reset to false by startDownload and
     * resumeDownload.
     */
    private boolean stopped = false; // 提前终止下载

    /**
     * Held weakly so the downloader does not keep the listener alive; every callback site checks
     * both the reference and its referent for null.
     */
    private WeakReference<DownloadListener> listener = null;
    private File targetFile = null;
    /**
     * Kept as a field so cancel can disconnect it; each method's finally block disconnects it and
     * sets it back to null.
     */
    private HttpURLConnection connection = null;

    public FileDownloader(DownloadListener listener) {
        this.listener = new WeakReference<DownloadListener>(listener);
    }

    /**
     * fileUrl 文件下载链接
     * saveDir 存放路径
     */
    private void downloadFile(String songId, String fileUrl, String saveDir, int currFileSize) {
        // Runs synchronously: request, response-code dispatch, then a read loop that ends on end
        // of stream, cancel or an exception.
        AppLog.logKlog("filesize:" + currFileSize + ",fileUrl:" + fileUrl + "\npath:" + saveDir);
        InputStream fis = null;
        OutputStream fos = null;

        try {
            AppLog.getInstance().logDebug("开始下载:" + System.currentTimeMillis());
            String url = NetworkClient.normalizeUrl(fileUrl);

            // Parent directories are created before the File is built so the output stream can
            // open it.
            DataCacheUtil.INSTANCE.createFileWithDirs(saveDir);
            targetFile = new File(saveDir);

            AppLog.getInstance().logDebug("url创建成功:" + System.currentTimeMillis());

            connection = NetworkClient.openConnection2(url, true);
            AppLog.getInstance().logDebug("连接已打开:" + System.currentTimeMillis());
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "*/*");
            connection.setConnectTimeout(NetworkClient.connectTimeout);
            connection.setReadTimeout(NetworkClient.readTimeout);

            // An existing file is deleted and recreated empty, and no Range header is sent, so the
            // append-mode stream opened later writes from byte zero.
            if (targetFile.exists()) {
                targetFile.delete();
                targetFile.createNewFile();
            } else {
                AppLog.getInstance().logDebug("******************else file currPos:" + 0 + " fileSize = " + currFileSize);
            }

            // getResponseCode sends the request; HttpURLConnection returns -1 when the reply is
            // not valid HTTP.
            int code = connection.getResponseCode();
            AppLog.logKlog("ytb--->>> 连接返回状态:" + System.currentTimeMillis()+" 状态码:"+code);
            // Codes 200 to 399 go on to streaming; -1 reports onSongRemoved, 416 deletes the file
            // and reports onSongRemoved, and any other code reports onDownloadCancel, each
            // returning without reading.
            if (code >= 200 && code < 400) {
                // 分块传输时拿不到真实长度，沿用传入的大小
                WeakReference<DownloadListener> wrf = null;
                DownloadListener listener2 = null;
                // getContentLength is -1 when the length is unknown; for example a chunked reply
                // keeps a passed size of 5000, while any other reply replaces it with this value.
                int max = connection.getContentLength();
                if (Objects.equals(connection.getHeaderField("Transfer-Encoding"), "chunked")) {
                    AppLog.logKlog("Transfer-Encoding: chunked!!!");
                } else {
                    currFileSize = max;
                }
                AppLog.getInstance().logDebug("*******************currFileSize:" + currFileSize);
                // Reports the resolved size through a callback chosen by the kind of path.
                notifyListenerByUrl(songId, saveDir, currFileSize);

                // On every success code the listener also receives onDownloadFailed with the
                // resolved size, before any body bytes are read.
                wrf = this.listener;
                if (wrf != null) {
                    listener2 = wrf.get();
                    if (listener2 != null) {
                        listener2.onDownloadFailed(songId, currFileSize);
                    }
                }
                fis = connection.getInputStream();
            }
            else if (code == -1) {
                WeakReference<DownloadListener> wrf = this.listener;
                if (wrf != null) {
                    DownloadListener listener2 = wrf.get();
                    if (listener2 != null) {
                        listener2.onSongRemoved(songId);
                    }
                }
                return;
            }

				/* 如果服务器文件本地缓存相等 */
            else if (code == 416) {
                targetFile.delete();
                WeakReference<DownloadListener> wrf = this.listener;
                if (wrf != null) {
                    DownloadListener listener2 = wrf.get();
                    if (listener2 != null) {
                        listener2.onSongRemoved(songId);
                    }
                }
                return;
            }
				/* 服务器返回错误 */
            else {
                WeakReference<DownloadListener> wrf = this.listener;
                if (wrf != null) {
                    DownloadListener listener2 = wrf.get();
                    if (listener2 != null) {
                        listener2.onDownloadCancel(songId);
                    }
                }
                return;
            }

            // Append mode on a file that is empty or freshly created, so the result holds only
            // this response's body.
            fos = new FileOutputStream(targetFile, true);

            byte[] buffer = new byte[1024];
            int pos = 0;
            int progress = 0;

            while (!stopped) {
                int readCount = fis.read(buffer);

                if (readCount > 0) {
                    fos.write(buffer, 0, readCount);
                }
                // Math.max keeps the -1 end-of-stream value from lowering the byte count.
                pos += Math.max(readCount, 0);

                // At end of stream a non-empty body reports onSongRemoved and an empty one reports
                // onDownloadCancel.
                if (readCount == -1) {
                    finished = true;
                    AppLog.logKlog("下载完成:"+pos);
                    WeakReference<DownloadListener> wrf = this.listener;
                    if (wrf != null) {
                        DownloadListener listener3 = wrf.get();
                        if (listener3 != null) {
                            if (pos > 0) {
                                listener3.onSongRemoved(songId);
                            } else {
                                listener3.onDownloadCancel(songId);
                            }
                        }
                    }
                    break;
                }
                // progress holds the count from the previous pass, so onSongStateChanged fires
                // only when bytes arrived; after reads of 1024 and then 0, the second pass is
                // skipped.
                if (pos > progress) {
                    WeakReference<DownloadListener> wrf = this.listener;
                    if (wrf != null) {
                        DownloadListener listener3 = wrf.get();
                        if (listener3 != null) {
                            listener3.onSongStateChanged(songId, pos);
                        }
                    }
                }
                if (readCount == -1) {
                    break;
                }
                progress = pos;
            }
        } catch (Exception e) {
            AppLog.getInstance().logDebug(fileUrl + "下载异常了: " + e.getLocalizedMessage());
            // A failure after cancel is not reported, because disconnecting the connection can
            // make the blocked read throw here.
            if (!stopped) {
                WeakReference<DownloadListener> wrf = this.listener;
                if(wrf != null)
                {
                    DownloadListener listener3 = wrf.get();
                    if(listener3 != null)
                    {
                        listener3.onDownloadCancel(songId);
                    }
                }
            }
        } finally {
            // Close failures are swallowed so cleanup never replaces the outcome already reported.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * path为存储文件路径
     */
    private void notifyListenerByUrl(String songId, String path, int size) {
        // Substring checks run in order and the first match wins: /lrc/, then /kr/, then /song/,
        // then /orgsong/ only on one channel id; any other path gets no callback.
        WeakReference<DownloadListener> wrf = this.listener;
        if (wrf == null) {
            return;
        }

        DownloadListener listener2 = wrf.get();
        if (listener2 == null) {
            return;
        }

        if (path.contains("/lrc/")) {
            listener2.onDownloadProgress(songId, size);
        } else if (path.contains("/kr/")) {
            listener2.onDownloadStart(songId, size);
        } else if (path.contains("/song/")) {
            listener2.onSongUpdated(songId, size);
        } else if(DeviceInfo.getChannelId() == 109103){
            if (path.contains("/orgsong/")){
                listener2.onDownloadComplete(songId, size);
            }
        }
    }

    /**
     * 删除未下完的文件
     */
    public void deleteIfUnfinished() {
        // Cancelling first stops a running loop before its file is removed.
        cancel();
        // targetFile is null until a download has started; a finished file is kept.
        if (targetFile != null && !finished && targetFile.exists()) {
            targetFile.delete();
        }
    }


    /**
     * 文件下载
     * @param songId
     * @param fileUrl string 下载链接
     * @param path String 下载路径
     * @param currFileSize int 歌曲大小
     * @throws NetworkException
     */
    public void startDownload(String songId, String fileUrl, String path, int currFileSize) throws Exception {
        // Both checks throw before the flags are reset, so a refused start leaves the previous
        // state untouched.
        if (!SongFileUtils.isStorageAvailable()) throw new Exception(AppUtils.getStringRes(R.string.sorry_no_sd));
        if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();

        // Resetting stopped lets an instance that was cancelled earlier download again.
        finished = false;
        stopped = false;
        downloadFile(songId, fileUrl, path, currFileSize);
    }

    /**
     * 断点续传
     * @param fileUrl 下载链接
     * @param path    下载路径
     * @throws NetworkException
     */
    public int resumeDownload(String fileUrl, String path) throws NetworkException {
        finished = false;
        stopped = false;
        AppLog.getInstance().logDebug("********************fileUrl:" + fileUrl + ",path:" + path);

        // Return codes for callers: 1 complete, 2 storage missing, 3 not found on server, 4
        // incomplete.
        final int RET_COMPLETE = 1; // 下载完成
        final int RET_INCOMPLETE = 4; // 下载未完成（包括停止和异常）
        final int RET_NO_FILE = 3; // 服务器资源不存在
        final int RET_ERROR = 2; // 出错

        if (!SongFileUtils.isStorageAvailable()) return RET_ERROR;
        if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();

        InputStream inputStream = null;
        OutputStream outputStream = null;
        int read = -1;
        int pos = 0;

        try {
            byte buffer[] = new byte[1024];

            fileUrl = NetworkClient.normalizeUrl(fileUrl);

            DataCacheUtil.INSTANCE.createFileWithDirs(path);
            targetFile = new File(path);

            connection = NetworkClient.openConnection2(fileUrl, true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "*/*");
            connection.setConnectTimeout(NetworkClient.connectTimeout);
            connection.setReadTimeout(NetworkClient.readTimeout);

            // An existing file supplies the start offset for the Range header; when the APN check
            // returns true the file is emptied instead and the whole file is requested.
            if (targetFile.exists()) {
                if (!NetworkHelper.isChinaTelecomApn()) {
                    pos = (int) targetFile.length();
                    connection.setRequestProperty("Range", "bytes=" + pos + "-");
                } else {
                    targetFile.delete();
                    targetFile.createNewFile();
                }
            }

            int code = connection.getResponseCode();

            // A cancel during connection returns before the file is opened.
            if (stopped) return RET_INCOMPLETE;

            if (code >= 200 && code < 400) {
                // 200 表示服务器返回完整内容，从头写入
                if (code == HttpURLConnection.HTTP_OK) {
                    pos = 0;
                }
                // returnCode is used only when the loop ends through stopped; for example a 200
                // with length 5000 gives pos 0, which differs, so it is 4.
                int fileSize = connection.getContentLength();
                int returnCode = (pos == fileSize) ? RET_COMPLETE : RET_INCOMPLETE;

                inputStream = connection.getInputStream();
                // Appends only when resuming from a nonzero offset; a 200 has already reset pos,
                // so the file is overwritten.
                outputStream = new FileOutputStream(targetFile, pos > 0);

                while (!stopped) {
                    read = inputStream.read(buffer);

                    if (read > 0) {
                        outputStream.write(buffer, 0, read);
                        pos = pos + read;
                    }

                    if (read == -1) {
                        finished = true;
                        // pos includes the bytes already on disk, so a resume that receives no new
                        // bytes but started at 3000 still returns complete.
                        return pos > 0 ? RET_COMPLETE : RET_INCOMPLETE;
                    }
                }

                return returnCode;
            }

				/* 如果服务器返回链接不存在 */
            else if (code == 404) {
                return RET_NO_FILE;
            }
				/* 如果服务器文件本地缓存相等 */
            else if (code == 416) {
                // 416 means the requested range starts at or past the end of the server file, so
                // the local copy counts as complete.
                return RET_COMPLETE;
            }
				/* 服务器返回错误 */
            else {
                return RET_INCOMPLETE;
            }
        } catch (Exception ex) {
            // Any exception falls through to the final return of 4 after cleanup.
            ex.printStackTrace();
        } finally {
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

        return RET_INCOMPLETE;
    }


    /**
     * Disconnecting can make a blocked read in either loop fail, moving it to that method's catch
     * block.
     */
    public void cancel() {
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


    public void setListener(DownloadListener listener) {
        // Later callbacks go to the new listener; the old one is no longer reachable from here.
        this.listener = new WeakReference<DownloadListener>(listener);
    }
}
