/*
 * Hands back the hosting activity's view-model store, so view models obtained through it are
 * scoped to that activity.
 */
package com.app.hero.ui.page.live.components

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
