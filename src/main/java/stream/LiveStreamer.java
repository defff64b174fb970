package stream;

/**
 * The room's stream publisher as the room manager holds it; the manager keeps the reference only.
 */
public class LiveStreamer {
}
