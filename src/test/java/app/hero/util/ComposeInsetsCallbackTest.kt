/*
 * Checks how keyboard insets reach an InsetsHolder, either straight through a view's inset
 * dispatch or through ComposeInsetsCallback while an inset animation runs. The keyboard helper
 * builds insets that carry only an IME bottom edge, and the animation helper builds an IME
 * animation of a chosen duration. The second test calls onPrepare, onApplyWindowInsets and onEnd
 * in the order a real animation delivers them. It then reads the holder's source, target and state
 * values after each step to see which of them have moved.
 */
package app.hero.util

import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ComposeInsetsCallbackTest {

    /**
     * Only the IME type gets an inset, and only on the bottom edge, so keyboard(300) reads as a
     * keyboard 300 px tall.
     */
    private fun keyboard(bottom: Int): WindowInsetsCompat =
        WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, bottom))
            .build()

    private fun animation(duration: Long) =
        WindowInsetsAnimationCompat(WindowInsetsCompat.Type.ime(), LinearInterpolator(), duration)

    @Test
    fun insetsOutsideAnAnimationReachTheHolderThroughTheView() {
        val view = View(RuntimeEnvironment.getApplication())
        // No callback is installed in this test, so the assertions below expect the holder itself
        // to see insets dispatched to this view.
        val holder = InsetsHolder(null, view)

        // With no animation running, the 300 px keyboard lands in the state, the source and the
        // target alike.
        ViewCompat.dispatchApplyWindowInsets(view, keyboard(300))

        assertEquals(300, holder.ime.insetsState.value.bottom)
        assertEquals(300, holder.imeAnimationSource.value.bottom)
        assertEquals(300, holder.imeAnimationTarget.value.bottom)
    }

    @Test
    fun insetsDuringAnAnimationWaitForItsEndAndAZeroDurationDropsThem() {
        val view = View(RuntimeEnvironment.getApplication())
        val holder = InsetsHolder(null, view)
        // The callback is never attached to the view; the test calls it directly, so it alone
        // decides when each animation step happens.
        val callback = ComposeInsetsCallback(holder)

        val running = animation(200L)
        // Announcing the animation before any insets arrive is what makes the following insets
        // count as mid-animation.
        callback.onPrepare(running)
        callback.onApplyWindowInsets(view, keyboard(300))
        // Only the target is known while the keyboard moves.
        assertEquals(300, holder.imeAnimationTarget.value.bottom)
        assertEquals(0, holder.imeAnimationSource.value.bottom)
        assertEquals(0, holder.ime.insetsState.value.bottom)
        // Ending the same animation object commits the held 300 to both the source and the state.
        callback.onEnd(running)
        assertEquals(300, holder.imeAnimationSource.value.bottom)
        assertEquals(300, holder.ime.insetsState.value.bottom)

        // Here the duration is 0, and the insets it brings (a closed keyboard) are not committed
        // at its end, so the state keeps 300.
        val instant = animation(0L)
        callback.onPrepare(instant)
        callback.onApplyWindowInsets(view, keyboard(0))
        callback.onEnd(instant)
        assertEquals(300, holder.ime.insetsState.value.bottom)
        // The callback is idle again, so the next pass applies at once.
        callback.onApplyWindowInsets(view, keyboard(120))
        assertEquals(120, holder.ime.insetsState.value.bottom)
    }
}
