/*
 * Checks which gifts getAutoGiftsEnable accepts. Coin gifts pass at the tested prices and diamond
 * gifts pass below 1000. Free gifts, honor-type gifts, welfare diamond gifts and gift ids 140 and
 * 141 are refused.
 */
package app.gift;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.hero.model.CurrencyType;
import com.google.gson.Gson;

import org.junit.Test;

public class GiftUtilsTest {

	/** A gift whose resolved currency is the given one, read from its wire keys. */
	private static GiftInfo gift(int id, long price, CurrencyType currency, int type) {
		// A wire currency name need not resolve to the CurrencyType of the same name, so each name
		// is parsed in turn until one gives the wanted currency. The AssertionError marks a
		// currency that no name reaches. Type 0 writes Normal into a11, and any other type writes
		// Honor.
		for (CurrencyType wire : CurrencyType.values()) {
			GiftInfo info = new Gson().fromJson("{\"a1\":" + id + ",\"a4\":" + price + ",\"a6\":\"" + wire.name()
					+ "\",\"a11\":\"" + (type == 0 ? "Normal" : "Honor") + "\"}", GiftInfo.class);
			if (info.getCurrency() == currency) return info;
		}
		throw new AssertionError("no wire type gives " + currency);
	}

	@Test
	public void autoGiftsTakeCoinGiftsAndDiamondGiftsBelowAThousand() {
		assertTrue(GiftUtilsKtKt.getAutoGiftsEnable(gift(7, 999, CurrencyType.Diamond, 0)));
		// 999 passes and 1000 fails, so the diamond limit excludes 1000 itself.
		assertFalse(GiftUtilsKtKt.getAutoGiftsEnable(gift(7, 1000, CurrencyType.Diamond, 0)));
		assertTrue(GiftUtilsKtKt.getAutoGiftsEnable(gift(7, 5000, CurrencyType.Coin, 0)));
		assertFalse(GiftUtilsKtKt.getAutoGiftsEnable(gift(7, 10, CurrencyType.WelfareDiamond, 0)));
	}

	@Test
	public void freeHonorAndVirtualCurrencyGiftsNeverGoAutomatically() {
		GiftInfo free = gift(7, 0, CurrencyType.Coin, 0);
		assertTrue(free.isFreeGift());
		assertFalse(GiftUtilsKtKt.getAutoGiftsEnable(free));
		assertFalse(GiftUtilsKtKt.getAutoGiftsEnable(gift(7, 10, CurrencyType.Coin, 1)));
		assertFalse(GiftUtilsKtKt.getAutoGiftsEnable(gift(140, 10, CurrencyType.Coin, 0)));
		assertFalse(GiftUtilsKtKt.getAutoGiftsEnable(gift(141, 10, CurrencyType.Coin, 0)));
	}
}
