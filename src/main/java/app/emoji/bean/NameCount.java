/*
 * Pairs a name with a count, set by the constructor and public afterwards.
 */
package app.emoji.bean;

public class NameCount {
    public String name = null;
    public int count = 0;
    
    public NameCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
