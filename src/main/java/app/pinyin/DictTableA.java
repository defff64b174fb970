package app.pinyin;

/** Pinyin codes of U+4E00..U+6957, packed as DictTableD describes. */
final class DictTableA {
	static final byte[] codes = DictTableD.codes(0, 7000);
	static final byte[] flags = DictTableD.flags(0, 7000);

	private DictTableA() {
	}
}
