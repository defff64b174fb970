/*
 * Checks which alert style DialogStyleSelector returns for three id and text pairs: three filled
 * pairs give the vertical style, and fewer give the plain one. The casts unbox the Integer the
 * Kotlin object's invoke returns.
 */
package app.hero.util;

import static org.junit.Assert.assertEquals;

import com.app.hero.ui.R;

import org.junit.Test;

public class DialogStyleSelectorTest {

	@Test
	public void threeFilledPairsPickTheVerticalStyle() {
		// The first two pairs have only an id and the third only text, so either half is enough to
		// fill a pair.
		assertEquals(R.style.Live_Theme_Dialog_Alert_Vertical,
				(int) DialogStyleSelector.INSTANCE.invoke(1, "", 2, "", 0, "link"));
		// three buttons given by text alone, or with a repeated id, still count three
		assertEquals(R.style.Live_Theme_Dialog_Alert_Vertical,
				(int) DialogStyleSelector.INSTANCE.invoke(0, "ok", 0, "cancel", 0, "later"));
		// Ids 1, 1 and 3 still give three filled pairs, so ids are not compared with each other.
		assertEquals(R.style.Live_Theme_Dialog_Alert_Vertical,
				(int) DialogStyleSelector.INSTANCE.invoke(1, "a", 1, "b", 3, "c"));
	}

	@Test
	public void anEmptyPairKeepsTheHorizontalStyle() {
		// A zero id with empty text leaves the third pair empty, so only two pairs count.
		assertEquals(R.style.Live_Theme_Dialog_Alert,
				(int) DialogStyleSelector.INSTANCE.invoke(1, "a", 2, "b", 0, ""));
	}
}
