// Stand-in for the native Speex voice codec (no registry serves it): only the members that the app
// calls. Frames are 160 samples (20 ms of 8 kHz mono); "encoding" keeps the high byte of each
// 16-bit sample, one byte a sample, and decoding turns each byte back into a sample.
package com.dalravik;

public class Speex {
    private static final int FRAME_SIZE = 160;

    public void init() {
    }

    public int getFrameSize() {
        return FRAME_SIZE;
    }

    /** Encodes size samples of in from offset into out; returns the number of bytes written. */
    public int encode(short[] in, int offset, byte[] out, int size) {
        int n = Math.min(size, Math.min(in.length - offset, out.length));
        for (int i = 0; i < n; i++) {
            out[i] = (byte) (in[offset + i] >> 8);
        }
        return n;
    }

    /** Decodes size bytes of in into out; returns the number of samples written. */
    public int decode(byte[] in, short[] out, int size) {
        int n = Math.min(size, Math.min(in.length, out.length));
        for (int i = 0; i < n; i++) {
            out[i] = (short) (in[i] << 8);
        }
        return n;
    }

    public void close() {
    }
}
