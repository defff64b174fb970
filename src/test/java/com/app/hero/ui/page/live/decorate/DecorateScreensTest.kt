package com.app.hero.ui.page.live.decorate

import android.os.Looper
import app.flow3.AlertEvent
import app.gift.GiftApi
import app.hero.decorate.DecorateAction
import app.hero.decorate.RoomDecorateRepository
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.page.live.utils.SoundEffectPlayer
import com.app.hero.ui.page.web.Command
import com.app.hero.ui.page.web.WebCommand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DecorateScreensTest {

    /** Every toast the model shows, each acknowledged so that the next one can show. */
    private fun toasts(model: DecorateViewModel, action: DecorateAction): List<String> {
        val seen = mutableListOf<String>()
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            model.observeUiState().collect { state ->
                (state.message as? AlertEvent.ToastEvent)?.let { seen += it.text; model.onMessageShown(it.id) }
            }
        }
        model.handleIntent(action)
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
        scope.cancel()
        return seen
    }

    @Test
    fun stageCommandWithoutANumberReportsTheParseErrorAndLoadsNothing() {
        val model = DecorateViewModel(RoomDecorateRepository(), GiftApi(), SoundEffectPlayer())

        val shown = toasts(model, DecorateAction.WebCommandAction(WebCommand(Command.ktvStagebg, listOf("x"))))

        assertTrue(HeroApplication.getInstance().getString(R.string.sorry_parser_error) in shown)
        assertNull(model.viewStateFlow.value.stageBG)
    }
}
