/*
 * Downloads an APK from a URL into a cache file and reports progress, failure and success through
 * one status-bar notification per URL. startDownload starts the service with name, url and size
 * extras. onStartCommand registers a task and its notification, then runs downloadApk on a
 * WeakAsyncTask. During the download, progress goes through the main-looper handler and the final
 * message through the task's done callback, and both reach handleDownloadMessage. The
 * downloadTasks map, keyed by URL, is the shared state: an entry blocks duplicate downloads of
 * that URL and is removed on the final message, and the service stops itself when the map is
 * empty.
 */
package com.app.hero.ui.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import app.net.NetworkClient;

import app.task.WeakAsyncTask;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.NetworkHelper;

/**
 * 下载Apk的后台服务【异步线程】
 */
public class DownAPKService extends Service {

    //下载失败消息
    private final int MSG_FAIL = 0x01;
    //下载成功消息
    private final int MSG_SUCCESS = 0x02;
    //下载中消息
    private final int MSG_PROGRESS = 0x03;

    /**
     * 主线程Handler
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Progress messages are posted here from the download thread, so notification updates run
        // on the main looper.
        @Override
        public void handleMessage(android.os.Message msg) {
            DownAPKService.this.handleDownloadMessage(msg);
        }
    };

    /**
     * 下载文件并生成结果消息
     * @param urlStr
     * @param fileSize
     */
    private Message downloadApk(final String urlStr, final int fileSize) {
        // A pooled Message that starts as a failure, so any path that does not set success reports
        // failure.
        Message msg = Message.obtain();
        msg.what = MSG_FAIL;

        //下载的文件路径
        DataCacheUtil appCache = DataCacheUtil.INSTANCE;
        // The path is derived only from the URL, and handleDownloadMessage derives the same path
        // again to build the install intent.
        String cacheFilePath = appCache.resolvePath(appCache.getUrlFileName(urlStr));
        appCache.createFileDir(cacheFilePath);
        // This runs off the main thread, so the listener only posts messages and never touches the
        // notification itself.
        boolean isSuccess = downloadFile(urlStr, new File(cacheFilePath), fileSize, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                //发送进度消息
                sendProgressMessage(urlStr, progress);
            }
        });

        // Both outcomes carry the URL in obj because handleDownloadMessage looks up the task by
        // URL.
        if(isSuccess) {
            msg.what = MSG_SUCCESS;
            msg.obj = urlStr;
        } else {
            msg.what = MSG_FAIL;
            msg.obj = urlStr;
        }
        return msg;
    }

    /**
     * Returns true only when the stream is read to its end, or when the existing file already
     * holds fileSize bytes. It returns false with no network, with a response code outside
     * 200–399, or on any exception. An existing file is treated as a partial download, and the
     * download resumes from its length.
     */
    private boolean downloadFile(String urlStr, File file, int fileSize,
                                ProgressListener listener) {
        if (!NetworkClient.isNetworkAvailable()) {
            return false;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection httpURLConnection = null;
        boolean isSuccess = false;
        urlStr = NetworkClient.normalizeUrl(urlStr);
        try {
            NetworkHelper.initNetwork();
            int downloadedSize = 0;
            httpURLConnection = NetworkClient.openConnection2(urlStr, false);
            //设置参数
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Accept", "*/*");
            //下载文件
            byte[] b = new byte[1024];
            // A new file starts at offset 0. An existing file resumes from its current length.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                // 设置范围，格式为Range：bytes x-y;
                downloadedSize = (int)file.length();
                // For example, 400 bytes on disk and a fileSize of 1000 send "bytes=400-1000".
                httpURLConnection.setRequestProperty("Range", "bytes=" + downloadedSize
                        + "-" + fileSize);
                // The file is already complete, so this returns before getResponseCode sends the
                // request.
                if(downloadedSize == fileSize) {
                    return true;
                }
            }

            // The percentage is downloaded bytes over fileSize. For example, 400 of 1000 gives 40.
            // With a fileSize of 0, the first chunk gives Integer.MAX_VALUE, and no later progress
            // is reported.
            int lastProgress = (int) ((downloadedSize * 1.0 / fileSize) * 100);
            if (listener != null) {
                listener.onProgress(lastProgress);
            }
            // getResponseCode sends the request. Any 2xx or 3xx code is accepted and its body is
            // written.
            int ph = httpURLConnection.getResponseCode();
            if (ph >= 200 && ph < 400) {
                // 200 表示服务器返回完整内容，从头写入
                if (ph == HttpURLConnection.HTTP_OK) {
                    downloadedSize = 0;
                }
                inputStream = httpURLConnection.getInputStream();
                // The file is opened in append mode only when resuming. Otherwise it is truncated.
                outputStream = new FileOutputStream(file, downloadedSize > 0);
                int temp;
                // 读到0字节时继续读取，直到流结束
                while (true) {
                    // read returns -1 only at end of stream. A read of 0 bytes writes nothing and
                    // loops again.
                    temp = inputStream.read(b);
                    if (temp > 0) {
                        outputStream.write(b, 0, temp);
                        downloadedSize += temp;
                        int progress = (int)((downloadedSize*1.0/fileSize)*100);
                        // 更新进度
                        if(progress > lastProgress) {
                            if (listener != null) {
                                listener.onProgress(progress);
                            }
                            lastProgress = progress;
                        }
                    }
                    if (temp == -1) {// 下载完成
                        // Success is set only here. An exception thrown mid-read leaves it false,
                        // and the bytes already written stay on disk for the next resume.
                        isSuccess = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on every path, including the early return and exceptions.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * 提供空的意图
     */
    private PendingIntent emptyPendingIntent = null;
    /**
     * Created once and reused as the content intent of the start, progress and failure
     * notifications.
     */
    private PendingIntent getEmptyPendingIntent() {
        if(emptyPendingIntent == null) {
            Intent intent = new Intent();
            emptyPendingIntent = PendingIntent.getActivity(this,
                    0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return emptyPendingIntent;
    }

    /**
     * 提供安装意图
     */
    private PendingIntent getInstallPendingIntent(Intent intent) {
        // A new PendingIntent is built for each success, with request code 0 and
        // FLAG_CANCEL_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(HeroApplication.getInstance(),
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * 通知管理器
     */
    private NotificationManager notificationManager = null;

    /**
     * 下载任务
     */
    private class DownloadTask {
        /**
         * Taken from the current time in showStartNotification. Every later update of this
         * download reuses it.
         */
        public int notificationId;
        public String appName;
        public NotificationCompat.Builder notificationBuilder;
        public DownloadTask(int notificationId, String appName,
                           NotificationCompat.Builder builder) {
            this.notificationId = notificationId;
            this.appName = appName;
            this.notificationBuilder = builder;
        }
    }

    /**
     * 下载列表
     */
    private HashMap<String, DownloadTask> downloadTasks = null;
    /**
     * Lazily created. An entry lives from showStartNotification until the failure or success
     * message for its URL.
     */
    private HashMap<String, DownloadTask> getDownloadTasks() {
        if(downloadTasks == null) {
            downloadTasks = new HashMap<String, DownloadTask>();
        }
        return downloadTasks;
    }

    /**
     * 构造函数
     */
    public DownAPKService() {}

    /**
     * 绑定
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 创建
     */
    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.getInstance().logDebug("*************update service onDestroy");
    }

    /**
     * 开始命令
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent carries no download details, so nothing is started.
        if(intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String appName = intent.getStringExtra("name");
        String urlStr = intent.getStringExtra("url");
        // The size defaults to 0 when the extra is absent.
        int fileSize = intent.getIntExtra("size", 0);

        //正在下载，则不下载
        if(getDownloadTasks().containsKey(urlStr)) {
            return super.onStartCommand(intent, flags, startId);
        }

        //准备开始的通知
        showStartNotification(appName, urlStr, fileSize);

        final String finalUrlStr = urlStr;
        final int finalFileSize = fileSize;

        //异步下载
        WeakAsyncTask.factory.<DownAPKService, Message>create(this)
                .setAsyncExec((service) -> downloadInBackground(finalUrlStr, finalFileSize, service))
                .setDoneCallback((service, msg) -> handleMessageOn(service, msg))
                .start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 显示开始下载的通知
     */
    public void showStartNotification(String appName, String downloadUrl, int fileSize) {
        // This channel id matches the channel that startDownload creates.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this, "dlChannelId");//获取构建对象
        builder.setSmallIcon(R.drawable.notification_small_icon);
        String showText = HeroApplication.getInstance().getResources().getString(R.string.app_down_start) + appName ;
        builder.setTicker(showText);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(appName);
        builder.setContentText(HeroApplication.getInstance().getResources().getString(R.string.app_update_progress) + "0%");
        builder.setContentIntent(getEmptyPendingIntent());
        // The current time, cast to int, gives downloads started in different milliseconds
        // distinct notification ids.
        int notificationId = (int) System.currentTimeMillis();
        // The other notification updates use this field, so they rely on a task's start
        // notification having been shown first.
        notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());

        getDownloadTasks().put(downloadUrl, new DownloadTask(notificationId, appName, builder));
    }

    /**
     * 发送下载中消息
     */
    private void sendProgressMessage(String appUrl, int progress) {
        // arg1 holds the percentage and obj holds the URL that identifies the task.
        Message msg = Message.obtain();
        msg.what = MSG_PROGRESS;
        msg.arg1 = progress;
        msg.obj = appUrl;
        handler.sendMessage(msg);
    }

    /**
     * 下载失败

     */
    private void onDownloadFailed(String downloadUrl) {
        // Shows the failure text on the task's notification, then drops the task, so the same URL
        // can be downloaded again.
        DownloadTask downloadTask = getDownloadTasks().get(downloadUrl);
        if(downloadTask != null) {
            downloadTask.notificationBuilder.setWhen(System.currentTimeMillis());
            downloadTask.notificationBuilder.setContentTitle(downloadTask.appName);
            downloadTask.notificationBuilder.setContentText(HeroApplication.getInstance().getResources().getString(R.string.app_update_fail));
            downloadTask.notificationBuilder.setContentIntent(getEmptyPendingIntent());
            notificationManager.notify(downloadTask.notificationId,
                    downloadTask.notificationBuilder.build());
            //移除任务
            getDownloadTasks().remove(downloadUrl);
        }
        // This runs even when no task matched, so the service stops once no download remains.
        if(getDownloadTasks().size() <= 0) {
            this.stopSelf();
        }
    }

    /**
     * 下载成功

     */
    private void onDownloadSucceeded(String downloadUrl, Intent installApkIntent) {
        // The content intent is replaced only when an install intent was built. Otherwise the
        // empty one stays.
        DownloadTask downloadTask = getDownloadTasks().get(downloadUrl);
        if(downloadTask != null) {
            downloadTask.notificationBuilder.setContentTitle(downloadTask.appName);
            downloadTask.notificationBuilder.setContentText(HeroApplication.getInstance().getResources().getString(R.string.app_update_succ));
            if (installApkIntent != null) {
                downloadTask.notificationBuilder.setContentIntent(getInstallPendingIntent(installApkIntent));
            }
            notificationManager.notify(downloadTask.notificationId,
                    downloadTask.notificationBuilder.build());
            //移除任务
            getDownloadTasks().remove(downloadUrl);
        }
        // The service stops after the last outstanding download finishes.
        if(getDownloadTasks().size() <= 0) {
            this.stopSelf();
        }
    }

    /**
     * 下载中

     */
    private void onDownloadProgress(String downloadUrl, int progress) {
        // Updates only the notification text. The task stays in the map until its final message.
        DownloadTask downloadTask = getDownloadTasks().get(downloadUrl);
        if(downloadTask != null) {
            downloadTask.notificationBuilder.setContentTitle(downloadTask.appName);
            downloadTask.notificationBuilder.setContentText(HeroApplication.getInstance().getResources().getString(R.string.app_update_progress) + progress + "%");
            downloadTask.notificationBuilder.setContentIntent(getEmptyPendingIntent());
            notificationManager.notify(downloadTask.notificationId,
                    downloadTask.notificationBuilder.build());
        }
    }

    /**
     * 提供静态方法，外部调用
     */
    public static void startDownload(String appName, String appUrl, int fileSize) {
        // An explicit intent, restricted to this package, carries the name, url and size extras
        // that onStartCommand reads.
        Intent service = new Intent(HeroApplication.getInstance(), DownAPKService.class);
        service.putExtra("name", appName);
        service.putExtra("url", appUrl);
        service.putExtra("size", fileSize);
        service.setPackage(HeroApplication.getInstance().getPackageName());
        HeroApplication.getInstance().startService(service);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "dlChannelId", "下载通知服务", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) HeroApplication.getInstance().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Deleting and then recreating the channel on Android O and later makes it take
            // exactly these settings, with low importance.
            manager.deleteNotificationChannel("dlChannelId");
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * 消息处理
     */
    private void handleDownloadMessage(Message msg) {
        // A null message is ignored.
        if(msg == null) {
            return ;
        }

        switch ( msg.what ) {
            case MSG_FAIL:
                //下载失败
                onDownloadFailed((String) msg.obj);
                break;

            case MSG_SUCCESS:
                //下载成功
                String downloadUrl = (String) msg.obj;
                Intent installIntent = null;
                // An install intent is built only when the play page is not showing. Otherwise the
                // success notification keeps the empty content intent.
                if(!ActivityStackManager.getInstance().isOnPlayPage()) {
                    DataCacheUtil appCache = DataCacheUtil.INSTANCE;
                    // The path is built the same way as in downloadApk, so it points at the
                    // downloaded file.
                    installIntent = AppUtils.installApk(appCache.resolvePath(appCache.getUrlFileName(downloadUrl)),
                            ActivityStackManager.getInstance().getTopActivity());
                }
                onDownloadSucceeded(downloadUrl, installIntent);
                break;
            case MSG_PROGRESS:
                onDownloadProgress((String) msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }

    /**
     * 处理消息

     */
    private static void handleMessageOn(DownAPKService context,Message msg) {
        //处理消息
        context.handleDownloadMessage(msg);
    }

    /**
     * 后台下载
     */
    private Message downloadInBackground(String appUrl, int fileSize,DownAPKService context) {
        // Called on the WeakAsyncTask's background step, and returns the result message for the
        // done callback.
        Message msg =  downloadApk(appUrl, fileSize);
        return msg;
    }

    /**
     * 进度监听
     */
    private interface ProgressListener {
        /**
         * Receives the whole-number percentage. downloadFile calls it once before reading and then
         * on each rise.
         */
        public void onProgress(int progress);
    }
}
