package anim;

import android.view.animation.Interpolator;

import sprite.Sprite;

/**
 * Drives sprite.value from startValue to endValue between startTime and endTime, with the progress
 * shaped by the interpolator.
 */
public class InterpolatedTween implements Tween {
   /** Interpolation value at the start */
   private int startValue;
   /** Interpolation value at the end */
   private int endValue;
   /** Delta interpolation value */
   private float delta;

   /** Start time of the interpolation */
   private long startTime;
   /** End time of the interpolation */
   private long endTime;
   /** Duration of the interpolation */
   private float duration;

   /** Interpolation method used */
   private Interpolator interpolator;

   public InterpolatedTween(int startValue, int endValue, long startTime, long endTime, Interpolator interpolator)
   {
       this.startValue = startValue;
       this.endValue = endValue;
       this.startTime = startTime;
       this.endTime = endTime;
       // duration and delta are computed once here, so changing the values later would need both
       // recomputed.
       this.duration = endTime - startTime;
       this.delta = endValue - startValue;
       this.interpolator = interpolator;
   }

   @Override
   public void apply(Sprite sprite, long time)
   {
      // Outside the interpolation?  If so, just use the extents
      if (time < startTime)
      {
         sprite.value = startValue;
      }
      else if (time > endTime || duration == 0)
      {
         sprite.value = endValue;
      }
      else
      {
         // Get the interpolation time
         float elapsed = (time - startTime);

         // Apply the interpolator
         float interpolated = interpolator.getInterpolation(elapsed * 1.0f / duration);

         // Set the sprite value
         float value = startValue + delta * interpolated;

         // The cast truncates toward zero. From 0 to 10 at progress 0.47, the value 4.7 becomes 4.
         sprite.value = (int)(value);
      }
   }
}
