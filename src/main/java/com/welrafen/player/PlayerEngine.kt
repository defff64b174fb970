/*
 * Loads the KAudio native library when the companion object is first used. It then passes the
 * device's preferred output sample rate and frames per buffer to native code as default stream
 * values.
 */
package com.welrafen.player

import android.content.Context
import android.media.AudioManager
import com.welrafen.kaudio.KAudio

class PlayerEngine {

    companion object {

        init {
            KAudio.loadLibrary()
        }

        fun setDefaultStreamValues(context: Context) {
            val myAudioMgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val nativeSampleRate =
                myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE).toInt()
            val nativeSampleBufSize =
                myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER).toInt()
            native_setDefaultStreamValues(nativeSampleRate, nativeSampleBufSize)
        }

        private external fun native_setDefaultStreamValues(
            sampleRate: Int, framesPerBurst: Int
        )
    }
}
