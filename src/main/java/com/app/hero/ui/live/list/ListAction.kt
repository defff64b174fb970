/*
 * Sealed set of two parameterless list actions, Refresh and Dismiss.
 */
package com.app.hero.ui.live.list

sealed interface ListAction {
    object Refresh : ListAction
    object Dismiss : ListAction
}
