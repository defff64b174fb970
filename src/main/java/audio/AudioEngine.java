package audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * The live room's audio controls: the mic level handed to the room mix, and the output the room
 * sound plays on. Room sound starts on the speaker; plugging in a headset moves it there.
 */
public final class AudioEngine {

    public static final Controller controller = new Controller();

    private AudioEngine() {
    }

    public static final class Controller {

        private final Device device = new Device();

        /** The mic volume goes to the room mix, which keeps it within 0..1. */
        public void setMicVolume(float volume) {
            AudioMixer.setVoiceVolume(volume);
        }

        public Device getDevice() {
            return device;
        }
    }

    public static final class Device {

        private volatile boolean speakerOn = true;

        public boolean isSpeakerOn() {
            return speakerOn;
        }

        /** Turns the speaker off so the room sound plays on the plugged-in headset. */
        public void switchToHeadset(Context context) {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(false);
            }
            speakerOn = false;
        }
    }
}
