package app.emoji.entity;

import java.util.ArrayList;

/**
 * One emoticon pack's detail reply: the result code and message, the pack's author, banner, cover
 * and description, and its emoticons (each header's description is the base url plus a name).
 */
public class EmojiDetail {
    public int status = 0;
    public String message = null;
    public String author = null;
    public String banner = null;
    public String cover = null;
    public String description = null;
    public String baseUrl = null;
    public ArrayList<MessageHeader> headers = null;
}
