/*
 * Converts between integers, hex strings, text and byte arrays in either byte order, and encodes a
 * Bitmap as PNG; every method is static and keeps no state. numberToBytes dispatches to the
 * fixed-width writers, toLengthPrefixedBytes builds on longToBytesOfSize, and hexToBytes validates
 * with isHexString before decoding each character with hexCharToByte.
 */
package app.util2;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 字节工具
 */
public class ByteUtils {

    /**
     * Looks the character up in an uppercase table, so callers must uppercase first; a lowercase
     * or non-hex character gets index -1, which masks to 0xFF.
     */
    private static byte hexCharToByte(char ch) {
        String hex = "0123456789ABCDEF";
        return (byte) (hex.indexOf(ch) & 0xff);
    }

    /**
     * 16进制字符串转成byte数组
     * 传入的字符串必须是全部为16进制字符，每2个字符有字节转换为一个字节
     * @param hex
     * @return null 转换出错
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }

        // Besides null and empty input, strings made only of decimal digits such as "1234" fail
        // isHexString, so they also return null.
        if (!isHexString(hex)) {
            return null;
        }

        hex = hex.toUpperCase();
        // Integer division drops an odd trailing character: "ABC" yields one byte, 0xAB.
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        char[] chars = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            // The high nibble shifted left four bits is ORed with the low nibble, e.g. "3F" gives
            // 3<<4 | 15 = 0x3F.
            bytes[i] = (byte) (hexCharToByte(chars[i * 2]) << 4 | (hexCharToByte(chars[i * 2 + 1])));
        }
        return bytes;
    }

    public static boolean isHexString(String str) {
        if (AppUtilsKt.isEmptyValue(str)) {
            // Null or empty string is not a valid hex string
            return false;
        }
        // Check if string contains only digits
        if (str.matches("[0-9]+")) {
            return false;
        }
        // Check if string contains only valid hex characters (0-9, A-F, a-f)
        return str.matches("[0-9A-Fa-f]+");
    }

    /**
     * 转换int成为byte数组
     * @param i 待转换的整型数据
     * @return byte数组
     */
    public static byte[] intToBytes(int i, final boolean bigEndian) {
        byte[] b = new byte[4];
        if (bigEndian) {
            // Fills from the last index so the most significant byte comes first: 0x01020304
            // becomes {1,2,3,4} here and {4,3,2,1} in the little-endian branch.
            for (int index = b.length; --index >= 0; i >>= 8) {
                b[index] = (byte) (i & 0xff);
            }
        } else {
            for (int index = 0; index < b.length; index++, i >>= 8) {
                b[index] = (byte) (i & 0xff);
            }
        }
        return b;
    }

    /**
     * Sizes 1 and 2 keep only the low-order bytes; any other size, including 3 or 8, produces four
     * bytes.
     */
    public static byte[] numberToBytes(int i, final boolean bigEndian, int size) {
        byte[] result;

        // Depending on the desired byte size, call the respective conversion method
        if (size == 1) {
            result = intToOneByte(i, bigEndian);
        } else if (size == 2) {
            result = shortToBytes((short) i, bigEndian);
        } else {
            result = intToBytes(i, bigEndian);
        }
        return result;
    }

    public static byte[] intToOneByte(int i, final boolean bigEndian) {
        byte[] b = new byte[1];
        if (bigEndian) {
            // Both branches write only the low byte, so byte order makes no difference: 0x1234
            // gives {0x34}.
            for (int index = 0; index >= 0; i >>= 8, index--) {
                b[index] = (byte) (i & 0xff);
            }
        } else {
            for (int index = 0; index < b.length; index++, i >>= 8) {
                b[index] = (byte) (i & 0xff);
            }
        }
        return b;
    }

