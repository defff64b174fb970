/*
 * Mutable holder for show layout data (figure ids, titles, themes and paged show info), filled
 * through its add and clear methods.
 */
package app.live.theme

import app.emoji.bean.PagedList

/**
 * 秀场界面相关业务数据
 */
class ShowLayoutConfig {

    var figureType = 0

    // 秀场模版ID列表
    val figureIds = ArrayList<Int>()

    var showType = 0

    var title = ""

    var subtitle = ""

    val themes = ArrayList<Theme>()

    val showInfos = ArrayList<PagedList>()

    fun addShowInfo(info: PagedList) {
        showInfos.add(info)
    }

    fun addTheme(theme: Theme) {
        themes.add(theme)
    }

    fun addFigureId(figureId: Int) {
        figureIds.add(figureId)
    }

    fun clearShowInfos() {
        showInfos.clear()
    }

    fun clearFigureIds() {
        figureIds.clear()
    }

    /**
     * True for two or more themes, or for a single theme ranked other than 1 (for example rank 2);
     * an empty list gives false.
     */
    fun hasMultipleThemes(): Boolean {
        return themes.size > 1 || (themes.size == 1 && themes[0].rank != 1)
    }
}
