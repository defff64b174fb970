package app.live.theme

import app.emoji.bean.AccountProfile

class BackgroundConfig {
    // 秀场模版ID列表
    val figureIds = ArrayList<Int>()

    var bgTitle = ""

    var bgSubtitle = ""

    private val bgArray = ArrayList<AccountProfile>()

    /**
     * Returns a new list with only the entries whose isEnabled() holds (shown now), in the order they were added.
     */
    fun getShowTimeInfos(): ArrayList<AccountProfile> {
        val ret = ArrayList<AccountProfile>()
        bgArray.forEach {
            if (it.isEnabled()) ret.add(it)
        }
        return ret
    }

    /**
     * Appends without clearing or removing duplicates, so repeated calls accumulate.
     */
    fun addInfos(array: ArrayList<AccountProfile>) {
        bgArray.addAll(array)
    }

    fun addFigureId(figureId: Int) {
        figureIds.add(figureId)
    }

}
