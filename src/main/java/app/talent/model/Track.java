/*
 * Serializable track with title, artist, album, lyricist and producer text. Every field starts
 * null, and four of them have setters that store the value unchanged.
 */
package app.talent.model;

import java.io.Serializable;

public class Track implements Serializable {
	
	private String title = null;
	private String artist = null;
	private String album = null;
	private String lyricist = null;
	private String producer = null;
	
	public void setAlbum(String album) {
		this.album = album;
	}
	
	public void setProducer(String producer) {
		this.producer = producer;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

}
