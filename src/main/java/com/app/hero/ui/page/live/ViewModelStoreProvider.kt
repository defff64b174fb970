/*
 * Supplies the activity's ViewModelStore when called.
 */
package com.app.hero.ui.page.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
  override fun invoke(): ViewModelStore {
    // The store is read when this is called, not when the provider is constructed.
    val viewModelStore = activity.viewModelStore
    return viewModelStore
  }
}
