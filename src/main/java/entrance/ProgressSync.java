package entrance;

import java.io.Serializable;

/**
 * The song position a room shares with its listeners: the duration of the song being played and
 * the last position the playing client reported, both in seconds.
 */
public class ProgressSync implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double duration;
    private double position;

    public ProgressSync(double duration) {
        this.duration = duration;
    }

    public double getDuration() {
        return duration;
    }

    public double getPosition() {
        return position;
    }

    /** Positions past the end of the song are kept at its end. */
    public void updatePosition(double position) {
        this.position = Math.min(Math.max(position, 0.0), duration);
    }
}
