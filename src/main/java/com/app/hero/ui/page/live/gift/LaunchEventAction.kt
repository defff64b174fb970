package com.app.hero.ui.page.live.gift

import app.gift.GiftAction
import com.app.hero.ui.page.web.Command
import com.app.hero.ui.page.web.WebCommand

/** Dispatches the default web command from a coroutine of the view model. */
internal class LaunchEventAction(private val model: LiveGiftViewModel) : () -> Unit {

    override fun invoke() {
        // Launched so a plain () -> Unit callback can reach the suspending handleWeb.
        model.launch {
            model.handleWeb(GiftAction.WebAction(WebCommand(Command.buyDiamond)))
        }
    }
}
