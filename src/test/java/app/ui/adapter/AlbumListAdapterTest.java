/*
 * Checks one row of AlbumListAdapter in normal and edit modes. The row shows the album's title and
 * song count. Switching to edit mode shows a checkbox that follows the album's mark and hides the
 * option arrow.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.emoji.bean.LocalSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumListAdapterTest {

    /**
     * The row assertions below expect the artist field as the title, the size as the song count
     * and the downloaded flag as the mark.
     */
    private static LocalSong album(String title, int songs, boolean marked) {
        LocalSong album = new LocalSong();
        album.setArtist(title);
        album.setSize(songs);
        album.setDownloaded(marked);
        return album;
    }

    @Test
    public void editModeShowsEachAlbumsMarkAndHidesTheOptionArrow() {
        ArrayList<LocalSong> albums = new ArrayList<>();
        albums.add(album("Road songs", 12, true));
        // The remaining constructor arguments, null, empty text and 1, are not read by these
        // assertions.
        AlbumListAdapter adapter = new AlbumListAdapter(RuntimeEnvironment.getApplication(), albums,
                new ListView(RuntimeEnvironment.getApplication()), null, "", 1);

        View row = adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
        assertEquals("Road songs", ((TextView) row.findViewById(R.id.album_item_title)).getText().toString());
        assertEquals("12", ((TextView) row.findViewById(R.id.album_item_count)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.album_item_check).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.album_item_more).getVisibility());

        adapter.setEditMode(true);
        // Passing the earlier row back as convertView checks that a reused row is updated for edit
        // mode.
        row = adapter.getView(0, row, new ListView(RuntimeEnvironment.getApplication()));
        CheckBox check = row.findViewById(R.id.album_item_check);
        assertEquals(View.VISIBLE, check.getVisibility());
        assertTrue(check.isChecked());
        assertEquals(View.GONE, row.findViewById(R.id.album_item_more).getVisibility());
    }
}
