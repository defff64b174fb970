package util.queue;

/**
 * A Queue that also maps an index to the next one
 */
public interface IndexedQueue<T> extends Queue<T>
{
   /**
    * Adds stepping from one index to the next onto the base Queue contract.
    */
   public int nextIndex(int index);
}
