/*
 * Abstract AudioFileReader base that adds no members of its own.
 */
package app.audio;

import javax.sound.sampled.spi.AudioFileReader;

public abstract class SpeexFileReader extends AudioFileReader {

}
