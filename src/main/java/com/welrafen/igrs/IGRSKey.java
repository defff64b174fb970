/*
 * Holds a key as a string of 23 default characters and exposes it as 23 raw bytes or as their
 * bitwise complement.
 */
package com.welrafen.igrs;

public class IGRSKey {
	
	private String serialNumber="ABCDEFGHIJKLMNO";
	private String vendorInfo="####";
	private String productInfo="####";
	private String keyStr=vendorInfo+productInfo+serialNumber;
	
	
	public byte[] getKeyVerse()
	{
		byte[] buf=getKey();
		byte[] keyVerse=new byte[23];
		for(int i=0;i<23;i++)
			keyVerse[i]=(byte)(~buf[i]);
		return keyVerse;
	}
	public void setKeyVerse(byte[] kv)
	{
		byte[] buf=new byte[23];
		
		for(int i=0;i<23;i++)
			buf[i]=(byte)(~kv[i]);
		keyStr=new String(buf);
	}
	public byte[] getKey()
	{
		byte[] buf=new byte[23];
		// Throws if keyStr encodes to fewer than 23 bytes.
		System.arraycopy(keyStr.getBytes(), 0, buf, 0, 23);
		return buf;
	}
	public void setKey(byte[] kv)
	{
		keyStr=new String(kv);
	}
	
	
}
