package youtube.player

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerJsBridgeTest {

    private val events = mutableListOf<Any>()

    private val bridge = PlayerJsBridge(object : PlayerJsBridge.BridgeListener {
        override fun onCurrentTime3(time: Float) { events += time }
        override fun onVideoLoadedFraction3(fraction: Float) {}
        override fun onMute3(isMuted: Boolean) {}
        override fun onVolume3(volume: Int) {}
        override fun onPlayerReady2() { events += "ready" }
        override fun onDuration3(duration: Float) {}
        override fun onStateChange(state: YouTubePlayer.PlayerState) { events += state }
        override fun onError(error: YouTubePlayer.PlayerError) { events += error }
    })

    @Test
    fun pageCallsReachTheListenerWithTheirCodesMapped() {
        bridge.onPlayerReady()
        bridge.onStateChange(1)
        bridge.onCurrentTime(2.5f)
        bridge.onError(100)
        assertEquals(
            listOf("ready", YouTubePlayer.PlayerState.PLAYING, 2.5f, YouTubePlayer.PlayerError.VIDEO_NOT_FOUND),
            events
        )
    }

    @Test
    fun unknownCodesFallBackAndRepeatedCodesGiveTheFirstEntry() {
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
