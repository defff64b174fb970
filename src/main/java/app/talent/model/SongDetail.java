/*
 * Serializable set of descriptive song facts (title, album, genre, year, duration, popularity and
 * play count) with plain accessors and no validation.
 */
package app.talent.model;

import java.io.Serializable;

public class SongDetail implements Serializable {

	/**
	 * Explicit serial version 1; changing it makes earlier serialized forms of this class fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String title = null;
	private int duration = 0;
	private int popularity = 0;
	private String album = null;
	/**
	 * year, duration, popularity and plays all default to 0, so a stored 0 cannot be told apart
	 * from a value that was never set.
	 */
	private int year = 0;
	private int plays = 0;
	private String genre = null;
	
	public String getAlbum() {
		return this.album;
	}
	
	public int getPlays() {
		return this.plays;
	}
	
	public int getYear() {
		return this.year;
	}
	
	public int getDuration() {
		return this.duration;
	}
	
	public int getPopularity() {
		return this.popularity;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public void setAlbum(String album) {
		this.album = album;
	}

	public void setPlays(int plays) {
		this.plays = plays;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
