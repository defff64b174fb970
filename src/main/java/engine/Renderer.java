package engine;

/**
 * Draws the stages' images. A stage calls prepare before it computes, flush after, and resize when
 * its target surface changes.
 */
public interface Renderer {
   void prepare();

   void flush();

   void resize(int width, int height, float scaleFactor);
}
