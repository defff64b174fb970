/*
 * Serializable named group of songs with a SongDetail header, a tag list and a visibility flag.
 * Lists are kept by reference and default to null. visible starts false, so isVisible returns
 * false until setVisible(true) is called.
 */
package app.talent.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SongCollection implements Serializable {
	
	private SongDetail detail = null;
    private ArrayList<Song> songs = null;
    private ArrayList<String> tags = null;

    private String name = null;
    
    private boolean visible = false;
    
    public String getName() {
        return name;
    }
    
    public SongDetail getDetail() {
        return detail;
    }
    
    /**
     * Returns the stored list itself, so changes made through it affect this collection; it is
     * null until setSongs is called.
     */
    public ArrayList<Song> getSongs() {
        return songs;
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public void setDetail(SongDetail detail) {
        this.detail = detail;
    }
    
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
    
    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }	

}
