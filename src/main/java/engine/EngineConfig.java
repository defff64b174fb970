package engine;

/**
 * The configuration a render stage draws with: the renderer that its stages prepare, resize and
 * flush.
 */
public class EngineConfig {
   public final Renderer renderer;

   public EngineConfig(Renderer renderer) {
      this.renderer = renderer;
   }
}
