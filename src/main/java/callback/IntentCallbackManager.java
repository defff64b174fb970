package callback;

import android.content.Intent;

/**
 * Takes the intents that come back to a screen through onNewIntent (results of an outside
 * share or sign-in flow) and hands each to the handler waiting for it.
 */
public class IntentCallbackManager {

    public interface IntentHandler {
        /** Returns true when the intent was this handler's result. */
        boolean onIntent(Intent intent);
    }

    private static final IntentCallbackManager INSTANCE = new IntentCallbackManager();

    private IntentHandler handler;

    public static IntentCallbackManager getInstance() {
        return INSTANCE;
    }

    public void setHandler(IntentHandler handler) {
        this.handler = handler;
    }

    /** A null intent, or none waiting, is ignored; the handler is cleared once it takes its result. */
    public void handleIntent(Intent intent) {
        IntentHandler current = handler;
        if (intent == null || current == null) {
            return;
        }
        if (current.onIntent(intent)) {
            handler = null;
        }
    }
}
