/*
 * resetNames fills in names only for entries that have none, using each entry's position as text,
 * so the named middle entry keeps "cover". The second test checks the SCR and SC1 type names. It
 * also checks that a new SCRField's text is the empty string rather than null.
 */
package com.welrafen.igrs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResHeadNamesTest {

    @Test
    public void albumEntriesWithoutNamesAreNamedByPositionOthersKeepTheirs() {
        ResHead head = new ResHead();
        head.addEntry(new ResEntry());
        ResEntry named = new ResEntry();
        named.setName("cover");
        head.addEntry(named);
        head.addEntry(new ResEntry());

        head.resetNames();

        assertEquals("0", head.entryAt(0).getName());
        assertEquals("cover", head.entryAt(1).getName());
        assertEquals("2", head.entryAt(2).getName());
    }

    @Test
    public void introductionFieldsAreScrAndSc1() {
        assertEquals(SCRField.SCR, SCRField.getTypeByName("SCR"));
        assertEquals(SCRField.SC1, SCRField.getTypeByName("SC1"));
        assertEquals(-1, SCRField.getTypeByName("RES"));
        assertEquals("", new SCRField().getScr());
    }
}
