package app.model3;

/**
 * One playlist of a PagedItems page.
 */
public class PlaylistItem {
}
