package app.emoji.bean;

import java.io.Serializable;

/**
 * Key and value are stored exactly as passed. Both start null and nothing checks them.
 */
public class KeyValue implements Serializable{
    private String key=null;
    private String value=null;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String timestamp) {
        this.key = timestamp;
    }

    public void setValue(String sentence) {
        this.value = sentence;
    }
}
