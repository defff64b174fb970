/*
 * Builds the app's NetworkService against the URL_HEAD_HEROOK base address with logging turned
 * off. It adds a header interceptor, an offline cache interceptor that asks NetworkClient whether
 * the network is up, and an online cache network interceptor. The private HeaderInterceptor copies
 * every outgoing request and stamps it with app, device, user, screen and push-token headers, most
 * of them twice under a snake_case and a camelCase name. It then passes the copy down the chain.
 */
package app.di

import android.content.Context
import app.net.NetworkClient
import app.net.ServerUrl
import app.network.CacheOfflineInterceptor
import app.network.CacheOnlineInterceptor
import app.network.HttpUtil
import app.network.NetworkService
import app.util2.DeviceInfo
import app.util2.PrefsHelper
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter
import okhttp3.Response
import okhttp3.Interceptor

object NetworkModule {

    fun provideNetworkClient(context: Context): NetworkService {
        val builder: NetworkService.Builder =
            NetworkService.Builder(HeroApplication.getInstance(), ServerUrl.URL_HEAD_HEROOK.getUrl())
        builder.setLoggingEnabled(false)
        builder.addInterceptor(HeaderInterceptor())
        builder.addInterceptor(
            CacheOfflineInterceptor(
                isNetworkConnected = { NetworkClient.isNetworkAvailable() })
        )
        builder.addNetworkInterceptor(CacheOnlineInterceptor())
        return builder.build()
    }

    private class HeaderInterceptor : Interceptor {
        /**
         * The User-Agent and system header are computed once, when the interceptor is constructed;
         * every other header value is read again for each request.
         */
        private val userAgent = HttpUtil.userAgent()
        private val systemHeader =
            DeviceInfo.getBuildDisplay() + " " + DeviceInfo.getSdkVersion()
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val builder = request.newBuilder()
            // addHeader appends rather than replaces, so a header already present on the incoming
            // request is sent with both values.
            builder.addHeader("version", DeviceInfo.getAppVersionName())
                .addHeader("real_version", DeviceInfo.getAppVersionName())
                .addHeader("realVersion", DeviceInfo.getAppVersionName())

                .addHeader("client_token", DeviceInfo.loadDeviceId())
                .addHeader("clienttoken", DeviceInfo.loadDeviceId())
                .addHeader("platform", DeviceInfo.getPlatformType().toString())
                .addHeader("channel_id", DeviceInfo.getChannelId().toString())
                .addHeader("appChannelId", DeviceInfo.getChannelId().toString())
                .addHeader("c_user_id", DeviceInfo.getEncryptedUserId())
                .addHeader("cUserId", DeviceInfo.getEncryptedUserId())
                .addHeader("c_client_token", DeviceInfo.getEncryptedDeviceId())
                .addHeader("cclienttoken", DeviceInfo.getEncryptedDeviceId())
                .addHeader("device", DeviceInfo.getHandsetModel())
                .addHeader("system", systemHeader)

                .addHeader("kuro_app_WH", ScreenAdapter.screenWidth.toString() + "x" + ScreenAdapter.screenHeight.toString())
                .addHeader("kuroAppWH", ScreenAdapter.screenWidth.toString() + "x" + ScreenAdapter.screenHeight.toString())


            // 检查是否存在 SharedPreferences 中的 deviceToken 值
            val deviceToken = PrefsHelper.getStringPref("KURO_OK_PUSH_USERID", "0")
            // With the default "0", a missing preference still sends device_token as 0; only a
            // null or empty stored value leaves both push headers out.
            if (!deviceToken.isNullOrEmpty()) {
                builder.addHeader("device_token", deviceToken)
                builder.addHeader("deviceToken", deviceToken)
            }

            builder.addHeader("device_emulator_ex", HeroApplication.getInstance().isEmulator.toString())
            builder.addHeader("deviceEmulatorEX", HeroApplication.getInstance().isEmulator.toString())

            val isIxreriaMode = PrefsHelper.getBooleanPref("IXRERIA_MODE_STATUS", false)
            // The stored flag is sent as "1" or "0", and it is "0" when the preference was never
            // written.
            builder.addHeader("isIxreriaMode", if (isIxreriaMode) "1" else "0")

            // header() replaces any User-Agent set earlier in the chain, so exactly one value is
            // sent.
            builder.header("User-Agent", userAgent)
            val newRequest = builder.build()
            return chain.proceed(newRequest)
        }
    }
}
