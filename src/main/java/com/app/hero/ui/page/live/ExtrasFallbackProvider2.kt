/*
 * Supplies ViewModel creation extras: from the given producer when there is one, otherwise from
 * the activity's defaults.
 */
package com.app.hero.ui.page.live

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ExtrasFallbackProvider2(
  private val extrasProducer: (() -> CreationExtras)?,
  private val activity: ComponentActivity,
) : () -> CreationExtras {
  override fun invoke(): CreationExtras {
    // The producer runs again on every call, so its result is not cached here.
    return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
  }
}
