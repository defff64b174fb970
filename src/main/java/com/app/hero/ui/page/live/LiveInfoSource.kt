package com.app.hero.ui.page.live

import app.model6.ImageConfig
import java.util.Calendar

/**
 * 直播间信息源
 */
interface LiveInfoSource {
    /**
     * 列表默认动态图资源
     */
    val defaultName: String?

    /**
     * 列表默认动态图类型
     */
    val defaultHeight: Int?

    /**
     * 列表默认动态图宽度
     */
    val defaultWidth: Int?

    /**
     * 列表默认跳转链接
     */
    val defaultLink: String?

    /**
     * 可用 动态图
     */
    val entries: List<FigureBackground>?

    /**
     * 可用 头像框
     */
    val slots: List<FigureShow>?

    object ScheduleResolver {
        // Returns null when neither a matching slot nor defaultLink gives a non-empty url.
        fun resolve(source: LiveInfoSource): ImageConfig? {
            // Read once, so slots and entries are matched against the same local hour and minute.
            val (hour, minute) = Calendar.getInstance().run { get(Calendar.HOUR_OF_DAY) to get(Calendar.MINUTE) }
            val pic = source.slots?.firstOrNull  {
                it.isWithin(hour, minute)
            }?.imageUrl ?: source.defaultLink
            return if (pic.isNullOrEmpty()) null else {
                // The entry is matched independently of the slot. If none matches, the defaults
                // are used by position: defaultHeight becomes type and defaultWidth becomes
                // showType, and any of them may be null.
                val (name, type, width) = source.entries?.firstOrNull {
                    it.isWithin(hour, minute)//根据当前时间选择可用可用动态图资源
                }?.run {
                    Triple(dynamicImgUrl, dynamicImgType, showType)
                }
                    ?: Triple(source.defaultName, source.defaultHeight, source.defaultWidth)
                ImageConfig(imageUrl = pic, dynamicImgUrl = name, dynamicImgType = type, showType = width)
            }
        }
    }
}
