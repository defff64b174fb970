/*
 * Checks how ThirdPartyLogin reports back. Platforms other than Facebook get a fixed error posted
 * to the main looper, and Facebook posts nothing on its own. A message with what set to 1 reaches
 * the callback as a null error.
 */
package app.callback2

import android.os.Looper
import android.os.Message
import app.live.model.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginTest {
    /**
     * Records every error text and counts successes so that each case can show what reached the
     * callback.
     */
    private class Recorder : AuthCallback {
        val errors = mutableListOf<String?>()
        var successes = 0
        override fun onSuccess(userInfo: UserProfile?) { successes++ }
        override fun onError(errorStr: String?) { errors.add(errorStr) }
    }

    @Test
    fun platformsOtherThanFacebookReportAnErrorOnTheMainThread() {
        val recorder = Recorder()
        ThirdPartyLogin().login(ThirdPartyLogin.LoginPlatform.QQ, recorder)
        // Nothing arrives before the looper runs, so the error is posted rather than delivered
        // during the login call.
        assertTrue(recorder.errors.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("无效的登录"), recorder.errors)
    }

    @Test
    fun facebookPostsNothing() {
        val recorder = Recorder()
        ThirdPartyLogin().login(ThirdPartyLogin.LoginPlatform.FB, recorder)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(recorder.errors.isEmpty())
        assertEquals(0, recorder.successes)
    }

    @Test
    fun aCancelWithoutTextReachesTheListenerAsANullError() {
        val recorder = Recorder()
        val login = ThirdPartyLogin()
        login.login(ThirdPartyLogin.LoginPlatform.FB, recorder)
        // handleMessage is called directly, so the message needs no looper to arrive.
        login.handleMessage(Message.obtain().apply { what = 1 })
        assertEquals(listOf<String?>(null), recorder.errors)
    }
}
