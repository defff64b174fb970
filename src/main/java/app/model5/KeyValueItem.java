/*
 * Mutable record of a key, a value, a label and a count. The no-argument constructor leaves the
 * strings null and count 0. The four-argument one assigns all four at once, with no checks on any
 * of them.
 */
package app.model5;

public class KeyValueItem {

    private String key = null;
    private String value = null;
    private String label = null;

    private int count = 0;

    public KeyValueItem() {

    }

    public KeyValueItem(String key, String value, String label, int count) {
        this.key = key;
        this.value = value;
        this.label = label;

        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public int getCount() {
        return count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
