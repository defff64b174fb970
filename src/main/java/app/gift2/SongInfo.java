/*
 * Serializable song record with text metadata, numeric audio properties and enabled, favourite and
 * selected flags, read and written through plain accessors. Both constructors leave enabled false;
 * the four-argument one sets title, artist, album and favourite, while the empty one leaves them
 * null and false. A room id and a public live-stream reference record where a room song plays, and
 * selected has a setter but no getter.
 */
package app.gift2;

import java.io.Serializable;

public class SongInfo implements Serializable
{
   /**
    * Fixed serialVersionUID keeps streams written with this value readable after compatible field
    * changes; altering it makes older stored objects fail to deserialise.
    */
   private static final long serialVersionUID = -5815926221330780136L;

   private String lyrics;
   private String coverUrl;
   private String genre;
   private String fileUrl;
   private String title;
   private String artist;
   private String filePath;
   private String album;
   /**
    * Numeric properties default to zero, and the setters enforce no units or ranges.
    */
   private int trackNumber;
   private int duration;
   private int bitrate;
   private int quality;
   private int year;
   private int sampleRate;
   private boolean enabled;
   private boolean favorite;

   /**
    * Only the four given values are set; the other texts stay null, the numbers zero, and enabled
    * is forced false.
    */
   public SongInfo(String title, String artist, String album, boolean favorite) {
      enabled = false;
      this.title = title;
      this.artist = artist;
      this.album = album;
      this.favorite = favorite;
   }

   /**
    * The assignments repeat the field defaults: title, artist and album null, favourite and
    * enabled false.
    */
   public SongInfo()
   {
      title = null;

      artist = null;

      album = null;

      favorite = false;

      enabled = false;
   }

   public void setTrackNumber(int trackNumber)
   {
      this.trackNumber = trackNumber;
   }

   public void setCoverUrl(String coverUrl)
   {
      this.coverUrl = coverUrl;
   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   public void setAlbum(String album)
   {
      this.album = album;
   }

   public void setFavorite(boolean favorite)
   {
      this.favorite = favorite;
   }

   public void setLyrics(String lyrics)
   {
      this.lyrics = lyrics;
   }

   public int getQuality()
   {
      return quality;
   }

   public String getGenre()
   {
      return genre;
   }

   public String getFileUrl()
   {
      return fileUrl;
   }

   public String getTitle()
   {
      return title;
   }

   public int getSampleRate()
   {
      return sampleRate;
   }

   public int getBitrate()
   {
      return bitrate;
   }

   public String getFilePath()
   {
      return filePath;
   }

   public String getArtist()
   {
      return artist;
   }

   public int getDuration()
   {
      return duration;
   }

   public int getYear()
   {
      return year;
   }

   public int getTrackNumber()
   {
      return trackNumber;
   }

   public String getCoverUrl()
   {
      return coverUrl;
   }

   public String getAlbum()
   {
      return album;
   }

   public String getLyrics()
   {
      return lyrics;
   }

   public boolean getEnabled()
   {
      return enabled;
   }

   public boolean getFavorite()
   {
      return favorite;
   }

   public void setQuality(int quality)
   {
      this.quality = quality;
   }

   public void setGenre(String genre)
   {
      this.genre = genre;
   }

   public void setFileUrl(String fileUrl)
   {
      this.fileUrl = fileUrl;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public void setSampleRate(int sampleRate)
   {
      this.sampleRate = sampleRate;
   }

   public void setBitrate(int bitrate)
   {
      this.bitrate = bitrate;
   }

   public void setFilePath(String filePath)
   {
      this.filePath = filePath;
   }

   public void setArtist(String artist)
   {
      this.artist = artist;
   }

   public void setDuration(int duration)
   {
      this.duration = duration;
   }

   public void setYear(int year)
   {
      this.year = year;
   }

    /**
     * Write-only in this class: there is no getter, so the flag leaves the object only through
     * serialisation.
     */
    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The live stream this song plays from in a room; null for a song played from its file. */
    public model.LiveStreamInfo liveInfo;

    /** The live room the song is played in; null outside rooms. */
    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
