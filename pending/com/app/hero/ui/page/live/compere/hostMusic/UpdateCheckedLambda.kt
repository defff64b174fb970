package com.app.hero.ui.page.live.compere.hostMusic

import media.SelectedMedia

internal class UpdateCheckedLambda(private val checkedMap: Map<String, SelectedMedia>, private val model: HostMusicViewModel) {
    suspend operator fun invoke(source: HostMusicUiModel): HostMusicUiModel {
        // The flag is 1 only when the id is a key in checkedMap; this replaces any earlier value,
        // so 3 becomes 1 or 0.
        val flag = if (checkedMap[model.getUniqueIdOf(source)] != null) 1 else 0
        return when (source) {
            is HostMusicUiModel.BGM -> source
            is HostMusicUiModel.FavoriteItem -> source.copy(flag = flag)
            is HostMusicUiModel.RecordItem -> source.copy(flag = flag)
            is HostMusicUiModel.RecommendedItem -> source.copy(flag = flag)
            is HostMusicUiModel.BgmItem -> source.copy(flag = flag)
            is HostMusicUiModel.LocalItem -> source.copy(flag = flag)
        }
    }
}
