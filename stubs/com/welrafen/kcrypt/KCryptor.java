// Stand-in for the app's native crypto library (no registry serves it): only the members the app
// calls. It is no cipher: encrypt frames a payload with a fixed marker header of our own, isEncrypted
// answers true exactly for bytes that start with it and decrypt strips it (bytes without it come back
// as they are), so framed replies and plain ones are both read; the file-cipher header follows the
// layout FileCrypter checks, with a key derived from the header; the APK signature check refuses, since no signing
// certificate is known to this stand-in.
package com.welrafen.kcrypt;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

public final class KCryptor {
    private static final SecureRandom RANDOM = new SecureRandom();

    private KCryptor() {
    }

    /** The marker that starts every payload this stand-in frames. */
    private static final byte[] MARK = {'K', 'C', 'R', 'Y', 'P', 'T', 0x1};

    public static byte[] encrypt(byte[] data) {
        if (data == null) return null;
        byte[] out = Arrays.copyOf(MARK, MARK.length + data.length);
        System.arraycopy(data, 0, out, MARK.length, data.length);
        return out;
    }

    public static byte[] decrypt(byte[] data) {
        if (data == null) return null;
        return isEncrypted(data) ? Arrays.copyOfRange(data, MARK.length, data.length) : Arrays.copyOf(data, data.length);
    }

    public static boolean isEncrypted(byte[] data) {
        return data != null && data.length >= MARK.length && Arrays.equals(Arrays.copyOf(data, MARK.length), MARK);
    }

    /** No expected signing certificate is known here, so the signature is never accepted. */
    public static boolean verifySignApk(Context context) {
        return false;
    }

    /** MD5 of the file's bytes in lower-case hex, or "" when it cannot be read. */
    public static String getFileChecksum(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A 16-byte header (FF FF 01, key index, the low bytes of size, size/2 and size/3, then nine
     * random bytes) followed by the 16-byte key that {@link #GetDecryptKey} derives from it.
     */
    public static byte[] GetEncryptHead(int dataSize) {
        byte[] head = new byte[16];
        head[0] = (byte) 0xff;
        head[1] = (byte) 0xff;
        head[2] = (byte) 0x1;
        head[3] = (byte) RANDOM.nextInt(20);
        head[4] = (byte) dataSize;
        head[5] = (byte) (dataSize / 2);
        head[6] = (byte) (dataSize / 3);
        byte[] tail = new byte[9];
        RANDOM.nextBytes(tail);
        System.arraycopy(tail, 0, head, 7, 9);
        byte[] out = new byte[32];
        System.arraycopy(head, 0, out, 0, 16);
        System.arraycopy(GetDecryptKey(head), 0, out, 16, 16);
        return out;
    }

    /** The 16-byte key for a header made by {@link #GetEncryptHead}. */
    public static byte[] GetDecryptKey(byte[] head) {
        byte[] key = new byte[16];
        for (int j = 0; j < 16; j++) {
            key[j] = (byte) (head[7 + j % 9] * 31 + head[3] + j);
        }
        return key;
    }
}
