package app.pinyin;

/** Pinyin codes of U+84B0..U+9FA5, packed as PinyinTable describes. */
final class DictTableC {
	static final byte[] codes = PinyinTable.codes(14000, 6902);
	static final byte[] flags = PinyinTable.flags(14000, 6902);

	private DictTableC() {
	}
}
