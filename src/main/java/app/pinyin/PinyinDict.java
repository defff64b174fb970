/*
 * A source of words and the syllable array for each word.
 */
package app.pinyin;

import java.util.Set;

public interface PinyinDict {
	public Set<String> getWords();

	public String[] getPinyin(String word);
}
