package app.emoji.bean;

import java.io.Serializable;

/** A note record of a sung line: the time in ms and the note's value (pitch, tone or score). */
public class NoteRecord implements Serializable {
    private final int time;
    private final int value;

    public NoteRecord(int time, int value) {
        this.time = time;
        this.value = value;
    }

    public int getTime() {
        return time;
    }

    public int getValue() {
        return value;
    }
}
