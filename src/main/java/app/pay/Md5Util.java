/*
 * Produces the lowercase hexadecimal MD5 digest of a string, encoding it with the given charset,
 * or with the platform default when the charset is null or empty.
 */
package app.pay;

import java.security.MessageDigest;

public class Md5Util
{

	private static final String[] hexDigits =
	{ "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String md5(String origin, String charsetname)
	{
		String resultString = null;
		try
		{
			resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			if (charsetname == null || "".equals(charsetname))
				resultString = toHex(md.digest(resultString.getBytes()));
			else
				resultString = toHex(md.digest(resultString.getBytes(charsetname)));
		} catch (Exception exception)
		{
		}
		return resultString;
	}

	private static String toHex(byte[] bytes)
	{

		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			buff.append(byteToHex(bytes[i]));
		}

		return buff.toString();
	}

	private static String byteToHex(byte bt)
	{
		// Shifts a signed byte into 0–255, then splits it into high and low nibbles; for byte -1,
		// tmp becomes 255, d1 is 15 and d2 is 15, giving "ff".
		int tmp = bt;
		if (tmp < 0)
			tmp = 256 + tmp;
		int d1 = tmp / 16;
		int d2 = tmp % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
}
