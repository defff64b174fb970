/*
 * A single intent type, selecting a user by id.
 */
package com.app.hero.ui.page.live.priority

sealed interface PriorityIntent {
    class UserSelected(val userId: Long) : PriorityIntent
}
