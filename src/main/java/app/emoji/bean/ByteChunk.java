/*
 * Pairs header and body byte arrays, storing and returning the same array objects without copying.
 */
package app.emoji.bean;

public class ByteChunk {
    private byte[] header = null;
    private byte[] body = null;
    
    public ByteChunk() {
    
    }

    public ByteChunk(byte[] header, byte[] body) {
        this.header = header;
        this.body = body;
    }

    public byte[] getBody() {
        return this.body;
    }

    public byte[] getHeader() {
        return this.header;
    }
}
