package app.net;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import fk.a0_2;
import fk.c0_2;
import fk.d0_2;
import fk.e0_2;
import fk.e_2;
import fk.y_2;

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
    public static final y_2 FORM_TYPE = y_2.g("application/x-www-form-urlencoded");
    private static a0_2.a_2 sharedClientBuilder = null;
    private final int connectTimeout = 30;
    private final int readTimeout = 60;
    private final int writeTimeout = 60;
    private final ArrayList<e_2> activeCalls = new ArrayList<>();
    private a0_2 client = null;

    public HttpClient() {
        a0_2.a_2 clientBuilder = getClientBuilder();
        buildClient(clientBuilder);
    }

    private void addCommonHeaders(c0_2.a_2 builder) {
        builder.a("Accept-Language", "zh-CN");
        builder.a("real_version", DeviceInfo.getAppVersionName());
        builder.a("realVersion", DeviceInfo.getAppVersionName());
        builder.a("version", DeviceInfo.getAppVersionName());
        builder.a("client_token", DeviceInfo.loadDeviceId());
        builder.a("clienttoken", DeviceInfo.loadDeviceId());
        String str = "" + DeviceInfo.getPlatformType();
        builder.a("platform", str);
        builder.a("channel_id", "" + DeviceInfo.getChannelId());
        builder.a("appChannelId", "" + DeviceInfo.getChannelId());
        builder.a("c_user_id", DeviceInfo.getEncryptedUserId());
        builder.a("cUserId", DeviceInfo.getEncryptedUserId());
        builder.a("c_client_token", DeviceInfo.getEncryptedDeviceId());
        builder.a("cclienttoken", DeviceInfo.getEncryptedDeviceId());
        String str3 = DeviceInfo.getBuildDisplay() + " " + DeviceInfo.getSdkVersion();
        builder.a("device", DeviceInfo.getHandsetModel());
        builder.a("system", str3);
        String str4 = ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight;
        builder.a("kuro_app_WH", str4);
        builder.a("kuroAppWH", str4);
        String stringPref = PrefsHelper.getStringPref("KURO_OK_PUSH_USERID", "0");
        if (stringPref != null) {
            builder.a("device_token", stringPref);
            builder.a("deviceToken", stringPref);
        }
        builder.a("device_emulator_ex", String.valueOf(HeroApplication.getInstance().isEmulator));
        builder.a("deviceEmulatorEX", String.valueOf(HeroApplication.getInstance().isEmulator));
        String str5 = "" + (PrefsHelper.getBooleanPref("IXRERIA_MODE_STATUS", false) ? 1 : 0);
        builder.a("isIxreriaMode", str5);
    }

    public void cancelAll() {
        synchronized (activeCalls) {
            Iterator<e_2> it = activeCalls.iterator();
            while (it.hasNext()) {
                it.next().cancel();
            }
            activeCalls.clear();
        }
    }

    public a0_2.a_2 getClientBuilder() {
        if (sharedClientBuilder == null) {
            sharedClientBuilder = new a0_2.a_2();
        }
        return sharedClientBuilder;
    }

    public byte[] getBytes(String str) throws Exception {
        AppLog.getInstance().logDebug("getRequestToBytes url:" + str);
        double length = System.currentTimeMillis();
        String strReplace = str.replace("|", URLEncoder.encode("|", "utf-8"));
        c0_2.a_2 builder = new c0_2.a_2();
        addCommonHeaders(builder);
        
        c0_2 request =  builder.s(strReplace).d().b();
        e_2 newCall = client.b(request);
        synchronized (activeCalls) {
            activeCalls.add(newCall);
        }
        e0_2 response = newCall.F();
        synchronized (activeCalls) {
            activeCalls.remove(newCall);
        }
        AppLog.getInstance().logDebug("httpGet res code " + response.D());
        double length2 = System.currentTimeMillis();
        Double.isNaN(length2);
        Double.isNaN(length);
        HttpResponseMonitor.companion.getInstance().recordResponse(str, length2 - length, response.D());
        if (!response.b0()) {
            CrashReporter.getInstance().reportException(new Exception(str + " resCode:" + response));
            throw new IOException("Unexpected code " + response);
        }
        return response.e() != null ? response.e().j() : null;
    }

    public byte[] getBytesWithParams(String str, String str2, Map<String, String> map) throws Exception {
        AppLog.getInstance().logDebug("getRequestToBytes url:" + str);
        double length = System.currentTimeMillis();
        String strReplace = str.replace("|", URLEncoder.encode("|", "utf-8"));
        c0_2.a_2 builder = new c0_2.a_2();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }
        c0_2 request = builder.s(strReplace + "?" + str2).d().b();
        e_2 newCall = client.b(request);
        synchronized (activeCalls) {
            activeCalls.add(newCall);
        }
        e0_2 response = newCall.F();
        synchronized (activeCalls) {
            activeCalls.remove(newCall);
        }
        AppLog.getInstance().logDebug("httpGet res code " + response.D());
        double length2 = System.currentTimeMillis();
        Double.isNaN(length2);
        Double.isNaN(length);
        HttpResponseMonitor.companion.getInstance().recordResponse(str, length2 - length, response.D());
        if (!response.b0()) {
            CrashReporter.getInstance().reportException(new Exception(str + " resCode:" + response));
            throw new IOException("Unexpected code " + response);
        }
        return response.e() != null ? response.e().j() : null;
    }

    public String getString(String str) throws Exception {
        AppLog.getInstance().logDebug("getRequestToString url:" + str);
        double length = System.currentTimeMillis();
        String strReplace = str.replace("|", URLEncoder.encode("|", "utf-8"));
        c0_2.a_2 builder = new c0_2.a_2();
        addCommonHeaders(builder);
        c0_2 request =  builder.s(strReplace).d().b();
        e_2 newCall = client.b(request);
        synchronized (activeCalls) {
            activeCalls.add(newCall);
        }
        e0_2 response = newCall.F();
        synchronized (activeCalls) {
            activeCalls.remove(newCall);
        }
        AppLog.getInstance().logDebug("httpGet res code " + String.valueOf(response.D()));
        double length2 = System.currentTimeMillis();
        Double.isNaN(length2);
        Double.isNaN(length);
        HttpResponseMonitor.companion.getInstance().recordResponse(str, length2 - length, response.D());
        if (!response.b0()) {
            CrashReporter.getInstance().reportException(new Exception(str + " resCode:" + response));
            throw new IOException("Unexpected code " + response);
        }
        return response.e() != null ? response.e().T() : null;
    }

    public String postString(String str, byte[] bArr) throws Exception {
        AppLog.getInstance().logDebug("postRequest url:" + str);
        double length = System.currentTimeMillis();
        d0_2 body =  d0_2.create(FORM_TYPE, bArr);
        c0_2.a_2 builder = new c0_2.a_2();
        addCommonHeaders(builder);
        c0_2 request =  builder.s(str).j(body).b();
        e_2 newCall = client.b(request);
        synchronized (activeCalls) {
            activeCalls.add(newCall);
        }
        e0_2 response = newCall.F();
        synchronized (activeCalls) {
            activeCalls.remove(newCall);
        }
        AppLog.logKlog("httpPost res code " + String.valueOf(response.D()));
        double length2 = System.currentTimeMillis();
        Double.isNaN(length2);
        Double.isNaN(length);
        HttpResponseMonitor.companion.getInstance().recordResponse(str, length2 - length, response.D());
        if (!response.b0()) {
            CrashReporter.getInstance().reportException(new Exception(str + " resCode:" + response));
            throw new IOException("Unexpected code " + response);
        }
         String string = response.e() != null ? response.e().T() : null;
        AppLog.logKlog("httpPost res " + string);
        return string;
    }

    public byte[] postBytes(String str, byte[] bArr) throws Exception {
        AppLog.logKlog("postRequestToBytes url:" + str);
        double length = System.currentTimeMillis();
        d0_2 body =  d0_2.create(FORM_TYPE, bArr);
        c0_2.a_2 builder = new c0_2.a_2();
        addCommonHeaders(builder);
        c0_2 request =  builder.s(str).j(body).b();
        e_2 newCall = client.b(request);
        synchronized (activeCalls) {
            activeCalls.add(newCall);
        }
        e0_2 response = newCall.F();
        synchronized (activeCalls) {
            activeCalls.remove(newCall);
        }
        AppLog.logKlog("httpPost res code:" + response.D());
        double length2 = System.currentTimeMillis();
        Double.isNaN(length2);
        Double.isNaN(length);
        HttpResponseMonitor.companion.getInstance().recordResponse(str, length2 - length, response.D());
        if (!response.b0()) {
            CrashReporter.getInstance().reportException(new Exception(str + " resCode:" + response));
            throw new IOException("Unexpected code " + response);
        }
         byte[] bArr2 = response.e() != null ? response.e().j() : null;
        StringBuilder sb = new StringBuilder();
        sb.append("httpPost url:").append(str).append(", res ");
        sb.append(bArr2 == null ? "resBytes null" : "resBytes len:" + bArr2.length);
        AppLog.logKlog(sb.toString());
        return bArr2;
    }

    public void buildClient(a0_2.a_2 builder) {
        if (builder != null) {
            TimeUnit timeUnit = TimeUnit.SECONDS;
            client = builder.f(30L, timeUnit).N(60L, timeUnit).d0(60L, timeUnit).c();
        }
    }
}
