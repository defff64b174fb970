package com.app.hero.ui.live;

import com.app.hero.ui.context.SwipeBackActivity;

/**
 * Base of the one-to-one chat screens: a swipe-back activity that is told when the other side's
 * online state, name, avatar or level changes.
 */
public abstract class BaseChatActivity extends SwipeBackActivity {

    /**
     * Called with the chat partner's current state; the subclass refreshes its title, tip and
     * avatars from it.
     */
    protected abstract void onChatInfoChanged(boolean isOnline, String nickName, String headUrl, int level);
}
