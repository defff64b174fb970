package util.queue;

/**
 * Overriding poll without the throws clause lets callers skip catching Exception.
 */
public interface PollableQueue<T> extends Queue<T>
{
   /**
    * Removes and returns the next entry of the queue, without a checked exception
    *
    * @return The entry taken from the queue
    */
   @Override
   public T poll();
}
