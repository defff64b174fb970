/*
 * Screens outgoing live-room text with the filter-word service before the room SDK sends it. A
 * TextModel intent starts a background check. If both first-win flags in the current SDK state are
 * off, the text goes out unchanged. Otherwise the filter's level picks between sending, a toast or
 * a confirm alert, and some levels are logged. The SDK is released when the view model is cleared.
 */
package com.app.hero.ui.page.live.input

import app.filter.FilterWordsManager
import app.flow2.ResourceViewModel
import app.flow2.launchTask
import app.flow2.runAction
import app.live.Keyed
import app.live.TextModels
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import app.flow3.AlertProperties

class InputViewModel(private val okeLive: LiveRoomSdk) :
    ResourceViewModel<Any, TextModels, Keyed>() {


    /**
     * Logs only when the level flag is on and the level is positive. modifyType is 0 at check
     * time, 1 on alert confirm and 2 on alert dismiss.
     */
    private fun logFilterEvent(msg: String, modifyType: Int, lv: Int) {
        if (okeLive.observeState().value?.getIsFirstWinLevelOn() == true && lv > 0) {
            FilterWordsManager.instance.logSend(msg, modifyType, findLocalString(), lv)
        }
    }

    override fun onCleared() {
        okeLive.release()
        super.onCleared()
    }

    override fun handleIntent(intent: TextModels) {
        if (intent is TextModels.TextModel) {
            checkFilterWords(intent.text)
        }
    }

    private fun checkFilterWords(c: String) = launchTask {
        runAction {
            val isFirstWinSpeed = okeLive.observeState().value?.getIsFirstWinSpeedOn() == true
            val isFirstWinLevel = okeLive.observeState().value?.getIsFirstWinLevelOn() == true
            if (!isFirstWinSpeed && !isFirstWinLevel) {
                sendMessage(c)
                return@runAction
            }
            val text = FilterWordsManager.instance.filterSend(c)
            val sendText = text[0]
            val level = text[1].toInt()
            // With the speed flag off, the original text is sent, but any positive level is still
            // logged with type 0; level 2, for example, is logged here.
            if (level == 1 || level == 3 || !isFirstWinSpeed) {
                logFilterEvent(sendText, 0, level)
            }
            if (!isFirstWinSpeed) {
                sendMessage(c)
            } else if (level == 0 || 3 == level) {
                sendMessage(sendText)
            } else if (1 == level) {
                val toast = getString2(R.string.live_filter_words_tips_1)
                emitMessage(toast)
            } else if (2 == level) {
                // Level 2 leaves the choice to the user: confirm sends the filtered text and logs
                // it, and dismiss only logs.
                val props = AlertProperties(
                    textRes = R.string.live_filter_words_tips_2,
                    confirmRes = R.string.send_directly,
                    dismissRes = R.string.revise,
                    onConfirmClick = {
                        sendMessage(sendText)
                        logFilterEvent(sendText, 1, level)
                    },
                    onDismissClick = {
                        logFilterEvent(sendText, 2, level)
                    }
                )
                emitAlert(props)
            }
        }
    }

    private fun sendMessage(c: String) = launchTask {
        sendEvent(Keyed.EmptyKeyed)
        okeLive.sendText(c)
    }

}
