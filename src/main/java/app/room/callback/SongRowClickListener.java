package app.room.callback;

/**
 * Told the list position of a song row the user tapped (the row itself, its play or select area).
 */
public interface SongRowClickListener {
    void onSongRowClick(int position);
}
