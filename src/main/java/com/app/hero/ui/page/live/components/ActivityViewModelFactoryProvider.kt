/*
 * Returns the hosting activity's default view-model factory, so view models requested through it
 * are built as the activity would build them.
 */
package com.app.hero.ui.page.live.components

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
