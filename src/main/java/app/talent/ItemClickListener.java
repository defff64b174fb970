package app.talent;

/**
 * Receives the getLyrics() value of the song whose cover was tapped in TalentSquareAdapter.
 */
public interface ItemClickListener {
    void onItemClick6(String typeCode);
}
