/*
 * Sends log records to android.util.Log, choosing the call from a power-of-two level code. Codes
 * 1, 2, 4, 8 and 16 map to verbose, debug, info, warn and error, and 32 also goes to error. Any
 * other code writes nothing.
 */
package app.log;

import android.util.Log;

public final class AndroidLogger extends BaseLogger {

    public static final AndroidLogger INSTANCE;

    static {
        INSTANCE = new AndroidLogger();
    }

    /**
     * thread and timeMillis are ignored here; Log adds its own timestamp.
     */
    @Override
    protected void write(int level, Thread thread, long timeMillis, String tag, String message, Throwable throwable) {
        switch (level) {
            case 1: {
                Log.v(tag, message, throwable);
                return;
            }
            case 2: {
                Log.d(tag, message, throwable);
                return;
            }
            case 4: {
                Log.i(tag, message, throwable);
                return;
            }
            case 8: {
                Log.w(tag, message, throwable);
                return;
            }
            case 16: {
                Log.e(tag, message, throwable);
                return;
            }
            case 32: {
                Log.e(tag, message, throwable);
            }
        }
    }

}
