/*
 * Checks duration text written with minute and second words. One test reads the sleep timer's
 * countdown row after a row is chosen. The other feeds CloudBackSongInfo duration text into the
 * length check in AppUtils.getEditErrorMessage.
 */
package com.app.hero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.order.CloudBackSongInfo;
import app.util2.AppUtils;
import download.AppConstants;

/** Lengths written with the minute and second words (TimeUtils) read as words and parse back. */
@RunWith(RobolectricTestRunner.class)
public class DurationUnitWordsTest {

    @Test
    public void sleepTimerCountsDownInMinutesAndSeconds() {
        ScreenTestSupport.allowNextStart();
        SleepReviewActivity activity = Robolectric.buildActivity(SleepReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SleepReviewActivity.class)).setup().get();
        try {
            ListView list = activity.findViewById(R.id.sleep_items);
            // Clicks the third row; the countdown it starts is read back from that same row.
            list.performItemClick(null, 2, 2);
            // Runs the main looper's pending tasks so the row text is updated before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            TextView left = list.getChildAt(2).findViewById(R.id.sleep_items_itemInfo_stopTime_txt);
            String text = left.getText().toString();
            // Accepts exactly 30 minutes or any time from 29:50 to 29:59, so a few seconds of
            // delay do not break the check.
            assertTrue(text, text.matches("倒计时 (29分5\\d秒|30分00秒)"));
        } finally {
            // Resets the static sleep state and the index even when an assertion fails, so later
            // tests do not start with a running timer.
            AppConstants.sleepMode = 0;
            AppConstants.sleepEndTime = 0;
            AppUtils.invalidIndex = -1;
        }
    }

    @Test
    public void cloudRecordingLengthReadsBackForMagicEdit() {
        CloudBackSongInfo cloud = new CloudBackSongInfo();
        cloud.setDurationText("205");
        // 03分25秒 is long enough: the check goes on to the missing accompaniment
        String message = AppUtils.getEditErrorMessage(cloud.toRecordInfo(), "/nowhere/accompany.mp3");
        assertTrue(message, message.startsWith("抱歉“已点唱”列表中没有找到可用的伴奏"));
        // Nine seconds is too short, so the too-short message is returned instead of the
        // missing-accompaniment one.
        cloud.setDurationText("9");
        assertEquals("抱歉，您的录音长度太短，魔力编辑功能不可用！", AppUtils.getEditErrorMessage(cloud.toRecordInfo(), "/nowhere/accompany.mp3"));
    }
}
