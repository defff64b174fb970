package app.provider;

import android.content.Context;

/**
 * Hands the application context to the parts that the app sets up at start.
 */
public class ContextProvider {

    private final Context context;

    private ContextProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ContextProvider create(Context context) {
        return new ContextProvider(context);
    }

    public Context getContext() {
        return context;
    }
}
