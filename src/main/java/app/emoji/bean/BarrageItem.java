package app.emoji.bean;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * One barrage (bullet comment) of a song, as the barrage list returns it: id (a1), text (a2),
 * sender's user id (a3), play position in ms (a4), type (a5) and extra (a6). checked marks a row
 * picked in the barrage setup list; danmaku is the entry shown on the player's barrage view.
 */
public class BarrageItem {
    public String id;
    public String content;
    public String sender;
    public long position;
    public int type;
    public String extra;
    public boolean checked;
    public BaseDanmaku danmaku;
}
