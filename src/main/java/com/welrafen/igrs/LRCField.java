/*
 * Holds one lyric slot whose type 0 to 7 maps to the tags LRC and LR1 to LR7, converting both ways
 * between tag names and types. Text decoding depends on the type: LRC goes through
 * CommFunc.unicodeBufToStr, LR2 is read as GB2312, and the rest use the default charset. getBuf
 * writes the slot back as a frame of a 3-byte tag, a 4-byte length and a payload.
 */
package com.welrafen.igrs;

public
class LRCField {
    public final static int LRC=0;
    public final static int LR1=1;
    public final static int LR2=2;
    public final static int LR3=3;
    public final static int LR4=4;
    public final static int LR5=5;
    public final static int LR6=6;
    public final static int LR7=7;
    private int lrcType;
    private String lrcStr="";
    /**
     * Unknown names give -1, which matches no slot.
     */
    public static int getTypeByName(String name) {
        if (name.equals("LRC"))
            return LRC;
        else if (name.equals("LR1"))
            return LR1;
        else if (name.equals("LR2"))
            return LR2;
        else if (name.equals("LR3"))
            return LR3;
        else if (name.equals("LR4"))
            return LR4;
        else if (name.equals("LR5"))
            return LR5;
        else if (name.equals("LR6"))
            return LR6;
        else if (name.equals("LR7"))
            return LR7;
        else return -1;
                
    }


    /**
     * Only type 2 writes content: its tag, the GB2312 byte length and the text, encrypted with
     * KurCrypt when lrc is true, so "abc" gives 10 bytes. Other types give 7 bytes, the tag and a
     * zero length. Any exception, such as the null tag for a type outside 0 to 7, returns null.
     */
    public byte[] getBuf(boolean lrc) {//生成LR标签头bit流
        try {
            if (lrcType==2) {
                byte[] lrcByte = lrcStr.getBytes("GB2312");
                byte[] ret=new byte[7+lrcByte.length];
                System.arraycopy(getTypeName(),0,ret,0,3);
                System.arraycopy(ByteArrayToNumeral.toByteArray(lrcByte.length), 0, ret, 3, 4);
                if (lrcByte.length>0) {
                    if (lrc)
                        KurCrypt.crypt(lrcByte, lrcByte.length);
                    System.arraycopy(lrcByte,0,ret,7,lrcByte.length);
                }
                return ret;
            }else {
                byte[] ret=new byte[7];
                System.arraycopy(getTypeName(),0,ret,0,3);
                return ret;
            }
        } catch (Exception ex) {
            return null;
        } 
    }

    public byte[] getTypeName() {//获取LR类别名字
        switch (lrcType) {
        case 0: return "LRC".getBytes();
        case 1: return "LR1".getBytes();
        case 2: return "LR2".getBytes();
        case 3: return "LR3".getBytes();
        case 4: return "LR4".getBytes();
        case 5: return "LR5".getBytes();
        case 6: return "LR6".getBytes();
        case 7: return "LR7".getBytes();
        default: return null;
        }
    }

    public void setLrc(byte[] lrc) throws Exception {
        if (lrcType==0)//LRC
            lrcStr=CommFunc.unicodeBufToStr(lrc);
        else if (lrcType==2)//LR2///这里是GB2312       
            lrcStr=new String(lrc,"GB2312");
         else
            lrcStr=new String(lrc);
    }

    public String getLrc() {
        return lrcStr;
    }

    public int getType() {
        return lrcType;
    }

    public void setType(int type) {
        this.lrcType = type;
    }
}
