/*
 * Stores and reads share records in the DB_ORG_REC_SHARE_INFO_TABLE SQLite table through a lazily
 * created singleton, mapping rows onto SongFileInfo objects. insert writes one row, and
 * querySongShare reads the first row for a rec id with type 3. Both serialise their database work
 * on a private lock object. reset drops the singleton so the next getInstance builds a new helper.
 */
package app.download2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.hero.ui.context.HeroApplication;

import app.database.TalentSpaceHelper;
import app.order.SongFileInfo;

public class ShareInfoDao {
	private static ShareInfoDao instance = null;
	/**
	 * Zero-length array used only as the monitor for database work.
	 */
	private final byte[] dbLock = new byte[0];
	private TalentSpaceHelper dbHelper = null;
	
	private ShareInfoDao() {
		dbHelper = new TalentSpaceHelper(HeroApplication.getInstance());
	}
	
	static public void reset() {
		if (instance != null) {
			instance = null;
		}
	}
	
	static public synchronized ShareInfoDao getInstance() {
		if(instance == null){
			instance = new ShareInfoDao();
		}
		return instance;
	}
	
	//根据typeid和recid从数据库查找歌曲
	private SongFileInfo queryShareInfo(String songId, int ifAccompaniment) {
		synchronized (dbLock) {
		String sql = "";
		SongFileInfo songFileInfo = null;
		// Positions 1 to 7 feed the same setters, in the same order, that insert's bind values
		// come from, so the two must change together. Exceptions are swallowed, and whatever was
		// built so far, possibly null, is returned.
		sql = "select * from DB_ORG_REC_SHARE_INFO_TABLE where recId=? and typeId=" + ifAccompaniment;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(songId) });
		try {
			if (cursor != null) {
				if (cursor.getCount() >= 1){
					if(cursor.moveToFirst()){
						songFileInfo = new SongFileInfo();
						songFileInfo.setSongId(cursor.getString(1));
						songFileInfo.setVersion(cursor.getInt(2));
						songFileInfo.setFileName(cursor.getString(3));
						songFileInfo.setFilePath(cursor.getString(4));
						songFileInfo.setLrcUrl(cursor.getString(5));
						songFileInfo.setMp3Url(cursor.getString(6));
						songFileInfo.setScoreUrl(cursor.getString(7));
					}
				}
			}
			// The helper is closed only on the normal path; the cursor is closed in finally on
			// every path.
			dbHelper.close();
			return songFileInfo;
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return songFileInfo;
		}
	}
	
	public void insert(SongFileInfo info) {
		synchronized (dbLock) {
			// A null info writes nothing, and execution failures are swallowed, so callers get no
			// signal when a row is not written.
			if(info == null){
				return ;
			}
			String sql = "";
			sql = "insert into DB_ORG_REC_SHARE_INFO_TABLE(recId,";
			sql += "typeId,";
			sql += "songName,";
			sql += "nickName,";
			sql += "headUrl,";
			sql += "playUrl,";
			sql += "mp3Url";
			sql += ") VALUES ";
			sql += "(?,?,?,?,?,?,?)";

			// Values bind by position to the listed columns, so this order decides what each
			// column holds: the singer (filePath) goes to nickName and the head image (lrcUrl)
			// to headUrl, where queryShareInfo reads them back.
			Object[] bindArgs = { info.getSongId(), info.getVersion(),info.getFileName(),
					 info.getFilePath(), info.getLrcUrl(),info.getMp3Url(),
					info.getScoreUrl()};

			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.execSQL(sql, bindArgs);
				dbHelper.close();
			} catch (Exception e) {
			} 
		}
	}
	
	//根据recId从数据库查找歌曲
	public SongFileInfo querySongShare(final String songId) {

		// insert stores getVersion as typeId, so only rows saved with version 3 are found here.
		return queryShareInfo(songId, 3);
	}
	
}
