/*
 * Builds the dialog shown before auto gifting. It states the multiplier and the batch cost, and
 * wires the positive and negative buttons to actions that send the gift batch through the panel.
 */
package com.app.hero.ui.page.live.components

import android.app.Dialog
import android.content.Context
import com.app.hero.ui.R
import app.hero.util.createAlertDialog
import app.gift.GiftInfo

internal class AutoGiftDialogFactory(
    private val scale: Int,
    private val gift: GiftInfo,
    private val coinCount: Int,
    private val suffix: String,
    private val panel: GiftPanel,
    private val baseGifts: Int
) : (Context) -> Dialog {

    override fun invoke(context: Context): Dialog {
        // Format arguments are the multiplier, the total cost and the suffix. For example,
        // payPrice 10, coinCount 2 and scale 5 give "100" followed by the suffix.
        val message = context.getString(
            R.string.live_gift_auto_gifts_1,
            scale,
            // The total is joined with the suffix as text
            "${gift.payPrice * coinCount * scale}$suffix",
            suffix
        )
        // Both actions receive scale as the unit price, and only the positive one passes true as
        // the final flag. The neutral button has no action attached.
        return context.createAlertDialog(
            message = message,
            positiveBtnRes = R.string.live_gift_auto_gifts_4,
            negativeBtnRes = R.string.live_gift_auto_gifts_3,
            neutralBtnRes = R.string.live_gift_auto_gifts_2,
            doOnPositive = ConfirmAutoGiftAction(
                panel,
                gift,
                scale,
                baseGifts
            ),
            doOnNegative = CancelAutoGiftAction(
                panel,
                gift,
                scale,
                baseGifts
            )
        )
    }
}
