/*
 * Wraps the app's HTTP traffic: GET and POST calls that return text or bytes, image downloads, and
 * downloads saved to files. Every request first checks isNetworkAvailable and passes its URL
 * through normalizeUrl. On API 20 (KITKAT_WATCH) and below, requests go through openConnection2,
 * which applies the shared static timeouts and the common headers from addHeaders. On newer
 * releases they go through the lazily built HttpClient held in client. Most non-null results are
 * then passed to verifyContent, which throws when ServerErrorHandler rejects the body. The
 * cancelable variants keep their legacy connection in currentConnection so that cancel() or
 * close() can disconnect it, and cancel() also drops client.
 */
package app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import okhttp3.OkHttpClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.util2.DeviceInfo;
import app.error.NetworkException;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.NetworkHelper;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;
import app.error2.ServerErrorHandler;

/**
 *  网络请求
 */
public class NetworkClient {
    /**
     * Read timeout in milliseconds: 60 * 1000 = 60000 ms, or 60 s. It is static and mutable, so a
     * change applies to every connection opened afterwards by any instance, through
     * openConnection2 and createGetConnection.
     */
    public static int readTimeout = 60 * 1000; // 读取超时时间(默认)
    /**
     * Connect timeout in milliseconds, with the same 60 s default and the same process-wide effect
     * as readTimeout.
     */
    public static int connectTimeout = 60 * 1000; // 连接超时时间(默认)
    /**
     * Passes every check on to the platform's default verifier, so it accepts exactly the host and
     * session pairs that the default would accept.
     */
    private static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    /**
     * Created on first use by initClient and reset to null by cancel(). The next request on the
     * newer path then builds a fresh one.
     */
    private HttpClient client = null;
    /**
     * Set only by sendGetCancelable, sendPostCancelable and shareWeibo on the legacy path. Each of
     * them clears it in its finally block, so it is non-null only while one of those requests is
     * running.
     */
    private HttpURLConnection currentConnection = null;

    public NetworkClient() {
    }

