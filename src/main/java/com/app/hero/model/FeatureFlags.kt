package com.app.hero.model

interface FeatureFlags {
    /**
     * The flags argument is never read. Results come from FeatureConfig alone.
     */
    object FeatureFlagDefaults {
        fun isDefaultDisabled(flags: FeatureFlags): Boolean = false

        fun isVideoEnabled(flags: FeatureFlags): Boolean {
            return handleResultMessage.FeatureConfig.d()
        }

        fun isAudioEnabled(flags: FeatureFlags): Boolean {
            return handleResultMessage.FeatureConfig.b()
        }
    }
}
