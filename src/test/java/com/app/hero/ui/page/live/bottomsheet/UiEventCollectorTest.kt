/*
 * Checks that collecting a UiEventCollector over an AudioSetting.Monitor(true) event reaches the
 * live room as exactly one setPhoneMonitorOn(true) call. The room and the analytics sink are
 * java.lang.reflect.Proxy instances, so every room call can be seen by name and arguments. The
 * view model's other dependencies are built directly.
 */
package com.app.hero.ui.page.live.bottomsheet

import app.audio.volume.AudioSetting
import app.bottomsheet.AttentionApi
import app.factory.AnalyticsEvent
import blacklist.BlackListRepository
import com.app.hero.ui.page.live.RoomMemberInfoFetcher
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UiEventCollectorTest {

    /** Switching the in-ear monitor on in the tuning panel turns the room's monitor on, and only that. */
    @Test
    fun monitorSettingTurnsTheInEarMonitorOn() {
        val calls = mutableListOf<String>()
        val room = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LiveRoomSdk::class.java)) { _, method, args ->
            calls += method.name + args.orEmpty().toList()
            null
        } as LiveRoomSdk
        // Every analytics call is accepted and ignored, so it adds nothing to calls.
        val analytics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsEvent::class.java)) { _, _, _ -> null } as AnalyticsEvent
        val model = LiveBottomSheetViewModel(AttentionApi(), RoomMemberInfoFetcher(), room,
            BlackListRepository(RuntimeEnvironment.getApplication().resources), analytics)

        // runBlocking waits for collect() and anything launched in its scope, so calls is complete
        // before the assertion reads it.
        runBlocking { UiEventCollector(this, AudioSetting.Monitor(true), model).collect() }

        assertEquals(listOf("setPhoneMonitorOn[true]"), calls)
    }
}
