package app.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The pinyin table and the packing of the per-character codes of U+4E00..U+9FA5 that
 * DictTableA, DictTableB and DictTableC hold: each code is an index into pinyins, its low byte in
 * codes and its ninth bit in flags (bit pos % 8 of flags[pos / 8]). Index 0 is "", a character
 * without a reading. The readings are pinyin4j's first reading of each character, upper case,
 * without tone, with V for U-umlaut.
 */
final class PinyinTable {
	static final byte[] bitMasks = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, (byte) 0x80 };
	static final String[] pinyins;
	private static final short[] indexes = new short[0x9fa5 - 0x4e00 + 1];

	static {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		String[] readings = new String[indexes.length];
		TreeSet<String> syllables = new TreeSet<String>();
		for (int i = 0; i < readings.length; i++) {
			try {
				String[] all = PinyinHelper.toHanyuPinyinStringArray((char) (0x4e00 + i), format);
				if (all != null && all.length > 0 && all[0].length() > 0) {
					readings[i] = all[0];
					syllables.add(all[0]);
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
		}
		List<String> table = new ArrayList<String>(syllables.size() + 1);
		table.add("");
		table.addAll(syllables);
		pinyins = table.toArray(new String[0]);
		for (int i = 0; i < readings.length; i++) {
			if (readings[i] != null)
				indexes[i] = (short) table.indexOf(readings[i]);
		}
	}

	private PinyinTable() {
	}

	/** Low bytes of the codes of the characters from 0x4e00 + start, count of them. */
	static byte[] codes(int start, int count) {
		byte[] codes = new byte[count];
		for (int i = 0; i < count; i++)
			codes[i] = (byte) indexes[start + i];
		return codes;
	}

	/** Ninth bits of the codes of the characters from 0x4e00 + start, eight to a byte. */
	static byte[] flags(int start, int count) {
		byte[] flags = new byte[(count + 7) / 8];
		for (int i = 0; i < count; i++) {
			if ((indexes[start + i] & 0x100) != 0)
				flags[i / 8] |= bitMasks[i % 8];
		}
		return flags;
	}
}
