/*
 * Returns the host activity's ViewModelStore, so view models obtained through it are scoped to the
 * activity, not the fragment.
 */
package com.app.hero.ui.page.live.components

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

// 供应 activity viewModelStore 的 lambda。
class ActivityViewModelStoreSupplier(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke() = fragment.requireActivity().viewModelStore
}
