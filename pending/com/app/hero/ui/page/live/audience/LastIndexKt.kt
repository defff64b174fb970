package com.app.hero.ui.page.live.audience

import app.paging.s0_2

/**
 * One less than l(), so it is -1 when l() returns 0.
 */
private val s0_2<*, *>.lastIndex: Int
  get() = l() - 1
