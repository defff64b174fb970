package util.queue;

/**
 * Basic queue contract. offer may refuse an element, and base poll may throw checked exceptions.
 */
public interface Queue<T>
{
   /**
    * Empties the queue
    */
   public void clear();

   /**
    * Returns whether the queue contains no data
    *
    * @return TRUE if the queue contains no data, FALSE otherwise
    */
   public boolean isEmpty();

   /**
    * Offers an element to the queue
    *
    * @param element The element to add
    * @return TRUE if the element was placed into the queue, FALSE otherwise
    */
   public boolean offer(T element);

   /**
    * Removes and returns the next entry of the queue
    *
    * @return The entry taken from the queue
    */
   public T poll() throws Exception;
}
