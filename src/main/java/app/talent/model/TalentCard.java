/*
 * Card model for a talent entry that stores display strings and builds two localized lines by
 * joining its fields with string resources from the application instance. Getters expose the
 * title, subtitle, artist, cover and date, while the name, rank and topSong fields feed
 * describeNewPeople and describeTopSong.
 */
package app.talent.model;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

public class TalentCard {
    
    private String title = null;
    private String subtitle = null;
    private String artist = null;
    private String cover = null;
    private String lyric = null;
    private String name = null;
    private String rank = null;
    private String topSong = null;
    private String date = null;
    private String note = null;
    private String extra = null;
    
    /**
     * Joins name, the new-people song text, three spaces, rank and the enter-top-bang text; a null
     * name or rank is printed as null.
     */
    public String describeNewPeople() {
        return name + HeroApplication.getInstance().getResources().getString(R.string.talent_new_people_song)
                + "   " +
                rank + HeroApplication.getInstance().getResources().getString(R.string.talent_new_people_enter_top_bang);
    }
    
    /**
     * Puts topSong inside 《 》 book-title marks after the talent_top_song text; for topSong "X" the
     * result is that text followed by 《X》, and a null topSong gives 《null》.
     */
    public String describeTopSong() {
        
        return HeroApplication.getInstance().getResources().getString(R.string.talent_top_song)
                + "《" + topSong + "》";
    }
    
    public String getCover() {
        return this.cover;
    }
    
    public String getArtist() {
        return this.artist;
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
    
    public void setDate(String date) {
        this.date = date;
    }
    
    public void setExtra(String extra) {
        this.extra = extra;
    }
    
    public void setTopSong(String topSong) {
        this.topSong = topSong;
    }
    
    public void setRank(String rank) {
        this.rank = rank;
    }
    
    public void setName(String name) {
        this.name = name;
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