    /**
     * Each cast keeps the low-order bytes, laid out in the chosen order; sizes other than 1, 2, 4
     * or 8 throw IllegalArgumentException.
     */
    public static byte[] longToBytesOfSize(long value, int size, boolean bigEndian) {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        if (bigEndian) {
            buffer.order(ByteOrder.BIG_ENDIAN);
        } else {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        switch (size) {
            case 1:
                buffer.put((byte) value);
                break;
            case 2:
                buffer.putShort((short) value);
                break;
            case 4:
                buffer.putInt((int) value);
                break;
            case 8:
                buffer.putLong(value);
                break;
            default:
                throw new IllegalArgumentException("Unsupported byte size: " + size);
        }
        return buffer.array();
    }

    /**
     * 将字符串按UTF-8编码，并在前面加上指定字节数的小端长度
     * @param str 待转换的字符串
     * @param lengthSize 长度所占的字节数
     * @return 长度加内容的字节数组
     */
    public static byte[] toLengthPrefixedBytes(String str, int lengthSize) {
        // The prefix counts UTF-8 bytes, not chars, and is little-endian: "é" with lengthSize 2
        // gives {2,0,0xC3,0xA9}. A length too big for the prefix keeps only its low bytes, so 300
        // with lengthSize 1 writes 0x2C; lengthSize must be 1, 2, 4 or 8.
        byte[] data = str.getBytes(StandardCharsets.UTF_8);
        byte[] prefix = longToBytesOfSize(data.length, lengthSize, false);
        byte[] result = new byte[prefix.length + data.length];
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        System.arraycopy(data, 0, result, prefix.length, data.length);
        return result;
    }


    /**
     * Unlike longToBytesOfSize this accepts any size; beyond eight bytes the arithmetic shift
     * repeats the sign, so -1 with size 10 gives ten 0xFF bytes, while a positive value pads with
     * zeros.
     */
    public static byte[] longToBytesSized(long l, final boolean bigEndian, int size) {
        byte[] b = new byte[size];
        if (bigEndian) {
            for (int index = b.length; --index >= 0; l >>= 8) {
                b[index] = (byte) (l & 0xff);
            }
        } else {
            for (int index = 0; index < b.length; index++, l >>= 8) {
                b[index] = (byte) (l & 0xff);
            }
        }
        return b;
    }

    /**
     * 转换short为byte数组
     * @param s 待转换的短整型数据
     * @return byte数组
     */
    public static byte[] shortToBytes(short s, final boolean bigEndian) {
        byte[] b = new byte[2];
        if(bigEndian) {
            for (int index = b.length; --index >= 0; s >>= 8) {
                b[index] = (byte) (s & 0xff);
            }
        } else {
            for (int index = 0; index < b.length; index++, s >>= 8) {
                b[index] = (byte) (s & 0xff);
            }
        }
        return b;
    }
    /**
     * 将字节数组转换为整数
     * @param b 要转换的字节数组
     * @return 十进制无符号整数
     */
    public static int bytesToInt(final byte[] b, final boolean bigEndian) {
        // Each step shifts the running value left one byte, so with more than four bytes the
        // earliest are shifted out. Four bytes with the top bit set give a negative result, e.g.
        // all 0xFF gives -1; an empty array gives 0.
        int result = 0;
        if(bigEndian) {
            for (int index = 0; index < b.length; index++) {
                result = (result << 8) | (b[index] &0xff);
            }
        } else {
            for (int index = b.length - 1; index >= 0; index--) {
                result = (result << 8) | (b[index] &0xff);
            }
        }
        return result;
    }

    /**
     * The same accumulation into a long, so up to eight bytes are kept.
     */
    public static long bytesToLong(final byte[] b, final boolean bigEndian) {
        long result = 0;
        if(bigEndian) {
            for (int index = 0; index < b.length; index++) {
                result = (result << 8) | (b[index] &0xff);
            }
        }else {
            for (int index = b.length - 1; index >= 0; index--) {
                result = (result << 8) | (b[index] &0xff);
            }
        }
        return result;
    }

    /**
     * 将字节数组转换为短整型
     * @param b 要转换的字节数组
     * @return 十进制无符号短整型
     */
    public static short bytesToShort(final byte[] b, final boolean bigEndian) {
        // {0x12,0x34} reads as 0x1234 big-endian and 0x3412 little-endian.
        short result = 0;
        if(bigEndian) {
            for (int index = 0; index < b.length; index++) {
                result = (short) ((result << 8) | (b[index] &0xff));
            }
        } else {
            for (int index = b.length - 1; index >= 0; index--) {
                result = (short) ((result << 8) | (b[index] &0xff));
            }
        }
        return result;
    }

    /**
     * 将十六进制的字符串转换为字符串，如"616263"转为abc
     * @param value 十六进制字符串
     * @return 字符串
     */
    public static String hexToString(String value) {
        String result = value;
        if(result == null) {
            return null;
        }

        String hexString = "0123456789abcdef";
        try {
            String lower = result.toLowerCase();

            final ByteArrayOutputStream baos = new ByteArrayOutputStream(lower.length() / 2);
            // Reads two characters per byte; an odd length makes charAt throw, the catch below
            // swallows it and the input is returned unchanged. The collected bytes are decoded
            // with the platform default charset.
            for (int i = 0; i < lower.length(); i += 2) {
                baos.write((hexString.indexOf(lower.charAt(i)) << 4 | hexString.indexOf(lower.charAt(i + 1))));
            }
            result = new String(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将字节数组转字符数组，可以根据编码指定类型进行解码，如ISO-8859-1等
     * @param bytes 被转换的字节数组
     * @param encoding 编码
     * @return 字符数组
     */
    public static char[] decodeBytes(byte[] bytes, String encoding) {
        Charset charset = Charset.forName(encoding);
        ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length);
        byteBuffer.put(bytes);
        ((Buffer) byteBuffer).flip();
        // The flip above sets the limit to the bytes written and the position to zero, so decode
        // reads the whole array; Charset.forName throws for an unknown encoding name.
        CharBuffer charBuffer = charset.decode(byteBuffer);

        char[] chars = new char[charBuffer.remaining()];
        charBuffer.get(chars);
        return chars;
    }

    public static short firstByteAsShort(byte[] data) {
        // The byte is sign-extended: 0xFF gives -1, not 255; an empty array throws.
        return (short) data[0];
    }

    public static byte[] shortToPaddedBytes(short value) {
        // Keeps only the low byte of the short, padded to 4 bytes
        return new byte[] {
                (byte) value,
                0, 0, 0
        };
    }

    /**
     * 将Bitmap转化为PNG格式的字节数组
     * @param bitmap
     * @return PNG格式的字节数组
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    // 将字节数组转换为short类型的数组
    public static short[] toShortArray(byte[] bytes) {
        short[] shorts = new short[bytes.length / 2]; // 2 bytes per short
        for (int i = 0; i < shorts.length; i++) {
            // Little-endian pairs with a sign-carrying high byte: {0x34,0x12} gives 0x1234 and
            // {0x00,0xFF} gives -256; an odd last byte is ignored.
            shorts[i] = (short) ((bytes[i * 2 + 1] << 8) | (bytes[i * 2] & 0xFF));
        }
        return shorts;
    }

    /**
     * 将一个字节数组数据转换成字节字串，例如： [1,2,3]  转为 "010203"
     * @param bytes 被转换的字节数组
     * @return 转换的16进制字符串
     */
    public static String toHexString(byte[] bytes) {
        // Null or empty input yields null rather than an empty string.
        if(bytes == null || bytes.length <= 0) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (final byte b:bytes) {
            // %02x formats a negative byte as its unsigned value, so -1 prints "ff"; the output is
            // lowercase.
            stringBuilder.append(String.format("%02x", b));
        }

        return stringBuilder.toString();
    }
    /**
     * 字节数组转换整数 start到end-1的字节范围，end - start不能超过4
     * @param bytes 待转换的字节数组
     * @param start '待转换字节数组的起始指针
     * @param end '待转换字节数组的结束指针
     * @return 地start到end-1范围字节转换为整数的结果
     */
    public static int bytesToIntRange(byte[] bytes, int start, int end, boolean bigEndian) {
        // start is inclusive and end exclusive; an end below start makes the array size negative
        // and throws. Example: {0x00,0x34,0x12} with start 1, end 3, little-endian gives 0x1234.
        int byteRange = end - start;
        byte[] tmp = new byte[byteRange];
        System.arraycopy(bytes, start, tmp, 0, byteRange);

        int result = 0;

        if(bigEndian) {
            for (int i = 0; i < byteRange; i++) {
                result <<= 8;
                result |= (tmp[i] & 0xFF); // Big endian 按照顺序取数组每个字节，然后左移转换为整型
            }
        } else {
            for (int i = byteRange - 1; i >= 0; i--) {
                result <<= 8;
                result |= (tmp[i] & 0xFF); // Little endian
            }
        }
        return result;
    }

}
