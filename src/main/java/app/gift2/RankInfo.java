/*
 * Serializable value holder for one ranked entry: its rank, tag, grade, label, badge, score, note,
 * priority and total, each read and written through plain accessors with no checks and no derived
 * values. Score, priority and total start at 0 and note at null, while rank and grade take Java's
 * default of 0 until set.
 */
package app.gift2;

import java.io.Serializable;

/**
 * 排名信息
 *
 */
public class RankInfo implements Serializable{

	/** 
	 * 排名
	 */
	private int rank;
	/** 
	 * 排名标签
	 */
	private String tag;
	/** 
	 * 级别
	 */
	private int grade;
	/** 
	 * 标签名
	 */
	private String label;
	/**
	 * 徽章信息
	 */
	private BadgeInfo badge;
	/** 
	 * 分数
	 */
	private int score = 0;
	/** 
	 * 备注
	 */
	private String note = null;
	/** 
	 * 优先级
	 */
	private int priority = 0;
	/** 
	 * 总数
	 */
	private int total = 0;

	public int getRank() {
		return rank;
	}
	public String getTag() {
		return tag;
	}
	public int getTotal() {
		return total;
	}
	public int getScore() {
		return score;
	}
	public String getLabel() {
		return label;
	}
	public String getNote() {
		return note;
	}
	public int getPriority() {
		return priority;
	}
	/**
	 * Setters store values as given, with no range check, so negative ranks or totals and null
	 * strings are kept unchanged.
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public void setBadge(BadgeInfo badge) {
		this.badge = badge;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
}
