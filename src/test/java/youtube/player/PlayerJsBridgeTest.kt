/*
 * PlayerJsBridge turns the page's numeric calls into typed listener calls, mapping state and error
 * codes to PlayerState and PlayerError values. The listener records only ready, time, state and
 * error events, in call order. Each test gets a new instance of this class and so starts with an
 * empty list.
 */
package youtube.player

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerJsBridgeTest {

    private val events = mutableListOf<Any>()

    private val bridge = PlayerJsBridge(object : PlayerJsBridge.BridgeListener {
        override fun onCurrentTime(time: Float) { events += time }
        override fun onVideoLoadedFraction(fraction: Float) {}
        override fun onMute(isMuted: Boolean) {}
        override fun onVolume(volume: Int) {}
        override fun onPlayerReady() { events += "ready" }
        override fun onDuration(duration: Float) {}
        override fun onStateChange(state: YouTubePlayer.PlayerState) { events += state }
        override fun onError(error: YouTubePlayer.PlayerError) { events += error }
    })

    @Test
    fun pageCallsReachTheListenerWithTheirCodesMapped() {
        bridge.onPlayerReady()
        // State code 1 comes out as PLAYING.
        bridge.onStateChange(1)
        bridge.onCurrentTime(2.5f)
        // Error code 100 comes out as VIDEO_NOT_FOUND.
        bridge.onError(100)
        assertEquals(
            listOf("ready", YouTubePlayer.PlayerState.PLAYING, 2.5f, YouTubePlayer.PlayerError.VIDEO_NOT_FOUND),
            events
        )
    }

    @Test
    fun unknownCodesFallBackAndRepeatedCodesGiveTheFirstEntry() {
        // Codes with no match fall back: state 4 gives UN_STARTED and error 12345 gives UNKNOWN.
        // Error -6 gives NET_ERR_CONNECTION_CLOSED.
        bridge.onStateChange(4)
        bridge.onError(12345)
        bridge.onError(-6)
        assertEquals(
            listOf(
                YouTubePlayer.PlayerState.UN_STARTED,
                YouTubePlayer.PlayerError.UNKNOWN,
                YouTubePlayer.PlayerError.NET_ERR_CONNECTION_CLOSED
            ),
            events
        )
    }
}
