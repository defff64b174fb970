/*
 * Holds one shared StatusCode, null until a caller sets it, in a lazily created instance.
 */
package app.status;

public class StateHolder {
    private static StateHolder mInstance;
    public StatusCode state = null;

    public static StateHolder getInstance() {
        if (mInstance == null) {
            mInstance = new StateHolder();
        }
        return mInstance;
    }
}
