package app.hero.flow

import app.paging.RoomHolder
import com.app.hero.ui.page.live.utils.CompereState
import kotlinx.coroutines.flow.g_2
import kotlinx.coroutines.flow.m0_2

/**
 * Data class equality and copy cover all five fields, including items and the nullable
 * compereState.
 */
data class HostMusicViewState(
    val clazz: MusicCategories.Category.ResourceCategory,
    val compereState: m0_2<CompereState?>?,
    val cateSel: Int,
    val categories: List<MusicCategories.Category>,
    val items: g_2<RoomHolder<MusicItem>>
)
