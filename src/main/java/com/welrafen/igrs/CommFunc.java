package com.welrafen.igrs;

import java.nio.charset.Charset;

/**
 * Text helpers for the container's fields. LRC lyrics are stored as "Unicode" text, that is
 * UTF-16 little-endian without a byte order mark.
 */
class CommFunc {
    static String unicodeBufToStr(byte[] buf) {
        return new String(buf, Charset.forName("UTF-16LE"));
    }
}