    /**
     * Looks only at the active network reported by the system ConnectivityManager. It returns
     * false when there is no active network (null) or when that network reports itself
     * unavailable. It does not contact any server.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) HeroApplication.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Returns true only when the SHA-256 of the certificate's full DER encoding matches the stored
     * digest byte for byte. A missing raw certificate, a parse failure or a digest failure all
     * yield false.
     */
    public static final boolean isPinnedCertificate(SslCertificate sslCertificate) {
        // Expected digest, 32 bytes long, which matches the length of a SHA-256 output.
        // Arrays.equals needs both the length and every byte to match.
        byte[] PINNED_CERT_SHA256 = {0x1f, 0x3a, (byte) 0xc3, 0x6e, (byte) 0x99, 0x74, 0x62, (byte) 0x96, (byte) 0xA9, (byte) 0xB1, 0x6b, 0x67, (byte) 0xA6, 0x7a, (byte) 0x04,
                (byte) 0x8b, 0x02, 0x08, 0x7b, 0x7e, 0x1d, 0x2e, (byte) 0x91, (byte) 0x90, 0x11, 0x65, (byte) 0xAc, (byte) 0xB2, (byte) 0x87, 0x57, 0x32, 0x20};

        // Pull out the raw X509 certificate data.
        Bundle bundle = SslCertificate.saveState(sslCertificate);
        // SslCertificate.saveState keeps the raw DER bytes under this key. A certificate saved
        // without them leaves this null, and the method then returns false.
        byte[] rawX509Data = bundle.getByteArray("x509-certificate");
        if (rawX509Data != null) {
            try {
                // Parse the raw certificate data into a standard X509 certificate.
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                Certificate c = cf.generateCertificate(new ByteArrayInputStream(rawX509Data));
                X509Certificate x = (X509Certificate) c;
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                // The digest covers x.getEncoded(), which is the whole certificate and not only
                // its public key. A reissued certificate therefore fails the comparison even if it
                // keeps the same key.
                byte[] pubKeyDigest = sha256.digest(x.getEncoded());
                return Arrays.equals(pubKeyDigest, PINNED_CERT_SHA256);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Creates the HttpClient only if this instance has none, either on first use or after
     * cancel(). It rebuilds the OkHttp client from its builder on every call, so the client is
     * rebuilt before each request on the newer path.
     */
    private void initClient(String urlString) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        if (client == null) {
            client = new HttpClient();
        }

        OkHttpClient.Builder clientBuilder = client.getClientBuilder();
        client.buildClient(clientBuilder);
    }

    /**
     * Adds the shared identity headers; most values are sent under two names, a snake-case one and
     * a joined one. A null connection is ignored. addRequestProperty appends, so calling this
     * twice on one connection sends every value twice. It must run before the connection connects,
     * because HttpURLConnection rejects request properties after that.
     */
    public static void addHeaders(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        // Asks the server for an uncompressed body, so the raw stream can be decoded directly.
        connection.addRequestProperty("Accept-Encoding", "identity");
        connection.addRequestProperty("Accept-Language", "zh-CN");
        connection.addRequestProperty("real_version", DeviceInfo.getAppVersionName());
        connection.addRequestProperty("realVersion", DeviceInfo.getAppVersionName()); // 重复
        connection.addRequestProperty("version", DeviceInfo.getAppVersionName());
        connection.addRequestProperty("client_token", DeviceInfo.loadDeviceId());
        connection.addRequestProperty("clienttoken", DeviceInfo.loadDeviceId()); //重复
        // Concatenating with "" turns the value into its text form, because request properties
        // must be strings.
        connection.addRequestProperty("platform", "" + DeviceInfo.getPlatformType());
        connection.addRequestProperty("channel_id", "" + DeviceInfo.getChannelId());
        connection.addRequestProperty("appChannelId", "" + DeviceInfo.getChannelId());  //重复
        connection.addRequestProperty("c_user_id", DeviceInfo.getEncryptedUserId());
        connection.addRequestProperty("cUserId", DeviceInfo.getEncryptedUserId());         //重复
        connection.addRequestProperty("c_client_token", DeviceInfo.getEncryptedDeviceId());
        connection.addRequestProperty("cclienttoken", DeviceInfo.getEncryptedDeviceId());   //重复
        connection.addRequestProperty("device", DeviceInfo.getHandsetModel());
        connection.addRequestProperty("system", DeviceInfo.getBuildDisplay() + " " + DeviceInfo.getSdkVersion());
        // Width and height joined with "x"; for example 1080 and 1920 give "1080x1920".
        connection.addRequestProperty("kuro_app_WH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight); // 分辨率
        connection.addRequestProperty("kuroAppWH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight); //重复
        // Falls back to "0" when nothing is stored. The null check covers the helper returning
        // null, in which case both push-id headers are left out.
        String pushId = PrefsHelper.getStringPref("KURO_OK_PUSH_USERID", "0");
        if (pushId != null) {
            connection.addRequestProperty("device_token", pushId);
            connection.addRequestProperty("deviceToken", pushId);
        }
        // Sent as the String.valueOf text of the application's isEmulator field, under two header
        // names.
        connection.addRequestProperty("device_emulator_ex", String.valueOf(HeroApplication.getInstance().isEmulator));
        connection.addRequestProperty("deviceEmulatorEX", String.valueOf(HeroApplication.getInstance().isEmulator));
        // Maps the stored flag to "1" or "0". An absent preference defaults to false, which sends
        // "0".
        String isOpenSaveFlowModeStr = String.valueOf(PrefsHelper.getBooleanPref("IXRERIA_MODE_STATUS", false) ? 1 : 0);
        connection.addRequestProperty("isIxreriaMode", isOpenSaveFlowModeStr);
    }

    //设置默认
    public static void setDefaultSslFactory() {
        // Installs TlsSocketFactory as the default for every HttpsURLConnection created after
        // this, across the whole process. If construction fails, the stack trace is printed and
        // the previous default stays in place.
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the connection object but does not connect it, so callers can still change the
     * method, headers or output before sending. A bad URL throws MalformedURLException here.
     * Timeouts and common headers are applied only when isAddHeader is true; otherwise the
     * platform defaults remain. The method stays GET unless a caller enables output.
     */
    public static final HttpURLConnection openConnection2(String urlString, boolean isAddHeader) throws Exception {
        URL url = new URL(urlString);
        NetworkHelper.initNetwork();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        if (isAddHeader) {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            addHeaders(connection);
        }

        return connection;
    }

    //验证下载下来的内容是否于服务器的异常返回一样
    private void verifyContent(String uri, String content) throws Exception {
        // Throws when the handler returns false, carrying the message the handler left in its
        // shared errorMessage field. A true result returns normally, and the caller then hands the
        // content back unchanged.
        boolean isContentError = ServerErrorHandler.getInstance().parseErrorResponse(uri, content);
        if (!isContentError) {
            throw new Exception(ServerErrorHandler.getInstance().errorMessage);
        }
    }

    /**
     * Stops a legacy-path request that is being tracked, and cancels all calls on the HttpClient.
     * Setting client to null makes the next newer-path request build a new client, so the instance
     * can still be used afterwards.
     */
    public void cancel() {
        if (currentConnection != null) {
            currentConnection.disconnect();
            currentConnection = null;
        }

        if (client != null) {
            client.cancelAll();
            client = null;
        }
    }

    public HttpURLConnection createGetConnection(String urlString) throws Exception {
        if (!isNetworkAvailable()) {
            throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Accept", "*/*");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    /**
     * Always uses HttpURLConnection, whatever the SDK level. It returns null for a blank URL, when
     * offline, on any exception (printed and swallowed), or when BitmapFactory cannot decode the
     * stream. In every case the stream is closed and the connection disconnected in finally.
     */
    public Bitmap downloadBitmap(String urlString) {
        Bitmap bitmap = null;
        // Whitespace counts as empty; for example "  " trims to length 0 and returns null.
        if (urlString == null || urlString.trim().length() <= 0) {
            return null;
        }

        if (!isNetworkAvailable()) {
            return null;
        }

        urlString = normalizeUrl(urlString);
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            connection = openConnection2(urlString, true);
            inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Follows the same path as downloadBitmap but builds a Drawable. Request and decode errors are
     * swallowed and give null. An IOException from closing the stream in finally is not caught and
     * leaves the method as a thrown exception.
     */
    public Drawable downloadDrawable(String urlString) throws Exception {
        if (urlString == null || urlString.trim().length() <= 0) {
            return null;
        }
        if (!isNetworkAvailable()) {
            return null;
        }

        urlString = normalizeUrl(urlString);
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        Drawable drawable = null;
        try {
            conn = openConnection2(urlString, true);
            inputStream = conn.getInputStream();
            drawable = Drawable.createFromStream(inputStream, "src");
            // Logs the time the decode finished, in milliseconds since the epoch.
            AppLog.getInstance().logDebug("下载图片 使用input  时间 == " + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return drawable;
    }

    /**
     * Returns false for a blank URL, a null path, a path ending in "/" (for example "/sdcard/a/"),
     * a file that DataCacheUtil already reports, no network, or any exception. The whole body is
     * read into memory before DataCacheUtil.writeFile runs, so a failed read writes nothing.
     */
    public boolean saveUrlToFile(String filePath, String urlString) throws Exception {
        if (urlString == null || urlString.trim().length() <= 0) {
            return false;
        }
        if (filePath == null || filePath.endsWith("/")) {
            return false;
        }

        if (DataCacheUtil.INSTANCE.fileExists(filePath)) {
            return false;
        }

        if (!isNetworkAvailable()) {
            return false;
        }

        urlString = normalizeUrl(urlString);
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            connection = openConnection2(urlString, true);
            inputStream = connection.getInputStream();
            File file = new File(filePath);
            // If the file is already there once the connection is open, the method returns true
            // without writing it again.
            if (file.exists()) {
                return true;
            }
            // Copies the body in 1024-byte chunks; read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int len = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.close();
            byte[] nativeBytes = bos.toByteArray();
            DataCacheUtil.INSTANCE.writeFile(filePath, nativeBytes, false);
        } catch (Exception e) {
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * 获取普通字符串的数据
     * @param urlString 要GET的 URL
     * @return 返回的内容字符串
     */
    public String sendGet2(String urlString) throws Exception {
        // On the legacy path, the body is read as UTF-8 lines and rejoined with "\n". For example,
        // "a\r\nb\n" becomes "a\nb" after the last newline is dropped. An empty body leaves null,
        // which also skips verifyContent. A MalformedURLException maps to the request_no_url_info
        // text, other IOExceptions to net_error, and any other exception passes through unchanged.
        AppLog.getInstance().logDebug("***********************sendGet(return String) url:" + urlString);
        String returnContent = null;
        if (urlString == null || urlString.trim().length() <= 0) {
            return null;
        }
        if (!isNetworkAvailable()) {
            throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
        }

        urlString = normalizeUrl(urlString);
        // KITKAT_WATCH is API 20. API 20 and below use HttpURLConnection; API 21 and above use the
        // HttpClient path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            InputStream inputStream = null;
            try {
                HttpURLConnection connection = openConnection2(urlString, true);
                // getResponseCode sends the request and waits for the status. For an error status,
                // the following getInputStream throws an IOException, which becomes the net_error
                // message.
                AppLog.getInstance().logDebug("send get string == " + connection.getResponseCode());
                inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer temp = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    temp.append(line);
                    temp.append("\n");
                }
                // Removes only the "\n" added after the last line, so the original's final line
                // break is not kept.
                if (temp.length() > 0) {
                    temp.setLength(temp.length() - 1);
                }

                // A body with no characters leaves returnContent null rather than "".
                if (temp.length() > 0) {
                    returnContent = temp.toString();
                }
                bufferedReader.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.request_no_url_info));
            } catch (IOException e) {
                e.printStackTrace();
                throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } else {
            // On the newer path, exceptions from initClient and getString reach the caller
            // unchanged.
            initClient(urlString);
            returnContent = client.getString(urlString);
        }
        // Only a non-null body is checked, and a rejected body turns into an exception instead of
        // a return value.
        if (returnContent != null) {
            verifyContent(urlString, returnContent);
        }
        return returnContent;
    }

    /**
     * Returns true only when the download was written to filePath; every error is printed and
     * turned into false. The legacy path streams straight to disk. The newer path loads the body
     * through sendGetForBytes, so a body that verifyContent rejects also yields false.
     */
    public boolean sendGetToFile(String urlString, String filePath) {
        AppLog.getInstance().logDebug("*******************sendGet(download) url:" + urlString + ",path:" + filePath);
        if (urlString == null || urlString.trim().length() <= 0) {
            return false;
        }
        if (!isNetworkAvailable()) {
            return false;
        }

        urlString = normalizeUrl(urlString);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                HttpURLConnection connection = openConnection2(urlString, true);
                AppLog.getInstance().logDebug("send get bool == " + connection.getResponseCode());
                inputStream = connection.getInputStream();
                // Called before the file is replaced, so the path is prepared before createNewFile
                // runs.
                DataCacheUtil.INSTANCE.createFileDir(filePath);
                File file = new File(filePath);
                // Deleting first, then creating, makes the download overwrite any earlier content
                // instead of appending to it.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];    // 缓冲区大小
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // A null result is treated as a failed download.
                byte[] buffer = sendGetForBytes(urlString);
                if (buffer == null) {
                    return false;
                }
                DataCacheUtil.INSTANCE.writeFile(filePath, buffer, false);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Offline, it throws NetworkException instead of a message-carrying Exception, and legacy
     * IOExceptions become NetworkException too. The body is copied in 4096-byte chunks.
     * Verification decodes the bytes with the platform default charset.
     */
    public byte[] sendGetForBytes(String urlString) throws Exception {
        AppLog.getInstance().logDebug("sendGet return byte[] url:" + urlString);
        if (urlString == null || urlString.trim().length() <= 0) {
            return null;
        }
        if (!isNetworkAvailable()) {
            throw new NetworkException();
        }

        urlString = normalizeUrl(urlString);
        byte[] returnContent;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            InputStream inputStream = null;
            try {
                HttpURLConnection connection = openConnection2(urlString, true);
                AppLog.getInstance().logDebug("send getOfByte == " + connection.getResponseCode());
                inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                // An empty body gives a zero-length array, not null, so verifyContent still runs
                // on "".
                returnContent = outputStream.toByteArray();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.request_no_url_info));
            } catch (IOException e) {
                e.printStackTrace();
                throw new NetworkException();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } else {
            // On the newer path, whatever client.getBytes returns is verified and returned.
            initClient(urlString);
            returnContent = client.getBytes(urlString);
        }
        if (returnContent != null) {
            verifyContent(urlString, new String(returnContent));
        }
        return returnContent;
    }

    /**
     * Reads the same way as sendGet2, but the legacy connection is held in currentConnection so
     * cancel() can disconnect it while the body is being read. The result does not go through
     * verifyContent, so the body is returned as received.
     */
    public String sendGetCancelable(String urlString) throws Exception {
        AppLog.getInstance().logDebug("***********************sendGetOfCancelable url:" + urlString);
        String returnContent = null;
        if (urlString == null || urlString.trim().length() <= 0) {
            return null;
        }
        if (!isNetworkAvailable()) {
            throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
        }

        urlString = normalizeUrl(urlString);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            InputStream inputStream = null;
            try {
                // Stored in the shared field so that cancel() can reach the connection in flight.
                currentConnection = openConnection2(urlString, true);
                AppLog.getInstance().logDebug("send sendGetOfCancelable == " + currentConnection.getResponseCode());
                inputStream = currentConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer temp = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    temp.append(line);
                    temp.append("\n");
                }
                if (temp.length() > 0) {
                    temp.setLength(temp.length() - 1);
                }

                if (temp.length() > 0) {
                    returnContent = temp.toString();
                }
                bufferedReader.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.request_no_url_info));
            } catch (IOException e) {
                e.printStackTrace();
                throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                // Cleared whether the request succeeded or failed, so a later cancel() does not
                // touch a finished connection.
                currentConnection = null;
            }
        } else {
            initClient(urlString);
            returnContent = client.getString(urlString);
        }
        return returnContent;
    }

    /**
     * 向指定URL发送POST请求
     * @param urlString   要POST的 URL
     * @param bytesParams POST的内容
     * @return 返回的内容字符串
     */
    public String sendPostForString(String urlString, byte[] bytesParams) throws Exception {
        // POSTs the bytes and returns the response text, rebuilt as in sendGet2. It returns null
        // for a blank URL, or for a null or empty body without sending anything, and throws when
        // offline. A non-null reply goes through verifyContent.
        AppLog.getInstance().logDebug("**************** sendPost(return String):" + urlString);
        String returnContent = null;
        if (urlString == null || urlString.trim().length() <= 0) {
            return null;
        }
        if (!isNetworkAvailable()) {
            throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
        }
        // This check comes after the network check, so an offline device throws even when the body
        // is empty.
        if (bytesParams == null || bytesParams.length <= 0) {
            return returnContent;
        }
        urlString = normalizeUrl(urlString);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                HttpURLConnection connection = openConnection2(urlString, true);
                // Enabling output makes HttpURLConnection send the request as POST.
                connection.setDoOutput(true);
                // The header is the body length in bytes; for example, a 128-byte array sends
                // "128".
                connection.setRequestProperty("Content-length", "" + bytesParams.length);

                outputStream = connection.getOutputStream();
                outputStream.write(bytesParams);
                outputStream.flush();
                // The request body is flushed before getResponseCode, which then waits for the
                // status line.
                AppLog.getInstance().logDebug("send post string == " + connection.getResponseCode());
                inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer temp = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    temp.append(line);
                    temp.append("\n");
                }
                if (temp.length() > 0) {
                    temp.setLength(temp.length() - 1);
                }

                if (temp.length() > 0) {
                    returnContent = temp.toString();
                }
                bufferedReader.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.request_no_url_info));
            } catch (IOException e) {
                e.printStackTrace();
                throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
            } finally {
                // Both streams are closed in finally on success and on failure.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } else {
            initClient(urlString);
            returnContent = client.postString(urlString, bytesParams);
        }
        if (returnContent != null) {
            verifyContent(urlString, returnContent);
        }
        return returnContent;
    }

    public byte[] sendPostForBytes(String urlString, byte[] bytesParams) throws Exception {
        // Unlike sendPostForString, only a null body returns null. An empty array is still POSTed
        // with Content-length "0", and the null check runs before the network check, so null
        // returns null even offline. Legacy IOExceptions map to the net_error message.
        AppLog.logKlog("sendPostOfByte   (return bytes) url:" + urlString);
        byte[] returnBytes;
        if (urlString == null || urlString.trim().length() <= 0) {
            return null;
        }
        if (bytesParams == null) {
            return null;
        }
        if (!isNetworkAvailable()) {
            throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
        }

        urlString = normalizeUrl(urlString);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                HttpURLConnection connection = openConnection2(urlString, true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-length", "" + bytesParams.length);

                outputStream = connection.getOutputStream();
                outputStream.write(bytesParams);
                outputStream.flush();
                AppLog.logKlog("sendPostOfByte code==" + connection.getResponseCode());
                inputStream = connection.getInputStream();
                // The response is collected in 4096-byte chunks; an empty response gives a
                // zero-length array, which is still verified.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                returnBytes = bos.toByteArray();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                AppLog.logKlog("sendPostOfByte e1:" + e.getMessage());
                throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.request_no_url_info));
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logKlog("sendPostOfByte e2:" + e.getMessage());
                throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } else {
            initClient(urlString);
            // On the newer path, the client's result is verified by the same check before being
            // returned.
            returnBytes = client.postBytes(urlString, bytesParams);
        }
        if (returnBytes != null) {
            verifyContent(urlString, new String(returnBytes));
        }
        return returnBytes;
    }

    public String sendPostCancelable(String urlString, byte[] bytesParams) throws Exception {
        // Same request as sendPostForString, but the legacy connection is tracked in
        // currentConnection for cancel(). The reply is not verified, and no response code is
        // logged.
        AppLog.getInstance().logDebug("****************sendPostOfCancelable:" + urlString);
        String returnContent = null;
        if (urlString == null || urlString.trim().length() <= 0) {
            return null;
        }
        if (!isNetworkAvailable()) {
            throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
        }
        if (bytesParams == null || bytesParams.length <= 0) {
            return returnContent;
        }

        urlString = normalizeUrl(urlString);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // The timeouts and headers from openConnection2 apply before output is enabled
                // below.
                currentConnection = openConnection2(urlString, true);
                currentConnection.setDoOutput(true);
                currentConnection.setRequestProperty("Content-length", "" + bytesParams.length);

                outputStream = currentConnection.getOutputStream();
                outputStream.write(bytesParams);
                outputStream.flush();

                inputStream = currentConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer temp = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    temp.append(line);
                    temp.append("\n");
                }
                if (temp.length() > 0) {
                    temp.setLength(temp.length() - 1);
                }

                if (temp.length() > 0) {
                    returnContent = temp.toString();
                }
                bufferedReader.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.request_no_url_info));
            } catch (IOException e) {
                e.printStackTrace();
                throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                // Reset in finally so that cancel() only disconnects a request that is still
                // running.
                currentConnection = null;
            }
        } else {
            initClient(urlString);
            returnContent = client.postString(urlString, bytesParams);
        }
        return returnContent;
    }

    /**
     * 微博分享
     */
    public String shareWeibo(String urlString, byte[] bytesParams) throws Exception {
        // Offline, it shows a warning toast before throwing net_error. A null body is allowed: the
        // legacy path then writes nothing and the request stays GET, while an empty array is
        // POSTed with length 0. Only MalformedURLException is rewrapped, keeping its message;
        // other IOExceptions propagate unchanged. A non-null reply is verified.
        AppLog.getInstance().logDebug("********** shareWeibo url:" + urlString);
        String returnContent = null;
        if (urlString == null || urlString.trim().length() <= 0) {
            return null;
        }
        if (!isNetworkAvailable()) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
            throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
        }

        urlString = normalizeUrl(urlString);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            InputStream inStream = null;
            OutputStream outStream = null;
            try {
                currentConnection = openConnection2(urlString, true);
                if (currentConnection == null) {
                    throw new Exception("STOP_EXCEPTION");
                }

                // Output is enabled, and the method switched to POST, only when there are bytes to
                // send.
                if (bytesParams != null) {
                    currentConnection.setDoOutput(true);
                    currentConnection.setRequestProperty("Content-length", "" + bytesParams.length);
                    outStream = currentConnection.getOutputStream();
                    outStream.write(bytesParams);
                    outStream.flush();
                }
                inStream = currentConnection.getInputStream();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                StringBuffer sBuffer = new StringBuffer();
                String inputLine = null;
                while ((inputLine = bReader.readLine()) != null) {
                    sBuffer.append(inputLine);
                    sBuffer.append("\n");
                }
                if (sBuffer.length() > 0) {
                    sBuffer.setLength(sBuffer.length() - 1);
                }
                if (sBuffer.length() > 0) {
                    returnContent = sBuffer.toString();
                }
                bReader.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Rethrows with the original message text.
                throw new Exception(e.getMessage());
            } finally {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                currentConnection = null;
            }
        } else {
            initClient(urlString);
            // The body is passed to postString as given, including null.
            returnContent = client.postString(urlString, bytesParams);
        }
        if (returnContent != null) {
            verifyContent(urlString, returnContent);
        }
        return returnContent;
    }

    /**
     * Returns its argument as given. Every request method calls it after its input checks and
     * before connecting.
     */
    public static final String normalizeUrl(String url) {
        return url;
    }

    /**
     * Same effect as cancel(); the instance stays usable, and its next newer-path request builds a
     * new client.
     */
    public void close() {
        cancel();
    }
}
