package app.room.callback;

import app.model3.Settings2;

/**
 * Receives the Settings2 produced by a submission.
 */
public interface ResultListener {
    void onSubmitResult(Settings2 settings);
}
