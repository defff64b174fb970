/*
 * Parses script text of "[m:s.cc]name" pairs into timed picture entries and finds which picture
 * applies at a given playback time. setScrText fills the list and must run first; before it, both
 * lookups return "".
 */
package com.welrafen.igrs;

import java.util.Vector;

public
class PicScripts {
    Vector<PicScript> scripts;
    private void addScript(String time,String picName) {
        PicScript picScript=new PicScript();
        picScript.setTime(parseTime(time));
        picScript.setPicName(picName);
        scripts.addElement(picScript);
    }
    
    /**
     * Hundredths are scaled by 10, so "01:02.50" gives 60000+2000+500 = 62500; a missing ':' or
     * '.' makes substring throw.
     */
    private long parseTime(String timestr) {//把时间转换成毫秒数
        int pos=timestr.indexOf(":");
        String m=timestr.substring(0,pos);
        timestr=timestr.substring(pos+1);
        pos=timestr.indexOf(".");
        String s=timestr.substring(0,pos);
        
        String ms=timestr.substring(pos+1);
        return Long.parseLong(m)*1000*60+Long.parseLong(s)*1000+Long.parseLong(ms)*10;
    }


    /**
     * Scans from the end and returns the last entry whose time is at or before timeLong. With
     * entries in ascending order that is the picture in effect, and a time before the first entry
     * gives "".
     */
    public String getPicName(long timeLong) {//根据时间获取图片名

        if (scripts==null)
            return "";
        int i = scripts.size();
        i--;
        for (; i >= 0; i--) {
            PicScript picscript = scripts.elementAt(i);
            if (timeLong >= picscript.getTime()) {
                return picscript.getPicName();
            }
        }
        return "";
    }

    public String getPicNameAt(int index) {
        if (scripts==null)
            return "";

        if (index<0||index>=scripts.size())
            return "";

        return scripts.elementAt(index).getPicName();
    }

    /**
     * Each pass takes the text inside the first brackets as a time and the text up to the next '['
     * as the name. Parsing stops when no ']' follows or the brackets are empty. For example
     * "[00:01.00]a.jpg\n[00:05.00]b.jpg" yields (1000, a.jpg) and (5000, b.jpg), and setPicName
     * strips the newline.
     */
    public void setScrText(String script) {//设置图片与时间的对应关系
        if (scripts==null) {
            scripts=new Vector<PicScript>();
        }else {
            scripts.removeAllElements();
        }
        while(true) {
            int pos1,pos2;
            pos1=script.indexOf("[");
            pos2=script.indexOf("]");
            if (pos2<=pos1+1) {
                break;
            }
            String time=script.substring(pos1+1,pos2);
            script=script.substring(pos2+1);
            pos2=script.indexOf("[");
            String picName="";
            if (pos2<0) {
                picName=script;
                script="";
            }else {
                picName=script.substring(0,pos2);
                script=script.substring(pos2);
                
            }
            addScript(time,picName);
            if (pos2<0)// 没有下一个时间
                break;
        }
    }
    public void clear(){
        if (scripts!=null)
            scripts.removeAllElements();
    }
}
