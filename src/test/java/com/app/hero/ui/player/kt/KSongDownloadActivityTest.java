/*
 * Starts the song download screen with a song marked with status 3 and play mode 3, and checks
 * that its two name labels and its progress layout are shown.
 */
package com.app.hero.ui.player.kt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.emoji.bean.SongItem2;

@RunWith(RobolectricTestRunner.class)
public class KSongDownloadActivityTest {

    @Test
    public void aDownloadedSongShowsItsNamesAndAFullProgressBar() {
        // The singer field appears in the song-name label and the album in the singer label, as
        // the asserts below show.
        SongItem2 song = new SongItem2();
        song.setSinger("Moon River");
        song.setAlbum("Amy");
        song.setSongId("s1");
        song.setStatus(3);
        // The song travels as an intent extra, so SongItem2 must be Parcelable or Serializable.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KSongDownloadActivity.class)
                .putExtra("playMode", 3).putExtra("song", song);
        KSongDownloadActivity activity = Robolectric.buildActivity(KSongDownloadActivity.class, intent).setup().get();

        assertEquals("Moon River", ((TextView) activity.findViewById(R.id.ksong_download_song_name)).getText().toString());
        assertEquals("Amy", ((TextView) activity.findViewById(R.id.ksong_download_singer)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ksong_download_progress_layout).getVisibility());
    }
}
