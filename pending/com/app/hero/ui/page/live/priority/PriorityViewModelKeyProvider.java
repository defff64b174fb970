package com.app.hero.ui.page.live.priority;

import ei.d_2;

import zi.a_2;

public final class PriorityViewModelKeyProvider implements a_2 {

    /**
     * The key is derived from the class name string, so changing that name changes the key.
     */
    public static String getViewModelKey() {
        return d_2.d(PriorityViewModelNames.getViewModelClassName());
    }
}
