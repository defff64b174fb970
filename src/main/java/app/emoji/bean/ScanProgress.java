package app.emoji.bean;

import app.order.SongEntry;

/**
 * Mutable progress holder. errorCode starts at 0 and result starts null.
 */
public class ScanProgress {
    public boolean done=false;
    public int progress=0;
    public int total=0;
    public SongEntry result=null;
    public int errorCode;
}
