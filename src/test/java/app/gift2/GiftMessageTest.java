/*
 * Checks GiftMessage's JSON round trip and its lenient parse. A message with name, colour and
 * level lists, a car held in a SongInfo and a per-user mute map is written with toJsonString and
 * read back with parse, and each field is compared. A type 13 message carries its
 * play-title-level-animation flag both ways. Null, blank and non-JSON input, and JSON with
 * malformed entries, show what parse returns or keeps.
 */
package app.gift2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GiftMessageTest {

    @Test
    public void roomMessageSurvivesItsWayThroughTheRoom() {
        GiftMessage sent = new GiftMessage();
        sent.setType(7);
        sent.setMsgContent("hi");
        sent.setSendUserId("11");
        sent.setGiftCount("3");
        sent.setKeyArrays(new ArrayList<>(Arrays.asList("Ann", "Bob")));
        // The colours are ARGB ints with full alpha, and they come back as the same ints.
        sent.setKeyColorArrays(new ArrayList<>(Arrays.asList(0xFFFF8000, 0xFF000102)));
        sent.setUserlvArrays(new ArrayList<>(Arrays.asList(4, 9)));
        // The title holds the car id and the artist its name, as the getters below read them back.
        sent.setCurrUserCarInfo(new SongInfo("car1", "Fast", "http://img.example/car.png", false));
        sent.setCurrUserDrivingCarId("car1");
        HashMap<String, HashMap<String, Object>> mute = new HashMap<>();
        HashMap<String, Object> seat = new HashMap<>();
        seat.put("MUTE_STATUS", true);
        seat.put("MUTE_MIC_STATUS", 2);
        mute.put("11", seat);
        // dictMute is keyed by user id, and each entry maps MUTE_STATUS and MUTE_MIC_STATUS to
        // their values.
        sent.dictMute = mute;

        GiftMessage got = GiftMessage.parse(GiftMessage.toJsonString(sent));

        assertEquals(7, got.getType());
        assertEquals("hi", got.getMsgContent());
        assertEquals("11", got.getSendUserId());
        assertEquals("3", got.getGiftCount());
        assertEquals(Arrays.asList("Ann", "Bob"), got.getKeyArrays());
        assertEquals(Arrays.asList(0xFFFF8000, 0xFF000102), got.getKeyColorArrays());
        assertEquals(Arrays.asList(4, 9), got.getUserlvArrays());
        assertEquals("car1", got.getCurrUserCarInfo().getTitle());
        assertEquals("Fast", got.getCurrUserCarInfo().getArtist());
        assertEquals("http://img.example/car.png", got.getCurrUserCarInfo().getAlbum());
        // The lyrics getter also returns car1, the value that both the car id and the driving car
        // id were set to.
        assertEquals("car1", got.getCurrUserCarInfo().getLyrics());
        assertEquals(Boolean.TRUE, got.dictMute.get("11").get("MUTE_STATUS"));
        // assertEquals compares objects here, so this passes only if the mic status comes back as
        // the Integer 2.
        assertEquals(2, got.dictMute.get("11").get("MUTE_MIC_STATUS"));
    }

    @Test
    public void levelUpMessageCarriesWhetherToPlayTheAnimation() {
        GiftMessage sent = new GiftMessage();
        sent.setType(13);
        sent.setMsgContent("ignored");
        sent.setPlayTitleLevelAnim(false);
        GiftMessage got = GiftMessage.parse(GiftMessage.toJsonString(sent));
        // Checking false and then true shows the flag is carried, not just a default surviving the
        // trip.
        assertFalse(got.isPlayTitleLevelAnim());
        sent.setPlayTitleLevelAnim(true);
        assertTrue(GiftMessage.parse(GiftMessage.toJsonString(sent)).isPlayTitleLevelAnim());
    }

    @Test
    public void badOrMissingInputParsesAsFarAsItCan() {
        // Null and whitespace-only input give null rather than a message.
        assertNull(GiftMessage.parse(null));
        assertNull(GiftMessage.parse("  "));
        // a colour that is not r|g|b is dropped; the fields before a bad one are kept
        GiftMessage got = GiftMessage.parse(
                "{\"msgId\":\"m1\",\"type\":\"2\",\"keyColorArrays\":[\"1|2\",\"0|0|255\"],\"userlvArrays\":[\"x\"],\"ownerId\":\"9\"}");
        assertEquals("m1", got.getMsgId());
        // The type arrives as the string "2" and still becomes the int 2.
        assertEquals(2, got.getType());
        // "0|0|255" becomes alpha FF, red 0, green 0, blue 255, which is 0xFF0000FF.
        assertEquals(Arrays.asList(0xFF0000FF), got.getKeyColorArrays());
        // The non-numeric level entry leaves the list null, and ownerId, which comes after it in
        // the text, is not filled either.
        assertNull(got.getUserlvArrays());
        assertNull(got.getOwnerId());
        // not JSON at all: the defaults stay
        assertEquals(1, GiftMessage.parse("nope").getType());
    }
}
