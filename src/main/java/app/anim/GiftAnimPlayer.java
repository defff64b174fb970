package app.anim;

/**
 * A gift animation player of the live room as the room manager holds it; the manager stops it
 * when the room is left.
 */
public class GiftAnimPlayer {
    public void stop() {
    }
}
