/*
 * Callback interface that receives one long tick time on each call.
 */
package app.callback;

public interface TimeListener {

	public void onTick(long tickTime);
}
