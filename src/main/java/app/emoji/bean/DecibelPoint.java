package app.emoji.bean;

import java.io.Serializable;

/** A loudness sample of a recording: the time in ms and the decibel value. */
public class DecibelPoint implements Serializable {
    private final int time;
    private final short value;

    public DecibelPoint(int time, short value) {
        this.time = time;
        this.value = value;
    }

    public int getTime() {
        return time;
    }

    public short getValue() {
        return value;
    }
}
