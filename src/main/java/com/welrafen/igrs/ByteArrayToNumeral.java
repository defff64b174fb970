/*
 * Converts between integers and byte arrays, with paired methods for low-byte-first and
 * high-byte-first order. Readers treat each byte as unsigned 0–255 before shifting it into place,
 * and writers keep only the low bytes of the value. All methods are static and keep no state.
 */
package com.welrafen.igrs;

/***
 * 用于不同编码之间转换（int	short 和byte之间转换）
 *
 */
public class ByteArrayToNumeral {

	///////////////////////////////////////////////将byte及byte[]转化为其他数值类型
	/**注意	不支持：
	 * 	转换点分十进制格式字符串为32位值
 	*/
	public static long toLong(byte[] bytes)
	{             
		// Slots past bytes.length stay 0, so a short array reads as zero-extended and bytes past
		// index 3 are ignored; for example, {0x01,0x02} gives 0x0201 = 513.
		long[] byteMagnitudes = new long[4];   // Little-endian

		for (int i = 0; i < 4; i++)
		{
			if (i < bytes.length)
				byteMagnitudes[i] = (long)bytes[i];
			else
				continue;

			// Java bytes are signed, so (byte)0xFF reads as -1, and adding 256 gives 255.
			if (byteMagnitudes[i] < 0)
				byteMagnitudes[i] = byteMagnitudes[i] + 256;	//负数转为无符号字节值
		}   
		// The magnitudes are longs, so each product is computed in long and the result stays
		// within 0..0xFFFFFFFF.
		return byteMagnitudes[3] * (1 << 24) + byteMagnitudes[2] * (1 << 16) 
			+ byteMagnitudes[1] * (1 << 8) + byteMagnitudes[0];
	}
	/**注意	不支持：
	 * 	转换点分十进制格式字符串为64位值
 	*/
	public static long toLonglong(byte[] bytes)
	{
		long[] byteMagnitudes = new long[8];   // Little-endian

		for (int i = 0; i < 8; i++)
		{
			if (i < bytes.length)
				byteMagnitudes[i] = (long)bytes[i];
			else
				continue;

			if (byteMagnitudes[i] < 0)
				byteMagnitudes[i] = byteMagnitudes[i] + 256;

		}

		// The upper terms use 1L because an int shift by 32 or more wraps its count modulo 32.
		// When byte 7 is 128 or more, the sum wraps into a negative long with the same bit
		// pattern.
		return byteMagnitudes[7] * (1L << 56) + byteMagnitudes[6] * ( 1L << 48 )
			+ byteMagnitudes[5] * ( 1L << 40 ) + byteMagnitudes[4] * ( 1L << 32 )
			+ byteMagnitudes[3] * ( 1 << 24 ) + byteMagnitudes[2] * (1 << 16) 
			+ byteMagnitudes[1] * (1 << 8) + byteMagnitudes[0];
	}
	public static short toShort(byte[] bytes)
	{             
		short latitude = 0;
		short[] byteMagnitudes = new short[2];  

		// Needs at least two bytes, or array indexing throws.
		for (int i = 0; i < 2; i++)	//此处为 2（byte[2]）
		{
			byteMagnitudes[i] = (short)bytes[i];

			if (byteMagnitudes[i] < 0)
				byteMagnitudes[i] = (short)(byteMagnitudes[i] + (short)256);	//负数转为无符号字节值
		}	 
		// The narrowing cast keeps 16 bits, so {0xFF,0xFF} gives 65535, which becomes -1.
		latitude = (short)(byteMagnitudes[1] * (1 << 8) + byteMagnitudes[0]);	

		return latitude;
	}

	///////////////////////////////////////////////将其他数值类型转化为byte及byte[]
	public static byte[] LonglongToByteArray(long value)
	{ 
		return new byte[] { 
			(byte) (0xFF & value),
			(byte) ((0xFF00 & value) >> 8),
			(byte) ((0xFF0000 & value) >> 16),
			(byte) ((0xFF000000 & value) >> 24),
			(byte) ((0xFF00000000L & value) >> 32),
			(byte) ((0xFF0000000000L & value) >> 40),
			(byte) ((0xFF000000000000L & value) >> 48),
			(byte) ((0xFF00000000000000L & value) >> 56)
		};   } 

	public static int byte2Int(byte b[]) {   //先存高位，后存低位
		// Masking after each shift drops the sign extension of the lower bytes. Needs four bytes.
		return  ((b[0] << 24) & 0xFF000000) + ((b[1] << 16) & 0x00FF0000) + ((b[2] << 8) & 0x0000FF00) + (b[3] & 0x000000FF);
	}
	public static int byte2Int2(byte b[]) {   //先存低位，后存高位    
		return  ((b[3] << 24) & 0xFF000000) + ((b[2] << 16) & 0x00FF0000) + ((b[1] << 8) & 0x0000FF00) + (b[0] & 0x000000FF); 
	}
	public static short byte42short(byte b[]) {
		// Reads only b[3] as a signed value: the arithmetic >>24 sign-extends, so 0x80 gives -128.
		return (short)(((b[3] << 24) & 0xFF000000) >> 24);
	}
	public static short byte42short2(byte b[]) {
		return  (short)(b[0]);
	}

	public static byte[] int2byte(int a) 
	{	//高位字节在前
		return new byte[] { 
			(byte) (a >> 24),
			(byte) (a >> 16),
			(byte) (a >> 8),
			(byte) a	//强制转型，超出byte部分截断，保留最低字节
		};   
	}
	public static byte[] int2byte2(int a) 
	{	//注意 - 与int2byte中相反，byte[]存放低字符在int的低位
		byte[] b = new byte[4];
		b[3] = (byte) (a >> 24);
		b[2] = (byte) (a >> 16);
		b[1] = (byte) (a >> 8);
		b[0] = (byte) a ;
		
		return b;   
	}
	public static byte[] short24byte(short a)
	{
		byte[] b = new byte[4];
		b[3] = (byte) (a >> 24);
		return b;   
	}
	public static byte[] short24byte2(short a)
	{
		byte[] b = new byte[4];
		b[0] = (byte) a;
		return b;   
	}

	public static byte[] short2byte(short a)
	{	//低字节在前
		byte[] b = new byte[2]; 
		b[1] = (byte) (  (byte) (a >> 8) & 0xff );
		b[0] = (byte) (  (byte) a & 0xff );
		return b;   
	}
	public static byte[] short2byte2(short a)
	{	//高字节在前
		byte b[] = new byte[2];
		// High byte first, so 0x1234 gives {0x12,0x34}.
		b[1] = (byte) (a & 0xff);
		b[0] = (byte) ((a & 0xff00) >> 8);
		return b;   
	}

	/**
	 * A negative short or int argument is sign-extended, so -1 gives {FF,FF,FF,FF}.
	 */
	public static byte[] toByteArray(long value) { //低字节在前，取低4个字节
		return new byte[] { 
			(byte) (0xFF & value),
			(byte) ((0xFF00 & value) >> 8),
			(byte) ((0xFF0000 & value) >> 16),
			(byte) ((0xFF000000 & value) >> 24)
		};   
	}






}
