package app.emoji.bean;

/**
 * One barrage (on-screen comment) of a recording, one item of an ItemPage: its id, text, sender,
 * play position in milliseconds, type and extra data as the barrage list gives them, and whether
 * it is checked in the barrage list.
 */
public class BarrageItem {
    public String id = null;
    public String content = null;
    public String sender = null;
    public long position = 0;
    public int type = 0;
    public String extra = null;
    public boolean checked = false;
    /** The entry shown for this barrage on the danmaku view; null while not shown. */
    public master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = null;
}
