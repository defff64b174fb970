/*
 * Guesses the text charset of a file from its first 4096 bytes and returns the charset name, or
 * null when the file can't be read or no candidate fits. A byte order mark settles the answer at
 * once; otherwise the candidates are tried in order by a trial decode. The result is logged before
 * it is returned.
 */
package app.util2;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;

public class FileEncodingDetector {
    /**
     * The int parameter is never read. Any exception, such as a missing file, is swallowed, and
     * the method then returns whatever str holds.
     */
    public static String detectFileEncoding(String fileUrl, int i) {
        String str = null;
        try {
            byte[] buffer = new byte[4096];
            InputStream stream = new FileInputStream(fileUrl);
            // There is a single read. A file shorter than the buffer leaves the remaining bytes at
            // zero, and those zeros take part in the trial decode.
            stream.read(buffer);
            // The three-byte UTF-8 mark is tested first, then the two two-byte UTF-16 marks,
            // big-endian before little-endian.
            if (buffer[0] == (byte) -17 && buffer[1] == (byte) -69 && buffer[2] == (byte) -65) {
                str = StandardCharsets.UTF_8.toString();
            } else if (buffer[0] == (byte) -2 && buffer[1] == (byte) -1) {
                str = StandardCharsets.UTF_16BE.toString();
            } else if (buffer[0] == (byte) -1 && buffer[1] == (byte) -2) {
                str = StandardCharsets.UTF_16LE.toString();
            }
            stream.close();
            if (str == null) {
                // Without a byte order mark, charsets are tried in this order, and the first one
                // that decodes the buffer without a malformed or unmappable byte wins.
                Charset[] charsets = new Charset[]{StandardCharsets.UTF_8, Charset.forName("GBK"), StandardCharsets.UTF_16};
                int n = 0;
                while (n < charsets.length) {
                    String str1;
                    Charset charset = charsets[n];
                    str1 = null;
                    try {
                        // Not the end of input, so a character cut at the buffer's end is no error.
                        CoderResult result = charset.newDecoder().decode(ByteBuffer.wrap(buffer),
                                CharBuffer.allocate(buffer.length), false);
                        if (!result.isError()) {
                            str1 = charset.toString();
                        }
                    } catch (Exception e) {
                    }
                    if (str1 != null) {
                        str = str1;
                        break;
                    }
                    n++;
                }
            }
        } catch (Exception e) {
        }
        AppLog.logChunked("fileCode", new StringBuilder("文件编码:").append(str).toString());
        return str;
    }
}
