/*
 * A function object that picks the userPreview song list flow out of a LiveViewState.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ExtendedSong
import kotlinx.coroutines.flow.StateFlow

object SongListSelector : (LiveViewState) -> StateFlow<List<ExtendedSong>> {
    override fun invoke(input: LiveViewState): StateFlow<List<ExtendedSong>> {
        return input.userPreview
    }

}
