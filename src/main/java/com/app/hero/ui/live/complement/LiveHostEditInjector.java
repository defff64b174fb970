/*
 * Declares how a component injects dependencies into LiveHostEditActivity.
 */
package com.app.hero.ui.live.complement;

public interface LiveHostEditInjector {
    void inject(LiveHostEditActivity activity);
}
