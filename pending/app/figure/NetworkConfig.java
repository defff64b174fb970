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
        // Logs full request and response bodies at BODY level through AppLog debug output.
        return new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String s) {
                AppLog.getInstance().logDebug("日志拦截器" + "  " + s);
            }
        }).d(HttpLoggingInterceptor.Level.BODY);
    }

    /**
     * 公共参数头拦截
     */
    public static Interceptor createHeaderInterceptor() {
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // The headers go on a rebuilt copy of the request, and only that copy is sent on.
                // Most values go out under both a snake_case and a camelCase name.
                Request.Builder builder = chain.D().i();
                // Asks the server for uncompressed response bodies.
                builder.a("Accept-Encoding", "identity");
                builder.a("real_version", DeviceInfo.getAppVersionName());
                builder.a("realVersion", DeviceInfo.getAppVersionName());

                builder.a("version", DeviceInfo.getAppVersionName());
                builder.a("client_token", DeviceInfo.loadDeviceId());
                builder.a("clienttoken", DeviceInfo.loadDeviceId());
                builder.a("platform", DeviceInfo.getPlatformType() + "");
                builder.a("channel_id", DeviceInfo.getChannelId() + "");
                builder.a("appChannelId", DeviceInfo.getChannelId() + "");

                builder.a("c_user_id", DeviceInfo.getEncryptedUserId());
                builder.a("cUserId", DeviceInfo.getEncryptedUserId());
                builder.a("c_client_token", DeviceInfo.getEncryptedDeviceId());
                builder.a("cclienttoken", DeviceInfo.getEncryptedDeviceId());

                builder.a("device", DeviceInfo.getHandsetModel());
                builder.a("system", DeviceInfo.getBuildDisplay() + " " + DeviceInfo.getSdkVersion());//系统版本号

                builder.a("kuro_app_WH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight);
                builder.a("kuroAppWH", ScreenAdapter.screenWidth + "x" + ScreenAdapter.screenHeight);

                // Falls back to "0" when no push user id is stored. The two device token headers
                // are skipped only for a null value.
                String userId = PrefsHelper.getStringPref("KURO_OK_PUSH_USERID", "0");
                if (userId != null) {
                    builder.a("device_token", userId);
                    builder.a("deviceToken", userId);
                }

                builder.a("device_emulator_ex", HeroApplication.getInstance().isEmulator + "");
                builder.a("deviceEmulatorEX", HeroApplication.getInstance().isEmulator + "");
                // Sent as 1 or 0 rather than true or false.
                builder.a("isIxreriaMode", PrefsHelper.getBooleanPref("IXRERIA_MODE_STATUS", false) ? 1 + "" : 0 + "");

                Request request = builder.b();
                // Every value is read again on each request, so changes to prefs or device info
                // apply from the next call.
                return chain.a(request);
            }
        };
        return headerInterceptor;
    }
}
