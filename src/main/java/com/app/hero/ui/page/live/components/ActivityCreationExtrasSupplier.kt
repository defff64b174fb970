/*
 * Supplies CreationExtras for an activity-scoped view model, using the given producer when present
 * and the host activity's defaults otherwise.
 */
package com.app.hero.ui.page.live.components

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

// 供应 activity creationExtras 的 lambda。
class ActivityCreationExtrasSupplier(private val extrasProducer: (() -> CreationExtras)?, private val fragment: Fragment) :
    () -> CreationExtras {
    /**
     * requireActivity throws if the fragment is not attached, so only call this while attached.
     */
    override fun invoke() = extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
}
