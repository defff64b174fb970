/*
 * Supplies the fully qualified OnlineKTVViewModel class name as a constant string.
 */
package com.app.hero.ui.live.list;

/**
 * OnlineKTVViewModel 的类名标识。
 */
public final class OnlineKTVViewModelName {
    public static String viewModelClassName() {
        return "com.app.hero.ui.live.list.OnlineKTVViewModel";
    }
}
