package com.app.hero.ui.page.live

import com.app.hero.model.ExtendedSong
import kotlinx.coroutines.flow.m0_2

/**
 * Stateless mapping of a state to its userPreview flow, so one shared instance serves all callers.
 */
object SongListSelector : (LiveViewState) -> m0_2<List<ExtendedSong>> {
    override fun invoke(input: LiveViewState): m0_2<List<ExtendedSong>> {
        return input.userPreview
    }

}
