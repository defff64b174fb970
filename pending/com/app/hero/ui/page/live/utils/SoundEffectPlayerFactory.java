package com.app.hero.ui.page.live.utils;

import javax.inject.Provider;

public final class SoundEffectPlayerFactory implements Provider {

    /**
     * Returns a new player on every call; no instance is shared.
     */
    public static SoundEffectPlayer newInstance() {
        return new SoundEffectPlayer();
    }
}
