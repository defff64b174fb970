/*
 * Supplies the activity's default ViewModelProvider.Factory on every call, so construction never
 * touches the activity's factory.
 */
package com.app.hero.ui.page.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class FactorySupplier(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
