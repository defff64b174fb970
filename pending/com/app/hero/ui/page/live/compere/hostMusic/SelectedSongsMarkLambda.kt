package com.app.hero.ui.page.live.compere.hostMusic

internal class SelectedSongsMarkLambda(private val selectedIds: List<String>, private val model: HostMusicViewModel) {
    suspend operator fun invoke(source: HostMusicUiModel): HostMusicUiModel {
        val bgm = source as HostMusicUiModel.BGM
        // The flag is replaced, not combined: it is 1 when the id is selected and 0 otherwise, so
        // other bits are lost.
        val flag = if (selectedIds.contains(model.getUniqueIdOf(source))) 1 else 0
        return bgm.copy(flag = flag)
    }
}
