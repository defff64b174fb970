/*
 * Sets up the GDT ad SDK and supplies ad slot IDs read from preferences. getOrCreateInstance hands
 * out one shared AdManager. initSdk passes the privacy flags, initializes the SDK without starting
 * it, then starts it. The start result arrives later through AdStartListener, which sets the
 * companion's started flag on success and only logs on failure.
 */
package app.ad

import app.util2.AppLog
import app.util2.PrefsHelper
import com.app.hero.ui.context.HeroApplication
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting

class AdManager {
    
    companion object {
        private var instance: AdManager? = null
        /**
         * Stays false until onStartSuccess calls setStarted(true), so it remains false after a
         * failed start.
         */
        private var started: Boolean = false

        fun isStarted(): Boolean = started

        fun setStarted(value: Boolean) {
            started = value
        }

        @JvmStatic
        fun getOrCreateInstance(): AdManager {
            if (instance == null) {
                instance = AdManager()
            }
            return instance!!
        }
    }
    
    /**
     * Returns the stored preference value, or the given default string when no value is stored.
     */
    fun getUpMicTaskAdId(): String {
        return PrefsHelper.getStringPref("UP_MIC_TASK_TENCENT_AD_ID", "YOUR_UP_MIC_TASK_AD_ID")
    }
    
    fun getSignCardAdId(): String {
        return PrefsHelper.getStringPref("SIGN_CARD_TENCENT_AD_ID", "YOUR_SIGN_CARD_AD_ID")
    }
    
    fun initSdk() {
        val flag = hashMapOf(
            "device_id" to false,
            "android_id" to false,
            "mipaddr" to false,
            "wipaddr" to false)
        // The flags are passed before initWithoutStart, so they are set before the SDK is
        // initialized.
        GlobalSetting.setAgreeReadPrivacyInfo(flag)

        GDTAdSdk.initWithoutStart(HeroApplication.getInstance(), "YOUR_GDT_APP_ID")

        GDTAdSdk.start(AdStartListener())
    }
    
    class AdStartListener : GDTAdSdk.OnStartListener {
        override fun onStartFailed(e: Exception) {
            AppLog.logChunked("gdt onStartFailed:", e.toString())
        }
        
        override fun onStartSuccess() {
            setStarted(true)
        }
        
    }
    
}
