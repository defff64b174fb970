/*
 * Builds one Aho-Corasick trie from the union of all dictionaries' words, skipping null dicts and
 * null word sets. With no words it returns null, which sends Pinyin.format to per-character
 * conversion.
 */
package app.pinyin;

import org.ahocorasick.trie.Trie;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class TrieBuilder {
	static Trie buildDict(List<PinyinDict> dictSchema) {
		Set<String> words = new TreeSet<String>();
		Trie.TrieBuilder builder = Trie.builder();
		if (dictSchema != null) {
			for (PinyinDict schema : dictSchema) {
				if (schema == null || schema.getWords() == null)
					continue;
				Set<String> schemaWords = schema.getWords();
				words.addAll(schemaWords);
			}

			if (words.size() > 0) {
				for (String word : words) {
					builder.addKeyword(word);
				}
				return builder.build();
			}
		}
		return null;
	}
}
