/*
 * Checks Pinyin conversion of single characters and of whole strings, both without dictionaries
 * and with added word dictionaries, where the match that starts first and is longest wins.
 * Pinyin.init holds global state, so clear resets it with null after each test.
 */
package app.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class PinyinTest {
    private static PinyinDict dict(final String... wordsAndPinyin) {
        final Map<String, String[]> map = new HashMap<String, String[]>();
        // Arguments alternate between a word and its space-separated pinyin, so "da xue" becomes a
        // two-element array.
        for (int i = 0; i < wordsAndPinyin.length; i += 2)
            map.put(wordsAndPinyin[i], wordsAndPinyin[i + 1].split(" "));
        return new AbstractPinyinDict() {
            @Override
            public Map<String, String[]> getDictMap() {
                return map;
            }
        };
    }

    @After
    public void clear() {
        Pinyin.init(null);
    }

    @Test
    public void singleCharactersConvertThroughTheTables() {
        assertEquals("ZHONG", Pinyin.toPinyin('中'));
        assertEquals("XUE", Pinyin.toPinyin('学'));
        assertEquals("LING", Pinyin.toPinyin('〇'));
        // A non-Chinese character comes back unchanged.
        assertEquals("a", Pinyin.toPinyin('a'));
        assertTrue(Pinyin.isChinese('中'));
        assertFalse(Pinyin.isChinese('a'));
    }

    @Test
    public void withoutDictsEachCharacterIsConvertedAndDelimited() {
        assertEquals("ZHONG-a-XUE", Pinyin.format("中a学", "-"));
        // Empty input gives an empty string, not a lone delimiter.
        assertEquals("", Pinyin.format("", "-"));
    }

    @Test
    public void dictWordsWinAndTheLongestOfOverlappingMatchesIsKept() {
        Pinyin.init(Pinyin.newBuilder()
                .addDict(dict("重庆", "chong qing", "庆大", "x y", "重庆大", "a b c"))
                .addDict(dict("大学", "da xue")));
        // "重庆大" starts first and is longest; "大学" overlaps it and is dropped.
        assertEquals("A B C XUE", Pinyin.format("重庆大学", " "));
        // With no overlapping longer word, 大学 is taken from the dictionary and the rest is
        // converted character by character. The dictionary's lowercase pinyin comes out in upper
        // case.
        assertEquals("ZHONG DA XUE", Pinyin.format("中大学", " "));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aWordInNoDictIsRefused() {
        // lookupPinyin throws when none of the given dictionaries holds the word.
        PinyinFormatter.lookupPinyin("重庆", Collections.singletonList(dict("大学", "da xue")));
    }
}
