package com.app.hero.model

interface FeatureFlags {
    // Defaults from FeatureFlagDefaults: chorus follows the audio switch, YouTube singing the
    // video switch, and the mic is off unless a room turns it on.
    val isChorusSupported: Boolean get() = FeatureFlagDefaults.isAudioEnabled(this)
    val isMicOn: Boolean get() = FeatureFlagDefaults.isDefaultDisabled(this)
    val isYtSingOn: Boolean get() = FeatureFlagDefaults.isVideoEnabled(this)

    // A room's own flags; off for anything that sends none.
    val isHostMic: Boolean get() = false
    val isOhrOn: Boolean get() = false
    val hasChallenge: Boolean get() = false
    val isNormalRoom: Boolean get() = false
    val isDefaultRoom: Boolean get() = false
    val isServerSet: Boolean get() = false

    // The key that a room's decoration is stored under; none without a room.
    fun buildDecorateKey(): RoomTyped? = null

    /**
     * The flags argument is never read. Results come from FeatureConfig alone.
     */
    object FeatureFlagDefaults {
        fun isDefaultDisabled(flags: FeatureFlags): Boolean = false

        fun isVideoEnabled(flags: FeatureFlags): Boolean {
            return handleResultMessage.FeatureConfig.isVideoEnabled()
        }

        fun isAudioEnabled(flags: FeatureFlags): Boolean {
            return handleResultMessage.FeatureConfig.isAudioEnabled()
        }
    }
}
