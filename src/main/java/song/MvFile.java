package song;

/** The music video file of a work the online player shows. */
public class MvFile {
}
