/*
 * Returns the fully qualified PriorityViewModel class name as a constant string.
 */
package com.app.hero.ui.page.live.priority;

public final class PriorityViewModelNames {
    public static String getViewModelClassName() {
        return "com.app.hero.ui.page.live.priority.PriorityViewModel";
    }
}
