package com.welrafen.igrs;

/**
 * An SC (song introduction) field: two kinds, SCR and SC1, like the RE fields' RES and RE1.
 */
public
class SCRField {
    public final static int SCR=0;
    public final static int SC1=1;
    private int scrType;
    private String scrStr="";

    public static int getTypeByName(String name) {
        if (name.equals("SCR"))
            return SCR;
        else if (name.equals("SC1"))
            return SC1;
        else return -1;
    }

    public void setScr(String scr) {
        scrStr=scr;
    }

    public String getScr() {
        return scrStr;
    }

    public int getType() {
        return scrType;
    }

    public void setType(int type) {
        this.scrType = type;
    }
}
