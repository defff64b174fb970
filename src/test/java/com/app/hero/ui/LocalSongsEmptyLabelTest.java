/*
 * Checks that the local songs screen lists two tagged MP3 files it finds in the local song folder.
 * tagged builds each file as a minimal ID3 tag holding one title frame. Both files are written
 * before the activity starts and are deleted in finally, even when an assertion fails. That way
 * later tests see no stray songs.
 */
package com.app.hero.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util2.CacheKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LocalSongsEmptyLabelTest {

    /** An ID3v2.3 file whose tag holds a title. */
    private static byte[] tagged(String title) {
        byte[] text = title.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The last header byte is the tag size: the 10-byte frame header, one byte before the text
        // and the text itself. For "Sea" that is 3 + 11 = 14. A single byte holds this only while
        // it stays below 128, so titles must be at most 116 bytes.
        file.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) (text.length + 11)});
        file.writeBytes("TIT2".getBytes(StandardCharsets.US_ASCII));
        // The frame size counts the byte before the text plus the text, so 4 for "Sea".
        file.writeBytes(new byte[] {0, 0, 0, (byte) (text.length + 1), 0, 0, 3});
        file.writeBytes(text);
        file.writeBytes(new byte[] {(byte) 0xff, (byte) 0xfb, 0, 0});
        return file.toByteArray();
    }

    /** Opened as the host's edit screen opens it with two local songs: the list shows them, and its "no local song" label stays hidden. */
    @Test
    public void listedLocalSongsShowWithoutTheEmptyLabel() throws Exception {
        // Null is passed to the resolver, and the folder is created if absent, so the screen's
        // scan finds both files there.
        File dir = new File(CacheKeys.FileStorage.pathResolver.resolveLocalDir(null));
        dir.mkdirs();
        File first = new File(dir, "one.mp3");
        File second = new File(dir, "two.mp3");
        Files.write(first.toPath(), tagged("Sea"));
        Files.write(second.toPath(), tagged("Sky"));
        try {
            LocalsongActivity activity = Robolectric.buildActivity(LocalsongActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LocalsongActivity.class).putExtra("search_key", (String) null)
                            .putExtra("title", "Local").putExtra("IS_LIVE_ROOM", true).putExtra("is_morequery", false)).setup().get();
            ListView list = activity.getListView();
            // The songs load in the background, so this waits until the adapter is wrapped for
            // headers and more than one child is laid out; child 1 is checked below.
            ScreenTestSupport.until(() -> list.getAdapter() instanceof android.widget.HeaderViewListAdapter && list.getChildCount() > 1);

            // A nonzero height for child 1 shows that a song row is actually laid out, not just
            // present in the adapter.
            assertTrue(list.isShown() && list.getHeight() > 0 && list.getChildAt(1).getHeight() > 0);
            assertFalse(activity.findViewById(R.id.tvNoSong).isShown());
        } finally {
            first.delete();
            second.delete();
        }
    }
}
