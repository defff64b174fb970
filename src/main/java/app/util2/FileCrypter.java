/*
 * Copies files while stripping or adding a 16-byte header and XOR-ing content bytes with a 16-byte
 * key. The public methods delegate to two private workers. cryptFile streams the source to a
 * separate target, dropping a recognized header and XOR-ing the rest with the key KCryptor derives
 * from it, or copying verbatim when there is no header. cryptFileInPlace prepends a KCryptor
 * header, XORs the content into a sibling "_temp" file and moves it over the source. The raw flag
 * skips only the XOR, and exceptions are printed, not rethrown.
 */
package app.util2;

import com.welrafen.kcrypt.KCryptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileCrypter {

    /**
     * 解密文件，解密后创建文件文件夹并写入文件，如果文件没有加密头部，则将文件按照原样拷贝至目标位置
     * @param inPutSrc 原文件
     * @param outPutFile 输出地址
     */
    public static void decryptFile(String inPutSrc, String outPutFile) {
        cryptFile(inPutSrc, outPutFile, false);
    }

    /**
     * 去掉加密头部后写入目标位置，数据不做xor处理；如果文件没有加密头部，则将文件按照原样拷贝至目标位置
     * @param inPutSrc 原文件
     * @param outPutFile 输出地址
     */
    public static void decryptFileRaw(String inPutSrc, String outPutFile) {
        cryptFile(inPutSrc, outPutFile, true);
    }

    /**
     * 加密文件，先写入临时文件再移动到原地址；已有加密头部的文件不做处理
     * @param inPutSrc 原文件
     */
    public static void decryptFileInPlace(String inPutSrc) {
        // A file without a header gains one and has its bytes XOR-ed; a file that already has a
        // header is left untouched.
        cryptFileInPlace(inPutSrc, false);
    }

    /**
     * 给文件加上加密头部，数据不做xor处理，先写入临时文件再移动到原地址；已有加密头部的文件不做处理
     * @param inPutSrc 原文件
     */
    public static void decryptFileRawInPlace(String inPutSrc) {
        cryptFileInPlace(inPutSrc, true);
    }


    /**
     * 解密文件，解密后创建文件文件夹并写入文件，如果文件没有加密头部，则将文件按照原样拷贝至目标位置
     *
     * @param   inPutSrc        原文件
     * @param   outPutFile      输出地址
     * @param   isRaw           true-数据不进行xor处理
     */
    private static void cryptFile(String inPutSrc, String outPutFile, boolean isRaw){
        FileInputStream reader = null;
        FileOutputStream writer = null;
        try {
            reader = new FileInputStream(inPutSrc);
            // available() is read before the header, so datasize is the whole file length and
            // datasize - 16 is the length after a 16-byte header.
            int datasize = reader.available();
            byte[] headb = new byte[16];
            // read returns -1 on an empty file, so clamping to 0 keeps the later write of headRead
            // bytes valid; unread header slots stay zero.
            int headRead = Math.max(reader.read(headb), 0);
            DataCacheUtil.INSTANCE.deleteFile(outPutFile);
            DataCacheUtil.INSTANCE.createFileWithDirs(outPutFile);
            writer = new FileOutputStream(outPutFile);
            byte[] buffer = new byte[10240];
            int read;
            // The 16 header bytes are never written, so a recognized file comes out 16 bytes
            // shorter.
            if (hasCryptHeader(headb, datasize - 16)) {
                byte[] key = KCryptor.GetDecryptKey(headb);

                while ((read = reader.read(buffer)) != -1) {
                    // xorWithKey changes buffer in place and restarts at key[0] for each call;
                    // only the first read bytes are written.
                    writer.write(xorWithKey(buffer, key, isRaw), 0, read);
                }
            } else {
                // Without a header, the bytes already consumed are written back first so the
                // copy matches the source.
                writer.write(headb, 0, headRead);
                while ((read = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, read);
                }
            }
            writer.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (writer != null) writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加密文件，加密后写入临时文件再移动到原地址；已有加密头部的文件不做处理
     *
     * @param   inPutSrc        原文件
     * @param   isRaw           true-数据不进行xor处理
     */
    private static void cryptFileInPlace(String inPutSrc, boolean isRaw) {
        String outPutFile = inPutSrc + "_temp";
        FileInputStream reader = null;
        FileOutputStream writer = null;
        try {
            reader = new FileInputStream(inPutSrc);
            int datasize = reader.available();
            byte[] headb = new byte[16];
            int headRead = Math.max(reader.read(headb), 0);
            // Skipping files that already carry a header stops a second call from wrapping the
            // file again; in that case no temp file is created.
            if (!hasCryptHeader(headb, datasize - 16)) {
                DataCacheUtil.INSTANCE.deleteFile(outPutFile);
                writer = new FileOutputStream(outPutFile);
                // The original length becomes the content length behind the new header, which is
                // the value cryptFile later compares against (available minus 16).
                byte[] key = KCryptor.GetEncryptHead(datasize);
                byte[] h0 = new byte[16];
                // The first 16 returned bytes are the header and the rest is the XOR key;
                // xorWithKey reads key2[0..15], so unless isRaw the array needs at least 32 bytes.
                System.arraycopy(key, 0, h0, 0, 16);
                byte[] key2 = new byte[key.length - 16];
                System.arraycopy(key, 16, key2, 0, key2.length);
                writer.write(h0);
                // The 16 bytes already consumed are XOR-ed and written right after the header so
                // no content is lost.
                writer.write(xorWithKey(headb, key2, isRaw), 0, headRead);
                byte[] buffer = new byte[10240];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    writer.write(xorWithKey(buffer, key2, isRaw), 0, read);
                }
                writer.flush();
                DataCacheUtil.INSTANCE.moveFile(outPutFile, inPutSrc);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (writer != null) writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查看当前文件是否有加密的头部
     */
    private static boolean hasCryptHeader(byte[] header, int dataSize) {
        // Matches fixed marker bytes 0–2, byte 3 in 0..19, and in bytes 4–6 the low 8 bits of
        // dataSize, dataSize/2 and dataSize/3; for dataSize 1000 they must be -24, -12 and 77.
        return header!=null && header.length >= 16 &&
                header[0] == (byte) 0xff && header[1] == (byte) 0xff &&
                header[2] == (byte) 0x1 &&
                header[3] >= 0x0 && header[3] < 20 &&
                header[4] == (byte) (dataSize) &&
                header[5] == (byte) (dataSize / 2) &&
                header[6] == (byte) (dataSize / 3);
    }

    /**
     * 与 16 字节一组的key做xor运算
     *
     * @param returnSrc 是否直接返回原数据
     */
    private static byte[] xorWithKey(byte[] src, byte[] key, boolean returnSrc) {
        // In raw mode key is never read, so it may be shorter than 16 bytes.
        if (returnSrc) return src;

        // The whole array is XOR-ed, including stale bytes past the last read; callers write only
        // the read count, so those never reach the output.
        for (int i = 0; i < src.length; i += 16) {
            for (int j = 0; j < 16; j++) {
                int idx = i + j;
                if (idx >= src.length) break;
                src[idx] ^= key[j];
            }
        }
        return src;
    }
}
