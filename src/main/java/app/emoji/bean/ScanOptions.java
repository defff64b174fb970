/*
 * Carries a scan type and name plus optional start, end, force, mode, flags and level. Each
 * constructor sets type and name and one other group; the rest keep -1 for start, end and mode,
 * false for force and 0 for flags and level. No constructor sets start.
 */
package app.emoji.bean;

public class ScanOptions {
    public int type = 0;
    public String name = null;
    public int start = -1;
    public int end = -1;
    public boolean force = false;
    public int mode = -1;
    public int flags = 0;
    public int level = 0;

    public ScanOptions() {
    
    }

    public ScanOptions(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public ScanOptions(int type, String name, int end) {
        this.type = type;
        this.name = name;
        this.end = end;
    }

    public ScanOptions(int type, String name, boolean force) {
        this.type = type;
        this.name = name;
        this.force = force;
    }

    public ScanOptions(int type, String name, int mode, int flags, int level) {
        this.type = type;
        this.name = name;
        this.mode = mode;
        this.flags = flags;
        this.level = level;
    }
}
