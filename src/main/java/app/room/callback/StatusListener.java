/*
 * A single callback that passes a super-admin flag and a rights string.
 */
package app.room.callback;

public abstract interface StatusListener {
    public abstract void onStatusChanged(boolean isSuperAdmin, String myRight4);
}
