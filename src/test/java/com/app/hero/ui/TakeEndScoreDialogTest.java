/*
 * Drives the singing screen under Robolectric. Setup writes a three-byte accompaniment that
 * ShadowMediaPlayer reports as 4000 ms long, and an LRC with one C5 note from 2.5 s. It also
 * installs an AudioRecord source that feeds a 523.25 Hz sine, then starts PlayActivity from
 * DownloadSongActivity. Each test advances the main looper so the note is sung, reads the live
 * score by reflection, runs the accompaniment to its end and checks the score dialog, while a
 * MockWebServer answers the award requests. Teardown closes both screens, deletes this song's
 * saved takes and resets the static state the screen leaves behind.
 */
package com.app.hero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.context.HeroApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.download2.RecordStore;
import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.SongItem2;
import app.karaoke.award.AwardManager;
import app.util2.CacheKeys;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The end of a take on the singing screen (a downloaded song with a C5 note from 2.5 s on, sung to a
 * C5 voice): the score dialog shows the kept take's score at once, whatever the award check answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeEndScoreDialogTest {
    /**
     * Requests are appended on the server's dispatcher thread and read on the test thread, hence
     * the copy-on-write list.
     */
    private final List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
    /**
     * Holds the lottery reply in the late-answer test until released; teardown counts it down too,
     * so a dispatcher still waiting is freed.
     */
    private final CountDownLatch awardAnswer = new CountDownLatch(1);
    /**
     * Written by the test thread and read by the audio reader thread, so volatile; while true,
     * every sample is 0.
     */
    private volatile boolean silent;
    private MockWebServer server;
    private ActivityController<DownloadSongActivity> downloads;
    private ActivityController<PlayActivity> screen;
    /**
     * Made unique with System.nanoTime, so cache files and saved takes of other runs never match
     * it, and teardown deletes only this song's takes.
     */
    private String songId;

    @Before
    public void openTheSingingScreen() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        server = ServerStandIn.start();
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        songId = "take" + System.nanoTime();
        File accompaniment = new File(resolver.resolveCachePath(songId));
        accompaniment.getParentFile().mkdirs();
        Files.write(accompaniment.toPath(), new byte[]{1, 2, 3});
        // The file holds only three bytes; this entry makes ShadowMediaPlayer treat its path as a
        // 4000 ms track that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(accompaniment.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        File lrc = new File(resolver.resolveLrcPath(songId));
        lrc.getParentFile().mkdirs();
        // One lyric line whose single syllable carries the note C5 from 2.5 s, the only note the
        // take can be scored on.
        Files.write(lrc.toPath(), "[00:02.50]<00:02.50>(C5)la<00:59.00>\n".getBytes(StandardCharsets.UTF_8));
        // A one-element array lets the anonymous source advance the counter; it carries over
        // between reads, so the sine stays continuous across buffers.
        int[] frame = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Each read takes 30 ms of real time, pacing the buffers; an interrupt ends
                    // the read with 0 samples.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Writes the same value to both slots of each pair and advances frame once per
                // pair, so with frame/16000 as time this is a 523.25 Hz (C5) tone at amplitude
                // 8000. For example, size 1024 gives 512 frames, 32 ms of tone; an odd last slot
                // is left unwritten.
                for (int i = 0; i + 1 < size; i += 2, frame[0]++) {
                    short voice = silent ? 0 : (short) (8000 * Math.sin(2 * Math.PI * 523.25 * frame[0] / 16000));
                    buffer[offset + i] = buffer[offset + i + 1] = voice;
                }
                return size;
            }
        });
        SongItem2 song = new SongItem2();
        song.setSongId(songId);
        song.setTitle("Moon River");
        song.setState(0);
        // Opened over the downloads screen as its "start singing" opens it: the song, no work, solo mode.
        downloads = Robolectric.buildActivity(DownloadSongActivity.class, new Intent(RuntimeEnvironment.getApplication(), DownloadSongActivity.class)).setup();
        ScreenTestSupport.allowNextStart();
        // Robolectric records this start instead of launching it; the next line builds the real
        // PlayActivity from that recorded intent.
        PlayActivity.start(downloads.get(), song.toRecord(), null, 3);
        screen = Robolectric.buildActivity(PlayActivity.class, shadowOf(downloads.get()).getNextStartedActivity()).setup();
    }

    @After
    public void closeTheSingingScreen() throws Exception {
        // Frees a dispatcher still blocked on the latch, so stopping the server does not wait out
        // its 20 s timeout.
        awardAnswer.countDown();
        screen.pause().stop().destroy();
        downloads.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
        // A copy is looped over, so deleting takes does not touch the list being iterated.
        for (CacheRecInfo take : new ArrayList<>(RecordStore.getInstance().loadRecords())) {
            if (songId.equals(take.getSongId())) RecordStore.getInstance().deleteRecord(take.getFileKey());
        }
        // recordChanged is static, so it is cleared to keep one test's take from carrying into the
        // next.
        PlayActivity.recordChanged = false;
        ServerStandIn.endPlayLogUpload();
        ServerStandIn.stop(server);
        // Clearing the singleton drops award texts stored by one test before the next one runs.
        ReflectionHelpers.setStaticField(AwardManager.class, "instance", null);
    }

    /** The take's overall score on the screen's score row. */
    private int score() {
        // Walks three private fields in turn, from the activity through playView and bottomBar to
        // combo.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(screen.get(), "playView"), "bottomBar"), "combo");
    }

    /** Sings 1.5 s of the song and on until the note is scored. */
    private void singTheNote() throws InterruptedException {
        // 15 steps of 100 ms give 1.5 s of screen time, and each real 40 ms sleep lets the audio
        // thread deliver buffers alongside; the score check below then waits for the note at 2.5
        // s.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
        ScreenTestSupport.until(() -> score() > 0);
    }

    /** The accompaniment runs to its end, where the score dialog shows. */
    private Dialog endTheTake() {
        // 3000 ms more of looper time carries the screen past the 4000 ms length given to the
        // accompaniment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTakeWithNoAwardAnswerShowsItsScoreAndExitClosesTheScreen() throws Exception {
        // The award check's secret request gets a 404: the check gives no answer.
        ServerStandIn.answerByPath(server, seen);
        singTheNote();
        Dialog dialog = endTheTake();
        // The award check has to have asked for the song secret; the extra 500 ms lets its 404 be
        // handled before the dialog is read.
        ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/GetSongSecret") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A PNG of the dialog is written only when SHOTS_DIR is set; the native graphics mode and
        // fixed qualifiers give the drawing real pixels at a fixed size.
        String dir = System.getenv("SHOTS_DIR");
        if (dir != null) {
            View decor = dialog.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "score-dialog-no-award.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        assertTrue(dialog.isShowing());
        // The voice matched the C5 note throughout, so the take scored 100.
        assertEquals("恭喜完成了演唱 获得100分", text(dialog, R.id.result_title));
        assertEquals("本次奖励:无", text(dialog, R.id.result_reward));
        // With no award answer, the rewards row stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.ktv_score_result_rewards_layout).getVisibility());
        dialog.findViewById(R.id.result_exit).performClick();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void anAwardAnswerAfterTheScreenClosedShowsNothing() throws Exception {
        // The secret request succeeds, every path other than the lottery check gets a 404, and the
        // lottery check blocks on awardAnswer for up to 20 s before replying.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                seen.add(request);
                if (request.getPath().startsWith("/GetSongSecret")) return new MockResponse().setBody("{\"o\":0,\"a\":\"c7\"}");
                if (!request.getPath().startsWith("/servlet/v5/CheckSongLottery")) return new MockResponse().setResponseCode(404);
                awardAnswer.await(20, TimeUnit.SECONDS);
                return new MockResponse().setBody(ServerStandIn.encrypted("{\"o\":0,\"b\":1,\"e\":\"10 coins\",\"h\":1,\"i\":{\"a\":\"Sung!\",\"b\":\"Claim 5 coins\"}}"));
            }
        });
        singTheNote();
        Dialog dialog = endTheTake();
        // Waiting for the lottery request to arrive makes sure its reply is still pending when
        // exit is tapped.
        ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/servlet/v5/CheckSongLottery") != null);
        dialog.findViewById(R.id.result_exit).performClick();
        assertTrue(screen.get().isFinishing());
        // The held answer comes once the screen has closed.
        awardAnswer.countDown();
        // hasTexts turning true shows the late reply was handled; the idle that follows lets any
        // queued UI work run before the dialog check.
        ScreenTestSupport.until(() -> AwardManager.getInstance().hasTexts());
        assertTrue(AwardManager.getInstance().hasTexts());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTakeSungInTuneWhoseLastBuffersAreSilentKeepsItsScore() throws Exception {
        ServerStandIn.answerByPath(server, seen);
        singTheNote();
        assertEquals(100, score());
        // Sings on in tune for 300 ms more before going silent.
        Thread.sleep(300);
        // The singer falls silent while the note still holds: the silence scores 0, the take keeps what was sung.
        silent = true;
        ScreenTestSupport.until(() -> score() < 100);
        Dialog dialog = endTheTake();
        // The score saved with the take is read from its bitrate field.
        int kept = RecordStore.getInstance().loadRecords().get(0).getBitrate();
        // Strictly between 0 and 100: the silence lowered the score, but the sung part kept it
        // above zero.
        assertTrue(kept > 0 && kept < 100);
        // The dialog shows the kept score, not 100 and not the live score.
        assertEquals("恭喜完成了演唱 获得" + kept + "分", text(dialog, R.id.result_title));
    }
}
