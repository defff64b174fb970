/*
 * Serializable playlist that pairs a SongDetail header with its Track list. Both start null, and
 * each setter replaces its value wholesale.
 */
package app.talent.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Playlist implements Serializable {

	private SongDetail info = null;
	private ArrayList<Track> songs = null;
	
	public void setSongs(ArrayList<Track> songs) {
		this.songs = songs;
	}
	
	public void setInfo(SongDetail info) {
		this.info = info;
	}

}
