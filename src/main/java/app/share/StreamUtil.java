/*
 * Stream-to-text helpers. readTextWithEncoding resolves a charset by name, and readText wraps the
 * stream in a decoding reader and copies every character into a StringBuilderWriter. The copy
 * methods loop over 4096-character reads until end of stream. The class also exposes the platform
 * line and file separators, computed once at class load.
 */
package app.share;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

public class StreamUtil {

  /** The system line separator string. */
  public static final String lineSeparator;
  /** The system file separator character. */
  public static final char fileSeparator;
  
  static {
      // The separator is whatever PrintWriter.println writes, so it follows the line.separator
      // system property, for example "\n" on Android.
      StringBuilderWriter buf = new StringBuilderWriter(4);
      PrintWriter out = new PrintWriter(buf);
      out.println();
      lineSeparator = buf.toString();
      out.close();
  }
  
  static {
	  fileSeparator = File.separatorChar;
  }

  public static void copyStream(InputStream input, Writer output, Charset encoding)
          throws IOException {
      // The reader is not closed here; closing the input stream is left to the caller.
      InputStreamReader in = new InputStreamReader(input, CharsetConstants.resolve(encoding));
      copyCount(in, output);
  }

  public static long copyChars(Reader input, Writer output, char[] buffer)
          throws IOException {
      long count = 0;
      int n = 0;
      // read returns -1 at end of stream. n can be smaller than the buffer, so only the first n
      // chars are written.
      while (-1 != (n = input.read(buffer))) {
          output.write(buffer, 0, n);
          count += n;
      }
      return count;
  }
  
  public static int copyCount(Reader input, Writer output)
          throws IOException {
      long count = copyLong(input, output);
      // A count above Integer.MAX_VALUE, such as 3,000,000,000 copied chars, is returned as -1.
      // The copy itself still completes.
      if (count > Integer.MAX_VALUE) {
          return -1;
      }
      return (int) count;
  }
  
  public static long copyLong(Reader input, Writer output)
         throws IOException {
     return copyChars(input, output, new char[4096]);
 }
  
  public static String readText(InputStream in, Charset encoding) throws IOException {
      StringBuilderWriter sw = new StringBuilderWriter();
      copyStream(in, sw, encoding);
      return sw.toString();
  }
  
  public static String readTextWithEncoding(InputStream ins, String encoding)
          throws IOException {
      return readText(ins, CharsetConstants.forName(encoding));
  }
  


}
