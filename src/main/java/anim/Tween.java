package anim;

import sprite.Sprite;

/**
 * Implementations set sprite state for a given time on each call.
 */
public interface Tween
{
   /**
    * Applies a tween value to a sprite
    *
    * @param sprite Sprite to have tweening value applied
    * @param time   Time for tween
    */
   public void apply(Sprite sprite, long time);
}
