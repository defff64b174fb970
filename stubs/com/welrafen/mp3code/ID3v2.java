// Stand-in for the native tag reader of the audio engine (no registry serves it): the same members,
// with the native methods read in Java. open reads the file's ID3v2.3 or 2.4 tag into its frames;
// the getters answer from TIT2, TPE1, TALB, USLT, TCON and APIC, each reporting the frame's text
// encoding as an ENCODE_* id (ISO-8859-1 as GB, UTF-16 with or without BOM as UNICODE, UTF-8).
// A file with no tag, an older tag version or no such frame answers empty.
package com.welrafen.mp3code;

import com.welrafen.kaudio.KAudio;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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

    private byte[] getBytesTitle(byte[] encode) {
        return text(frames.get("TIT2"), 1, encode);
    }

    private byte[] getBytesArtist(byte[] encode) {
        return text(frames.get("TPE1"), 1, encode);
    }

    private byte[] getBytesAlbum(byte[] encode) {
        return text(frames.get("TALB"), 1, encode);
    }

    private byte[] getBytesLyric(byte[] encode) {
        // USLT: encoding, a three-letter language, a content descriptor, then the lyric.
        byte[] f = frames.get("USLT");
        return f == null || f.length < 4 ? new byte[0] : text(f, end(f, 4, f[0]) + width(f[0]), encode);
    }

    private byte[] getBytesType(byte[] encode) {
        return text(frames.get("TCON"), 1, encode);
    }

    public byte[] getPicDate(byte[] apicType) {
        // APIC: encoding, a MIME type, the picture type, a description, then the image.
        byte[] f = frames.get("APIC");
        if (f == null || f.length < 2) {
            return new byte[0];
        }
        int mimeEnd = end(f, 1, (byte) 0);
        String mime = new String(f, 1, mimeEnd - 1).toLowerCase();
        apicType[0] = mime.contains("png") ? APIC_PNG : mime.contains("jp") ? APIC_JPG : APIC_UNKNOW;
        int start = Math.min(f.length, end(f, Math.min(f.length, mimeEnd + 2), f[0]) + width(f[0]));
        return Arrays.copyOfRange(f, start, f.length);
    }

    public int open(String mp3FilePath) {
        frames.clear();
        try (DataInputStream in = new DataInputStream(new FileInputStream(mp3FilePath))) {
            byte[] header = new byte[10];
            if (in.read(header) < 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3'
                    || (header[3] != 3 && header[3] != 4)) {
                return 0;
            }
            boolean v4 = header[3] == 4;
            byte[] tag = new byte[syncsafe(header, 6)];
            in.readFully(tag);
            // An extended header is skipped: its size leaves out its own four bytes in 2.3 only.
            int pos = (header[5] & 0x40) == 0 ? 0 : v4 ? syncsafe(tag, 0) : 4 + size(tag, 0);
            while (pos + 10 <= tag.length && tag[pos] != 0) {
                int length = v4 ? syncsafe(tag, pos + 4) : size(tag, pos + 4);
                int from = pos + 10;
                int to = (int) Math.min(tag.length, (long) from + Math.max(0, length));
                frames.putIfAbsent(new String(tag, pos, 4, "ISO-8859-1"), Arrays.copyOfRange(tag, from, to));
                pos = to;
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void close() {
        frames.clear();
    }

    /** The opened tag's frames by id, each frame's bytes after its header. */
    private final Map<String, byte[]> frames = new HashMap<>();

    /** The frame's text from [from] up to its terminator; its encoding byte (the frame's first) is told in [encode]. */
    private static byte[] text(byte[] frame, int from, byte[] encode) {
        if (frame == null || frame.length == 0 || from > frame.length) {
            return new byte[0];
        }
        encode[0] = frame[0] == 3 ? ENCODE_UTF8 : frame[0] == 0 ? ENCODE_GB : ENCODE_UNICODE;
        return Arrays.copyOfRange(frame, from, end(frame, from, frame[0]));
    }

    /** Where the text from [from] ends: its terminator (one zero byte, or two aligned in UTF-16) or the frame's end. */
    private static int end(byte[] frame, int from, byte encoding) {
        int step = width(encoding);
        for (int i = from; i + step <= frame.length; i += step) {
            if (frame[i] == 0 && frame[i + step - 1] == 0) {
                return i;
            }
        }
        return frame.length;
    }

    private static int width(byte encoding) {
        return encoding == 1 || encoding == 2 ? 2 : 1;
    }

    private static int size(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    private static int syncsafe(byte[] b, int at) {
        return (b[at] & 0x7f) << 21 | (b[at + 1] & 0x7f) << 14 | (b[at + 2] & 0x7f) << 7 | (b[at + 3] & 0x7f);
    }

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
