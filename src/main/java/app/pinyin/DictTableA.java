package app.pinyin;

/** Pinyin codes of U+4E00..U+6957, packed as PinyinTable describes. */
final class DictTableA {
	static final byte[] codes = PinyinTable.codes(0, 7000);
	static final byte[] flags = PinyinTable.flags(0, 7000);

	private DictTableA() {
	}
}
