package app.network;

/**
 * Simple abstraction for retrieving byte arrays from different data sources.
 */
public interface ByteSource {

    /**
     * Convert this source into a byte array.
     * @return raw bytes
     */
    byte[] toBytes();
}
