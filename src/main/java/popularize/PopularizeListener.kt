package popularize

/**
 * @see PopularizeDialog.cancelAndDismiss 关闭时不触发
 */
interface PopularizeListener {
    /**
     * 点击右侧按钮时回调
     *
     * @param isPopularize 是否推广
     */
    fun onPopularizeLater(isPopularize: Boolean)

    /**
     * 非领取时间状态下点击左侧按钮时回调
     *
     * @param isPopularizing 是否为倒计时版本
     */
    fun onPopularizeAgain(isPopularizing: Boolean)

    /**
     * 领取时间状态下点击左侧按钮时回调
     */
    fun onTimedPopularizeClick()
}
