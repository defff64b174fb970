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
}
