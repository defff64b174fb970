// Stand-in for the audio engine's record file writer (no registry serves it): only the members
// that the app calls. Bytes go straight to the file; closeForSampleSize puts a 16-bit PCM WAV
// header in front of them, plain close leaves the raw bytes.
package com.welrafen.recfile;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RecordFileWriter {

    private static final int HEADER_SIZE = 44;

    private RandomAccessFile file;
    private boolean wav;

    /** Opens (and empties) the file at path; a WAV header's room is kept at its start. */
    public boolean open(String path) {
        close();
        try {
            file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            file.write(new byte[HEADER_SIZE]);
            wav = true;
            return true;
        } catch (IOException e) {
            file = null;
            return false;
        }
    }

    public void write(byte[] data) {
        writeBytes(data);
    }

    /** 16-bit PCM samples, written little-endian as a WAV file holds them. */
    public void write(short[] samples) {
        if (samples == null) {
            return;
        }
        byte[] data = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            data[i * 2] = (byte) samples[i];
            data[i * 2 + 1] = (byte) (samples[i] >> 8);
        }
        writeBytes(data);
    }

    public void writeBytes(byte[] data) {
        if (file == null || data == null) {
            return;
        }
        try {
            file.write(data);
        } catch (IOException ignored) {
        }
    }

    /** Closes the file as raw PCM, dropping the header's room. */
    public void close() {
        if (file == null) {
            return;
        }
        try {
            if (wav) {
                long length = file.length() - HEADER_SIZE;
                byte[] pcm = new byte[(int) Math.max(0, length)];
                file.seek(HEADER_SIZE);
                file.readFully(pcm);
                file.setLength(0);
                file.seek(0);
                file.write(pcm);
            }
            file.close();
        } catch (IOException ignored) {
        }
        file = null;
    }

    /** Closes the file as a 16-bit PCM WAV of the given sample rate and channel count. */
    public void closeForSampleSize(int sampleRate, int channels) {
        if (file == null) {
            return;
        }
        try {
            int dataSize = (int) (file.length() - HEADER_SIZE);
            int byteRate = sampleRate * channels * 2;
            file.seek(0);
            file.writeBytes("RIFF");
            file.writeInt(Integer.reverseBytes(36 + dataSize));
            file.writeBytes("WAVEfmt ");
            file.writeInt(Integer.reverseBytes(16));
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeShort(Short.reverseBytes((short) channels));
            file.writeInt(Integer.reverseBytes(sampleRate));
            file.writeInt(Integer.reverseBytes(byteRate));
            file.writeShort(Short.reverseBytes((short) (channels * 2)));
            file.writeShort(Short.reverseBytes((short) 16));
            file.writeBytes("data");
            file.writeInt(Integer.reverseBytes(dataSize));
            file.close();
        } catch (IOException ignored) {
        }
        file = null;
    }
}
