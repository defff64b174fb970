package app.share;

import java.nio.charset.Charset;

/**
 * The charsets that the app reads and writes text with.
 */
public final class CharsetConstants {

    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final Charset DEFAULT_CHARSET = UTF_8;
    public static final Charset CHARSET = UTF_8;

    private CharsetConstants() {
    }

    /** The given charset, or the default one when it is null. */
    public static Charset resolve(Charset charset) {
        return charset == null ? DEFAULT_CHARSET : charset;
    }

    /** The charset of that name, or the default one when the name is null. */
    public static Charset forName(String name) {
        return name == null ? DEFAULT_CHARSET : Charset.forName(name);
    }
}
