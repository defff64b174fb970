package app.account.binding

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RequireLoginFragmentTest {
    @Test
    fun theLoginPromptOpensTheLoginScreenMarkedAsStartedFromHere() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = RequireLoginFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.requireView().findViewById<View>(R.id.login_prompts_tv2).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertTrue(started.getBooleanExtra("start_activity_state", false))
        assertEquals(200, started.getIntExtra("requestCode", 0))
    }
}
