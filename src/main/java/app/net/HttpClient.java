/*
 * Sends blocking OkHttp GET and form POST requests and returns the response body as bytes or a
 * string. Each request builds its headers, registers its Call in activeCalls while it executes so
 * that cancelAll can abort it from another thread, and measures the time taken. That time goes to
 * HttpResponseMonitor. For a non-2xx code, the request reports to CrashReporter, closes the
 * response and throws IOException. Each instance builds its client once, from a builder held in a
 * static field and so shared by every instance, with a 30-second connect timeout and 60-second
 * read and write timeouts.
 */
package app.net;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.MediaType;

import app.report.CrashReporter;

import app.util2.AppLog;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * HTTP客户端
 */
public class HttpClient {
    /**
     * Content type for POST bodies. Bodies are sent exactly as passed, so callers must form-encode
     * them.
     */
    public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Shared by all instances. buildClient sets the timeouts on this same builder, so anything a
     * caller adds to it also applies to clients built afterwards.
     */
    private static OkHttpClient.Builder sharedClientBuilder = null;
    private final int connectTimeout = 30;
    private final int readTimeout = 60;
    private final int writeTimeout = 60;
    /**
     * Calls currently executing. The list's own monitor guards every access.
     */
    private final ArrayList<Call> activeCalls = new ArrayList<>();
    /**
     * Set by buildClient. It stays null if buildClient is given a null builder.
     */
    private OkHttpClient client = null;

    public HttpClient() {
        OkHttpClient.Builder clientBuilder = getClientBuilder();
        buildClient(clientBuilder);
    }

    /**
     * Sends most values twice, under a snake_case name and a camelCase name. The values are read
     * again for every request, so they reflect the current device, user and preference state.
     */
    private void addCommonHeaders(Request.Builder builder) {
        builder.addHeader("Accept-Language", "zh-CN");
        builder.addHeader("real_version", DeviceInfo.getAppVersionName());
        builder.addHeader("realVersion", DeviceInfo.getAppVersionName());
        builder.addHeader("version", DeviceInfo.getAppVersionName());
        builder.addHeader("client_token", DeviceInfo.loadDeviceId());
        builder.addHeader("clienttoken", DeviceInfo.loadDeviceId());
        String str = "" + DeviceInfo.getPlatformType();
        builder.addHeader("platform", str);
        builder.addHeader("channel_id", "" + DeviceInfo.getChannelId());
        builder.addHeader("appChannelId", "" + DeviceInfo.getChannelId());
        builder.addHeader("c_user_id", DeviceInfo.getEncryptedUserId());
        builder.addHeader("cUserId", DeviceInfo.getEncryptedUserId());
        builder.addHeader("c_client_token", DeviceInfo.getEncryptedDeviceId());
        builder.addHeader("cclienttoken", DeviceInfo.getEncryptedDeviceId());
        String str3 = DeviceInfo.getBuildDisplay() + " " + DeviceInfo.getSdkVersion();
        builder.addHeader("device", DeviceInfo.getHandsetModel());
        builder.addHeader("system", str3);
        String str4 = ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight;
        builder.addHeader("kuro_app_WH", str4);
        builder.addHeader("kuroAppWH", str4);
        // Falls back to "0" when the preference is missing.
        String stringPref = PrefsHelper.getStringPref("KURO_OK_PUSH_USERID", "0");
        if (stringPref != null) {
            builder.addHeader("device_token", stringPref);
            builder.addHeader("deviceToken", stringPref);
        }
        builder.addHeader("device_emulator_ex", String.valueOf(HeroApplication.getInstance().isEmulator));
        builder.addHeader("deviceEmulatorEX", String.valueOf(HeroApplication.getInstance().isEmulator));
        // Sends the boolean preference as "1" or "0".
        String str5 = "" + (PrefsHelper.getBooleanPref("IXRERIA_MODE_STATUS", false) ? 1 : 0);
        builder.addHeader("isIxreriaMode", str5);
    }

