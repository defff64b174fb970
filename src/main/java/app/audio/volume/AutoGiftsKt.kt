/*
 * Binds the live room's auto-gifts view to the gift view model for as long as the activity is at
 * least started. The view shows only while auto-gift data is present and the gift panel is closed.
 * It slides in or out when that changes, and its text gets a smaller second line. A click is
 * passed back to the view model as an event.
 */
package app.audio.volume

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.Lifecycle
import app.crypto.launchRepeatOnLifecycle
import app.gift.GiftEvent
import app.gift.LiveAutoGifts
import app.live.databinding.LiveActivityRoomBinding
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.gift.GiftPanelState
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import app.flow3.spToPx

internal fun LiveActivity.bindAutoGifts(viewModel: LiveGiftViewModel, binding: LiveActivityRoomBinding) {
    binding.autoGifts.apply {
        this@bindAutoGifts.launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // This runs inside the repeating block, so the listener is set again each time the
            // activity reaches STARTED.
            setOnClickListener { onClickAutoGifts(viewModel, it) }
            // The upstream is only re-emitted when the panel-closed flag or the autoGiftsState
            // flow changes by equality, and transformLatest cancels the previous inner collection.
            viewModel.viewStateFlow.distinctUntilChanged { old, latest ->
                old.panelState.isClosed == latest.panelState.isClosed
                        && old.autoGiftsState == latest.autoGiftsState
            }.transformLatest { laState ->
                emitAll(laState.autoGiftsState.map { it to laState.panelState.isClosed })
            }.collectLatest { (autoGifts, isPanelClosed) ->
                val isAutoGiftsShowing = autoGifts != null && isPanelClosed
                // The in/out animation plays only when the desired visibility differs from the
                // current one, so repeated emissions do not replay it.
                if ((this@apply.visibility == View.VISIBLE) != isAutoGiftsShowing) {
                    this@apply.visibility = if (isAutoGiftsShowing) View.VISIBLE else View.GONE
                    val animRes = if (isAutoGiftsShowing) {
                        R.anim.anim_live_gift_auto_gifts_in
                    } else {
                        R.anim.anim_live_gift_auto_gifts_out
                    }
                    this@apply.startAnimation(AnimationUtils.loadAnimation(this@bindAutoGifts, animRes))
                }
                // The null check is repeated so that autoGifts smart-casts to non-null.
                if (isAutoGiftsShowing && autoGifts != null) {
                    val spanText = SpannableStringBuilder().apply {
                        val resId = if (autoGifts.isIndexNegative) {
                            R.string.live_gift_auto_gifts_7
                        } else {
                            R.string.live_gift_auto_gifts_5
                        }
                        append(this@bindAutoGifts.getString(resId))
                        append("\n")
                        // This records where the second line starts, so the size span covers only
                        // that line.
                        val pos = this.length
                        val secondText = if (autoGifts.isIndexNegative) {
                            val totalCount = autoGifts.totalCount
                            this@bindAutoGifts.getString(R.string.live_gift_auto_gifts_8, totalCount)
                        } else {
                            this@bindAutoGifts.getString(R.string.live_gift_auto_gifts_6, autoGifts.pending)
                        }
                        append(secondText)
                        // The 8sp size is converted to pixels, and the exclusive flags keep later
                        // appends from inheriting the span.
                        setSpan(AbsoluteSizeSpan(this@bindAutoGifts.spToPx(8f)), pos, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    this@apply.text = SpannedString(spanText)
                    // startAnimation replaces any in/out animation started earlier in this same
                    // emission.
                    if (autoGifts.isIndexNegative) {
                        this@apply.startAnimation(AnimationUtils.loadAnimation(this@bindAutoGifts, R.anim.anim_live_gift_auto_gifts_emphasize))
                    }
                }
            }

        }
    }
}

private val GiftPanelState.isClosed: Boolean
    get() {
        // Relies on equality with Closed, not identity.
        return this == GiftPanelState.Closed
    }

private val LiveAutoGifts.totalCount: Int
    get() {
        // For example, times = 5 and pending = 2 gives 4.
        return times - pending + 1
    }

private fun onClickAutoGifts(viewModel: LiveGiftViewModel, button: View) {
    // Every click is sent to the view model as GiftEvent.Back.
    viewModel.handleIntent(intent = GiftEvent.Back)
}
