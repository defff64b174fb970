/*
 * Callback a combo row uses to report it has been dismissed.
 */
package app.live.gift2

// 回调接口，用于消失时通知 manager
interface GiftComboListener {
    fun onDismissed(view: GiftComboView)
}
