/*
 * Supplies LiveRoomHelper instances by delegating to a LiveModuleProvider module. The constructor
 * stores the module and eight dependency providers. Each get call takes a value from every
 * provider and passes them to the static provideUtils. That method calls module.createController
 * and rejects a null result through Preconditions.checkNotNullFromProvides. Whether the helper or
 * its inputs are shared between calls depends on those providers and the module, not on this
 * class.
 */
package com.app.hero.ui.page.live;

import android.content.Context;

import com.app.hero.ui.page.live.utils.LiveRoomHelper;
import com.app.hero.ui.page.live.utils.LiveRoomUserRepository;
import com.app.hero.ui.page.live.utils.SoundEffectPlayer;

import app.core.AudioFocusHelper;
import app.dao.ChatDao;
import app.dao.EntryDao;
import app.dao.KeyedEntryDao;
import dagger.internal.Preconditions;
import app.factory.AnalyticsEvent;
import javax.inject.Provider;

public final class LiveUtilsProvider implements Provider<LiveRoomHelper> {
  /**
   * Held directly, not as a Provider, so every get call goes through the same module instance.
   */
  private final LiveModuleProvider module;
  private final Provider<Context> context;
  private final Provider<AnalyticsEvent> logManager;
  private final Provider<ChatDao> chatDao;
  private final Provider<KeyedEntryDao> keyedEntryDao;
  private final Provider<SoundEffectPlayer> soundEffectPlayer;
  private final Provider<AudioFocusHelper> coreConfig;
  private final Provider<LiveRoomUserRepository> userRepository;
  private final Provider<EntryDao> entryDao;

  public LiveUtilsProvider(LiveModuleProvider module, Provider<Context> context, Provider<AnalyticsEvent> logManager,
      Provider<ChatDao> chatDao, Provider<KeyedEntryDao> keyedEntryDao, Provider<SoundEffectPlayer> soundEffectPlayer,
      Provider<AudioFocusHelper> coreConfig, Provider<LiveRoomUserRepository> userRepository, Provider<EntryDao> entryDao) {
    this.module = module;
    this.context = context;
    this.logManager = logManager;
    this.chatDao = chatDao;
    this.keyedEntryDao = keyedEntryDao;
    this.soundEffectPlayer = soundEffectPlayer;
    this.coreConfig = coreConfig;
    this.userRepository = userRepository;
    this.entryDao = entryDao;
  }

  /**
   * All eight dependencies go unchanged and in the same order to module.createController, and the
   * result is passed through Preconditions.d before it is returned.
   */
  public static LiveRoomHelper provideUtils(LiveModuleProvider module, Context context, AnalyticsEvent logManager,
      ChatDao chatDao, KeyedEntryDao keyedEntryDao, SoundEffectPlayer soundEffectPlayer, AudioFocusHelper coreConfig,
      LiveRoomUserRepository userRepository, EntryDao entryDao) {
    return Preconditions.checkNotNullFromProvides(module.createController(context, logManager, chatDao, keyedEntryDao, soundEffectPlayer, coreConfig, userRepository, entryDao));
  }

  @Override
  public LiveRoomHelper get() {
    // Java evaluates these provider calls left to right, in provideUtils' parameter order. A
    // provider that throws ends the call before createController runs.
    return provideUtils(module, context.get(), logManager.get(), chatDao.get(), keyedEntryDao.get(),
        soundEffectPlayer.get(), coreConfig.get(), userRepository.get(), entryDao.get());
  }
}
