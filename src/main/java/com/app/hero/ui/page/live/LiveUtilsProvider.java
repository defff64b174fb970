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
import util.DependencyModule;

public final class LiveUtilsProvider implements DependencyModule {
  /**
   * All eight dependencies go unchanged and in the same order to module.createController, and the
   * result is passed through Preconditions.d before it is returned.
   */
  public static LiveRoomHelper provideUtils(LiveModuleProvider module, Context context, AnalyticsEvent logManager,
      ChatDao chatDao, KeyedEntryDao keyedEntryDao, SoundEffectPlayer soundEffectPlayer, AudioFocusHelper coreConfig,
      LiveRoomUserRepository userRepository, EntryDao entryDao) {
    return Preconditions.checkNotNullFromProvides(module.createController(context, logManager, chatDao, keyedEntryDao, soundEffectPlayer, coreConfig, userRepository, entryDao));
  }
}
