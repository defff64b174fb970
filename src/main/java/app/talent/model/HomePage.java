/*
 * Serializable snapshot of one home-page load: lists of categories, playlists, song collections
 * and songs, plus tags, a page number and two long time values. The setters store each list by
 * reference, so a caller who changes a list after setSongs sees the change through getSongs.
 */
package app.talent.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HomePage implements Serializable {
	
	private boolean hasMore = false;
	private String cursor = null;
	private int page = 0;
	
	private ArrayList<Category> categories = null;	
	private ArrayList<Playlist> playlists = null;
	private ArrayList<SongCollection> collections = null;
	private ArrayList<SongDetail> songs = null;
	
	private ArrayList<String> tags = null;
	
	/**
	 * timestamp and updateTime are separate longs that both start at 0; neither setter derives one
	 * from the other.
	 */
	private long timestamp = 0;
	
	private long updateTime = 0;
	
	public long getUpdateTime() {
		return this.updateTime;
	}
	
	/**
	 * Returns the stored list itself, or null if setSongs was never called.
	 */
	public ArrayList<SongDetail> getSongs() {
		return this.songs;
	}
	
	public long getTimestamp() {
		return this.timestamp;
	}
	
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}
	
	public void setSongs(ArrayList<SongDetail> songs) {
		this.songs = songs;
	}
	
	public void setPlaylists(ArrayList<Playlist> playlists) {
		this.playlists = playlists;
	}
	
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
