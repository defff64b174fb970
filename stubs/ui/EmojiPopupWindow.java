// Stand-in for the emoji keyboard library's preview popup (no registry serves the library): only
// the grid variants the emoji fragments tag their grids with.
package ui;

public class EmojiPopupWindow {

    /** Which grid a view is: the two recent-emoji grids and a page grid. */
    public enum Variant {
        GV1, GV2, GV3
    }
}
