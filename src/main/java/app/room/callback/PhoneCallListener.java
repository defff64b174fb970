package app.room.callback;

/**
 * Told of each phone call state change (TelephonyManager.CALL_STATE_*) that PlayerManager's
 * PhoneStateListener sees, with the incoming number.
 */
public interface PhoneCallListener {
    void onCallStateChanged(int state, String incomingNumber);
}
