/*
 * Keeps one row of playback volumes in a LiveSoundVolume table, which it adds to the LiveDbHelper
 * database by extending onCreate. saveVolumes first checks for an existing row: if there is one it
 * updates all rows, otherwise it inserts a single row. Writes made only through this class
 * therefore leave at most one row. loadVolumes reads the first row and falls back to fixed
 * defaults when there is no row or reading fails. Each method closes the helper when it finishes.
 */
package app.live.honor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.LiveDbHelper;

import app.util2.AppUtils;

public class LiveSoundVolumeDb extends LiveDbHelper {

	/**
	 * This is an inner, non-static class, so code outside this helper must create it through an
	 * instance, as in helper.new VolumeSettings().
	 */
	public class VolumeSettings {
		public float singVolume;
		public float giftVolume;
		public float rewardVolume;
		public float youtubeVolume;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {        
    	super.onCreate(db);    	
        db.execSQL("CREATE TABLE IF NOT EXISTS LiveSoundVolume (ID INTEGER PRIMARY KEY AUTOINCREMENT,sing_volume float,gift_volume float,reward_volume float,youtube_volume float)");
        // A table created before youtube_volume existed gets the column added, and every existing
        // row is set to 0.5, the same value as the loadVolumes default.
        if(!AppUtils.columnExists(db, "LiveSoundVolume", "youtube_volume")){
        	db.execSQL("ALTER TABLE LiveSoundVolume ADD youtube_volume float");
        	db.execSQL("UPDATE LiveSoundVolume SET youtube_volume=?", new Object[] { 0.5f });
        }
    }
	
	private boolean hasVolumeRow(){
		boolean inserted = false;
		Cursor cursor = null;
		try
		{
			cursor = getReadableDatabase().rawQuery("SELECT * FROM LiveSoundVolume", null);
			if (cursor != null && cursor.getCount() > 0)
			{
				inserted = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			// Closes the helper even on success, so saveVolumes reopens the database for its
			// write.
			close();
		}
		return inserted;
	}
	
	public void saveVolumes(VolumeSettings volume){
		if (volume == null){
			return;
		}
		String sql = hasVolumeRow() ?
				"UPDATE LiveSoundVolume SET sing_volume=?,gift_volume=?,reward_volume=?,youtube_volume=?" :
				"INSERT INTO LiveSoundVolume(sing_volume,gift_volume,reward_volume,youtube_volume) VALUES(?,?,?,?)";
		try {
			getWritableDatabase().execSQL(sql, new Object[] { volume.singVolume, volume.giftVolume, volume.rewardVolume, volume.youtubeVolume});
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			close();
		}
	}
	
	public VolumeSettings loadVolumes(){
		VolumeSettings volume = null;
		Cursor cursor = null;
		try
		{
			cursor = getReadableDatabase().rawQuery("SELECT * FROM LiveSoundVolume", null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
			{
				volume = new VolumeSettings();
				// Positions 1 to 4 follow the create statement's column order, after the ID at
				// position 0.
				volume.singVolume = cursor.getFloat(1);
				volume.giftVolume = cursor.getFloat(2);
				volume.rewardVolume = cursor.getFloat(3);
				volume.youtubeVolume = cursor.getFloat(4);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			close();
		}
		// Defaults used when there is no row or reading fails: sing and reward at 1.0, gift and
		// youtube at 0.5.
		if (volume == null)
		{
			volume = new VolumeSettings();
			volume.singVolume = 1.0f;
			volume.giftVolume = 0.5f;
			volume.rewardVolume = 1.0f;
			volume.youtubeVolume = 0.5f;
		}
		return volume;
	}
}
