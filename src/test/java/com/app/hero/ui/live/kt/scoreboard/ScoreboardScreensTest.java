/*
 * Robolectric tests of the scoreboard screens. The first opens KtvScoreboardChooseUserActivity and
 * taps its top-left layout, expecting the activity to finish straight away. The other two load two
 * seats into the shared Scoreboard singleton, both with "e" set to "0" and with scores in "d"
 * written with k or m suffixes, and then check the order that getSortedSeats returns. The
 * singleton outlives each test, so every board test clears its seats and state in a finally block.
 */
package com.app.hero.ui.live.kt.scoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.hero.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.scoreboard.Scoreboard;

@RunWith(RobolectricTestRunner.class)
public class ScoreboardScreensTest {

    @Test
    public void chooseUserBackWithoutChangesLeavesAtOnce() {
        KtvScoreboardChooseUserActivity activity =
                Robolectric.buildActivity(KtvScoreboardChooseUserActivity.class).setup().get();

        // isFinishing is checked right after the click with no looper idling, so the finish must
        // happen inside the click handler itself.
        activity.findViewById(R.id.topLeftLayout).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void zeroCoinSeatsShowThousandsScoreBeforeSmallPlainScore() throws Exception {
        Scoreboard board = Scoreboard.getInstance();
        try {
            // The seats are prepared for exactly the two entries of the seat array before the room
            // is entered.
            board.initSeats(2);
            JSONArray seats = new JSONArray()
                    .put(new JSONObject().put("a", "11").put("b", "Plain").put("c", "").put("d", "500").put("e", "0"))
                    .put(new JSONObject().put("a", "12").put("b", "Thousands").put("c", "").put("d", "2k").put("e", "0"));
            board.enterKtvRoom(new JSONObject().put("t", 7).put("d", 0).put("s", seats), false);

            // "2k" must count as 2000 and beat "500", so the seat whose plain digits look smaller
            // comes first.
            assertEquals("Thousands", board.getSortedSeats().get(0).getNickname());
            assertEquals("Plain", board.getSortedSeats().get(1).getNickname());
        } finally {
            // Without initSeats(0) and reset(), these seats would stay in the singleton and leak
            // into later tests.
            board.initSeats(0);
            board.reset();
        }
    }

    @Test
    public void zeroCoinSeatsShowMillionsScoreBeforeThousandsScore() throws Exception {
        Scoreboard board = Scoreboard.getInstance();
        try {
            board.initSeats(2);
            JSONArray seats = new JSONArray()
                    .put(new JSONObject().put("a", "11").put("b", "Thousands").put("c", "").put("d", "500k").put("e", "0"))
                    .put(new JSONObject().put("a", "12").put("b", "Millions").put("c", "").put("d", "3m").put("e", "0"));
            board.enterKtvRoom(new JSONObject().put("t", 7).put("d", 0).put("s", seats), false);

            // A plain text comparison would put "500k" first because '5' sorts after '3', so this
            // passes only if the m and k suffixes are scaled.
            assertEquals("Millions", board.getSortedSeats().get(0).getNickname());
        } finally {
            board.initSeats(0);
            board.reset();
        }
    }
}
