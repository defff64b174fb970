/*
 * Collects the drawer view model's state flow into a new DrawerStateCollector that shares the
 * caller's offset holder.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.audience.LiveDrawerViewModel
import app.hero.util.LayoutBackHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlin.jvm.internal.Ref

class DrawerStateLauncher(
  private val drawerViewModel: Lazy<LiveDrawerViewModel>,
  private val layout: LayoutBackHandler,
  private val activity: LiveActivity,
  private val offset: Ref.FloatRef,
) {
  suspend operator fun invoke(action: CoroutineScope) {
    // The view model is resolved from the Lazy on the first call. collectLatest cancels the
    // handling of a state when a newer one arrives, and it keeps collecting until the caller's
    // coroutine is cancelled.
    drawerViewModel.value.viewStateFlow.collectLatest(
        DrawerStateCollector(layout, activity, offset)::emit)
  }
}
