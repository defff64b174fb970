/*
 * Creates a new SoundEffectPlayer on every call; no instance is cached or reused.
 */
package com.app.hero.ui.page.live.utils;

import util.DependencyModule;

public final class SoundEffectPlayerFactory implements DependencyModule {

    public static SoundEffectPlayer newInstance() {
        return new SoundEffectPlayer();
    }
}
