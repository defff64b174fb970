/*
 * Parses one raw lyric line into a single LyricSentence holding per-word start times, optional
 * note values and the joined text. A braced prefix picks the sentence type. A line that starts
 * with angle-bracket time tags is split at those tags, and any other line is split per character
 * with times spread evenly between start and end. Each successful parseLine() replaces the array
 * that getSentences() returns, and clear() drops it.
 */
package app.karaoke.player;

import java.util.Hashtable;

import app.util2.AppUtils;

public class LyricParser {

	private LyricSentence[] sentences;

	/**
	 * C to B with an optional '#' gives 0 to 11, and a trailing digit d turns that into (index +
	 * (d+1)*12 - 69) * 4, so C4 gives (0 + 60 - 69) * 4 = -36. Without a trailing digit the 0 to
	 * 11 value is kept, an unknown first letter gives 128, null gives -1 and an empty string
	 * throws.
	 */
	private long parseNoteOffset(String input) {
		if (input == null) {
			return -1;
		}
		char first = ' ';
		char second = ' ';
		if (input.length() >= 2) {
			first = input.charAt(0);
			second = input.charAt(1);
		} else {
			first = input.charAt(0);
		}
		long index = -1;
		// 读取首字母位置
		switch (first) {
			case 'C':
				if (second == '#') {
					index = 1;
				} else {
					index = 0;
				}
				break;
			case 'D':
				if (second == '#') {
					index = 3;
				} else {
					index = 2;
				}
				break;
			case 'E':
				index = 4;
				break;
			case 'F':
				if (second == '#') {
					index = 6;
				} else {
					index = 5;
				}
				break;
			case 'G':
				if (second == '#') {
					index = 8;
				} else {
					index = 7;
				}
				break;
			case 'A':
				if (second == '#') {
					index = 10;
				} else {
					index = 9;
				}
				break;
			case 'B':
				index = 11;
				break;
			default:
				index = -1;
				break;
		}

		if (index != -1) {
			// 叠加数字
			char nlast = input.charAt(input.length() - 1);
			if (nlast >= '0' && nlast <= '9') {
				int n = (nlast - '0') + 1;
				index = index + n * 12;
				index-=69;
				index*=4;
			}
		} else {
			index = 128;
		}

		return index;
	}
	public void clear(){
		if(sentences!=null){
			for(int i=0,len=sentences.length;i<len;i++){
				sentences[i]=null;
			}
			sentences=null;
		}
	}

