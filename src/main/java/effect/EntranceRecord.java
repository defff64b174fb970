package effect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Counts how often a user's entrance effects (title, car) have been shown in a room, so a room
 * can cap them: at most showLimit times within showInterval seconds.
 */
public final class EntranceRecord {

    public enum Type {
        TYPE_TITLE,
        TYPE_CAR
    }

    public static final Helper helper = new Helper();

    private EntranceRecord() {
    }

    public static final class Helper {

        private final Map<String, List<Long>> shown = new HashMap<>();

        /**
         * Whether one more show of this effect counts, and if so records it. A limit of 0 or less
         * means no cap; an interval of 0 or less counts every earlier show.
         */
        public synchronized boolean shouldShow(String roomId, String userId, Type type, int showLimit, int showInterval) {
            String key = roomId + "|" + userId + "|" + type;
            long now = System.currentTimeMillis();
            List<Long> times = shown.get(key);
            if (times == null) {
                times = new ArrayList<>();
                shown.put(key, times);
            }
            if (showInterval > 0) {
                long since = now - showInterval * 1000L;
                for (Iterator<Long> it = times.iterator(); it.hasNext(); ) {
                    if (it.next() < since) {
                        it.remove();
                    }
                }
            }
            if (showLimit > 0 && times.size() >= showLimit) {
                return false;
            }
            times.add(now);
            return true;
        }
    }
}
