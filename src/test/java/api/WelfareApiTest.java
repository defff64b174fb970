/*
 * Feeds sample replies into WelfareApi's parsers and checks which short JSON key lands in which
 * getter of the reused model classes. The private parsers are reached through reflection. Each
 * case pins a mapping the screens read, such as a mail's a4 feeding two fields or a status
 * becoming a name. Replies whose o is not 0 either give null or keep little more than the status,
 * depending on the parser.
 */
package api;

import static org.junit.Assert.assertEquals;

import app.model3.Batch;
import app.model3.DownloadTask;
import app.model3.Progress;
import app.model3.TrackInfo;
import app.model4.ContentInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class WelfareApiTest {

    /** Mailbox rows (MailBoxAdapter) and the reward tap (MyMailBoxActivity) read each mail's parts. */
    @Test
    public void mailboxListFillsWhatTheMailRowsShow() {
        // parseMailboxList is reached by name through reflection and returns the mails as
        // DownloadTask rows.
        ArrayList<DownloadTask> mails = ReflectionHelpers.callInstanceMethod(new WelfareApi(), "parseMailboxList",
                ClassParameter.from(String.class, "{\"o\":\"0\",\"a\":[{\"a1\":\"m1\",\"a3\":\"Hi\",\"a4\":2,"
                        + "\"a5\":\"today\",\"a6\":\"http://u.example/a.png\",\"a8\":1,\"a9\":20,\"a11\":\"Ann\"}]}"));
        DownloadTask mail = mails.get(0);
        assertEquals("m1", mail.getFileName());
        assertEquals("Hi", mail.getAlbum());
        // Both getQuality and getType give 2, so a4 feeds two fields of the row.
        assertEquals(2, mail.getQuality());
        assertEquals(2, mail.getType());
        // The a5 text lands in getCoverUrl and the a6 link in getUrl.
        assertEquals("today", mail.getCoverUrl());
        assertEquals("http://u.example/a.png", mail.getUrl());
        assertEquals(1, mail.getSpeed());
        assertEquals(20, mail.getProgress());
        assertEquals("Ann", mail.getArtist());
    }

    /** The me-info reply (the me and community pages and their cache) fills the fields those pages read. */
    @Test
    public void meInfoFillsWhatTheMePageReads() {
        ContentInfo me = new WelfareApi().parseMeInfo("{\"o\":\"0\",\"b\":\"Mia\",\"v\":\"http://u.example/m.png\","
                + "\"r\":\"5\",\"s\":\"30\",\"w\":\"88\",\"x\":\"66\",\"process\":\"30%\",\"headDress\":\"http://u.example/f.svga\","
                + "\"headDressType\":1,\"y\":[{\"y1\":\"Sing\"},{\"y1\":\"Share\"}],\"vipStoreUrl\":\"http://u.example/vip\","
                + "\"task\":\"http://u.example/task\",\"r_2\":7,\"r_2_cmd\":\"welfare\",\"mevTitle\":\"VIP 2\",\"mev\":\"No. 9\",\"mevUrl\":\"http://u.example/mev\"}");
        assertEquals("Mia", me.getTitle());
        assertEquals("http://u.example/m.png", me.getSubtitle());
        assertEquals("5", me.getPosition());
        // Numbers sent as strings are parsed for size, count and page count, while r stays the
        // text "5".
        assertEquals(30, me.getSize());
        assertEquals(88, me.getCount());
        assertEquals(66, me.getPageCount());
        assertEquals("30%", me.coverPath);
        assertEquals("http://u.example/f.svga", me.note);
        assertEquals(1, me.level);
        // Each y1 entry is numbered from 1 and followed by a newline, so two entries give
        // "1.Sing\n2.Share\n".
        assertEquals("1.Sing\n2.Share\n", me.getDescription());
        assertEquals("http://u.example/vip", me.vipPageUrl);
        assertEquals("http://u.example/task", me.getTaskUrl());
        assertEquals(7, me.groupId);
        assertEquals("welfare", me.contentId);
        assertEquals("VIP 2", me.createTime);
        assertEquals("No. 9", me.extraInfo);
        assertEquals("http://u.example/mev", me.md5);
        // A status other than 0 makes parseMeInfo return null instead of a partly filled object.
        assertEquals(null, new WelfareApi().parseMeInfo("{\"o\":\"1\"}"));
    }

    /** A claimed reward hands its rewards to the mailbox, which reads them as the items. */
    @Test
    public void claimedRewardsReachTheItemsTheMailboxReads() {
        Batch batch = ReflectionHelpers.callInstanceMethod(new WelfareApi(), "parseMailboxReward",
                ClassParameter.from(String.class, "{\"o\":\"0\",\"a\":[{\"a1\":1,\"a2\":30}],\"b\":5,\"c\":7}"));
        // The a array becomes the batch items, with a1 as the reward type and a2 as the count; b
        // and c are not checked here.
        assertEquals(1, batch.getItems().get(0).getRewardType());
        assertEquals(30, batch.getItems().get(0).getRewardCount());
    }

    /** A level-up (read by the me page): status as the name, level as the code, experience span, note and rewards. */
    @Test
    public void levelUpFillsWhatTheMePageReads() {
        TrackInfo level = ReflectionHelpers.callInstanceMethod(new WelfareApi(), "parseUserLevel",
                ClassParameter.from(String.class, "{\"o\":\"0\",\"a\":\"Lv3\",\"b\":120,\"c\":300,"
                        + "\"process\":\"60%\",\"d\":[{\"d1\":1,\"d2\":20}]}"));
        // The status o is kept as the name, so a successful level-up is named "0".
        assertEquals("0", level.getName());
        assertEquals("Lv3", level.getCode());
        assertEquals(120, level.getStart());
        assertEquals(300, level.getEnd());
        assertEquals("60%", level.note);
        // Each d entry becomes a range, with d1 as its start and d2 as its end.
        assertEquals(1, level.getRanges().get(0).getStart());
        assertEquals(20, level.getRanges().get(0).getEnd());

        TrackInfo closed = ReflectionHelpers.callInstanceMethod(new WelfareApi(), "parseUserLevel",
                ClassParameter.from(String.class, "{\"o\":\"2\",\"a\":\"Lv3\"}"));
        // With status 2 the name still carries the status, but the code stays null even though a
        // is present.
        assertEquals("2", closed.getName());
        assertEquals(null, closed.getCode());
    }

    /** Paying for a song (live room): the result code is the current, the balances and the message what the payers read. */
    @Test
    public void diamondPaymentGivesTheCodeBalancesAndMessage() {
        Progress paid = ReflectionHelpers.callInstanceMethod(new WelfareApi(), "parseDiamondConsume",
                ClassParameter.from(String.class, "{\"o\":0,\"a\":5,\"b\":0,\"c\":95,\"d\":40}"));
        // The result code o is the current value, and c and d come back as retries and pending; a
        // and b are not checked.
        assertEquals(0, paid.getCurrent());
        assertEquals(95, paid.getRetries());
        assertEquals(40, paid.getPending());

        Progress refused = ReflectionHelpers.callInstanceMethod(new WelfareApi(), "parseDiamondConsume",
                ClassParameter.from(String.class, "{\"o\":3,\"e\":\"Too few diamonds\"}"));
        assertEquals(3, refused.getCurrent());
        // A refused payment keeps its code and carries the e message as its status.
        assertEquals("Too few diamonds", refused.getStatus());
    }
}
