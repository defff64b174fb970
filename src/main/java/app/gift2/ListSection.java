/*
 * Titled, expandable group of song lists; sortIndex starts at -1.
 */
package app.gift2;

import java.util.ArrayList;

public class ListSection {

    public int sortIndex = -1;

    public String title = null;

    public boolean expanded = true;

    public ArrayList<SongList> songs = null;
}
