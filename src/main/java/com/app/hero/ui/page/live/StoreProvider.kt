/*
 * Defers reading the activity's ViewModelStore until invoke runs, then returns that store on each
 * call.
 */
package com.app.hero.ui.page.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Default store provider using the activity
 */
class StoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
