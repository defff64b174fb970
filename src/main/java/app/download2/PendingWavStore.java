/*
 * Keeps a process-wide list of file paths waiting for encoding, persisted as one '&'-joined
 * preference string under KURO_OK_WAV_PATH. init restores the saved list and starts an
 * Mp3RecordEncoder when anything was restored. savePaths writes the current list back. Every list
 * access locks on the list itself.
 */
package app.download2;

import java.util.ArrayList;

import app.config.Mp3RecordEncoder;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;

public class PendingWavStore {
	private static PendingWavStore instance=null;
	private ArrayList<String> paths=null;
	private Mp3RecordEncoder encoder=null;	
	
	public PendingWavStore(){
		paths=new ArrayList<String>();
	}
	/**
	 * Reads the stored string and then clears it, so a second call adds nothing until savePaths
	 * runs again. An empty or missing value adds nothing; "a.wav&b.wav" becomes two entries.
	 */
	private void restorePaths(){
		String pathStr=PrefsHelper.getStringPref("KURO_OK_WAV_PATH", null);
		PrefsHelper.putStringPref("KURO_OK_WAV_PATH", null);
		if ((pathStr != null) && (pathStr.length() > 0)) {
			synchronized (paths) {
				String[] strs = pathStr.split("&");
				int i;
				for (i = 0; i < strs.length; i++) {
					paths.add(strs[i]);
				}
			}
		}
	}
	public static PendingWavStore getInstance(){
		if(instance==null){
			instance=new PendingWavStore();
		}
		return instance;
	}
	/**
	 * Blank paths and paths whose file is not on disk are ignored; duplicates are not checked, so
	 * the same path can be added twice.
	 */
	public void addPath(String path){
		if((path!=null)&&(path.trim().length()>0)){
			synchronized(paths){
				if(DataCacheUtil.INSTANCE.fileExists(path)==true){
					paths.add(path);
				}
			}
		}
	}
	public String getFirstPath(){
		synchronized (paths) {
			if ((paths != null)
					&& (paths.size() > 0)) {
				return paths.get(0);
			} else {
				return null;
			}
		}		
	}
	public boolean hasPaths() {
		synchronized (paths) {
			return (paths.size() > 0);
		}
	}
	public void removePath(String path) {
		if ((path != null) && (path.trim().length() > 0)) {
			synchronized (paths) {
				if ((paths != null) && (paths.size() > 0)) {
					paths.remove(path);
				}
			}
		}
	}
	/**
	 * Joins with '&' and no trailing separator, so [a, b] gives "a&b". An empty list stores null,
	 * which restorePaths treats as nothing to restore.
	 */
	public void savePaths() {
		synchronized (paths) {
			if ((paths != null) && (paths.size() > 0)) {
				String pathStr = "";
				int i;
				for (i = 0; i < paths.size(); i++) {
					if (i == paths.size() - 1) {
						pathStr += paths.get(i);
					} else {
						pathStr += paths.get(i) + "&";
					}
				}
				PrefsHelper.putStringPref("KURO_OK_WAV_PATH", pathStr);
			} else {
				PrefsHelper.putStringPref("KURO_OK_WAV_PATH",null);
			}
		}	
	}
	/**
	 * Forwards the flag to the encoder's setPaused; before startWorker has created an encoder it
	 * does nothing.
	 */
	public void setWorkerEnabled(boolean isAllow){
		if(encoder!=null){
			encoder.setPaused(isAllow);
		}
	}
	/**
	 * Creates and starts the encoder once; later calls do nothing while encoder is set.
	 */
	public void startWorker(){
	   if(encoder==null){
			encoder=new Mp3RecordEncoder();
			encoder.startEncoding();
		}
	}
	public void init(){
		restorePaths();
		synchronized (paths) {
			if ((paths != null) && (paths.size() > 0)) {
				startWorker();
			}
		}		
	}
}
