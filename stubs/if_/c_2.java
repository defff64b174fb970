// Stand-in for the device vendor's karaoke effect controller (the kit is served by no registry):
// only the members this app calls, written from its callers. No device service stands behind it,
// so every command answers with an error code.
package if_;

public class c_2 {
    public static final class c_3 {
        public static final int CMD_SET_AUDIO_EFFECT_MODE_BASE = 1;
        public static final int CMD_SET_VOCAL_VOLUME_BASE = 2;

        private c_3() {
        }
    }

    public static final int ERROR = -1;

    /** Turns the karaoke feature on or off; 0 means success. */
    public int m(boolean enable) {
        return ERROR;
    }

    /** Whether the karaoke feature is available. */
    public boolean o() {
        return false;
    }

    /** Sends a parameter command; 0 means success. */
    public int r(int command, int value) {
        return ERROR;
    }

    /** Releases the controller. */
    public void l() {
    }
}
