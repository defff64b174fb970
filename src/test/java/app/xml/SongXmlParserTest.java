/*
 * Checks the SAX handlers for song lists. Songs are taken only after a result element with
 * error_code 0, and the drafts from SongXmlParser feed SongAdapter rows.
 */
package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.talent.model.SongDraft;
import app.ui.adapter.SongAdapter;

import com.app.hero.ui.R;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class SongXmlParserTest {

    /**
     * Parses the string with a namespace-aware SAX parser, the same way for each handler under
     * test.
     */
    private static void parse(String xml, DefaultHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
    }

    @Test
    public void favouriteRowsShowTheSongNameAndSingerOfEachSongElement() throws Exception {
        SongXmlParser parser = new SongXmlParser();
        // The first song comes before the result element and is skipped, so only the song after
        // error_code 0 is read.
        parse("<root><song sing_id=\"skip\"/><result error_code=\"0\"/>"
                + "<song sing_id=\"r9\" sing_name=\"Moon\" user_name=\"Ann\" head_url=\"http://h.example/c.png\"/>"
                + "</root>", parser);
        ArrayList<SongDraft> songs = parser.getSongs();
        assertEquals(1, songs.size());
        // The draft's title holds sing_id and its description holds head_url.
        assertEquals("r9", songs.get(0).getTitle());
        assertEquals("http://h.example/c.png", songs.get(0).getDescription());

        SongAdapter adapter = new SongAdapter(RuntimeEnvironment.getApplication(),
                new ListView(RuntimeEnvironment.getApplication()), null);
        // The row still shows sing_name and user_name, so the draft carries those attributes as
        // well.
        adapter.setSongs(songs, true);
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Moon", ((TextView) row.findViewById(R.id.songNameTv)).getText().toString());
        assertEquals("Ann", ((TextView) row.findViewById(R.id.singerNameTv)).getText().toString());
    }

    @Test
    public void aFailedResultGivesAnEmptyList() throws Exception {
        SongListXmlParser parser = new SongListXmlParser();
        // A non-zero error_code means no song is collected, even one that follows the result.
        parse("<root><result error_code=\"2\"/><song sing_id=\"r9\"/></root>", parser);
        assertTrue(parser.getSongs().isEmpty());
    }
}
