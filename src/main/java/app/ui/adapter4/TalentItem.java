/*
 * Serializable holder for a name, an icon URL, a level and five text fields. All fields are set at
 * construction; only comment can be changed afterwards. The no-argument constructor leaves every
 * string null and the level at 1.
 */
package app.ui.adapter4;

import java.io.Serializable;

public class TalentItem implements Serializable{

	/**
	 * Fixed so serialized instances stay readable while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 3165556880943675624L;
	private String name = null;
	/**
	 * Defaults to 1 when the no-argument constructor is used.
	 */
	private int level = 1;
	private String comment = null;
	private String score = null;
	private String title = null;
	private String time = null;
	private String singer = null;
	private String iconUrl = null;
	
	/**
	 * Reassigns the same nulls the field initializers already set; iconUrl is not listed but is
	 * null from its initializer.
	 */
	public TalentItem() {
		name = null;
		comment = null;
		score = null;
		title = null;
		time = null;
		singer = null;
	}
	
	public TalentItem(String name,String iconUrl, int level, String comment, String score, String title,String time,String singer) {
		this.name = name;
		this.iconUrl = iconUrl;
		this.level = level;
		this.comment = comment;
		this.score = score;
		this.title = title;
		this.time = time;
		this.singer = singer;
	}
	
	public String getSinger() {
		return singer;
	}
	public String getIconUrl() {
		return iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}
	public String getComment() {
		return comment;
	}

	public String getScore() {
		return score;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
