package app.report

/**
 * Each source carries an explicit code that toLogString writes out, so codes must stay unchanged
 * and unique even if constants are reordered.
 */
enum class PageSource(private val code: Int) {
    NONE(0),                  ///< 无
    KROOM(1),                 ///< K房
    SINGSONG(2),              ///< 唱歌
    HOME(3),                  ///< 首页
    DYNAMIC(4),               ///< 动态
    MYWORKS(5),               ///< 我的作品
    HOME_JXHG(6),
    HOME_CXHG(7),
    HOME_ZXZJ(8),
    HOME_MCPhb(9),
    USER_DYNAMIC(10),         ///< 他人主页->动态
    USER_WORKS(11),           ///< 他人主页->作品
    SELFCENTER_STARSONG(12),  ///< 个人中心->星耀歌单
    SELFCENTER_MYSONG(13),    ///< 个人中心->我的歌单
    SELFCENTER_MYALBUM(14),   ///< 个人中心->我的专辑
    SELFCENTER_CHORUS(15),     ///< 个人中心->合唱
    SELFCENTER_FLLow(16),             ///< 个人中心->关注
    SELFCENTER_CLOUD(17),     ///< 个人中心->云盘
    CHAT(18),                 ///< 聊天
    EDITWORKS(19);                 ///< 修改作品

    fun getCode() : Int {
        return code
    }
}
