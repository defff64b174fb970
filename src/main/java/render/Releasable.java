package render;

/**
 * A resource that can be released when no longer required
 */
public interface Releasable<T>
{
   /**
    * Releases the object
    */
   public void release();
}
