/*
 * Keeps per-user emoticon entries in emoticons_table, keyed by the user string in field0 and the
 * item id in field1. saveEmoticon works as an upsert: it asks hasEmoticon whether the pair exists,
 * then runs either an update or an insert. getEmoticons rebuilds DownloadItem objects from each
 * row, and the delete and lookup methods match on the same key columns. Each operation opens the
 * helper's database, runs one statement and closes it again. Errors are printed instead of thrown,
 * so on failure callers get null, false or no effect.
 */
package app.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.hero.ui.context.HeroApplication;

import app.database.DatabaseHelper;
import app.emoji.entity.DownloadItem;
import app.util2.AppLog;

import java.util.ArrayList;

public class EmoticonDao {
	/**
	 * One helper per DAO instance, and the synchronized methods lock only this instance, so two
	 * EmoticonDao objects do not serialize against each other.
	 */
	private DatabaseHelper database = null;

	public EmoticonDao() {
		this.database = new DatabaseHelper(HeroApplication.getInstance());
	}

	/**
	 * Removes every row matching both user and id; when nothing matches, the statement simply
	 * changes nothing.
	 */
	public synchronized void deleteEmoticon(String users, String id) {
		String sql = "delete from emoticons_table where field0=? and field1=?";
		Object[] args = {users, id};
		try {
			SQLiteDatabase db = database.getWritableDatabase();
			db.execSQL(sql, args);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, not an empty list, when the user has no rows or the query fails, so callers
	 * must check for null.
	 */
	public synchronized ArrayList<DownloadItem> getEmoticons(String users) {
		Cursor acursor = null;
		ArrayList<DownloadItem> arr = null;
		try {
			String sql = "select * from emoticons_table where field0=?";
			String[] args = {users};

			SQLiteDatabase db = database.getReadableDatabase();
			acursor = db.rawQuery(sql, args);
			if (acursor != null && acursor.getCount()>=1) {
				arr = new ArrayList<DownloadItem>();
				acursor.moveToFirst();
				while (!acursor.isAfterLast()) {
					DownloadItem item = new DownloadItem();
					item.id = acursor.getString(2);
					item.imageUrl = acursor.getString(3);
					item.name = acursor.getString(4);
					item.title = acursor.getString(5);
					item.previewUrl = acursor.getString(6);
					item.checksum = acursor.getString(7);
					// saveEmoticon stores true as 1
					item.enabled = acursor.getInt(8) != 0;
					item.fileName = acursor.getString(9);
					item.extra = acursor.getString(10);
					item.width = acursor.getString(11);
					item.height = acursor.getString(12);
					// Inserting at index 0 reverses cursor order: rows read as A, B, C come back
					// as C, B, A.
					arr.add(0, item);
					acursor.moveToNext();
				}
			}
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			if (acursor != null) {
				acursor.close();
			}
		}
		return arr;
	}

	/**
	 * A null item, a null user or a user that is blank after trimming is ignored. The existence
	 * check and the write are separate statements, and this instance's lock keeps another call on
	 * the same DAO from slipping in between them.
	 */
	public synchronized void saveEmoticon(String users, DownloadItem recentContact) {
		if (recentContact == null || users == null || users.trim().length() <= 0)
			return;
		try {
			boolean isExist = hasEmoticon(users, recentContact.id);
			String sql;
			Object[] args;
			if (isExist) {
				sql = "update emoticons_table set field2=?,field3=?,field4=?,field5=?,field6=?,field7=?,field8=?,field9=?,field10=?,field11=?,field12=? where field0=? and field1=?";
				// Parameter order must match the SET list, with the last two values feeding the
				// WHERE key; field12 is always overwritten with an empty string.
				args = new Object[] { recentContact.imageUrl, recentContact.name, recentContact.title, recentContact.previewUrl,
						recentContact.checksum, recentContact.enabled ? 1 : 0, recentContact.fileName, recentContact.extra, recentContact.width,
						recentContact.height, "",users, recentContact.id };
				AppLog.getInstance().logDebug("表情包数据库表更新操作");
			} else {
				sql = "insert into emoticons_table(field0,field1,field2,field3,field4,field5,field6,field7,field8,field9,field10,field11,field12) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Values line up one-to-one with field0 through field12; enabled becomes 1 or 0
				// and field12 starts empty.
				args = new Object[] { users, recentContact.id, recentContact.imageUrl, recentContact.name, recentContact.title,
						recentContact.previewUrl, recentContact.checksum, recentContact.enabled ? 1 : 0, recentContact.fileName, recentContact.extra,
						recentContact.width, recentContact.height, "" };
				AppLog.getInstance().logDebug("表情包数据库表插入操作");
			}
			// hasEmoticon has already closed the helper, so a fresh writable handle is opened
			// here.
			SQLiteDatabase db = database.getWritableDatabase();
			db.execSQL(sql, args);
			database.close();
			AppLog.getInstance().logDebug("表情包数据库表操作成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches filter against field1, the column saveEmoticon fills with the item id, across all
	 * users; any matching row makes the result true.
	 */
	public synchronized boolean hasEmoticonByName(String filter) {
		Cursor acursor = null;
		boolean result = false;
		try {
			String sql = "select * from emoticons_table where field1=?";
			String[] args = {filter};
			
			SQLiteDatabase db = database.getReadableDatabase();
			acursor = db.rawQuery(sql, args);
			if (acursor != null && acursor.getCount() > 0) {
				result = true;
			}

			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			if (acursor != null) {
				acursor.close();
			}
		}
		return result;
	}

	/**
	 * When called from saveEmoticon it runs under that method's lock; it closes the helper before
	 * returning, so a caller that keeps working must reopen a handle.
	 */
	public boolean hasEmoticon(String users, String id) {
		Cursor acursor = null;
		boolean result = false;
		try {
			String sql = "select * from emoticons_table where field0=? and field1=?";
			String[] args = {users, id};
			
			SQLiteDatabase db = database.getReadableDatabase();
			acursor = db.rawQuery(sql, args);
			if (acursor != null && acursor.getCount() > 0) {
				result = true;
			}

			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			if (acursor != null) {
				acursor.close();
			}
		}
		return result;
	}
}
