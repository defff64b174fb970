/*
 * Tests two SAX handlers. AppXmlHandler makes one App per app element from that element's
 * attributes. ChorusSongXmlHandler reads chorus lists, their comp sections and type images, but
 * only after a result element with error_code 0.
 */
package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.emoji.bean.App;
import app.emoji.bean.CategoryItem;
import app.emoji.bean.HomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class XmlHandlersTest {

    private static void parse(String xml, DefaultHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
    }

    @Test
    public void appListGivesOneAppPerElementFromItsAttributes() throws Exception {
        AppXmlHandler handler = new AppXmlHandler();
        parse("<apps><app name=\"Sing\" icon=\"i.png\" corporation_name=\"Co\" intro=\"Fun\""
                + " url=\"http://x/a.apk\"/><app name=\"Two\"/></apps>", handler);

        ArrayList<App> apps = handler.getApps();
        assertEquals(2, apps.size());
        App first = apps.get(0);
        assertEquals("Sing", first.getAppName());
        assertEquals("i.png", first.getIconUrl());
        assertEquals("Co", first.getCorporationName());
        assertEquals("Fun", first.getAppInfo());
        assertEquals("http://x/a.apk", first.getDownloadUrl());
        // An absent url attribute leaves the download URL null, not empty.
        assertEquals(null, apps.get(1).getDownloadUrl());
    }

    @Test
    public void chorusListFillsTheCompSectionsWithSongIdsAndWeiboText() throws Exception {
        ChorusSongXmlHandler handler = new ChorusSongXmlHandler();
        parse("<root><result error_code=\"0\"/>"
                + "<chorusSongList id=\"7\" name=\"Duets\" img=\"d.png\" position=\"2\">"
                + "<comp id=\"c1\" name=\"Part\" score=\"90\"><song all=\"1\">A</song>"
                + "<song_id>7</song_id><weibo success_msg=\"ok\">shared</weibo></comp>"
                + "</chorusSongList></root>", handler);

        HomePage list = handler.getChorusSongs().get(0);
        // On the list element, the id attribute lands in name and the name attribute lands in
        // subtitle.
        assertEquals("7", list.name);
        assertEquals("Duets", list.subtitle);
        CategoryItem comp = list.sections.get(0);
        assertEquals("c1", comp.id);
        assertEquals("90", comp.score);
        // The text of the song element and the text of song_id are joined with a comma, giving
        // "A,7".
        assertEquals("A,7", comp.songText);
        // The weibo element supplies its text as weibo and its success_msg attribute as
        // successMsg.
        assertEquals("shared", comp.weibo);
        assertEquals("ok", comp.successMsg);
        // The comp is a section object of its own, not the one kept as the list's banner.
        assertTrue(list.banner != comp);
    }

    @Test
    public void nothingIsReadBeforeAnOkResult() throws Exception {
        ChorusSongXmlHandler handler = new ChorusSongXmlHandler();
        // error_code 3 stops reading, so the type element after it leaves the type images null.
        parse("<root><result error_code=\"3\"/><type img1=\"a\"/></root>", handler);
        assertEquals(null, handler.getTypeImages());
    }
}
