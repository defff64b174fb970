/*
 * Checks the numbered room-notice switches in PublicSysMsgSettings and the honour description
 * text. Options are saved and read by number, and reads are expected to return 1 for on and 0 for
 * off.
 */
package app.live2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.hero.ui.context.HeroApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicSysMsgSettingsTest {

    @Test
    public void roomNoticeSwitchesStartAsTheRoomSaysAndKeepWhatTheUserSets() {
        // Enables services on the application before any saved setting is read or written.
        HeroApplication.getInstance().servicesEnabled = true;
        // the honour notice starts off, the other notices on
        assertEquals(0, PublicSysMsgSettings.isOptionEnabled(1));
        assertEquals(1, PublicSysMsgSettings.isOptionEnabled(2));
        PublicSysMsgSettings.saveOption(1, 1);
        PublicSysMsgSettings.saveOption(2, 0);
        assertEquals(1, PublicSysMsgSettings.isOptionEnabled(1));
        assertEquals(0, PublicSysMsgSettings.isOptionEnabled(2));
        // any value but 1 turns a notice off
        PublicSysMsgSettings.saveOption(1, 2);
        assertEquals(0, PublicSysMsgSettings.isOptionEnabled(1));

        // The description must start with the first name, contain the second name and leave no ${
        // placeholder unfilled.
        String desc = PublicSysMsgSettings.buildHonorDesc("Ann", "Bob");
        assertTrue(desc, desc.startsWith("Ann") && desc.contains("Bob") && !desc.contains("${"));
    }
}
