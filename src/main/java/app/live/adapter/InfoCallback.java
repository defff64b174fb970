/*
 * Receives either a named value update or a plain message.
 */
package app.live.adapter;

public interface InfoCallback {

    void onPairUpdated(String name, String value);

    void onMessageReceived(String message);

}
