/*
 * Holds one snapshot of a host music screen: the chosen resource category and index, all
 * categories, optional compere state and paged items.
 */
package app.hero.flow

import androidx.paging.PagingData
import com.app.hero.ui.page.live.utils.CompereState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

data class HostMusicViewState(
    val clazz: HostMusicFragment.Category.ResourceCategory,
    val compereState: StateFlow<CompereState>?,
    val cateSel: Int,
    val categories: List<HostMusicFragment.Category>,
    val items: Flow<PagingData<MusicItem>>
)
