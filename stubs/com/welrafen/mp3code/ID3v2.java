package com.welrafen.mp3code;

import com.welrafen.kaudio.KAudio;

import java.io.UnsupportedEncodingException;

/**
 * Reads ID3v2 tags through native code. Each text getter passes a one-byte array that the native
 * call fills with an encoding id, then decodes the returned bytes with the matching charset.
 */
public class ID3v2 {
    static {
        KAudio.loadLibrary();
    }

    /**
     * Encoding ids as written by the native getters. Any other id makes a getter return an empty
     * string.
     */
    private static final byte ENCODE_GB = 1;
    private static final byte ENCODE_UNICODE = 2;
    private static final byte ENCODE_UTF8 = 3;
    /**
     * ENCODE_GB2312 is recognized only by getLyric.
     */
    private static final byte ENCODE_GB2312 = 4;

    public static final byte APIC_UNKNOW = 0;
    public static final byte APIC_JPG = 1;
    public static final byte APIC_PNG = 2;

    private native byte[] getBytesTitle(byte[] encode);

    private native byte[] getBytesArtist(byte[] encode);

    private native byte[] getBytesAlbum(byte[] encode);

    private native byte[] getBytesLyric(byte[] encode);

    private native byte[] getBytesType(byte[] encode);

    public native byte[] getPicDate(byte[] apicType);

    public native int open(String mp3FilePath);

    public native void close();

    public String getTitle() {
        try {
            // This out-parameter starts at 0, which matches no encoding constant, so if the native
            // call leaves it unset the result is an empty string.
            byte[] edcode = new byte[1];
            byte[] buff = getBytesTitle(edcode);
            if (edcode[0] == ENCODE_GB) {
                return new String(buff, "GBK");
            } else if (edcode[0] == ENCODE_UNICODE) {
                // Java's UTF-16 decoder honours a leading byte order mark and assumes big-endian
                // when there is none.
                return new String(buff, "UTF-16");
            } else if (edcode[0] == ENCODE_UTF8) {
                return new String(buff, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return "";
    }

    public String getArtist() {
        try {
            byte[] edcode = new byte[1];
            byte[] buff = getBytesArtist(edcode);
            if (edcode[0] == ENCODE_GB) {
                return new String(buff, "GBK");
            } else if (edcode[0] == ENCODE_UNICODE) {
                return new String(buff, "UTF-16");
            } else if (edcode[0] == ENCODE_UTF8) {
                return new String(buff, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return "";
    }

    public String getAlbum() {
        try {
            byte[] edcode = new byte[1];
            byte[] buff = getBytesAlbum(edcode);
            if (edcode[0] == ENCODE_GB) {
                return new String(buff, "GBK");
            } else if (edcode[0] == ENCODE_UNICODE) {
                return new String(buff, "UTF-16");
            } else if (edcode[0] == ENCODE_UTF8) {
                return new String(buff, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return "";
    }

    public String getLyric() {

        try {
            byte[] edcode = new byte[1];
            byte[] buff = getBytesLyric(edcode);
            if (edcode[0] == ENCODE_GB) {
                return new String(buff, "GBK");
            } else if (edcode[0] == ENCODE_GB2312) {
                return new String(buff, "GB2312");
            } else if (edcode[0] == ENCODE_UTF8) {
                return new String(buff, "UTF-8");
            } else if (edcode[0] == ENCODE_UNICODE) {
                return new String(buff, "UTF-16");
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return "";
    }

    public String getType() {
        try {
            byte[] edcode = new byte[1];
            byte[] buff = getBytesType(edcode);
            if (edcode[0] == ENCODE_GB) {
                return new String(buff, "GBK");
            } else if (edcode[0] == ENCODE_UNICODE) {
                return new String(buff, "UTF-16");
            } else if (edcode[0] == ENCODE_UTF8) {
                return new String(buff, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return "";
    }
}
