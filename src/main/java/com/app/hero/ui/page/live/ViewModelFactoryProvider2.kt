/*
 * Hands out the activity's default ViewModel factory when called.
 */
package com.app.hero.ui.page.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider2(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
  /**
   * The factory is read on each call, not when this object is built.
   */
  override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
