/*
 * Supplies the activity's ViewModelStore whenever called; constructing it only keeps the activity
 * reference.
 */
package com.app.hero.ui.page.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class StoreSupplier(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
