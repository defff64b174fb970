/*
 * Wraps the upstream so that each collector receives only the songs. Every collect starts a new
 * upstream collection.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.LiveSong
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SongMapperFlow(private val upstream: Flow<LiveViewState>) : Flow<LiveSong?> {
  override suspend fun collect(collector: FlowCollector<LiveSong?>) =
      upstream.collect(SongMapper(collector))
}
