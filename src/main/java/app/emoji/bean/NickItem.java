package app.emoji.bean;

/**
 * One nickname of a relation's nickname list; selected is toggled by the list's adapter.
 */
public class NickItem {
    public int id;
    public String name;
    public boolean selected;
}
