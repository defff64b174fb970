package app.talent.model;

import java.util.ArrayList;

/**
 * A titled list of talent items. Both fields stay null, not empty, until their setters are called.
 */
public class TalentGroup {

	String title = null;
	ArrayList<TalentItem> items = null;
	
	public ArrayList<TalentItem> getItems() {
		return this.items;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setItems(ArrayList<TalentItem> items) {
		this.items = items;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	

	private SongDetail detail;

	public void setDetail(SongDetail detail) {
		this.detail = detail;
	}
	private boolean visible;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	private String name;

	public void setName(String name) {
		this.name = name;
	}
	private ArrayList<String> tags;

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
}
