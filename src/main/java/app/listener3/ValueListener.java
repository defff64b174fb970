package app.listener3;

/**
 * Has a single abstract method, so it can be implemented with a lambda.
 */
public interface ValueListener {

   /**
    * Called to report a new value to the listener
    * @param value New value
    */
   public void onValueChanged(int value);
}
