package app.account.binding

import android.view.View
import androidx.fragment.app.FragmentActivity
import android.widget.TextView
import com.app.hero.ui.R
import com.app.hero.ui.ScreenTestSupport
import com.app.hero.ui.ServerStandIn
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class RequireLoginFragmentTest {
    @Test
    fun theLoginPromptOpensTheLoginScreenMarkedAsStartedFromHere() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = RequireLoginFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.requireView().findViewById<View>(R.id.login_prompts_tv2).performClick()

        val started = shadowOf(activity).nextStartedActivity
        // The started intent says it was opened from here and carries request code 200 as an
        // extra.
        assertTrue(started.getBooleanExtra("start_activity_state", false))
        assertEquals(200, started.getIntExtra("requestCode", 0))
    }

    @Test
    fun theWechatLoginSendsTheFetchedUnionIdAndProfileOnOrToastsTheServerMessage() {
        ScreenTestSupport.signOut()
        val server = ServerStandIn.start()
        // A copy-on-write list lets requests be added while the test thread reads the list.
        val seen = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()
        try {
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetWechatUserInfo",
                """{"o":0,"unionid":"u-1","nickname":"Nick","sex":"1","province":"Hubei","city":"Wuhan","headimgurl":""}""")
            LoginFlow.startWxLogin("app-1", "code-1")
            // The bind-login call comes after the profile fetch, so waiting for it waits for the
            // whole flow.
            ScreenTestSupport.until { ServerStandIn.first(seen, "/api/v4/LoginForBindIdEncryption") != null }
            assertEquals("/servlet/v3/GetWechatUserInfo?appid=app-1&code=code-1", seen[0].path)
            val login = ServerStandIn.first(seen, "/api/v4/LoginForBindIdEncryption")!!.body.readUtf8()
            // Each field is matched with an & on both sides, so it must sit between other fields
            // of the form body; the profile's sex "1" is sent as gender 0.
            for (field in listOf("&id=u-1&", "&gender=0&", "&province=Hubei&city=Wuhan&", "&type=3&nick_name=Nick&")) {
                assertTrue(login, login.contains(field))
            }

            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetWechatUserInfo", """{"o":1,"m":"code expired"}""")
            LoginFlow.startWxLogin("app-1", "code-2")
            ScreenTestSupport.until { ShadowToast.getLatestToast() != null }
            assertEquals("code expired", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tips_msg).text.toString())
        } finally {
            ServerStandIn.stop(server)
        }
    }
}
