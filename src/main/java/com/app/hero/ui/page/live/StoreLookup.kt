/*
 * Returns the activity's ViewModelStore on demand, read when invoked rather than at construction.
 */
package com.app.hero.ui.page.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class StoreLookup(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
