/*
 * A timed picture reference: a start time in milliseconds and a picture name with trailing CR and
 * LF removed.
 */
package com.welrafen.igrs;

class PicScript{//图片名字与时间的对应关系
    long time=0;
    String picName="";

    public void setPicName(String picName) {
        while(picName.endsWith("\n")||picName.endsWith("\r")){
            picName=picName.substring(0,picName.length()-1);
        }
        
        this.picName = picName;
    }

    public String getPicName() {
        return picName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
