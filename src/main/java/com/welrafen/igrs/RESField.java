/*
 * A resource slot of type 0 (RES) or 1 (RE1) holding a ResHead that lists its pictures and the
 * recorded data length. getBuf writes a 7-byte frame header of tag and 4-byte length. The
 * constructor supplies an empty head, so getHead is non-null until setHead replaces it.
 */
package com.welrafen.igrs;

public
class RESField {
    private ResHead head;
    long dataLen;
    int type;
    public final static int RES=0;//RES
    public final static int RE1=1;//RE1
    public RESField() {
        super();
        head=new ResHead();
    }
    

    public byte[] getBuf() {//生成RE标签头bit流
            byte[] ret=new byte[7];
            System.arraycopy(getTypeName(),0,ret,0,3);
            System.arraycopy(ByteArrayToNumeral.toByteArray(dataLen),0,ret,3,4);
            return ret;
 
    }

    public byte[] getTypeName() {//获取RE类别名字
        switch (type) {
        case RES: return "RES".getBytes();
        case RE1: return "RE1".getBytes();
        default: return null;
        }
    }

    ResHead getHead() {
        return head;
    }

    public static int getTypeByName(String name) {
        if (name.equals("RES"))
            return RES;
        else if (name.equals("RE1"))
            return RE1;
        else return -1;
   
    }

    public int getType() {
        return type;
    }

    void setHead(ResHead rh) {
        this.head = rh;
    }

    public void setLength(long length) {
        dataLen=length;
    }

    public void setType(int type) {
        this.type = type;
    }


}
