/*
 * Each call returns a new set that keeps insertion order and synchronizes each single operation.
 */
package com.app.hero.ui.page.live.utils

import java.util.Collections
import java.util.LinkedHashSet

internal object SyncSetFactory : () -> Set<String> {
    override fun invoke(): Set<String> = Collections.synchronizedSet(LinkedHashSet())
}
