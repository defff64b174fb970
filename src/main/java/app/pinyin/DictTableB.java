package app.pinyin;

/** Pinyin codes of U+6958..U+84AF, packed as PinyinTable describes. */
final class DictTableB {
	static final byte[] codes = PinyinTable.codes(7000, 7000);
	static final byte[] flags = PinyinTable.flags(7000, 7000);

	private DictTableB() {
	}
}