	/**
	 * Exceptions, such as those from an empty or too-short lyric, are swallowed and leave the
	 * previous sentences in place.
	 */
	public void parseLine(int line, int time, String lyric, long start, long end) {
		try {
			int count = 0, type = 0;
			String karaoke_lyric = new String(lyric);
			Hashtable word_time_table = new Hashtable();
			Hashtable word_dur_time_table = new Hashtable();
			Hashtable word_table = new Hashtable();
			// Any three-character braced prefix is stripped, but only w/W and c/C set type 1 or 2.
			if (karaoke_lyric.charAt(0) == (char) 123) {
				if (karaoke_lyric.charAt(2) == (char) 125) {
					if (karaoke_lyric.charAt(1) == 'w' || karaoke_lyric.charAt(1) == 'W') {
						type = 1;
					} else if (karaoke_lyric.charAt(1) == 'c' || karaoke_lyric.charAt(1) == 'C') {
						type = 2;
					}
					karaoke_lyric = karaoke_lyric.substring(3, karaoke_lyric.length());
				}
			}
			long dur = 0, dur_time = 0;
			if (karaoke_lyric.indexOf((char) 60) > -1) {
				int index = 0;
				boolean isStopper = false;
				while (!isStopper) {
					// A time tag is exactly ten characters: '<', then eight characters that start
					// and end with a digit and go to AppUtils.parseTimeToMillis, then '>'.
					if (karaoke_lyric.length() > 9 && karaoke_lyric.charAt(0) == (char) 60
							&& karaoke_lyric.charAt(1) >= '0' && karaoke_lyric.charAt(1) <= '9'
							&& karaoke_lyric.charAt(8) >= '0' && karaoke_lyric.charAt(8) <= '9'
							&& karaoke_lyric.charAt(9) == (char) 62) {
						String inone_lyric = karaoke_lyric.substring(1, 9);
						karaoke_lyric = karaoke_lyric.substring(10, karaoke_lyric.length());
						// A parenthesised note after a tag sets dur_time, which then applies to
						// every later word of the line until another note replaces it.
						if (karaoke_lyric.startsWith("(")) {
							String tmp = karaoke_lyric.substring(karaoke_lyric.indexOf('(') + 1, karaoke_lyric.indexOf(')'));
							dur_time = parseNoteOffset(tmp);
							karaoke_lyric = karaoke_lyric.substring(karaoke_lyric.indexOf(')') + 1, karaoke_lyric.length());
						}

						int tag_index = (karaoke_lyric.indexOf("<"));
						if (tag_index >= 0 && karaoke_lyric.length() > 9 + tag_index && karaoke_lyric.charAt(tag_index) == (char) 60
								&& karaoke_lyric.charAt(1 + tag_index) >= '0' && karaoke_lyric.charAt(1 + tag_index) <= '9'
								&& karaoke_lyric.charAt(8 + tag_index) >= '0'
								&& karaoke_lyric.charAt(8 + tag_index) <= '9'
								&& karaoke_lyric.charAt(9 + tag_index) == (char) 62) {
							// Text up to the next tag becomes a word timed by the current tag, and
							// back-to-back tags give an empty word; the loop then restarts with
							// the next tag at the front.
							if (tag_index > 0) {
								String w = karaoke_lyric.substring(0, karaoke_lyric.indexOf("<"));
								karaoke_lyric = karaoke_lyric.substring(karaoke_lyric.indexOf("<"), karaoke_lyric.length());
								word_table.put(new Integer(index), w);
								dur = AppUtils.parseTimeToMillis(inone_lyric);
								word_time_table.put(new Integer(index), new Long(dur));
								word_dur_time_table.put(new Integer(index), new Long(dur_time));
								index++;
							} else if (tag_index == 0) {
								word_table.put(new Integer(index), "");
								dur = AppUtils.parseTimeToMillis(inone_lyric);
								word_time_table.put(new Integer(index), new Long(dur));
								word_dur_time_table.put(new Integer(index), new Long(dur_time));
								index++;
							}
							// 后面还有时间标签，继续解析下一个
							continue;
						} else {
							// Without a further valid tag, the remainder is the last word and the
							// closing entry takes the line end; an empty remainder makes the tag's
							// own time the closing entry.
							if (karaoke_lyric.length() > 0) {
								word_table.put(new Integer(index), karaoke_lyric);
								dur = AppUtils.parseTimeToMillis(inone_lyric);
								word_time_table.put(new Integer(index), new Long(dur));
								word_dur_time_table.put(new Integer(index), new Long(dur_time));
								index++;
								dur = end;
							} else {
								dur = AppUtils.parseTimeToMillis(inone_lyric);
							}
						}
						word_table.put(new Integer(index), "");
						word_time_table.put(new Integer(index), new Long(dur));
						word_dur_time_table.put(new Integer(index), new Long(dur_time));
						// While a note is in effect, one more empty entry with value 128 follows.
						if (dur_time != 128) {
							index++;
							word_table.put(new Integer(index), "");
							word_time_table.put(new Integer(index), new Long(dur));
							word_dur_time_table.put(new Integer(index), new Long(128));
						}
						isStopper = true;
					} else {
						// 不以时间标签开头时按普通歌词处理
						dur = end;
						isStopper = true;
					}
				}
				// The highest index is the end marker and is not counted, and a count of zero uses
				// the per-character path.
				count = Math.max(word_table.size() - 1, 0);
			} else {
				dur = end;
			}
			LyricSentence lrcsentence = new LyricSentence();
			lrcsentence.startTime = start;
			lrcsentence.lineIndex = line;
			lrcsentence.type = type;
			lrcsentence.endTime = end;
			lrcsentence.wordCount = time;
			lrcsentence.duration = end - start;
			StringBuffer sb = new StringBuffer();
			if (count == 0) {
				lrcsentence.charCount = karaoke_lyric.length();
				lrcsentence.wordTimes = new long[lrcsentence.charCount + 1];
				lrcsentence.words = new String[lrcsentence.charCount + 1];
				for (int i = 0; i < lrcsentence.charCount + 1; i++) {
					if (i == lrcsentence.charCount) {
						lrcsentence.wordTimes[i] = dur;
						lrcsentence.words[i] = "";
					} else {
						// Start 1000, end 2000 and four characters give 1000, 1250, 1500 and 1750,
						// with 2000 in the extra last slot; wordDurations stays null on this path.
						lrcsentence.wordTimes[i] = start + ((dur - start) * i / (lrcsentence.charCount));
						lrcsentence.words[i] = karaoke_lyric.substring(i, i + 1);
						sb.append(lrcsentence.words[i]);
					}
				}
				lrcsentence.text = sb.toString();
			} else {
				lrcsentence.charCount = count;
				lrcsentence.wordTimes = new long[lrcsentence.charCount + 1];
				lrcsentence.wordDurations = new long[lrcsentence.charCount + 1];
				lrcsentence.words = new String[lrcsentence.charCount + 1];
				for (int j = 0; j < lrcsentence.charCount + 1; j++) {
					lrcsentence.wordDurations[j] = (Long) word_dur_time_table.get(new Integer(j));
					if (j == lrcsentence.charCount) {
						lrcsentence.wordTimes[j] = dur;
						lrcsentence.words[j] = "";
					} else {
						lrcsentence.wordTimes[j] = ((Long) word_time_table.get(new Integer(j)));
						lrcsentence.words[j] = (String) word_table.get(new Integer(j));
						sb.append(lrcsentence.words[j]);
					}
				}
				lrcsentence.text = sb.toString();
			}
			sb.delete(0, sb.length());
			sentences = new LyricSentence[1];
			sentences[0] = lrcsentence;
		} catch (Exception exc) {
		}
	}

	public LyricSentence[] getSentences() {
		return sentences;
	}
}
