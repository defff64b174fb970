// Stand-in for the native vocal pitch engine (outside code that no registry serves): it holds the
// melody it is given and reports no pitch for any buffer, so callers keep their defaults (nothing
// is scored) and run on as without a voice.
package com.welrafen.vocalpitch;

import java.util.ArrayList;
import java.util.List;

public class VocalPitch {
    private final List<NoteInfo> notes = new ArrayList<>();
    private long startTime;

    public void init(List<NoteInfo> notes, long startTime) {
        this.notes.clear();
        if (notes != null) {
            this.notes.addAll(notes);
        }
        this.startTime = startTime;
    }

    /** The pitch, score (and time tick or level) of one buffer; null while nothing is detected. */
    public byte[] getDataOfBuf(short[] pcm) {
        return null;
    }

    public void release() {
        notes.clear();
    }
}
