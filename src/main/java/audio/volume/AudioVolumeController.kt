/*
 * Keeps one shared controller that starts an audio kit object, follows its result codes in
 * onResult, and routes vocal volume and karaoke calls to the effect object the kit hands back.
 * bind creates the kit with this controller as its listener. Result 0 marks support and may fetch
 * the karaoke effect, and result 1000 marks the kit enabled and probes the effect. A stored
 * integer preference decides whether the effect is fetched: reset writes 0 and enable writes 1.
 * Screens start the kit lazily, through register followed by handlePendingRequest or attach.
 */
package audio.volume

import android.app.Activity
import android.content.Context
import app.util2.AppUtils
import app.util2.PrefsHelper
import if_.c_2
import if_.d_2
import if_.e_2

class AudioVolumeController private constructor() : e_2 {
    private var context: Context? = null
    private var hwAudio: d_2? = null
    private var audioEffect: c_2? = null
    private var supported: Boolean = false
    private var enabled: Boolean = false
    private var effectActive: Boolean = false
    private var effectEnabled: Boolean = false
    /**
     * True once support is reported but before the enable code, for example after code 0 and
     * before 1000. release makes it true again while supported stays set.
     */
    private val workaround: Boolean
        get() = supported && !enabled
    private var volumeStep: Int = -1
    private var pendingRequest: Boolean = false

    override fun onResult(resultType: Int) {
        when (resultType) {
            // The effect is fetched only if the preference reads 1 (also 1 when unset), a kit
            // exists, and its o check on the karaoke feature returns true. Otherwise audioEffect
            // keeps its previous value.
            0 -> {
                if (!supported) supported = true
                if (PrefsHelper.getIntPref("KURO_HUAWEIVOL_SUPPORT", 1) == 1 &&
                    hwAudio != null &&
                    hwAudio!!.o(d_2.c_2.HWAUDIO_FEATURE_KARAOKE)) {
                    audioEffect = hwAudio!!.l(d_2.c_2.HWAUDIO_FEATURE_KARAOKE) as c_2?
                }
            }
            // effectActive starts false and becomes true only when m, given
            // AppUtils.isErPhoneSet(), returns 0. effectEnabled changes only when o returns true,
            // and volumeStep becomes 58 only when r returns 0.
            1000 -> {
                enabled = true
                effectActive = false
                audioEffect?.let { an ->
                    effectActive = an.m(AppUtils.isErPhoneSet()) == 0
                    if (audioEffect!!.o()) {
                        effectEnabled = audioEffect!!.r(c_2.c_3.CMD_SET_AUDIO_EFFECT_MODE_BASE, 2) == 0
                        if (effectEnabled) volumeStep = 58
                    }
                }
            }
            // Any code other than 0, 1000 and 1806 is ignored.
            1806 -> { supported = false }
        }
    }

    /**
     * Does nothing unless the kit is both supported and enabled, and exceptions from the effect
     * are swallowed.
     */
    private fun applyVolume(value: Int) {
        if (supported && enabled) {
            try { audioEffect?.r(c_2.c_3.CMD_SET_VOCAL_VOLUME_BASE, value) }
            catch (e: Exception) { }
        }
    }

    /**
     * The kit objects are closed only when supported, but both references are always cleared, so
     * the next bind builds a new kit.
     */
    fun release() {
        enabled = false
        effectEnabled = false
        if (supported) {
            try { audioEffect?.l() }
            catch (e: Exception) { e.printStackTrace() }
            try { hwAudio?.m() }
            catch (e: Exception) { e.printStackTrace() }
        }
        audioEffect = null
        hwAudio = null
    }

    /**
     * Writing 0 keeps a later code 0 from fetching the effect until enable writes 1 again.
     */
    fun reset() {
        release()
        PrefsHelper.putIntPref("KURO_HUAWEIVOL_SUPPORT", 0)
    }

    fun setKaraoke(enable: Boolean) {
        if (supported && enabled) {
            try { audioEffect?.m(enable) }
            catch (e: Exception) { }
        }
    }

    fun init(context: Context): Unit {
        this.context = context
        bind()
    }

    fun bind(): Unit {
        enabled = false
        effectEnabled = false
        if (hwAudio == null) {
            // context!! throws if init has not run, and the catch swallows that too, leaving
            // hwAudio null. An existing kit is kept, so only release followed by bind gives a
            // fresh one.
            try {
                hwAudio = d_2(context!!, this)
                hwAudio?.n()
            }
            catch (e: Exception) { }
        }
    }

    /**
     * The preference is written before bind, so a code 0 that arrives afterwards reads 1.
     */
    fun enable() {
        PrefsHelper.putIntPref("KURO_HUAWEIVOL_SUPPORT", 1)
        release()
        bind()
    }

    fun isEnabled(): Boolean = enabled

    fun needsWorkaround(): Boolean = workaround

    fun isSupported(): Boolean = supported

    /** Headset monitoring through the kit: the karaoke effect took the earphone setting. */
    fun isEarphoneSetSupported(): Boolean = enabled && effectActive

    /** The kit's own vocal volume: the effect mode command was accepted. */
    fun isHuaweiVolumeSupported(): Boolean = supported && effectEnabled

    /**
     * Every screen registers when it is created. Until the kit has a context, the first screen
     * leaves a request that a singing screen answers, so only singing starts the kit.
     */
    fun register(activity: Activity) {
        if (context == null) pendingRequest = true
    }

    fun hasPendingRequest(): Boolean = pendingRequest

    /**
     * The application context is stored rather than the activity, so the singleton keeps no screen
     * alive.
     */
    fun handlePendingRequest(activity: Activity) {
        pendingRequest = false
        init(activity.applicationContext)
    }

    /** A live room screen coming to the front answers a waiting request as the singing screens do. */
    fun attach(activity: Activity) {
        if (hasPendingRequest()) handlePendingRequest(activity)
    }

    companion object factory {
        @JvmField val instance = AudioVolumeController()

        fun getInstance(): AudioVolumeController = instance

        fun get(): AudioVolumeController = instance

        /**
         * Scales by 50 and truncates toward zero: 0.5 gives 25, 0.99 gives 49, and 1.0 gives 50.
         */
        fun setVolume(value: Float) {
            getInstance()?.applyVolume((value * 50.0f).toInt())
        }
    }
}
