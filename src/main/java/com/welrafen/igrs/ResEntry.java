/*
 * One picture entry in a 20-byte layout: a 4-byte offset, a 4-byte length, a type byte and a
 * 7-byte name, with the last 4 bytes left zero by getBuf. setBuf reads only the first 16 bytes, so
 * it also accepts the 16-byte entries used for media type 5.
 */
package com.welrafen.igrs;

class ResEntry {

    private long length;
    private long offset;
    private byte type=1;
    private byte[] picName = new byte[7];
    
    public ResEntry() {
        super();
    }   
    
    public byte[] getBuf() {
        
        byte[] resH = new byte[getEntrySize()];
        int pos=0;
        System.arraycopy(ByteArrayToNumeral.toByteArray(offset),0,resH, 0, 4); 
        pos+=4;
        System.arraycopy(ByteArrayToNumeral.toByteArray(length),0,resH, pos, 4); 
        pos+=4;
        resH[pos]=type;
        pos+=1;
        System.arraycopy(picName,0,resH,pos,picName.length);
        return resH;
    }

    /**
     * The name is the bytes before the first zero, or all 7 bytes if none is zero, decoded in the
     * default charset.
     */
    public String getName() {
        int len=0;
        for (int i = 0; i < picName.length; i++) 
            if (picName[i]!=0)
                len++;
            else
                break;
        
        String ret=new String(picName,0,len);
        return ret;
    }

    public void setBuf(byte[] head) {
        byte[] by=new byte[4];
        int pos=0;
        System.arraycopy(head, pos, by, 0, 4);
        offset=ByteArrayToNumeral.toLong(by);
        
        pos+=4;
        by=new byte[4];
        System.arraycopy(head, pos, by, 0, 4);
        length=ByteArrayToNumeral.toLong(by);

        pos+=4;
        type=head[pos];
        pos++;//跳过TYPE字节
       
        System.arraycopy(head, pos, picName, 0, picName.length);
    
    }
    
    /**
     * Zero-fills, then copies at most 7 bytes, so longer names are cut off and a 7-byte name has
     * no zero after it, which getName handles by stopping at the end.
     */
    public void setName(String name) { 
        for (int i = 0; i < picName.length; i++) 
            picName[i]=0;
        System.arraycopy(name.getBytes(), 0, picName, 0, Math.min(name.getBytes().length, picName.length)); 
    }    
    
    public static int getEntrySize() {
        return 20;
    }   
    

    public long getLength() {
        return length;
    }

    public long getOffset() {
        return offset;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
