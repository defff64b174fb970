/*
 * Thread-safe, append-only store of log strings with a running character total. append can run on
 * many threads because the queue and the counter are concurrent classes. writeTo copies the
 * strings in order into a caller-supplied char array and writes it to a Writer each time the array
 * fills, then writes any remainder and flushes. clear empties the queue and resets the total.
 */
package app.log;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class LogBuffer implements Iterable<String> {

    private ConcurrentLinkedQueue<String> buffer;
    private AtomicInteger length;

    public LogBuffer() {
        this.buffer = null;
        this.length = null;
        this.buffer = new ConcurrentLinkedQueue<String>();
        this.length = new AtomicInteger(0);
    }

    /**
     * Returns the new total length; strMsg must not be null.
     */
    public int append(String strMsg) {
        int strLen = strMsg.length();
        this.buffer.add(strMsg);
        return this.length.addAndGet(strLen);
    }

    /**
     * Example with a 4-char array and strings "abc", "de": "abcd" is written when the array fills,
     * then "e", then flush. The queue's iterator is weakly consistent, so strings appended during
     * the copy may or may not be written.
     */
    public void writeTo(Writer writer, char[] chars) throws IOException {
        if (writer == null || chars == null || chars.length == 0) {
            return;
        }
        int bufLen = chars.length;
        int remain = bufLen;
        int copyLen = 0;
        for (Iterator<String> iterator = this.iterator(); iterator.hasNext(); ) {
            String bufStr = iterator.next();
            int bufStrLen = bufStr.length();
            // A string longer than the free space is split across several array fills; i tracks
            // how far into it the copy has reached.
            for (int i = 0; bufStrLen > 0; ) {
                int len;
                if (remain > bufStrLen) {
                    len = bufStrLen;
                } else {
                    len = remain;
                }
                bufStr.getChars(i, i += len, chars, copyLen);
                remain -= len;
                copyLen += len;
                bufStrLen -= len;
                // The array is full: write it all and start filling from index 0 again. Write
                // errors are ignored so the copy goes on.
                if (remain == 0) {
                    try {
                        writer.write(chars, 0, bufLen);
                    } catch (Exception e) {
                    }
                    remain = bufLen;
                    copyLen = 0;
                }
            }
        }
        // Writes only the filled part of the last, partly filled array.
        if (copyLen > 0) {
            try {
                writer.write(chars, 0, copyLen);
            } catch (Exception e) {
            }
        }
        try {
            writer.flush();
        } catch (Exception e) {
        }
    }

    public void clear() {
        this.buffer.clear();
        this.length.set(0);
    }

    public int getLength() {
        return this.length.get();
    }

    @Override
    public Iterator<String> iterator() {
        return this.buffer.iterator();
    }

}
