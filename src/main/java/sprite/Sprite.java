package sprite;

/**
 * A sprite as the tweens see it: one value that a Tween sets for a given time.
 */
public class Sprite {
    public int value;
}
