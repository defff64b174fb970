/*
 * Checks two award screens. ScoreResultDialog fills its views from a CacheRecInfo, and its exit
 * button closes it and calls the listener once. AwardManager.applyIconSpans turns each coin tag in
 * an award text into an image span and leaves the text colour in place. The dialog is shown by
 * showResult and found through Robolectric's latest-dialog record, since the test holds no direct
 * reference to it.
 */
package app.karaoke.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import app.emoji.bean.CacheRecInfo;

@RunWith(RobolectricTestRunner.class)
public class AwardScreensTest {

    /** The score result shows the score, song, reward and completion of a finished song; exit closes it and tells the listener. */
    @Test
    public void scoreResultShowsTheFinishedSongAndExitClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CacheRecInfo rec = new CacheRecInfo();
        // The score in the title comes from this value.
        rec.setBitrate(88);
        rec.setState(1);
        // The song name view shows this value inside book-title brackets.
        rec.setAlbumId("月亮代表我的心");
        rec.extraInfo = "金币x5";
        // The 75% completion asserted below matches 90 divided by 120 from these two fields.
        rec.codecId = 120;
        rec.channels = 90;
        rec.setFileKey("k1");
        rec.setUrl("u1");
        rec.setDuration(5);
        ScoreResultDialog result = new ScoreResultDialog(activity);
        AtomicInteger closed = new AtomicInteger();
        // The counter is bumped on each listener call, so the final check shows exit tells the
        // listener exactly once.
        result.setListener(closed::incrementAndGet);
        result.showResult(rec);

        // showResult opens its own Dialog, so it is fetched from Robolectric's record of the most
        // recently created dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("恭喜完成了演唱 获得88分", ((TextView) shown.findViewById(R.id.result_title)).getText().toString());
        assertEquals("《月亮代表我的心》", ((TextView) shown.findViewById(R.id.result_song_name)).getText().toString());
        assertEquals("本次奖励:金币x5", ((TextView) shown.findViewById(R.id.result_reward)).getText().toString());
        assertEquals("完成度:75%", ((TextView) shown.findViewById(R.id.result_complate_bl)).getText().toString());
        // One click must both close the dialog and notify the listener.
        shown.findViewById(R.id.result_exit).performClick();
        assertFalse(shown.isShowing());
        assertEquals(1, closed.get());
    }

    /** An award text with the coin tag twice shows both tags as icons and the text after them in its colour. */
    @Test
    public void everyCoinTagOfAnAwardTextBecomesAnIcon() {
        // The tag appears twice, so both occurrences must be found, not just the first.
        String text = "Got ${jbImg}5 and ${jbImg}10 today";
        SpannableString award = new SpannableString(text);
        ForegroundColorSpan colour = new ForegroundColorSpan(Color.BLACK);
        // The colour span covers the whole text before the icons go in, which is what the last
        // assertion checks still holds after them.
        award.setSpan(colour, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The tag string and drawable are passed in, so the same method can turn any tag into any
        // icon.
        AwardManager.getInstance().applyIconSpans(text, award, "${jbImg}", R.drawable.gold_small, colour);
        // Two tags give exactly two image spans.
        assertEquals(2, award.getSpans(0, text.length(), ImageSpan.class).length);
        // Exactly one colour span still reaches the last character, so the text after the second
        // tag stays coloured.
        assertEquals(1, award.getSpans(text.length() - 1, text.length(), ForegroundColorSpan.class).length);
    }
}
