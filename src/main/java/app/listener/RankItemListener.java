package app.listener;

/**
 * Taps in the ranking lists: a row's song and its user, by position.
 */
public interface RankItemListener {
    void onSongClick(int position);

    void onUserClick(int position);
}
