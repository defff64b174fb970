package app.room.callback;

/**
 * Receives two string values when a selection is made.
 */
public interface PairListener {
    void onPairSelected(String isSafeToLeave, String checkedTaskIds);
}
