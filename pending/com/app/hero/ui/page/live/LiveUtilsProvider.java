package com.app.hero.ui.page.live;

import android.content.Context;

import com.app.hero.ui.page.live.utils.LiveRoomHelper;
import com.app.hero.ui.page.live.utils.LiveRoomUserRepository;
import com.app.hero.ui.page.live.utils.SoundEffectPlayer;

import core.CoreConfig;
import app.dao.ChatDao;
import app.dao.EntryDao;
import app.dao.KeyedEntryDao;
import ei.d_2;
import factory.LogManager;
import zi.a_2;

public final class LiveUtilsProvider implements a_2 {
  /**
   * All eight dependencies go unchanged and in the same order to module.createController, and the
   * result is passed through d_2.d before it is returned.
   */
  public static LiveRoomHelper provideUtils(LiveModuleProvider module, Context context, LogManager logManager,
      ChatDao chatDao, KeyedEntryDao keyedEntryDao, SoundEffectPlayer soundEffectPlayer, CoreConfig coreConfig,
      LiveRoomUserRepository userRepository, EntryDao entryDao) {
    return d_2.d(module.createController(context, logManager, chatDao, keyedEntryDao, soundEffectPlayer, coreConfig, userRepository, entryDao));
  }
}
