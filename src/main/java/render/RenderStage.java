package render;

import engine.EngineConfig;
import image.Image;
import image.ImageSource;
import image.Surface;

/**
 * A processing stage that computes and caches an image
 */
public abstract class RenderStage
{
   /** The target surface */
   protected Surface surface;
   /** The width of the target surface */
   protected int width;
   /** The height of the target surface */
   protected int height;
   /** The density of the target surface */
   protected float density;
   /** The scale of the target surface */
   protected float scale;

   /** The current engine configuration */
   protected EngineConfig config;

   /** The source of the image we want to process */
   protected ImageSource source;
   /** The listener */
   protected Listener listener;

   /** The internal cached resource */
   protected Releasable<?> cache;

   /** The resulting image */
   private Image result;

   /**
    * Empty marker type. Implementations add no required callbacks.
    */
   public interface Listener {
   }

   /**
    * Returns the result of this stage, computing and caching it on first use
    *
    * @return The resulting image
    */
   public Image getResult() {
      // A non-null result is cached and returned without touching the renderer. A null compute
      // result is recomputed on every call.
      if (result != null) {
         return result;
      }

      // prepare must come before compute and flush after it. The cache is released between them,
      // once the result exists.
      config.renderer.prepare();
      result = compute();

      releaseCache();

      config.renderer.flush();
      return result;
   }

   /**
    * Safe to call repeatedly, because cache is nulled after release and a null cache is skipped.
    */
   protected void releaseCache() {
      if (cache != null) {
         cache.release();
      }

      cache = null;
   }

   /**
    * Sets the engine configuration
    *
    * @param config The engine configuration
    * @return This stage
    */
   public RenderStage setConfig(EngineConfig config) {
      //If the configuration changes, consider the cached result invalid
      if (this.config != null && this.config != config) {
         // The first config set keeps any result. Only switching between two different non-null
         // configs clears it.
         result = null;
      }

      this.config = config;
      return this;
   }

   /**
    * Sets the target surface
    *
    * @param surface The surface
    * @return This stage
    */
   public RenderStage setSurface(Surface surface) {
      this.surface = surface;

      // config must already be set and surface non-null, since both are dereferenced here.
      width = surface.getWidth();
      height = surface.getHeight();
      density = surface.getDensity();
      scale = surface.getScale();

      config.renderer.resize(width, height, getScaleFactor());
      config.renderer.flush();

      return this;
   }

   protected float getScaleFactor() {
      // For example, density 2.6 gives 1 / 2.0 = 0.5.
      return 1 / (density - 0.6f);
   }

   /**
    * Computes the result of this stage
    */
   protected abstract Image compute();

   /**
    * Releases the cached resource of this stage
    */
   public void release() {
      // Frees only the intermediate cache. The cached result stays and is still returned.
      releaseCache();
   }

   /**
    * Sets the listener for the stage
    *
    * @param listener The listener
    * @return The stage
    */
   public RenderStage setListener(Listener listener) {
      this.listener = listener;
      return this;
   }

   /**
    * Sets the source image
    *
    * @param source The source
    * @return The stage
    */
   public RenderStage setSource(ImageSource source) {
      this.source = source;
      return this;
   }
}
