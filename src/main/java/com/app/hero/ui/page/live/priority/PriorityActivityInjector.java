package com.app.hero.ui.page.live.priority;

/**
 * The object returned by generatedComponent() in PriorityHiltActivity is cast to this type.
 */
public interface PriorityActivityInjector {
    void injectActivity(PriorityActivity activity);
}
