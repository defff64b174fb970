/*
 * Converts Chinese text to pinyin through static state that init fills from a builder: the
 * dictionary list, an Aho-Corasick trie of all their words, and a token filter. format hands these
 * to PinyinFormatter, which matches dictionary words and converts every other character with
 * toPinyin. Single characters are looked up in packed tables as a 9-bit index into
 * PinyinTable.pinyins. If init never succeeds, format converts character by character.
 */
package app.pinyin;

import org.ahocorasick.trie.Trie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Pinyin {
	static Trie pinyinDb;
	static TokenFilter tokenFilter;
	static List<PinyinDict> dicts;

	/**
	 * Rebuilds a 9-bit index from two tables. The low 8 bits come from codes[pos], and bit 8 comes
	 * from flag bit pos%8 of flags[pos/8]. For example, pos 13 tests flags[1] with bitMasks[5],
	 * and a stored byte of 200 with that flag set gives 456.
	 */
	private static short readCharCode(byte[] flags, byte[] codes, int pos) {
		int group = pos / 8;
		int bit = pos % 8;
		short c = (short) (codes[pos] & 0xff);
		if ((flags[group] & PinyinTable.bitMasks[bit]) != 0) {
			c |= 0x100;
		}
		return c;
	}

	/**
	 * 取得单个汉字的拼音索引值
	 * 
	 * @param c
	 *            汉字编码
	 * @return 汉字拼音索引值
	 */
	private static int getPinyinIndex(char c) {
		// Callers pass only chars from U+4E00 to U+9FA5, because isChinese checks that range
		// first; an offset of 7005, for instance, reads position 5 of DictTableB.
		int index = c - 0x4e00;
		if (index >= 0 && index < 7000) {
			return readCharCode(DictTableA.flags, DictTableA.codes, index);
		} else if (7000 <= index && index < 14000) {
			return readCharCode(DictTableB.flags, DictTableB.codes, index
					- 7000);
		} else {
			return readCharCode(DictTableC.flags, DictTableC.codes, index
					- 14000);
		}
	}

	/**
	 * A null builder clears all three fields, while a builder with no dicts returns early and
	 * leaves the earlier setup in place.
	 */
	public static void init(PinyinBuilder builder) {
		if (builder == null) {
			dicts = null;
			pinyinDb = null;
			tokenFilter = null;
			return;
		} else if (!builder.isReady())
			return;
		dicts = Collections.unmodifiableList(builder.getDicts());
		pinyinDb = TrieBuilder.buildDict(builder.getDicts());
		tokenFilter = builder.getFilter();
	}

	public static String toPinyin(char ch) {
		if (isChinese(ch)) {
			// 单独处理‘〇’
			if (ch == 0x3007) {
				return "LING";
			}
			return PinyinTable.pinyins[getPinyinIndex(ch)];
		} else
			return String.valueOf(ch);
	}

	public static boolean isChinese(char ch) {
		// An index of 0 counts as not Chinese, so toPinyin returns such a character unchanged.
		return (ch >= 0x4e00 && ch <= 0x9fa5 && (getPinyinIndex(ch) > 0))
				|| (ch == 0x3007);
	}

	public static PinyinBuilder newBuilder() {
		return new PinyinBuilder(null);
	}

	public static String format(String text, String delim) {
		return PinyinFormatter.convert(text, pinyinDb, dicts, delim,
				tokenFilter);
	}

	public static final class PinyinBuilder {
		List<PinyinDict> dicts;
		TokenFilter tokenFilter;

		/**
		 * Null dicts and dicts already added (by equals) are ignored; the order of addition
		 * decides which dict lookupPinyin asks first.
		 */
		public PinyinBuilder addDict(PinyinDict dict) {
			if (dict != null) {
				if (dicts == null) {
					dicts = new ArrayList<PinyinDict>();
					dicts.add(dict);
				} else if (!dicts.contains(dict)) {
					dicts.add(dict);
				}
			}
			return this;
		}

		private PinyinBuilder(List<PinyinDict> dicts) {
			if (dicts != null)
				this.dicts = new ArrayList<PinyinDict>(dicts);
			this.tokenFilter = new OverlapRemover();
		}

		List<PinyinDict> getDicts() {
			return dicts;
		}

		TokenFilter getFilter() {
			return tokenFilter;
		}

		boolean isReady() {
			return this.getDicts() != null && this.getFilter() != null;
		}
	}
}
