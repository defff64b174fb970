/*
 * Checks that BackgroundConfig.getShowTimeInfos keeps only the AccountProfile backgrounds that
 * should show now. A profile with flag 1 and start and end times set through setCredentials is
 * dropped when the current hour is outside that window. A profile left with its defaults is kept.
 * Each test picks a window relative to the clock, so it holds whatever hour it runs at.
 */
package app.live.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

import app.emoji.bean.AccountProfile;

public class BackgroundConfigTest {

    @Test
    public void showTimeInfosKeepOnlyTheBackgroundsShownNow() {
        AccountProfile always = new AccountProfile();
        AccountProfile timed = new AccountProfile();
        timed.setFlag(1);
        // A same-day window that does not hold the current time.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Before 20:00 the window starts two hours ahead and ends an hour later, at most 22:00; at
        // 14:00 it is 16:00 to 17:00. From 20:00 on it is 1:00 to 2:00, already past that day.
        int start = hour < 20 ? hour + 2 : 1;
        timed.setCredentials(start + ":00", (start + 1) + ":00");

        BackgroundConfig config = new BackgroundConfig();
        // The timed profile comes first, so dropping it shifts the kept one to index 0.
        config.addInfos(new ArrayList<>(Arrays.asList(timed, always)));

        ArrayList<AccountProfile> shown = config.getShowTimeInfos();
        assertEquals(1, shown.size());
        // The same object comes back, not a copy.
        assertSame(always, shown.get(0));
    }

    @Test
    public void aWindowWithinOneHourIsNotShownOutsideIt() {
        AccountProfile timed = new AccountProfile();
        timed.setFlag(1);
        // Wrapping at 24 keeps the hour valid; at 23:00 the window is 1:00 to 1:30, so a window
        // shorter than an hour must also be told apart from now.
        int start = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        timed.setCredentials(start + ":00", start + ":30");

        BackgroundConfig config = new BackgroundConfig();
        config.addInfos(new ArrayList<>(Arrays.asList(timed)));

        assertEquals(0, config.getShowTimeInfos().size());
    }
}
