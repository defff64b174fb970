package com.app.hero.ui.page.live.utils;

import javax.inject.Provider;

public final class SoundEffectPlayerFactory implements Provider<SoundEffectPlayer> {

    /**
     * Returns a new player on every call; no instance is shared.
     */
    public static SoundEffectPlayer create() {
        return new SoundEffectPlayer();
    }

  @Override
  public SoundEffectPlayer get() {
    return create();
  }
}
