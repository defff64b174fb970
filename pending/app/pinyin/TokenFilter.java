package app.pinyin;

import yk.a_2;

import java.util.Collection;
import java.util.List;

/**
 * The formatter sorts the result again, so only which tokens remain matters.
 */
interface TokenFilter {
	public List<a_2> filter(Collection<a_2> tokens);
}
