package app.live2

import app.factory.AnalyticsEvent.EventParam
import app.factory.AnalyticsEvent.TrackEvent
import app.factory.FactoryImpl
import app.factory.LiveEventTracker
import com.app.hero.model.LiveSong
import com.app.hero.model.getSafeId

/** Reports the sound settings a live room song is sung with, as a song tuning event. */
object SingReporter {
    private val tracker by lazy { LiveEventTracker(FactoryImpl.create()) }

    fun report(song: LiveSong?, pitch: Float, tempo: Float, gain: Float, key: Int, reverb: Float) {
        tracker.track(TrackEvent.PrivateRoomSongTuning) {
            putString(EventParam.SONG_ID, song?.getSafeId().orEmpty())
            putString(EventParam.VALUE, "pitch=$pitch,tempo=$tempo,gain=$gain,key=$key,reverb=$reverb")
        }
    }
}
