package app.emoji.bean;

/**
 * One entry of a home page: its banner or one of its sections. Every field stays null until the
 * chorus song list parser sets it from its element's attributes or text.
 */
public class CategoryItem {
    public String id = null;
    public String name = null;
    public String recLength = null;
    public String score = null;
    public String shareWeibo = null;
    public String serverVerifyPage = null;
    public String weiboAttention = null;
    public String all = null;
    public String flag = null;
    public String successMsg = null;
    public String songText = null;
    public String weibo = null;
}
