/*
 * Counts effect shows per gift id in one shared instance from Companion.getInstance; onGiftShown
 * adds one under the instance lock.
 */
package karaoke;

import java.util.HashMap;
import java.util.Map;

/** Counts how often each gift's effect has been shown in this run. */
public class GiftEffectTracker {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private static final GiftEffectTracker INSTANCE = new GiftEffectTracker();

        private Companion() {}

        public GiftEffectTracker getInstance() {
            return INSTANCE;
        }
    }

    private final Map<String, Integer> shown = new HashMap<>();

    public synchronized void onGiftShown(String giftId) {
        Integer count = shown.get(giftId);
        // An unseen id starts at 1; three calls for one id leave 3.
        shown.put(giftId, count == null ? 1 : count + 1);
    }
}
