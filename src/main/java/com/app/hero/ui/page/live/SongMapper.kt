/*
 * Maps each live view state to its song, which may be null, and passes it downstream.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.LiveSong
import kotlinx.coroutines.flow.FlowCollector

class SongMapper(private val downstream: FlowCollector<LiveSong?>) :
    FlowCollector<LiveViewState> {

  override suspend fun emit(value: LiveViewState) {
    downstream.emit(value.song)
  }
}
