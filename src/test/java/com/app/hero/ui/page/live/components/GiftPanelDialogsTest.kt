/*
 * Checks two parts of the gift panel on a Robolectric AppCompatActivity. One is the confirmation
 * dialog AutoGiftDialogFactory builds for repeated sending. The other is how BalanceViewUpdater
 * writes a FreeGiftCount into an IntegralPopup's views.
 */
package com.app.hero.ui.page.live.components

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.gift.FreeGiftCount
import app.gift.GiftInfo
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GiftPanelDialogsTest {

    @Test
    fun autoGiftDialogAsksForTheWholeBatchPrice() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // An AppCompat AlertDialog needs an AppCompat theme on its context; without one, building
        // the dialog throws.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)

        // The factory is invoked with the activity to build the dialog.
        val dialog = AutoGiftDialogFactory(5, GiftInfo(id = 3, payPrice = 10), 2, " coins", GiftPanel(), 3)(activity) as AlertDialog
        dialog.show()

        // The 100 in the message equals 5 × 10 × 2: the first argument, the gift's payPrice and
        // the third argument. The fourth argument, " coins", appears inside the parentheses with
        // its leading space.
        assertEquals("Send 5 times, 100 coins in all ( coins)?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("Send, don't ask again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).text.toString())
    }

    @Test
    fun balanceShowsCoinsAndDiamondsAndHidesAnEmptyWelfareBalance() = runBlocking {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The popup gets empty flows and no-op callbacks, so only the updater writes its views.
        val popup = GiftPanel.IntegralPopup(View(activity), activity, activity, emptyFlow(), emptyFlow(), emptyFlow(), {}, {})

        BalanceViewUpdater(popup)(FreeGiftCount(coin = 12, diamond = 3, welfareDiamond = 0))

        assertEquals("12", popup.binding.coin.text.toString())
        assertEquals("3", popup.binding.diamond.text.toString())
        // A welfareDiamond of 0 hides its view rather than showing "0".
        assertEquals(View.GONE, popup.binding.welfareDiamond.visibility)
    }
}
