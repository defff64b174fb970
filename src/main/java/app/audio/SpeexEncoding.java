/*
 * Declares the javax.sound AudioFormat.Encoding named Speex, shared through the SPEEX constant.
 */
package app.audio;

import javax.sound.sampled.AudioFormat;

/**
 * Speex encoding.
 */

public class SpeexEncoding extends AudioFormat.Encoding {

    public static final AudioFormat.Encoding SPEEX = new SpeexEncoding("Speex");

    public SpeexEncoding(String name) {
        super(name);
    }
}
