/*
 * Contract for querying, changing and stopping the singing state.
 */
package app.gift3

/**
 * 唱歌事件监听接口
 */
interface SingStateListener {
    fun isSingingActive(): Boolean
    fun onSingChanged(sing: Boolean)
    fun onStop()
}
