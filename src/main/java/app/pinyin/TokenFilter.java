/*
 * Reduces raw trie matches to the non-overlapping list that convert sorts in place and walks.
 */
package app.pinyin;

import org.ahocorasick.trie.Emit;

import java.util.Collection;
import java.util.List;

interface TokenFilter {
	public List<Emit> filter(Collection<Emit> tokens);
}
