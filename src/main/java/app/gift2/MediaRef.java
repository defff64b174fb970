/*
 * Holds a serializable media reference made of a URL, name, tag, count and timestamp. Every field
 * starts null or zero and is set through setters. The timestamp has a setter but no getter here,
 * so it can be stored and serialized but not read back through this class.
 */
package app.gift2;

import java.io.Serializable;

public class MediaRef implements Serializable
{
    private String url;
    private String name;
    private String tag;
    private int count;
    private long timestamp;
    
    public MediaRef ()
    {
        this.name = null;
        this.count = 0 ;
        this.tag = null;
        this.url = null;
        this.timestamp = 0;
    }
    
    public String getUrl() { return this.url;}
    public String getName() { return this.name;}
    public String getTag() { return this.tag;}
    public int getCount() { return this.count;}
    public void setUrl(String url) { this.url = url; }
    public void setName(String name) { this.name = name; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setTag(String tag) { this.tag = tag; }
    public void setCount(int count) { this.count = count; }
}
