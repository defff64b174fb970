// Stand-in for the native vocal pitch engine (outside code that no registry serves): it holds the
// melody it is given and answers each buffer of 16 kHz mono voice (the rate its callers record at)
// with {tone, overall score, decibel}: the decibel from the buffer's loudness, the tone from its pitch
// (zero crossings) in quarter semitones from A4, as the melody's notes count (0: no pitch), and the
// take's overall score so far (its callers show it as the overall score and keep its last value as
// the take's): the average of the note scores of the buffers sung over melody notes, each 0..100
// from how near the tone is to the melody note at the time the buffers have reached (-1 while the
// melody rests: a rest adds no note score).
package com.welrafen.vocalpitch;

import java.util.ArrayList;
import java.util.List;

public class VocalPitch {
    private static final int SAMPLE_RATE = 16000;
    private final List<NoteInfo> notes = new ArrayList<>();
    private long startTime;
    private long samples;
    private long scoreSum;
    private int scored;

    public void init(List<NoteInfo> notes, long startTime) {
        this.notes.clear();
        if (notes != null) {
            this.notes.addAll(notes);
        }
        this.startTime = startTime;
        samples = 0;
        scoreSum = 0;
        scored = 0;
    }

    /** The tone, the take's overall score and the decibel, one buffer on. */
    public byte[] getDataOfBuf(short[] pcm) {
        long time = startTime + samples * 1000 / SAMPLE_RATE;
        samples += pcm.length;
        double power = 0;
        int crossings = 0, first = -1, last = -1;
        for (int i = 0; i < pcm.length; i++) {
            power += (double) pcm[i] * pcm[i];
            if (i > 0 && pcm[i - 1] < 0 && pcm[i] >= 0) {
                crossings++;
                if (first < 0) first = i;
                last = i;
            }
        }
        int decibel = (int) Math.max(0, 20 * Math.log10(Math.sqrt(power / Math.max(1, pcm.length))));
        int tone = 0;
        boolean voiced = decibel >= 30 && crossings > 1;
        if (voiced) {
            double hz = (crossings - 1) * (double) SAMPLE_RATE / (last - first);
            tone = (int) Math.max(-127, Math.min(127, Math.round(48 * Math.log(hz / 440) / Math.log(2))));
        }
        byte note = (byte) 0x80;
        for (NoteInfo n : notes) {
            if (n.time > time) break;
            note = n.pitch;
        }
        int score = note == (byte) 0x80 ? -1 : !voiced ? 0 : Math.max(0, 100 - 5 * Math.abs(tone - note));
        if (score >= 0) {
            scoreSum += score;
            score = (int) (scoreSum / ++scored);
        }
        return new byte[]{(byte) tone, (byte) score, (byte) decibel};
    }

    public void release() {
        notes.clear();
    }
}
