package luckybubble;

import dagger.internal.Preconditions;

import util.DependencyModule;

public final class ViewModelKeyProvider implements DependencyModule {

    /**
     * The key of LuckyBubbleViewModel in the view-model map: its class name.
     */
    public static String getKey() {
        return Preconditions.checkNotNullFromProvides("com.app.hero.ui.page.live.bubble.LuckyBubbleViewModel");
    }
}
