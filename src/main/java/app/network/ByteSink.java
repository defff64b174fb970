package app.network;

/**
 * Mutable byte container interface extending {@link ByteSource}.
 * Provides methods for managing length and writing data into the buffer.
 */
public interface ByteSink extends ByteSource {


    /**
     * Only length changes and writes are declared here; the bytes are read back through toBytes.
     */
    void setLength(int size);

    void writeByte(byte value);

    void writeString(String data);

    void writeBytes(byte[] data);
}