    /**
     * Cancels every registered call, so calls blocked in execute on other threads end with an
     * exception. Each request's finally block also removes its own call, and removing one that
     * cancelAll has already cleared does nothing.
     */
    public void cancelAll() {
        synchronized (activeCalls) {
            Iterator<Call> it = activeCalls.iterator();
            while (it.hasNext()) {
                it.next().cancel();
            }
            activeCalls.clear();
        }
    }

    /**
     * Creates the builder lazily and hands the same object to every instance.
     */
    public OkHttpClient.Builder getClientBuilder() {
        if (sharedClientBuilder == null) {
            sharedClientBuilder = new OkHttpClient.Builder();
        }
        return sharedClientBuilder;
    }

    public byte[] getBytes(String str) throws Exception {
        AppLog.getInstance().logDebug("getRequestToBytes url:" + str);
        // Start time in milliseconds. Later it is subtracted from the end time to give the elapsed
        // time passed to recordResponse.
        double length = System.currentTimeMillis();
        String strReplace = str.replace("|", URLEncoder.encode("|", "utf-8"));
        Request.Builder builder = new Request.Builder();
        addCommonHeaders(builder);
        
        Request request =  builder.url(strReplace).get().build();
        // The call is registered before execute, so cancelAll can reach it while it blocks.
        Call newCall = client.newCall(request);
        synchronized (activeCalls) {
            activeCalls.add(newCall);
        }
        Response response;
        try {
            response = newCall.execute();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(newCall);
            }
        }
        AppLog.getInstance().logDebug("httpGet res code " + response.code());
        double length2 = System.currentTimeMillis();
        Double.isNaN(length2);
        Double.isNaN(length);
        HttpResponseMonitor.Companion.getInstance().recordResponse(str, length2 - length, response.code());
        // The message includes the response's string form, which carries the code and URL. Closing
        // releases the connection before the exception leaves the method.
        if (!response.isSuccessful()) {
            CrashReporter.getInstance().reportException(new Exception(str + " resCode:" + response));
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        // The whole body is read into memory, and reading it consumes and closes the body. A null
        // body gives null.
        return response.body() != null ? response.body().bytes() : null;
    }

    public byte[] getBytesWithParams(String str, String str2, Map<String, String> map) throws Exception {
        AppLog.getInstance().logDebug("getRequestToBytes url:" + str);
        double length = System.currentTimeMillis();
        String strReplace = str.replace("|", URLEncoder.encode("|", "utf-8"));
        Request.Builder builder = new Request.Builder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.url(strReplace + "?" + str2).get().build();
        Call newCall = client.newCall(request);
        synchronized (activeCalls) {
            activeCalls.add(newCall);
        }
        Response response;
        try {
            response = newCall.execute();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(newCall);
            }
        }
        AppLog.getInstance().logDebug("httpGet res code " + response.code());
        double length2 = System.currentTimeMillis();
        Double.isNaN(length2);
        Double.isNaN(length);
        HttpResponseMonitor.Companion.getInstance().recordResponse(str, length2 - length, response.code());
        if (!response.isSuccessful()) {
            CrashReporter.getInstance().reportException(new Exception(str + " resCode:" + response));
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        return response.body() != null ? response.body().bytes() : null;
    }

    /**
     * Works like getBytes, but decodes the body with OkHttp's string(), which uses the charset in
     * the Content-Type or otherwise UTF-8.
     */
    public String getString(String str) throws Exception {
        AppLog.getInstance().logDebug("getRequestToString url:" + str);
        double length = System.currentTimeMillis();
        String strReplace = str.replace("|", URLEncoder.encode("|", "utf-8"));
        Request.Builder builder = new Request.Builder();
        addCommonHeaders(builder);
        Request request =  builder.url(strReplace).get().build();
        Call newCall = client.newCall(request);
        synchronized (activeCalls) {
            activeCalls.add(newCall);
        }
        Response response;
        try {
            response = newCall.execute();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(newCall);
            }
        }
        AppLog.getInstance().logDebug("httpGet res code " + String.valueOf(response.code()));
        double length2 = System.currentTimeMillis();
        Double.isNaN(length2);
        Double.isNaN(length);
        HttpResponseMonitor.Companion.getInstance().recordResponse(str, length2 - length, response.code());
        if (!response.isSuccessful()) {
            CrashReporter.getInstance().reportException(new Exception(str + " resCode:" + response));
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        return response.body() != null ? response.body().string() : null;
    }

