/*
 * Applies the outcome of one gift send to the live gift screen. A collector is built with the full
 * context of a send (room info, sender, gift, count, bonus flag, song) and is then invoked with
 * the server result. On success it rebuilds the gift UI state in one atomic `update`, then pushes
 * the room level and the gift event to the live room, triggers payment for paid gifts and releases
 * the queue lock. On failure it shows a currency-specific alert for code 2 or the result message
 * otherwise, and stops auto-gifting unless a retry alert still needs it running.
 */
package com.app.hero.ui.page.live.gift

import app.gift.GiftAction
import app.gift.GiftInfo
import app.gift.GiveGiftResult
import app.gift.PackGift
import com.app.hero.model.CurrencyType
import com.app.hero.model.LiveSong
import com.app.hero.model.UserInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.web.Command
import com.app.hero.ui.page.web.WebCommand
import kotlinx.coroutines.flow.update
import app.flow3.AlertProperties

/**
 * Handles one gift-sending result. On success it updates the gift state and the
 * room info; otherwise it shows an alert or the error message.
 */
internal class GiftStateCollector(
    private val viewModel: LiveGiftViewModel,
    private val gift: LiveInfo,
    private val me: UserInfo,
    private val boughtGift: GiftInfo,
    private val giftNum: Int,
    private val needBonus: Boolean,
    private val song: LiveSong,
) {
    suspend operator fun invoke(result: GiveGiftResult) {
        if (result.isSuccess) {
            // Update the ViewModel UI state
            viewModel.uiState.update { s ->
                // Extract pack-gift map from the result (if any)
                var updatedPackMap: Map<Int, PackGift>? = null
                // Returned pack gifts are keyed by id, so a later entry with a repeated id wins.
                result.packGifts?.let { list ->
                    val asMap = list.associateBy { it.id }
                    // Merging over a copy of the existing map replaces entries with the same id
                    // and keeps all others.
                    updatedPackMap = s.giftPackMap.toMutableMap().apply {
                        putAll(asMap)
                    }.toMap()
                }

                // `packs` is null when the result carried no pack gifts, and `buildGifts` is then
                // given null.
                val packs = updatedPackMap?.values?.toList()
                // `run` puts the view model in scope so its member extension `buildGifts` can be
                // called on the state.
                val newCategories = viewModel.run { s.buildGifts(packs) }

                // Free-gift counter
                val freeInc = s.freeGiftCount?.let { fg ->
                    val free = if (boughtGift.isFreeGift) fg.freeCount - giftNum else fg.freeCount
                    // Only free gifts use up the free counter. For example, a free count of 5 with
                    // `giftNum` 2 becomes 3 for a free gift and stays 5 for a paid one. Balances
                    // are always taken from the result.
                    fg.copy(
                        freeCount = free,
                        coin = result.coin,
                        diamond = result.diamond,
                        welfareDiamond = result.welfareDiamond,
                        packGifts = packs ?: fg.packGifts,
                    )
                }

                // Honor data
                var honorInfo = s.honorInfo
                // Only a gift already present in `giftMap` receives the new total as its `exp`.
                val exp = result.honorDiamondTotal
                var newGiftMap = s.giftMap

                if (exp != null) {
                    s.giftMap[boughtGift.id]?.let { g ->
                        newGiftMap = s.giftMap.toMutableMap().apply {
                            put(g.id, g.copy(exp = exp.toInt()))
                        }.toMap()
                    }
                }

                // Honor info is replaced only when the result has at least one honor field, and
                // each missing field keeps its old value.
                honorInfo?.let { h ->
                    if (result.honorCount != null || result.honorDiamond != null) {
                        honorInfo = h.copy(
                            honorCount = result.honorCount ?: h.honorCount,
                            honorDiamond = result.honorDiamond ?: h.honorDiamond,
                        )
                    }
                }

                // Without returned pack gifts, the previous pack map is kept.
                s.copy(
                    giftMap = newGiftMap,
                    giftCategory = newCategories,
                    giftPackMap = updatedPackMap ?: s.giftPackMap,
                    freeGiftCount = freeInc,
                    honorInfo = honorInfo,
                )
            }

            // Start the pack-gift job with the updated pack map
            viewModel.runDialog(viewModel.viewStateFlow.value.giftPackMap)

            // Dispatch to the room UI
            viewModel.okeLive.setLiveInfo(
                gift.copy(
                    curRoomExp = result.curRoomExp,
                    nextRoomExp = result.nextRoomExp,
                    curRoomLevel = result.curRoomLevel,
                ),
            )
            // The room info is pushed before the gift event is dispatched.
            viewModel.okeLive.giveGift(me, boughtGift, giftNum, result)

            // Paid gifts with a positive amount trigger the pay action
            if (!boughtGift.isFreeGift && result.amount > 0L) {
                // The amount must be positive, so a paid gift with amount 0 dispatches no pay
                // action.
                viewModel.handleWeb(GiftAction.PayAction(result))
            }

            // Drop the queue lock
            viewModel.queue.value?.unlockOrNull()

            // Reset the pending action
            viewModel.handleWeb(GiftAction.NoAction)
        } else if (result.code == 2) {
            // Not enough gold: show an alert
            viewModel.requestAlertFor(
                if ((boughtGift.currency == CurrencyType.Diamond)) {
                    // For diamond gifts, confirming launches a coroutine that sends the
                    // buy-diamond web command.
                    AlertProperties(
                        titleRes = R.string.dia_warm_prompt,
                        textRes = R.string.exch_gold_lack3,
                        dismissRes = R.string.cancel,
                        confirmRes = R.string.exch_gold_lack7,
                        onConfirmClick = {
                            viewModel.launch {
                                viewModel.handleWeb(
                                    GiftAction.WebAction(
                                        WebCommand(Command.buyDiamond),
                                    ),
                                )
                            }
                        },
                    )
                } else {
                    // For other currencies, the text shows `coinNeed` then `diamondNeed`, while
                    // `fetchGifts` receives them in the reverse order, `diamondNeed` first.
                    AlertProperties(
                        titleRes = R.string.exch_gold_lack5,
                        dismissRes = R.string.cancel,
                        confirmRes = R.string.exch_gold_lack6,
                        text = viewModel.getFormattedStringFor(
                            R.string.exch_gold_lack4,
                            result.coinNeed,
                            result.diamondNeed,
                        ),
                        onDismissClick = { viewModel.stopAutoGifts() },
                        onConfirmClick = {
                            viewModel.fetchGifts(
                                result.diamondNeed,
                                result.coinNeed,
                                // Retry sending the gift
                                {
                                    // The retry reuses every argument captured by the constructor,
                                    // so it resends the same gift with the same count, room,
                                    // sender and song.
                                    viewModel.sendGift(
                                        needBonus,
                                        gift,
                                        boughtGift,
                                        giftNum,
                                        me,
                                        song,
                                    )
                                },
                                { viewModel.stopAutoGifts() },
                            )
                        },
                    )
                },
            )
        } else {
            // Generic error
            viewModel.requestText(result.message)
        }

        // Dismiss on failure, except while the retry alert is shown
        if (!result.isSuccess && (result.code != 2 || (boughtGift.currency == CurrencyType.Diamond))) {
            // This runs for every failure except code 2 on a non-diamond gift, where the alert's
            // dismiss and failure callbacks stop auto-gifting instead. A diamond shortage stops
            // auto-gifting at once even though its alert is still shown.
            viewModel.stopAutoGifts()
        }
    }
}
