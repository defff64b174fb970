/*
 * Checks that Gson fills GiftMsg from its short wire keys: q goes to ids, a to count and d to
 * lfStr. The reward fields stay null when their keys are absent.
 */
package app.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class GiftMsgTest {

	@Test
	public void singleLetterWireKeysFillTheFieldsAndAbsentKeysStayNull() {
		GiftMsg msg = new Gson().fromJson("{\"q\":\"1,2\",\"a\":3,\"d\":\"lf\"}", GiftMsg.class);
		assertEquals("1,2", msg.getIds());
		assertEquals(Integer.valueOf(3), msg.getCount());
		assertEquals("lf", msg.getLfStr());
		assertNull(msg.getReward());
		assertNull(msg.getRewardCount());
	}
}
