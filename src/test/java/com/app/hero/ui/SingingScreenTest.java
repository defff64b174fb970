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
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.player.PlayUISurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
import app.gift3.DownloadCallback;
import app.karaoke.award.AwardManager;
import app.lead.GalnoTecManager;
import app.util2.CacheKeys;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The singing screen of a downloaded song with a scoring lyric, sung to a C5 voice. */
@RunWith(RobolectricTestRunner.class)
public class SingingScreenTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    private ActivityController<PlayActivity> screen;
    private String songId;

    /**
     * The song as the download manager keeps it (a 4 s accompaniment and a lyric of one C5 note
     * from 2.5 s on, after the silence that stands in the take for the time before the microphone's
     * first voice), a microphone that hands over 30 ms of a 523.25 Hz voice every 30 ms (16 kHz
     * stereo, as the recorder reads it), and the singing screen opened as the download screen's
     * "start singing" opens it.
     */
    @Before
    public void openTheSingingScreen() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        server = ServerStandIn.start();
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        songId = "sing" + System.nanoTime();
        File accompaniment = new File(resolver.resolveCachePath(songId));
        accompaniment.getParentFile().mkdirs();
        Files.write(accompaniment.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(accompaniment.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        File lrc = new File(resolver.resolveLrcPath(songId));
        lrc.getParentFile().mkdirs();
        Files.write(lrc.toPath(), "[00:02.50]<00:02.50>(C5)la<00:59.00>\n".getBytes(StandardCharsets.UTF_8));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        int[] frame = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i + 1 < size; i += 2, frame[0]++) {
                    buffer[offset + i] = buffer[offset + i + 1] = (short) (8000 * Math.sin(2 * Math.PI * 523.25 * frame[0] / 16000));
                }
                return size;
            }
        });
        SongItem2 song = new SongItem2();
        song.setSongId(songId);
        song.setTitle("Moon River");
        song.setState(0);
        screen = Robolectric.buildActivity(PlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra(PlayActivity.EXTRA_SONG, song.toRecord()).putExtra(PlayActivity.EXTRA_MODE, 3)).setup();
    }

    @After
    public void closeTheSingingScreen() throws Exception {
        screen.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
        ShadowMediaPlayer.setCreateListener(null);
        if (PlayActivity.recordChanged) {
            for (CacheRecInfo take : new ArrayList<>(RecordStore.getInstance().loadRecords())) {
                if (songId.equals(take.getSongId())) RecordStore.getInstance().deleteRecord(take.getFileKey());
            }
            PlayActivity.recordChanged = false;
        }
        ServerStandIn.endPlayLogUpload();
        ServerStandIn.stop(server);
        ReflectionHelpers.setStaticField(AwardManager.class, "instance", null);
    }

    /** Sings for 1.5 s of the song (the voice is recorded once the first second has passed). */
    private static void sing() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
    }

    /** The take's overall score on the screen's score row. */
    private int noteScore() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(screen.get(), "playView"), "bottomBar"), "combo");
    }

    /** Sings the song to its end (once a note is scored), where the score dialog shows. */
    private Dialog singToTheEnd(String award) throws InterruptedException {
        ServerStandIn.answerByPath(server, seen, "/GetSongSecret", "{\"o\":0,\"a\":\"c7\"}",
                "/servlet/v5/CheckSongLottery", ServerStandIn.encrypted(award));
        sing();
        ScreenTestSupport.until(() -> noteScore() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void shot(View view, String name) throws Exception {
        String dir = System.getenv("SHOTS_DIR");
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (dir != null) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTakeSungToItsEndShowsItsScoreWithTheReplyReward() throws Exception {
        Dialog dialog = singToTheEnd("{\"o\":0,\"b\":1,\"e\":\"10 coins\"}");
        // The award check's answer adds its reward.
        ScreenTestSupport.until(() -> text(dialog, R.id.result_reward).equals("本次奖励:10 coins"));
        shot(dialog.getWindow().getDecorView(), "score-dialog");
        assertEquals("《Moon River》", text(dialog, R.id.result_song_name));
        assertEquals("完成度:100%", text(dialog, R.id.result_complate_bl));
        assertEquals("本次奖励:10 coins", text(dialog, R.id.result_reward));
        // The take's score is its overall score, kept with the work.
        assertEquals("恭喜完成了演唱 获得100分", text(dialog, R.id.result_title));
        assertEquals(100, RecordStore.getInstance().loadRecords().get(0).getBitrate());
        assertTrue(ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v5/CheckSongLottery")).contains("&songName=Moon River&"));
        // The dialog's exit closes the screen.
        dialog.findViewById(R.id.result_exit).performClick();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void singAgainStartsTheSongOver() throws Exception {
        Dialog dialog = singToTheEnd("{\"o\":0,\"b\":0,\"h\":1,\"i\":{\"a\":\"Sung!\",\"b\":\"Claim 5 coins\"}}");
        ScreenTestSupport.until(() -> text(dialog, R.id.ktv_score_result_rewards_tv2).equals("Claim 5 coins"));
        assertEquals("Claim 5 coins", text(dialog, R.id.ktv_score_result_rewards_tv2));
        dialog.findViewById(R.id.ktv_score_result_again_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.get().isFinishing());
        // A new accompaniment player plays the song from its start (the take ended it at 4 s).
        MediaPlayer again = players.get(players.size() - 1);
        assertTrue(players.size() > 1 && again.isPlaying());
        assertTrue(again.getCurrentPosition() < 1000);
    }

    @Test
    public void aSungNoteShowsItsToneAndNoteScore() throws Exception {
        PlayUISurfaceView view = ReflectionHelpers.getField(screen.get(), "playView");
        // The play surface is up, as a device's window creates it (Robolectric creates none).
        view.enableDrawing();
        // Up to the note, at 2.5 s of the song.
        sing();
        sing();
        Object tonePanel = ReflectionHelpers.getField(view, "tonePanel");
        // C5 is 12 quarter semitones above A4, as the lyric's notes count; sung on the note it scores 100.
        ScreenTestSupport.until(() -> (int) ReflectionHelpers.getField(tonePanel, "cursorValue") == 12);
        assertEquals(12, (int) ReflectionHelpers.getField(tonePanel, "cursorValue"));
        ScreenTestSupport.until(() -> noteScore() > 0);
        assertEquals(100, noteScore());
    }

    @Test
    public void withTheLeadSongOnItsChannelPlays() throws Exception {
        ServerStandIn.answerByPath(server, seen, "/servlet/v5/GetGuideRecord", "{\"o\":0,\"a\":\"" + server.url("/lead") + "\"}");
        GalnoTecManager.INSTANCE.openGalnoTec(new DownloadCallback() {
            public void onStart() {
            }

            public void onSuccess() {
            }

            public void onError(String error) {
            }

            public void onCancel() {
            }

            public void onProgress(int progress) {
            }
        });
        ShadowMediaPlayer accompaniment = shadowOf(players.get(0));
        ScreenTestSupport.until(() -> accompaniment.getLeftVolume() == 0);
        // The lead song's channel (3: the right) plays alone; switched off, the other channel plays.
        assertTrue(accompaniment.getRightVolume() > 0);
        GalnoTecManager.INSTANCE.setLead(false);
        assertEquals(0, accompaniment.getRightVolume(), 0);
        assertTrue(accompaniment.getLeftVolume() > 0);
    }
}
