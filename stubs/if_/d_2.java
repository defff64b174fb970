// Stand-in for the device vendor's audio kit (the kit is served by no registry): only the members
// this app calls, written from its callers. This machine has no vendor audio service, so
// initialising reports 1806 (not supported) and no feature is offered.
package if_;

import android.content.Context;

public class d_2 {
    public enum c_2 {
        HWAUDIO_FEATURE_KARAOKE
    }

    private final e_2 callback;

    public d_2(Context context, e_2 callback) {
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        this.callback = callback;
    }

    /** Initialises the kit; the answer comes through the callback. */
    public void n() {
        if (callback != null) {
            callback.onResult(1806);
        }
    }

    /** Whether the device offers the feature. */
    public boolean o(c_2 feature) {
        return false;
    }

    /** Creates the feature's controller, or null when the device does not offer it. */
    public Object l(c_2 feature) {
        return null;
    }

    /** Releases the kit. */
    public void m() {
    }
}
