/*
 * Mutable draft of a song being prepared, holding text details, ranking numbers, social counters
 * and a few public flags, and turning itself into a SongRequest through toSongInfo. Most fields go
 * through setters, while explicit, sortOrder and visible are public and written directly.
 * toSongInfo reads the current field values when it is called, so the setters must run first for
 * their values to appear.
 */
package app.talent.model;

import app.model5.SongRequest;

public class SongDraft {	
    
    private String coverUrl = null;
    private String title = null;
    private String artist = null;
    private String album = null;
    
    private String lyrics = null;
    private String genre = null;
    private String description = null;
    
    private String subtitle = null;
    private String lyricist = null;
    
    private int duration = 0;
    private int rank = 0;
    private int position = 0;
    private int popularity = 0;
    /**
     * version starts at 1, not 0, and setVersion accepts any int.
     */
    private int version = 1;
    
    private boolean ready = false;
    
    public boolean explicit = false;
    public int sortOrder = 0;
    /**
     * visible defaults to true, unlike ready and explicit, which default to false.
     */
    public boolean visible = true;
    
    /**
     * Creates a fresh SongRequest on each call: the title goes to the name, the description to the
     * label and the lyrics to the subtitle. Priority and offset are fixed at 1 and plays at 0.
     * Because the result is a new object, editing it does not change this draft.
     */
    public SongRequest toSongInfo() {
    	SongRequest info = new SongRequest();
    	
    	info.setName(this.getTitle());
		info.setPriorityValue(1);
		info.setLabel(this.getDescription());
		info.setCoverPath(this.coverUrl);
		info.setRemark(null);
		info.setArtistNameValue(this.getArtist());
		info.setCoverUrl(this.getAlbum());
		info.setCoverPath(this.getCoverUrl());
		info.setOffset(1);
		info.setPlays(0);
		info.setSubtitle(lyrics);
    	
    	return info;
    }

	public String getDescription() {
		return this.description;
	}
    
	public String getTitle() {
		return this.title;
	}
	
	public int getVersion() {
		return this.version;
	}
	
	public String getGenre() {
		return this.genre;
	}
	
	public String getArtist() {
		return this.artist;
	}
	
	public String getLyrics() {
		return this.lyrics;
	}
	
	public String getCoverUrl() {
		return this.coverUrl;
	}
	
	public String getAlbum() {
		return this.album;
	}
	
    public boolean isReady() {
        return ready;
    }
    
    public void setPosition(int position) {
        this.position = position;
    }

	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLyricist(String lyricist) {
        this.lyricist = lyricist;
    }

    public void setTitle(String title) {
        this.title = title;
    }

	public void setVersion(int version) {
		this.version = version;
	}
	
	public void setGenre(String genre) {
		this.genre = genre;
	}

    public void setArtist(String artist) {
        this.artist = artist;
    }
 
    public void setDuration(int duration) {
        this.duration = duration;
    }
    
    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

	public void setAlbum(String album) {
		this.album = album;
	}

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }
    private String playUrl;

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
    /**
     * zan, listen, comment and favorite are int counters that start at 0 and are written through
     * their setters.
     */
    private int zan;

    public void setZan(int zan) {
        this.zan = zan;
    }
    private int listen;

    public void setListen(int listen) {
        this.listen = listen;
    }
    private int comment;

    public void setComment(int comment) {
        this.comment = comment;
    }
    private int favorite;

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
