package model;

import java.util.ArrayList;

import app.emoji.bean.NickItem;

/**
 * The nickname list of one relation: the nickname now in use, the choices, and, while a change
 * request is still waiting, the notice whose seconds are counted down.
 */
public class RelationNicknameListInfo {
    public int currentId;
    public boolean needCountdown;
    public String text = "";
    public ArrayList<NickItem> nicknames = new ArrayList<NickItem>();
    /** The id of the listed nickname now in use, or null when none of the choices is in use. */
    public Integer defaultNickname;
}
