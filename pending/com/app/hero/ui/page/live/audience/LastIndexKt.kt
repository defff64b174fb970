package com.app.hero.ui.page.live.audience

import androidx.paging.PagingDataAdapter

/**
 * One less than l(), so it is -1 when l() returns 0.
 */
private val PagingDataAdapter<*, *>.lastIndex: Int
  get() = l() - 1
