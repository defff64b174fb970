/*
 * Returns the host activity's default ViewModelProvider.Factory, read again from the fragment on
 * each call.
 */
package com.app.hero.ui.page.live.components

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

// 供应 activity ViewModelProvider.Factory 的 lambda。
class ActivityViewModelFactorySupplier(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    /**
     * Throws through requireActivity when the fragment has no activity.
     */
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
