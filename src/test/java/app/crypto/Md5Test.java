/*
 * Checks md5String against the known MD5 digest of abc, written as lowercase hex.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5Test {
    @Test
    public void md5StringGivesTheLowerCaseHexDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.INSTANCE.md5String("abc"));
    }
}
