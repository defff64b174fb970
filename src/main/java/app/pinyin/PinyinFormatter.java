/*
 * Turns text into pinyin joined by a delimiter. convert finds dictionary words with the trie, lets
 * the filter drop overlapping matches and sorts the rest by start. It then walks the text: a match
 * emits its syllables in upper case and skips its length, and any other character goes through
 * Pinyin.toPinyin.
 */
package app.pinyin;

import org.ahocorasick.trie.Emit;
import org.ahocorasick.trie.Trie;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class PinyinFormatter {
	/**
	 * 匹配结果的排序规则
	 */
	static final TokenOrder MATCH_ORDER = new TokenOrder();

	/**
	 * The first dict in list order whose word set holds the word supplies its syllables; if none
	 * does, this throws IllegalArgumentException.
	 */
	static String[] lookupPinyin(String word, List<PinyinDict> dicts) {
		if (dicts != null) {
			for (PinyinDict e : dicts) {
				if (e == null || e.getWords() == null)
					continue;
				if (e.getWords().contains(word))
					return e.getPinyin(word);
			}
		}
		throw new IllegalArgumentException("No pinyin dict contains word: "
				+ word);
	}

	static String convert(String text, Trie dict,
			List<PinyinDict> pinyinWords, String delim,
			TokenFilter tokenFilter) {
		String ret = text;
		if (text == null || text.length() == 0) {
			return ret;
		} else if (dict == null || tokenFilter == null) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				buf.append(Pinyin.toPinyin(text.charAt(i)));
				if (i != text.length() - 1)
					buf.append(delim);
			}
			return buf.toString();
		}

		List<Emit> tokens = tokenFilter.filter(dict.parseText(text));
		Collections.sort(tokens, MATCH_ORDER);
		StringBuffer buf = new StringBuffer();
		int curPos = 0;
		int curToken = 0;
		// Tokens must not overlap: a token starting before curPos is never reached, and every
		// later token is then ignored. Example with delim ",": text "xAB" with token "AB" mapped
		// to {"a","b"} gives "x,A,B".
		while (curPos < text.length()) {
			if (curToken < tokens.size()
					&& curPos == tokens.get(curToken).getStart()) {
				String[] py = lookupPinyin(tokens.get(curToken).getKeyword(),
						pinyinWords);
				for (int i = 0; i < py.length; i++) {
					buf.append(py[i].toUpperCase());
					if (i != py.length - 1)
						buf.append(delim);
				}
				curPos += tokens.get(curToken).size();
				curToken++;
			} else {
				buf.append(Pinyin.toPinyin(text.charAt(curPos)));
				curPos++;
			}
			if (curPos != text.length())
				buf.append(delim);
		}
		return buf.toString();
	}

	/**
	 * Orders by start, and at an equal start puts the longer token first.
	 */
	static final class TokenOrder implements Comparator<Emit> {
		@Override
		public int compare(Emit o1, Emit o2) {
			if (o1.getStart() == o2.getStart()) {
				if (o1.size() < o2.size())
					return 1;
				else if (o1.size() == o2.size())
					return 0;
				else
					return -1;
			}
			if (o1.getStart() < o2.getStart())
				return -1;
			else if (o1.getStart() == o2.getStart())
				return 0;
			else
				return 1;
		}
	}
}
