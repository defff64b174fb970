package app.sing.score;

import java.util.ArrayList;
import java.util.List;

/** Keeps the scores recorded while singing in a live room until the room is torn down. */
public final class ScoreRecorder {

    public static final ScoreRecorder INSTANCE = new ScoreRecorder();

    private final List<Integer> scores = new ArrayList<>();

    private ScoreRecorder() {
    }

    /** Drops every recorded score. */
    public synchronized void release() {
        scores.clear();
    }
}
