/*
 * Base PinyinDict backed by a map from word to syllable array that the subclass supplies; both
 * lookups read that map and return null while it is null.
 */
package app.pinyin;

import java.util.Map;
import java.util.Set;

public abstract class AbstractPinyinDict implements PinyinDict {
    @Override
    public Set<String> getWords() {
        return getDictMap() != null ? getDictMap().keySet() : null;
    }

    @Override
    public String[] getPinyin(String word) {
        return getDictMap() != null ? getDictMap().get(word) : null;
    }

    public abstract Map<String, String[]> getDictMap();

}
