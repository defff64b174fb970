package model;

public class Item {

	/**
	 * Mutable holder. position and checked default to 0 and false.
	 */
	public int position;
	public boolean checked;
	
	public int total;
	public String name;
	public String content;
	public String avatar;
	public String url;

	public boolean isVip;
	public int vipText;
	public String errorMessage;
	public int remainCount;
	public int totalCount;
	public String expireDate;
	public app.emoji.bean.AccountInfo2 userInfo;
}
