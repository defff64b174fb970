/*
 * Two stateless signal objects, one asking for a refresh and one for a clear.
 */
package com.app.hero.ui.page.live.utils

public sealed interface CarItem {
    object RefreshEvent : CarItem
    object ClearEvent : CarItem
}
