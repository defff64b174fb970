package app.dialog2;

/**
 * The song request dialog of the live room as the room manager holds it; the manager keeps the
 * reference only.
 */
public class SongRequestDialog {
}
