package app.emoji.entity;

import java.io.Serializable;

/**
 * One emoticon pack of a {@link MessageSection}, as the emoji list from the server describes it.
 * The pack screens hand it on to the detail screen as an intent extra.
 */
public class DownloadItem implements Serializable {
    /** The pack's key: its row in the table and its folder under the emoji dir. */
    public String id = null;
    public String name = null;
    public String title = null;
    public String imageUrl = null;
    /** The url of the pack's zip. */
    public String previewUrl = null;
    /** Whether the pack counts as installed once its folder is on disk. */
    public boolean enabled = false;
    /** The password of the pack's zip. */
    public String checksum = null;
    public String fileName = null;
    public String extra = null;
    public String width = null;
    public String height = null;
    /** The pack's download state in the emoticon list: 1 downloaded, 2 started, 3 waiting, 4 downloading. */
    public int status = 0;
    /** While downloading, the percent done. */
    public int progress = 0;
}
