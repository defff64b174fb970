/*
 * Carries a name, version and size as plain fields; the getters return exactly what the setters
 * last stored, with null and 0 until then.
 */
package app.model3;

public class Header {
    private String name = null;
    private int version = 0;

    private int size = 0;

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
