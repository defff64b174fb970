/*
 * Builds two OkHttp interceptors for the app's HTTP client. One sends each request and response it
 * sees, with headers and body, to AppLog. The other stamps each outgoing request with common
 * headers: the app version, device id and model, platform, channel, encrypted user and device ids,
 * screen size, a stored preference id and two mode flags. Most of these values are sent under both
 * a snake_case and a camelCase name.
 */
package app.figure;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

import okhttp3.logging.HttpLoggingInterceptor;

import app.util2.AppLog;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

public class NetworkConfig {

    /**
     * 日志拦截
     */
    public static HttpLoggingInterceptor createLoggingInterceptor() {
        return new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String s) {
                AppLog.getInstance().logDebug("日志拦截器" + "  " + s);
            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    /**
     * 公共参数头拦截
     */
    public static Interceptor createHeaderInterceptor() {
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // addHeader appends rather than replaces, so a header already present on the
                // request is sent twice, once with each value.
                Request.Builder builder = chain.request().newBuilder();
                // Setting Accept-Encoding explicitly stops OkHttp from adding gzip and
                // decompressing for itself; identity asks the server for an uncompressed body.
                builder.addHeader("Accept-Encoding", "identity");
                builder.addHeader("real_version", DeviceInfo.getAppVersionName());
                builder.addHeader("realVersion", DeviceInfo.getAppVersionName());

                builder.addHeader("version", DeviceInfo.getAppVersionName());
                builder.addHeader("client_token", DeviceInfo.loadDeviceId());
                builder.addHeader("clienttoken", DeviceInfo.loadDeviceId());
                builder.addHeader("platform", DeviceInfo.getPlatformType() + "");
                builder.addHeader("channel_id", DeviceInfo.getChannelId() + "");
                builder.addHeader("appChannelId", DeviceInfo.getChannelId() + "");

                builder.addHeader("c_user_id", DeviceInfo.getEncryptedUserId());
                builder.addHeader("cUserId", DeviceInfo.getEncryptedUserId());
                builder.addHeader("c_client_token", DeviceInfo.getEncryptedDeviceId());
                builder.addHeader("cclienttoken", DeviceInfo.getEncryptedDeviceId());

                builder.addHeader("device", DeviceInfo.getHandsetModel());
                builder.addHeader("system", DeviceInfo.getBuildDisplay() + " " + DeviceInfo.getSdkVersion());//系统版本号

                builder.addHeader("kuro_app_WH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight);
                builder.addHeader("kuroAppWH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight);

                // "0" is passed as the fallback value; the two headers are skipped only when the
                // helper returns null.
                String userId = PrefsHelper.getStringPref("KURO_OK_PUSH_USERID", "0");
                if (userId != null) {
                    builder.addHeader("device_token", userId);
                    builder.addHeader("deviceToken", userId);
                }

                builder.addHeader("device_emulator_ex", HeroApplication.getInstance().isEmulator + "");
                builder.addHeader("deviceEmulatorEX", HeroApplication.getInstance().isEmulator + "");
                // The boolean preference is sent as text: true gives "1", otherwise "0".
                builder.addHeader("isIxreriaMode", PrefsHelper.getBooleanPref("IXRERIA_MODE_STATUS", false) ? 1 + "" : 0 + "");

                Request request = builder.build();
                // The rebuilt request is passed down the chain, so later interceptors and the
                // network call see these headers.
                return chain.proceed(request);
            }
        };
        return headerInterceptor;
    }
}
