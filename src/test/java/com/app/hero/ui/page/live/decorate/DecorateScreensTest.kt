/*
 * Exercises the room decoration preview in two ways. Some tests call
 * DecorateViewModel.handleIntent directly with web commands. Others run end to end: they launch
 * WelcomeActivity, press its enter button and open HomeActivity with a "push_order" extra that
 * names an order and its argument after a "|". End-to-end tests answer the app's requests from a
 * MockWebServer dispatcher chosen by request path, then wait until the DecoratePreview fragment's
 * views show the result. Servers and stored preferences are reset in finally blocks so nothing
 * carries into later tests.
 */
package com.app.hero.ui.page.live.decorate

import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import app.hero.decorate.DecoratePreviewFragment
import app.flow3.AlertEvent
import app.gift.GiftApi
import app.binding.PreferenceStore
import app.hero.decorate.DecorateAction
import app.hero.decorate.RoomDecorateRepository
import com.app.hero.ui.HomeActivity
import com.app.hero.ui.R
import com.app.hero.ui.ScreenTestSupport
import com.app.hero.ui.ServerStandIn
import com.app.hero.ui.WelcomeActivity
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.page.live.utils.SoundEffectPlayer
import com.app.hero.ui.page.web.Command
import com.app.hero.ui.page.web.WebCommand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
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
        // Five idles of the main looper let the action and its toasts run before collection stops;
        // a toast posted later is missed.
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
        scope.cancel()
        return seen
    }

    @Test
    fun stageCommandWithoutANumberReportsTheParseErrorAndLoadsNothing() {
        // No server is started here, because the "x" argument fails to parse, as the toast shows,
        // and nothing is loaded.
        val model = DecorateViewModel(RoomDecorateRepository(), GiftApi(), SoundEffectPlayer())

        val shown = toasts(model, DecorateAction.WebCommandAction(WebCommand(Command.ktvStagebg, listOf("x"))))

        assertTrue(HeroApplication.getInstance().getString(R.string.sorry_parser_error) in shown)
        // A failed parse leaves stageBG null.
        assertNull(model.viewStateFlow.value.stageBG)
    }

    @Test
    fun aHeaddressOrderOpensThePreviewWithTheUserAndTheLevelBadgeOfTheReply() {
        val server = ServerStandIn.start()
        // Only /GetUserDecorate gets a body, the level badge URL under "c"; every other request
        // gets an empty body.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.startsWith("/GetUserDecorate")) MockResponse().setBody("""{"c":"http://level/3.png"}""")
                else MockResponse().setBody("")
        }
        try {
            val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
            // Clicking enter makes WelcomeActivity start its next activity. That intent, with the
            // order added, launches HomeActivity below.
            welcome.findViewById<View>(R.id.enterBtn).performClick()
            // The headdress argument is the JSON encoded as Base64 without line breaks, placed
            // after "|" in the order.
            val headdress = Base64.encodeToString("""{"a1":1,"a2":"frame"}""".toByteArray(), Base64.NO_WRAP)
            val next = shadowOf(welcome).nextStartedActivity.putExtra("push_order", "http://show_headdress|$headdress")
            val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()

            var preview: DecoratePreviewFragment? = null
            // The preview counts as ready only once its user_level badge is visible, which comes
            // after the decoration reply.
            ScreenTestSupport.until {
                preview = home.supportFragmentManager.findFragmentByTag("DecoratePreview") as DecoratePreviewFragment?
                preview?.view?.findViewById<View>(R.id.user_level)?.visibility == View.VISIBLE
            }
            val page = preview!!.requireView()
            assertEquals(View.VISIBLE, page.visibility)
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.user_level).visibility)
            assertTrue(page.findViewById<TextView>(android.R.id.text1).text.startsWith("Decoration preview"))
            // At least one request reached the server.
            assertTrue(server.requestCount > 0)
        } finally {
            ServerStandIn.stop(server)
        }
    }

    @Test
    fun aGiftPreviewOrderFetchesTheGiftOfTheReplyAndPlaysIt() {
        val server = ServerStandIn.start()
        // A CopyOnWriteArrayList is used because MockWebServer dispatches on its own threads while
        // the test thread reads the list.
        val paths = java.util.concurrent.CopyOnWriteArrayList<String>()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Each request is logged as its path, a space, and what ServerStandIn.sent reports
                // for it, such as "/api/v4//GetGiftPreview k=0&n=7".
                paths += request.path!! + " " + ServerStandIn.sent(request)
                return when {
                    // The preview reply's gp points back at this server's /rose.png, so the icon
                    // download also shows up in paths.
                    request.path!!.contains("GetGiftPreview") -> MockResponse().setBody(
                        """{"us":{"hd":"frame","hdt":1},"res":{"gn":"Rose","gp":"${server.url("/rose.png")}","gt":2,"gi":5,"gw":60,"gh":60}}""")
                    // The icon is answered with a 64-byte body.
                    request.path == "/rose.png" -> MockResponse().setBody(okio.Buffer().write(ByteArray(64)))
                    else -> MockResponse().setBody("")
                }
            }
        }
        try {
            val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
            welcome.findViewById<View>(R.id.enterBtn).performClick()
            // The order's argument 7 appears as n=7 in the preview request.
            val next = shadowOf(welcome).nextStartedActivity.putExtra("push_order", "http://openGetGiftPreview|7")
            val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()

            var preview: DecoratePreviewFragment? = null
            var added = 0
            var removed = 0
            ScreenTestSupport.until {
                preview = home.supportFragmentManager.findFragmentByTag("DecoratePreview") as DecoratePreviewFragment?
                val gifts = preview?.view?.findViewById<android.view.ViewGroup>(R.id.gift_animation)
                // The listener is set again on every poll while no child has been added. Once
                // added > 0 it is left in place, so removals keep being counted.
                if (gifts != null && added == 0) gifts.setOnHierarchyChangeListener(object : android.view.ViewGroup.OnHierarchyChangeListener {
                    override fun onChildViewAdded(parent: View?, child: View?) { added++ }
                    override fun onChildViewRemoved(parent: View?, child: View?) { removed++ }
                })
                // Done once the icon was fetched and at least one gift view was added.
                paths.any { it.startsWith("/rose.png") } && added > 0
            }
            // the order's gift is asked for (no one signed in: user 0), its icon fetched and played on the page
            assertTrue(paths.contains("/api/v4//GetGiftPreview k=0&n=7"))
            assertTrue(paths.any { it.startsWith("/rose.png") })
            val page = preview!!.requireView()
            assertEquals(View.VISIBLE, page.visibility)
            assertTrue(added > 0)
            // once its animation ends, the gift's view leaves the page
            ScreenTestSupport.until { removed >= added }
            assertEquals(0, page.findViewById<android.view.ViewGroup>(R.id.gift_animation).childCount)
        } finally {
            ServerStandIn.stop(server)
        }
    }

    @Test
    fun aStageOrderShowsTheStageOfTheConfigAtTheAddressTheServerConfigGave() {
        val server = ServerStandIn.start()
        val config = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.startsWith("/sc.json")) {
                    config += request
                    // The config has two stage entries, with "a" 2 and 3; the order names 3, and
                    // the stage ends up with one child.
                    MockResponse().setBody("""{"a":"","b":[{"a":2,"c":"two.png","d":3},{"a":3,"c":"three.png","d":3}]}""")
                } else MockResponse().setBody("")
        }
        // the stage config's address and version, as the server's config reply stores them
        PreferenceStore.setValueBlocking("key_sc_url", server.url("/sc.json").toString())
        // Stored version 4 is sent as the a=4 query.
        PreferenceStore.setValueBlocking("key_ktv_sc_version", 4)
        try {
            val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
            welcome.findViewById<View>(R.id.enterBtn).performClick()
            val next = shadowOf(welcome).nextStartedActivity.putExtra("push_order", "http://ktv_stagebg|3")
            val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()

            var stage: android.view.ViewGroup? = null
            ScreenTestSupport.until {
                val preview = home.supportFragmentManager.findFragmentByTag("DecoratePreview") as DecoratePreviewFragment?
                stage = preview?.view?.findViewById(R.id.stage_background)
                (stage?.childCount ?: 0) > 0
            }
            // the config is asked for with its version, kept for a day
            assertEquals("/sc.json?a=4", config[0].path)
            // 86400 seconds is one day.
            assertEquals("86400", config[0].getHeader("m-max-age"))
            assertEquals(1, stage!!.childCount)
        } finally {
            // The stored address and version are reset so later tests do not request this server's
            // config address.
            PreferenceStore.setValueBlocking("key_sc_url", "")
            PreferenceStore.setValueBlocking("key_ktv_sc_version", 0)
            ServerStandIn.stop(server)
        }
    }

    @Test
    fun aStageOrderTakesItsLoadingAwayOnceTheUsersDecorationLoaded() {
        val server = ServerStandIn.start()
        ServerStandIn.answerByPath(server, java.util.concurrent.CopyOnWriteArrayList(), "/GetUserDecorate", """{"c":"http://level/3.png"}""")
        // The repository gets the app's network client for its decoration request.
        val repository = RoomDecorateRepository().apply { networkManager = app.di.NetworkModule.provideNetworkClient(HeroApplication.getInstance()) }
        val model = DecorateViewModel(repository, GiftApi(), SoundEffectPlayer())
        val loadings = mutableListOf<AlertEvent.Loading?>()
        val scope = CoroutineScope(Dispatchers.Main)
        try {
            // Every UI state's loading is recorded, including nulls, so the order of show and hide
            // can be checked.
            scope.launch { model.observeUiState().collect { loadings += it.loading } }
            model.handleIntent(DecorateAction.WebCommandAction(WebCommand(Command.ktvStagebg, listOf("3"))))
            // Both the loaded decoration and a cleared latest loading are needed; either one alone
            // could hold while the other is still pending.
            ScreenTestSupport.until { model.viewStateFlow.value.decorate != null && loadings.last() == null }
            assertTrue(loadings.any { it != null })
            assertNull(loadings.last())
        } finally {
            // The scope is cancelled in finally, so its collector stops even when an assertion
            // fails.
            scope.cancel()
            ServerStandIn.stop(server)
        }
    }
}
