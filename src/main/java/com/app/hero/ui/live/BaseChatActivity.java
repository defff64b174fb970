package com.app.hero.ui.live;

import com.app.hero.ui.page.live.audience.LivePrivateChatActivityBase;

/**
 * Base of the one-to-one chat screens: the audience private chat base, which injects the screen
 * through the Hilt component and tells it (onChatUserUpdated) when the other side's online state,
 * name, avatar or level changes.
 */
public abstract class BaseChatActivity extends LivePrivateChatActivityBase {
}
