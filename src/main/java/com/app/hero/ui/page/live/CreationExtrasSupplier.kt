/*
 * Resolves CreationExtras by asking the optional function first; a null function or a null result
 * both fall back to the activity's default extras.
 */
package com.app.hero.ui.page.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasSupplier(
    private val function: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return function?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
