/*
 * Card model for a ranking entry that keeps display strings and builds two localized sentences by
 * joining its fields with string resources from the application instance. Both describe methods
 * look up resources at call time, so the text follows the current resources and depends on
 * HeroApplication.getInstance() returning an instance.
 */
package app.talent.model;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

public class RankCard {
    
    private String title = null;
    private String artist = null;
    private String subtitle = null;
    private String cover = null;
    private String lyric = null;
    private String songName = null;
    /**
     * rank and riseCount are Strings, so the describe methods splice them in verbatim with no
     * numeric formatting.
     */
    private String rank = null;
    private String topSong = null;
    private String date = null;
    private String riseCount = null;
    
    /**
     * Joins the rank_num_rise text, the raw riseCount and the location text with no spaces; for
     * riseCount "3" the result is that first text, then 3, then the location text. A null
     * riseCount is printed as the word null by Java string concatenation.
     */
    public String describeRankRise() {
        return HeroApplication.getInstance().getResources().getString(R.string.rank_num_rise) + riseCount
            + HeroApplication.getInstance().getResources().getString(R.string.location);
    }
    
    /**
     * Builds songName, the new-people song text, three spaces, rank, then the enter-top-bang text;
     * a null songName or rank appears as null.
     */
    public String describeNewPeople() {
        return songName + HeroApplication.getInstance().getResources().getString(R.string.talent_new_people_song)
                + "   " +
                rank + HeroApplication.getInstance().getResources().getString(R.string.talent_new_people_enter_top_bang);
    }
    
    public String getCover() {
        return this.cover;
    }
    
    public String getSubtitle() {
        return this.subtitle;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public String getArtist() {
        return this.artist;
    }
    
    public void setCover(String cover) {
        this.cover = cover;
    }
    
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
    public void setLyric(String lyric) {
        this.lyric = lyric;
    }
    public void setRiseCount(String riseCount) {
        this.riseCount = riseCount;
    }
    
    public void setTopSong(String topSong) {
        this.topSong = topSong;
    }
    
    public void setRank(String rank) {
        this.rank = rank;
    }
    
    public void setSongName(String songName) {
        this.songName = songName;
    }
    
    public void setDate(String date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setArtist(String artist) {
        this.artist = artist;
    }
}
