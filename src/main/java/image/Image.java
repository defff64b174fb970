package image;

/**
 * An image that a render stage produces.
 */
public interface Image {
}
