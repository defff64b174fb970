package image;

/**
 * The target a render stage draws on: its size in pixels, screen density and scale.
 */
public interface Surface {
   int getWidth();

   int getHeight();

   float getDensity();

   float getScale();
}
