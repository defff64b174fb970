package app.pinyin;

import yk.a_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class OverlapRemover implements TokenFilter {
	static final PinyinFormatter.TokenOrder ORDER = new PinyinFormatter.TokenOrder();

	@Override
	public List<a_2> filter(Collection<a_2> tokens) {
		// A null input gives null. The input collection itself is never modified.
		if (tokens == null)
			return null;
		List<a_2> sorted = new ArrayList<a_2>(tokens);

		Collections.sort(sorted, ORDER);
		// A token is kept only if both its start and P() exceed curEnd. Longer tokens sort first
		// at a shared start, so the longest one wins there.
		int curEnd = -1;
		Set<a_2> overlaps = new TreeSet<a_2>();
		for (a_2 token : sorted) {
			if (token.getStart() > curEnd && token.P() > curEnd)
				curEnd = token.P();
			else
				overlaps.add(token);
		}
		sorted.removeAll(overlaps);
		return sorted;
	}
}
