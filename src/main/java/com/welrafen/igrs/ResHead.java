package com.welrafen.igrs;

import java.util.ArrayList;
import java.util.List;

/**
 * Head of a RE (picture resource) field: the number of pictures, followed in the file by one
 * ResEntry per picture. Counts are stored low byte first, like every length of the format.
 */
class ResHead {
    private long picCount;
    private final List<ResEntry> entries = new ArrayList<>();

    public static int getHeadSize() {
        return 4;
    }

    public void setbuf(byte[] head) {
        byte[] by = new byte[4];
        System.arraycopy(head, 0, by, 0, 4);
        picCount = ByteArrayToNumeral.toLong(by);
    }

    public int getPicCount() {
        return (int) picCount;
    }

    public void addEntry(ResEntry entry) {
        entries.add(entry);
    }

    public ResEntry entryAt(int index) {
        return entries.get(index);
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Album entries are read four bytes short and may come without a name: each unnamed entry is
     * named by its position, so getPic("0") finds the first picture.
     */
    public void resetNames() {
        for (int i = 0; i < entries.size(); i++) {
            ResEntry entry = entries.get(i);
            if (entry.getName().isEmpty()) {
                entry.setName(String.valueOf(i));
            }
        }
    }
}
