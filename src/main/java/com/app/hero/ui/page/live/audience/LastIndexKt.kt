package com.app.hero.ui.page.live.audience

import androidx.paging.PagingDataAdapter

/**
 * One less than itemCount, so it is -1 when the adapter is empty.
 */
private val PagingDataAdapter<*, *>.lastIndex: Int
  get() = itemCount - 1
