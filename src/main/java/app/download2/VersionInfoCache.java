/*
 * Lazily built singleton that keeps weak references to a listener and a view. Its parseAppInfo
 * method turns a pipe-delimited record into a SongItem2. reset drops the instance, so the next
 * getInstance call builds a new one with no references stored.
 */
package app.download2;

import app.emoji.bean.SongItem2;
import app.database.SongPayedHelper;
import app.pay.PaySettings;
import app.pay.SongPayListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VersionInfoCache {
	
	private final byte[] lock = new byte[0];
	private static VersionInfoCache instance = null;
	
	private SongPayedHelper callback = null;
	/**
	 * Weak references let the registered objects be garbage-collected, and each set call replaces
	 * the previous reference.
	 */
	private WeakReference<Listener> listenerRef = null;
	private WeakReference<SongPayListener> viewRef = null;
	
	/**
	 * @function reset
	 * */
	public static void reset(){
		if(instance != null){
			instance = null;
		}
	}
	
	/**
	 * @function getInstance
	 * */
	public static VersionInfoCache getInstance(){
		if(instance == null){
			instance = new VersionInfoCache();
		}
		return instance;
	}
	
	/**
	 * @function checkState
	 * */
	public boolean checkState(int flags){
		return false;
	}

    public String encode(String[] arr) {
        return null;
    }

    public void onListLoaded(List list) {

    }
    public SongItem2 parseAppInfo(String appInfoStr){
        // split takes a regex, so the pipe is escaped. Trailing empty fields are kept, so
        // "a|b||" gives 4 fields.
        String [] appArr = appInfoStr.split("\\|", -1);
        if(appArr.length <= 0){
            return null;
        }
        SongItem2 appVersion = new SongItem2();
        // Exactly 24 fields fill the base properties. Any other count is read in the long form
        // with indices 0 to 29, so fewer than 30 fields throws ArrayIndexOutOfBoundsException; the
        // 4-field "a|b||" fails at index 4.
        if (appArr.length == 24) {
            appVersion.setSongId(appArr[0]);
            appVersion.setSinger(appArr[1]);
            appVersion.setOwnerId(appArr[2]);
            appVersion.setSongHash(appArr[3]);
            appVersion.setSourcePath(appArr[4]);
            // Fields 5, 6, 8, 10, 12, 19 and 22 (and 26 in the long form) go through
            // Integer.parseInt. An empty or non-numeric value in any of them throws
            // NumberFormatException, which this method does not catch.
            appVersion.setBpm(Integer.parseInt(appArr[5]));
            appVersion.setBitrate(Integer.parseInt(appArr[6]));
            appVersion.setSourceName(appArr[7]);
            appVersion.setYear(Integer.parseInt(appArr[8]));
            appVersion.setCodec(appArr[9]);
            appVersion.setChannels(Integer.parseInt(appArr[10]));
            appVersion.setAlbumId(appArr[11]);
            appVersion.setSampleRate(Integer.parseInt(appArr[12]));
            appVersion.setFileName(appArr[13]);
            appVersion.setThumbnail(appArr[14]);
            appVersion.setTitle(appArr[15]);
            appVersion.setAlbum(appArr[16]);
            appVersion.setDuration(appArr[17]);
            appVersion.setLyrics(appArr[18]);
            appVersion.setTrackNo(Integer.parseInt(appArr[19]));
            appVersion.setSource(appArr[20]);
            appVersion.setArtist(appArr[21]);
            appVersion.setBitDepth(Integer.parseInt(appArr[22]));
            appVersion.setGenre(appArr[23]);
        } else {
            // The first 24 assignments match the 24-field branch, so both forms share positions 0
            // to 23.
            appVersion.setSongId(appArr[0]);
            appVersion.setSinger(appArr[1]);
            appVersion.setOwnerId(appArr[2]);
            appVersion.setSongHash(appArr[3]);
            appVersion.setSourcePath(appArr[4]);
            appVersion.setBpm(Integer.parseInt(appArr[5]));
            appVersion.setBitrate(Integer.parseInt(appArr[6]));
            appVersion.setSourceName(appArr[7]);
            appVersion.setYear(Integer.parseInt(appArr[8]));
            appVersion.setCodec(appArr[9]);
            appVersion.setChannels(Integer.parseInt(appArr[10]));
            appVersion.setAlbumId(appArr[11]);
            appVersion.setSampleRate(Integer.parseInt(appArr[12]));
            appVersion.setFileName(appArr[13]);
            appVersion.setThumbnail(appArr[14]);
            appVersion.setTitle(appArr[15]);
            appVersion.setAlbum(appArr[16]);
            appVersion.setDuration(appArr[17]);
            appVersion.setLyrics(appArr[18]);
            appVersion.setTrackNo(Integer.parseInt(appArr[19]));
            appVersion.setSource(appArr[20]);
            appVersion.setArtist(appArr[21]);
            appVersion.setBitDepth(Integer.parseInt(appArr[22]));
            appVersion.setGenre(appArr[23]);
            // Positions 24 to 29 are read only in the long form.
            appVersion.setLyricsPath(appArr[24]);
            appVersion.setDownloadUrl(appArr[25]);
            appVersion.setRank(Integer.parseInt(appArr[26]));
            appVersion.setPath(appArr[27]);
            appVersion.setLyricsUrl(appArr[28]);
            appVersion.ytImageUrl = appArr[29];
        }

        return appVersion;
    }


	
	/**
	 * @function isValid
	 * */
	public boolean isValid(SongItem2 item){
		return false;
	}
	
	public byte[] loadData(int offset){
		byte[] localeByte  = null;
		
		return localeByte;
	}
	
	public void writeBytes(byte[] data, int len){
		
	}
	
	/**
	 * @function setView
	 * */
	public void setView(SongPayListener view){
		// Each call wraps the new view and replaces the earlier reference.
		viewRef = new WeakReference<SongPayListener>(view);
	}
	
	/**
	 * @function setListener
	 * */
	public void setListener(Listener listener){
		listenerRef = new WeakReference<Listener>(listener);
	}
	
	public void onDataRead(byte[] data, int len){
	
	}
	
	public void onItemsLoaded(ArrayList<PaySettings> iData){
		
	}

    /**
     * Declares no methods; setListener only holds a weak reference to an implementation.
     */
    public interface Listener{

    }
}