    /**
     * Unlike the GET methods, it does not escape "|" in the URL. The full response text is written
     * to the log.
     */
    public String postString(String str, byte[] bArr) throws Exception {
        AppLog.getInstance().logDebug("postRequest url:" + str);
        double length = System.currentTimeMillis();
        RequestBody body =  RequestBody.create(FORM_TYPE, bArr);
        Request.Builder builder = new Request.Builder();
        addCommonHeaders(builder);
        Request request =  builder.url(str).post(body).build();
        Call newCall = client.newCall(request);
        synchronized (activeCalls) {
            activeCalls.add(newCall);
        }
        Response response;
        try {
            response = newCall.execute();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(newCall);
            }
        }
        AppLog.logKlog("httpPost res code " + String.valueOf(response.code()));
        double length2 = System.currentTimeMillis();
        Double.isNaN(length2);
        Double.isNaN(length);
        HttpResponseMonitor.Companion.getInstance().recordResponse(str, length2 - length, response.code());
        if (!response.isSuccessful()) {
            CrashReporter.getInstance().reportException(new Exception(str + " resCode:" + response));
            response.close();
            throw new IOException("Unexpected code " + response);
        }
         String string = response.body() != null ? response.body().string() : null;
        AppLog.logKlog("httpPost res " + string);
        return string;
    }

    /**
     * Works like postString but returns raw bytes. Only the body length, or the fact that it is
     * null, is logged.
     */
    public byte[] postBytes(String str, byte[] bArr) throws Exception {
        AppLog.logKlog("postRequestToBytes url:" + str);
        double length = System.currentTimeMillis();
        RequestBody body =  RequestBody.create(FORM_TYPE, bArr);
        Request.Builder builder = new Request.Builder();
        addCommonHeaders(builder);
        Request request =  builder.url(str).post(body).build();
        Call newCall = client.newCall(request);
        synchronized (activeCalls) {
            activeCalls.add(newCall);
        }
        Response response;
        try {
            response = newCall.execute();
        } finally {
            synchronized (activeCalls) {
                activeCalls.remove(newCall);
            }
        }
        AppLog.logKlog("httpPost res code:" + response.code());
        double length2 = System.currentTimeMillis();
        Double.isNaN(length2);
        Double.isNaN(length);
        HttpResponseMonitor.Companion.getInstance().recordResponse(str, length2 - length, response.code());
        if (!response.isSuccessful()) {
            CrashReporter.getInstance().reportException(new Exception(str + " resCode:" + response));
            response.close();
            throw new IOException("Unexpected code " + response);
        }
         byte[] bArr2 = response.body() != null ? response.body().bytes() : null;
        StringBuilder sb = new StringBuilder();
        sb.append("httpPost url:").append(str).append(", res ");
        sb.append(bArr2 == null ? "resBytes null" : "resBytes len:" + bArr2.length);
        AppLog.logKlog(sb.toString());
        return bArr2;
    }

    /**
     * Applies the timeouts to the given builder and builds a new client from it. A null builder
     * leaves client unchanged.
     */
    public void buildClient(OkHttpClient.Builder builder) {
        if (builder != null) {
            TimeUnit timeUnit = TimeUnit.SECONDS;
            client = builder.connectTimeout(30L, timeUnit).readTimeout(60L, timeUnit).writeTimeout(60L, timeUnit).build();
        }
    }
}
