package image;

/**
 * Where a render stage takes the image it processes from.
 */
public interface ImageSource {
}
