/*
 * Downloads a URL to a local file on a background thread, appending the body to whatever the file
 * already holds. download checks connectivity and starts a thread that runs downloadFile.
 * downloadFile sends a GET with 30-second connect and read timeouts, copies the body in 1 KB
 * chunks and reports through the optional DownloadListener. A single shared instance is created on
 * first use.
 */
package app.splash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import app.error.NetworkException;

import app.net.NetworkClient;

import app.util2.AppLog;
import app.util2.NetworkHelper;

/**
 * 文件下载器
 * 提供开屏广告文件的下载功能
 */
public class ZipDownloader {

    private int connectTimeout = 30000;

    private int readTimeout = 30000;

    private static ZipDownloader instance = null;

    public interface DownloadListener{
        void onFinished();
        void onProgress();
        void onError();
    }

    private void downloadFile(String fromUrl, String toFile, DownloadListener listener) {

        AppLog.getInstance().logDebug("----------start downLoad Zip");
        fromUrl = NetworkClient.normalizeUrl(fromUrl);

        HttpURLConnection con = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[1024];
            File targetFile = new File(toFile);

            NetworkHelper.initNetwork();

            con = NetworkClient.openConnection2(fromUrl, true);
            
            con.setRequestMethod("GET");
            con.setRequestProperty("Accept", "*/*");
            con.setConnectTimeout(connectTimeout);
            con.setReadTimeout(readTimeout);

            int code = con.getResponseCode();

            // Any 2xx response has its body read. Every other code reports onError.
            if (code >= 200 && code < 300) {
                con.getContentLength();
                // is: 输入流,就是从服务器那里获取资源
                is = con.getInputStream();
            } else if (code == 416) {
                // HTTP 416 counts as finished and leaves the target untouched.
                if (listener != null) {
                    listener.onFinished();
                }
                return;
            } else {
                //连接失败
                if (listener != null) {
                    listener.onError();
                }
                return;
            }

            //创建一个用于写入的文件
            //append:开启追加方式
            //index作用:标注了我写入的地方
            int index = 0;
            int lastIndex = 0;
            // Append mode keeps existing bytes, so callers that want a fresh copy delete the
            // target first, as SplashAdLoader does.
            os = new FileOutputStream(targetFile, true);
            while (true) {
                int readLength = is.read(buffer);
                if (readLength > 0) {
                    os.write(buffer, 0, readLength);
                }
                // index also takes the -1 from the final read, but the loop breaks right after
                // that, so onProgress fires once for each read that returned data.
                index += readLength;
                if (readLength == -1) {
                    if (listener != null) {
                        listener.onFinished();
                    }
                    break;
                }
                if (index > lastIndex && listener != null) {
                    listener.onProgress();
                }
                lastIndex = index;
            }
        } catch (Exception ex) {
            // Any failure, including a timeout or a write error, ends in one onError call; bytes
            // already written stay in the file.
            ex.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        } finally {
            try {
                if(is != null) is.close();
                if(os != null) os.close();
                if(con != null){
                    con.disconnect();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private ZipDownloader(){}

    public static ZipDownloader getInstance(){
        if(instance == null){
            instance = new ZipDownloader();
        }
        return instance;
    }

    /**
     * Throws NetworkException before any thread starts when no network is reported. Otherwise it
     * returns at once, and the listener, if given, is called on the download thread.
     */
    public void download(String fromUrl, String toFile, DownloadListener listener) throws Exception{
        if(!NetworkClient.isNetworkAvailable()){
            throw new NetworkException();
        }
        new Thread(() -> runDownload(fromUrl, toFile, listener)).start();
    }

    private void runDownload(String fromUrl, String toFile, DownloadListener listener) {
        downloadFile(fromUrl, toFile, listener);
    }

}
