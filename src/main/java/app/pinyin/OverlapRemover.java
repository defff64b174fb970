package app.pinyin;

import org.ahocorasick.trie.Emit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class OverlapRemover implements TokenFilter {
	static final PinyinFormatter.TokenOrder ORDER = new PinyinFormatter.TokenOrder();

	@Override
	public List<Emit> filter(Collection<Emit> tokens) {
		// A null input gives null. The input collection itself is never modified.
		if (tokens == null)
			return null;
		List<Emit> sorted = new ArrayList<Emit>(tokens);

		Collections.sort(sorted, ORDER);
		// A token is kept only if both its start and getEnd() exceed curEnd. Longer tokens sort first
		// at a shared start, so the longest one wins there.
		int curEnd = -1;
		Set<Emit> overlaps = new TreeSet<Emit>();
		for (Emit token : sorted) {
			if (token.getStart() > curEnd && token.getEnd() > curEnd)
				curEnd = token.getEnd();
			else
				overlaps.add(token);
		}
		sorted.removeAll(overlaps);
		return sorted;
	}
}
