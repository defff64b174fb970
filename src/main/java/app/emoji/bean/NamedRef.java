/*
 * An id, name and URL, each null until assigned.
 */
package app.emoji.bean;

public class NamedRef {
    public String id = null;
    public String name = null;
    public String url = null;
    
    public NamedRef() {
    
    }
}
