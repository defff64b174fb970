package app.emoji.entity;

/**
 * One emoticon pack of a {@link MessageSection}, as the emoji list from the server describes it.
 */
public class DownloadItem {
    public String id = null;
    public String name = null;
    public String title = null;
    public String imageUrl = null;
    public String previewUrl = null;
    public boolean enabled = false;
    public String checksum = null;
    public String fileName = null;
    public String extra = null;
    public String width = null;
    public String height = null;
    /** The pack's download state in the emoticon list: 1 downloaded, 3 waiting, 4 downloading. */
    public int status = 0;
    /** While downloading, the percent done. */
    public int progress = 0;
}
