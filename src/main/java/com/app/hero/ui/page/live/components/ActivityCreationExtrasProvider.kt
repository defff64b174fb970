/*
 * Supplies view-model creation extras for a fragment, using the caller's custom source when it
 * yields a value and otherwise the hosting activity's defaults.
 */
package com.app.hero.ui.page.live.components

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProvider(private val custom: Function0<CreationExtras?>?, private val fragment: Fragment) : Function0<CreationExtras> {
    /**
     * requireActivity throws when the fragment is detached, so call this only while it is
     * attached.
     */
    override fun invoke(): CreationExtras = custom?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
}
