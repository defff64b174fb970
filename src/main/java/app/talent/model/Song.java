/*
 * Serializable song record with counters, ranking numbers, media links and lyrics, plus a static
 * converter that turns a list of these into SongRequest objects from app.model5. Fields are set
 * and read one by one, and toSongInfos is the one method that combines several of them into
 * another type.
 */
package app.talent.model;

import app.model5.SongRequest;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a song entry that contains the song's information and details.
 * 
 */
public class Song implements Serializable {
    
    /**
     * All counters default to 0 and all strings to null, so a Song that was never filled in
     * converts to a request with a null name and a null label.
     */
    private String title = null;
    private int trackNumber = 0;
    private String lyricist = null;
    private int plays = 0;
    private int likes = 0;
    private int downloads = 0;
    private String artist = null;
    private String album = null;
    private String cover = null;
    private String url = null;    
    private int duration = 0;
    private int rank = 0;
    private int rating = 0;
    private int sequence = 0;
    
    private String lyrics = null;
    
    /**
     * status starts at 0, and setStatus stores any int; this class gives the values no meaning.
     */
    private int status = 0;
    
    // Extra info
    private String genre = null;
    private String tags = null;
    private int type = 0;
    
    /*
     * Converts a list of songs into song requests.
     * @param songs - the songs to convert.
     * @return the song requests, or null if the list is null or empty.
     */
    public static ArrayList<SongRequest> toSongInfos(ArrayList<Song> songs) {
    	// Returns null rather than an empty list for both null and empty input, so callers must
    	// check for null before iterating.
    	if(songs == null || songs.size() == 0) {
    		return null;
    	}
    	
    	// Builds one SongRequest per song in input order, so result index i matches songs index i.
    	// A null element throws NullPointerException at its first getter call.
    	ArrayList<SongRequest> result = new ArrayList<SongRequest>();
    	for(int i = 0; i < songs.size(); ++i) {
    		Song song = songs.get(i);
    		SongRequest info = new SongRequest();
    		
			info.setName(song.getTitle());
			// Priority and offset are fixed at 1 and plays at 0 for every request, whatever the
			// song's own play count or rank.
			info.setPriorityValue(1);
			info.setRemark(null);
			info.setArtistNameValue(song.getCover());
			info.setCoverUrl(song.getAlbum());
			info.setCoverPath(song.getLyrics());
			info.setOffset(1);
			info.setPlays(0);
			info.setLabel(song.getArtist());
			
    		result.add(info);
    	}
    	
    	return result;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    public void setArtist(String artist) {
        this.artist = artist;
    }
    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }
    public void setAlbum(String album) {
        this.album = album;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public int getRank() {
        return this.rank;
    }
    public int getRating() {
        return this.rating;
    }
    public int getLikes() {
        return this.likes;
    }
    public int getPlays() {
        return this.plays;
    }
    public int getTrackNumber() {
        return this.trackNumber;
    }
    public String getTitle() {
        return this.title;
    }
    
    public String getCover() {
        return cover;
    }
    
    public String getUrl() {
        return url;
    }
    
    public String getArtist() {
        return artist;
    }
    
    public String getLyrics() {
        return lyrics;
    }

    public String getAlbum() {
        return album;
    }
    

    public int getDuration() {
        return duration;
    }
    
    
    public void setRank(int rank) {
        this.rank = rank;
    }
    public void setRating(int rating) {
        this.rating = rating;
    }
    public void setGenre(String genre) {
        this.genre = genre;
    }
    public void setTags(String tags) {
        this.tags = tags;
    }
    public void setLikes(int likes) {
        this.likes = likes;
    }
    public void setPlays(int plays) {
        this.plays = plays;
    }
    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
    
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
    
    public void setCover(String cover) {
        this.cover = cover;
    }
    
    public void setLyricist(String lyricist) {
        this.lyricist = lyricist;
    }
}
