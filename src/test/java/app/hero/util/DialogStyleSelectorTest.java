package app.hero.util;

import static org.junit.Assert.assertEquals;

import com.app.hero.ui.R;

import org.junit.Test;

public class DialogStyleSelectorTest {

	@Test
	public void threeFilledPairsPickTheVerticalStyle() {
		assertEquals(R.style.Live_Theme_Dialog_Alert_Vertical,
				(int) DialogStyleSelector.INSTANCE.invoke(1, "", 2, "", 0, "link"));
	}

	@Test
	public void anEmptyPairOrARepeatedIdKeepsTheHorizontalStyle() {
		assertEquals(R.style.Live_Theme_Dialog_Alert,
				(int) DialogStyleSelector.INSTANCE.invoke(1, "a", 2, "b", 0, ""));
		// equal ids share one map entry, so they count once
		assertEquals(R.style.Live_Theme_Dialog_Alert,
				(int) DialogStyleSelector.INSTANCE.invoke(1, "a", 1, "b", 3, "c"));
	}
}
