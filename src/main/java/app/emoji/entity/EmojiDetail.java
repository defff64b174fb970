package app.emoji.entity;

import java.util.ArrayList;

/**
 * One emoticon pack's detail reply: the result code and message, the pack's title, zip url, zip
 * password and description, and its emoticons (each header's description is the base url plus a
 * name).
 */
public class EmojiDetail {
    public int status = 0;
    public String message = null;
    public String title = null;
    public String downloadUrl = null;
    public String resourceKey = null;
    public String description = null;
    public String baseUrl = null;
    public ArrayList<MessageHeader> headers = null;
}
