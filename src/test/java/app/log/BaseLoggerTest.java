/*
 * Checks that BaseLogger passes a log call on to write only when the call's level is in the
 * logger's mask and the logger is enabled. The Recording subclass captures each write as
 * "level:message".
 */
package app.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseLoggerTest {

    private static class Recording extends BaseLogger {
        final List<String> written = new ArrayList<String>();

        @Override
        protected void write(int level, Thread thread, long timeMillis, String tag, String message, Throwable throwable) {
            written.add(level + ":" + message);
        }
    }

    @Test
    public void writesOnlyTheLevelsOfItsMaskWhileEnabled() {
        Recording logger = new Recording();
        // This call comes before setLevel and is written, so the default mask includes level 1.
        logger.log(1, null, 0L, "t", "verbose", null);
        // Mask 8|16 is 24: level 2 falls outside it and is dropped, while level 16 falls inside it
        // and is written.
        logger.setLevel(8 | 16);
        logger.log(2, null, 0L, "t", "debug", null);
        logger.log(16, null, 0L, "t", "error", null);
        logger.setEnabled(false);
        logger.log(16, null, 0L, "t", "dropped", null);
        assertEquals("[1:verbose, 16:error]", logger.written.toString());
    }
}
