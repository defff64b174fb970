package app.util2;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * Turns a name that is not all digits into a numeric id, the same one for the same name, so
 * that such names can key the tables that take numeric ids.
 */
public final class IdConverter {

    private IdConverter() {
    }

    /** The CRC-32 of the name's UTF-8 bytes. */
    public static long convert(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(Charset.forName("UTF-8")));
        return crc.getValue();
    }
}
