// Stand-in for the native vocal pitch engine's note (outside code that no registry serves): one
// note of the song's melody, its start time and its pitch.
package com.welrafen.vocalpitch;

public class NoteInfo {
    public final long time;
    public final byte pitch;

    public NoteInfo(long time, byte pitch) {
        this.time = time;
        this.pitch = pitch;
    }
}
