package song;

/** One of the two media sources (song, accompaniment) the online player holds for a work. */
public class MediaSource {
}
