/*
 * Stores quick chat phrases in the live_quick_msg table through a LiveQuickMsgHelper, writing id,
 * user level, content, extra and the insert time into field1 to field5. Reads sort on field5
 * descending, so the newest phrase comes first. They always return a list, which is empty when
 * nothing matches or an error occurs. The helper is closed after each successful operation; an
 * exception is ignored and skips that close.
 */
package app.live.honor;

import android.database.Cursor;

import app.database.LiveQuickMsgHelper;

import java.util.ArrayList;

import app.gift2.MediaRef;

public class LiveQuickMsgDb {

	private LiveQuickMsgHelper helper = null;
	
	public LiveQuickMsgDb(){
		helper = new LiveQuickMsgHelper();
	}
	
	/**
	 * 插入快捷短语
	 */
	public synchronized void insertMessage(String id, int userLevel, String content, String extra) {
		// Null content or extra skips the insert, but a null id is still stored.
		if (content == null|| extra == null) {
			return;
		}
		try {
			helper.getWritableDatabase().execSQL(
					"insert into live_quick_msg(field1,field2,field3,field4,field5) values (?,?,?,?,?)",
					new Object[] { id, userLevel, content, extra, System.currentTimeMillis() });
			helper.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 获取本地快捷短语
	 */
	public ArrayList<MediaRef> getMessages(String id) {
		MediaRef b = null;
		ArrayList<MediaRef> songs = new ArrayList<MediaRef>();
		Cursor cursor = null;
		try {
			// Matches rows for this id, plus any row whose field2 equals the string argument "0".
			String[] args = { id, "0" };
			cursor = helper.getReadableDatabase().rawQuery("select * from live_quick_msg where field1=? or field2=? order by field5 desc", args);
			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					b = new MediaRef();
					// Column 0 fills the name, and columns 2 to 5 fill count, tag, url and
					// timestamp; column 1 is not read.
					b.setName(cursor.getString(0));
					b.setCount(cursor.getInt(2));
					b.setTag(cursor.getString(3));
					b.setUrl(cursor.getString(4));
					b.setTimestamp(cursor.getLong(5));
					songs.add(b);
				}
			}
			helper.close();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return songs;
	}
	
	/**
	 * 获取 field1 与 field2 均匹配的快捷短语，按 field5 降序
	 */
	public ArrayList<MediaRef> getMessagesForPair(String id, String touid) {
		MediaRef b = null;
		ArrayList<MediaRef> songs = new ArrayList<MediaRef>();
		// A null touid returns an empty list without querying.
		if(touid == null){
			return songs;
		}
		Cursor cursor = null;
		try {
			String[] args = { id, touid };
			cursor = helper.getReadableDatabase().rawQuery("select * from live_quick_msg where field1=? and field2=? order by field5 desc", args);
			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					b = new MediaRef();
					b.setName(cursor.getString(0));
					b.setCount(cursor.getInt(2));
					b.setTag(cursor.getString(3));
					b.setUrl(cursor.getString(4));
					b.setTimestamp(cursor.getLong(5));
					songs.add(b);
				}
			}
			helper.close();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return songs;
	}
	
	public void deleteMessages(String id, String name) {
		// A row is deleted only when both field1 and field0 match; if none match, nothing is
		// deleted.
		String sql = "delete from live_quick_msg where field1=? and field0=?";
		String[] args = { id,name };
		try {
			helper.getWritableDatabase().execSQL(sql, args);
			helper.close();
		} catch (Exception e) {
		}
	}
	
}
