/*
 * Mutable record for one parsed lyric line, with its word arrays and timing.
 */
package app.karaoke.player;

public class LyricSentence implements Comparable<LyricSentence> {
	public long startTime;
	public long endTime;
	public long duration;
	public int type;
	public String [] words;
	public long [] wordTimes;
	public long [] wordDurations;
	public int wordCount;
	public int lineIndex;
	public int charCount;
	public String text="";

	/**
	 * Orders by startTime, earlier first, using the difference cast to int.
	 */
	@Override
	public int compareTo(LyricSentence another) {
		return (int) (this.startTime - another.startTime);
	}
}
