/*
 * A name, a URL and an integer weight, null or 0 until set.
 */
package app.emoji.bean;

public class NamedItem {
    public String name = null;
    public String url = null;
    public int weight = 0;
}
