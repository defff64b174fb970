/*
 * Describes a live room's figure and dynamic images and picks the ones to show at the current
 * time. The default members, slots and entries map onto the raw properties. ScheduleResolver takes
 * the first slot whose window holds the local hour and minute, else defaultLink. It pairs that
 * image with the first matching entry's dynamic fields, else the defaults, in an ImageConfig.
 */
package com.app.hero.ui.page.live

import app.model6.ImageConfig
import java.util.Calendar

/**
 * 直播间信息源
 */
interface LiveInfoSource {
    val figureImgUrl: String?
    val dynamicImgUrl: String?
    val dynamicImgType: Int?
    val showType: Int?
    val figureShow: List<FigureShow>?
    val figureBackground: List<FigureBackground>?

    /** Only member info sends a static figure image and a level icon. */
    val staticImgUrl: String? get() = null
    val levelIcon: String? get() = null

    /**
     * 列表默认动态图资源
     */
    val defaultName: String? get() = dynamicImgUrl

    /**
     * 列表默认动态图类型
     */
    val defaultHeight: Int? get() = dynamicImgType

    /**
     * 列表默认动态图宽度
     */
    val defaultWidth: Int? get() = showType

    /**
     * 列表默认跳转链接
     */
    val defaultLink: String? get() = figureImgUrl

    /**
     * 可用 动态图
     */
    val entries: List<FigureBackground>? get() = figureBackground

    /**
     * 可用 头像框
     */
    val slots: List<FigureShow>? get() = figureShow

    /** The figure image and dynamic image for the current time, see ScheduleResolver. */
    fun buildFigureShowInfo(): ImageConfig? = ScheduleResolver.resolve(this)

    object ScheduleResolver {
        fun resolve(source: LiveInfoSource): ImageConfig? {
            val (hour, minute) = Calendar.getInstance().run { get(Calendar.HOUR_OF_DAY) to get(Calendar.MINUTE) }
            val pic = source.slots?.firstOrNull  {
                it.isWithin(hour, minute)
            }?.imageUrl ?: source.defaultLink
            // With no image from a slot or defaultLink the result is null, even when a dynamic
            // entry matches.
            return if (pic.isNullOrEmpty()) null else {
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
