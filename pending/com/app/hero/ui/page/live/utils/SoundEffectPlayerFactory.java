package com.app.hero.ui.page.live.utils;

import zi.a_2;

public final class SoundEffectPlayerFactory implements a_2 {

    /**
     * Returns a new player on every call; no instance is shared.
     */
    public static SoundEffectPlayer newInstance() {
        return new SoundEffectPlayer();
    }
}
