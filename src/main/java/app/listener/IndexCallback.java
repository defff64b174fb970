/*
 * Passes a newly chosen integer index to whoever implements it.
 */
package app.listener;

public interface IndexCallback {
    void onIndexChanged(int index);
}
