/*
 * Card model for a top song that stores display strings and builds localized fragments by
 * appending string resources from the application instance to its songName and rank fields.
 */
package app.talent.model;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

public class TopSongCard {
    
    private String title = null;
    private String subtitle = null;
    private String artist = null;
    private String cover = null;
    private String lyric = null;
    private String songName = null;
    private String rank = null;
    private String topSong = null;
    private String date = null;
    private String note = null;
    
    /**
     * Appends the new-people song text to songName with no separator; a null songName gives null
     * followed by that text.
     */
    public String describeNewPeopleSong() {
        return songName + HeroApplication.getInstance().getResources().getString(R.string.talent_new_people_song);
    }
    
    /**
     * Appends the enter-top-bang text directly after rank, so rank "5" yields 5 followed by that
     * text. The song and rank fragments are returned separately, and any spacing between them is
     * left to the caller.
     */
    public String describeNewPeopleRank() {
        return rank + HeroApplication.getInstance().getResources().getString(R.string.talent_new_people_enter_top_bang); 
    }
    
    public String getCover() {
        return this.cover;
    }
    
    public String getArtist() {
        return this.artist;
    }
    
    public String getTopSong() {
        return this.topSong;
    }
    
    public String getDate() {
        return this.date;
    }
    
    public void setCover(String cover) {
        this.cover = cover;
    }
    
    public void setArtist(String artist) {
        this.artist = artist;
    }
    
    public void setLyric(String lyric) {
        this.lyric = lyric;
    }
    
    public void setTopSong(String topSong) {
        this.topSong = topSong;
    }
    
    public void setDate(String date) {
        this.date = date;
    }
    
    public void setRank(String rank) {
        this.rank = rank;
    }
    
    public void setSongName(String songName) {
        this.songName = songName;
    }
    
    public void setNote(String note) {
        this.note = note;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

	public String getTitle() {
		return this.title;
	}
	
	public String getSubtitle() {
		return this.subtitle;
	}
}
