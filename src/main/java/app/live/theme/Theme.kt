/*
 * Plain holder for one show theme's rank, titles, icon, banner, color code and style name.
 */
package app.live.theme

/**
 * 存储秀场主题相关的配置信息
 */
class Theme {

    // 主题按序进行排列，从1开始
    var rank: Int = 0

    // 主题标题
    var title: String = ""

    // 标题副标题
    var subtitle = ""

    // 主题icon
    var iconUrl: String = ""

    // 主题Banner图片
    var bannerUrl: String = ""

    var colorCode: String = ""

    var styleName = ""
}
