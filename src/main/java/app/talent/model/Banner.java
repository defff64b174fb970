/*
 * Holds a banner's title, subtitle and priority as plain mutable fields. Priority starts at 0, and
 * setPriority stores any int without checking or clamping it.
 */
package app.talent.model;

public class Banner {
	
	private String title = null;
	private String subtitle = null;
	private int priority = 0;
	
	public String getSubtitle() {
		return this.subtitle;
	}
	
	public int getPriority() {
		return this.priority;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	} 
	
}
