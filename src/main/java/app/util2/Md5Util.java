package app.util2;

import com.app.hero.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * A single digest is shared by every method. If MD5 is unavailable it stays null and every
     * hash call fails.
     */
    protected static MessageDigest digest = null;

    static {
        try {
            digest = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.err.println(Md5Util.class.getName() +
                    AppUtils.getStringRes(R.string.msg_digest_cant_md5));
            e.printStackTrace();
        }
    }

    /**
     * 将字节hash码转换为十六进制sb这种方式提高字符串拼接的速度
     *
     * @param b
     * @param sb
     */
    private static void appendHexByte(byte b, StringBuffer sb) {
        // Masking before the shift avoids sign extension, so 0xAB gives 'a' then 'b'.
        int high = (b & 0xf0) >> 4;      // mask the 4 upper bits and shift to right
        int low = b & 0x0f;

        sb.append(hexDigits[high]);
        sb.append(hexDigits[low]);
    }

    /**
     * 转换成小字符的十制数
     *
     * @param b 字节数组
     * @param offset offset
     * @param len 长度
     * @return 转换后的十制制数
     */
    private static String toHex(byte[] b, int offset, int len) {
        StringBuffer sb = new StringBuffer(len * 2);

        for (int i = offset; i < len + offset; i++) {
            appendHexByte(b[i], sb);
        }
        return sb.toString();
    }

    /**
     * 获取文件的MD5字符串信息
     *
     * @param file 文件路径
     * @return 16进制小写字符串 32个字符
     * @throws IOException 未找到文件等IO异常
     */
    public static synchronized String fileMd5(File file) throws IOException {
        String result = null;
        // A null or missing file returns null instead of throwing.
        if (file != null && file.exists() == true) {

            FileInputStream in = new FileInputStream(file);
            try {
                byte buffer[] = new byte[1024];
                int len;

                while ((len = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }
                // digest() also resets the shared digest for the next call.
                result = digestToHex(digest.digest());
            } finally {
                digest.reset();
                in.close();
            }
        }
        return result;
    }

    /**
     * 对字符数据中加盐后获取MD5
     * @param data 字符数据
     * @return 盐后的字符数据MD5
     */
    public static String saltedMd5(String data) {
        // The fixed suffix is appended before hashing.
        return stringMd5(data + "MD5_SALT_PLACEHOLDER");
    }

    /**
     * 对字符数据进行MD5计算
     * @param data 字符数据
     * @return 16进制结果小写字符，32个字符
     */
    public static String stringMd5(String data) {
        String result = null;
        // Null or blank input gives null. Bytes use the platform default charset.
        if (data != null && data.trim().length() != 0) {
            result = bytesMd5(data.getBytes());
        }
        return result;
    }

    /**
     * 对字节数组进行MD5计算
     * @param data 字节数组
     * @return 16进制小写字符结果
     */
    public static synchronized String bytesMd5(byte[] data) {
        digest.update(data);
        String result = digestToHex(digest.digest());

        return result;
    }

    /**
     * 转换成小字符的16进制数
     *
     * @param b
     *            字节数组
     * @return 转换后的16进制数
     */
    private static String digestToHex(byte[] b) {
        return toHex(b, 0, b.length);
    }
}
