/*
 * Turns a failure into a LiveEvent.Error written to model.playerStateFlow, replacing its previous
 * value. Error codes 2 and 3 get an AppException with a localized message and the original
 * throwable as cause; any other code, null included, passes the throwable through unchanged.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.AppException
import com.app.hero.model.getErrorCode
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveEvent
import kotlinx.coroutines.flow.update

class ErrorHandler(
    private val model: LiveViewModel
) {
    suspend operator fun invoke(throwable: Throwable) {
        model.playerStateFlow.update {
            when (val errorCode = throwable.getErrorCode()) {
                // Missing coins or diamonds get a readable message
                2, 3 -> {
                    LiveEvent.Error(
                        AppException(
                            errorCode!!,
                            model.getStringById(
                                if (errorCode == 2) R.string.enter_live_lack_coin else R.string.enter_live_lack_diamond
                            ),
                            throwable,
                        )
                    )
                }

                else -> {
                    LiveEvent.Error(throwable)
                }
            }
        }
    }
}
