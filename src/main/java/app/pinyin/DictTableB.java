package app.pinyin;

/** Pinyin codes of U+6958..U+84AF, packed as DictTableD describes. */
final class DictTableB {
	static final byte[] codes = DictTableD.codes(7000, 7000);
	static final byte[] flags = DictTableD.flags(7000, 7000);

	private DictTableB() {
	}
}
