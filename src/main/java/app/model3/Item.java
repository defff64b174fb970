/*
 * Holds one entry's name, path, text and numbers as plain fields; every setter stores its argument
 * without checks and every getter returns it, so null strings and negative numbers pass through
 * unchanged.
 */
package app.model3;

public class Item {
    private String name = null;
    private int count = 0;

    private int index = 0;

    private String path = null;

    /**
     * key can be set but has no getter here, so its value is not readable from outside this class.
     */
    private String key = null;

    private int type = 0;

    private String text = null;

    private int priority = 0;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public int getPriority() {
        return priority;
    }

    public String getText() {
        return text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setText(String text) {
        this.text = text;
    }
}
