/*
 * Persists BannerConfig records in the live_private_chat table through a LiveDbHelper, mapping
 * fifteen config fields, id first and priority last, onto columns field1 to field15. Every public
 * method is synchronized on the instance and closes the helper in finally. As a result, calls on
 * one instance never overlap, and each call reopens the database. Reads rebuild configs from
 * cursor positions 1 to 15 and return null, not an empty list, when nothing matches or an error
 * occurs. All exceptions are dropped silently.
 */
package app.live.honor;

import android.database.Cursor;

import app.database.LiveDbHelper;

import java.util.ArrayList;

import app.gift2.BannerConfig;

public class LivePrivateChatDb {
	private LiveDbHelper helper = null;
	/**
	 * Rows per page in findPage; page n starts at offset (n - 1) * 25.
	 */
	private final int pageSize = 25;

	public LivePrivateChatDb() {
		helper = new LiveDbHelper();
		// Calls the helper's onCreate every time this class is constructed, not only when the
		// database file is first created, so that setup also runs against an existing database.
		helper.onCreate(helper.getReadableDatabase());
	}

	public synchronized void insert(BannerConfig config) {
		if (config == null) {
			return;
		}
		try {
			helper.getWritableDatabase().execSQL(
					"insert into live_private_chat(field1,field2,field3,field4,field5,field6,field7,field8,field9,field10,field11,field12,field13,field14,field15) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { config.id, config.name, config.url,
							config.iconUrl, config.style, config.desc,
							config.tag, config.color, config.x, config.y,
							config.width, config.height, config.text,
							config.duration, config.priority });
		} catch (Exception e) {
		} finally {
			helper.close();
		}
	}

	public synchronized ArrayList<BannerConfig> getAll() {
		BannerConfig b = null;
		ArrayList<BannerConfig> songs = null;
		Cursor cursor = null;
		try {
			cursor = helper.getReadableDatabase().rawQuery(
					"select * from live_private_chat", null);
			if (cursor != null && cursor.getCount() > 0) {
				songs = new ArrayList<BannerConfig>();
				// Walks from the last row back to the first, so the list is in reverse query
				// order.
				for (cursor.moveToLast(); !cursor.isBeforeFirst(); cursor
						.moveToPrevious()) {
					b = new BannerConfig();
					// Positions 1 to 15 are read into the same fields that insert writes to field1
					// through field15.
					b.id = cursor.getString(1);
					b.name = cursor.getString(2);
					b.url = cursor.getString(3);
					b.iconUrl = cursor.getString(4);
					b.style = cursor.getInt(5);
					b.desc = cursor.getString(6);
					b.tag = cursor.getString(7);
					b.color = cursor.getString(8);
					b.x = cursor.getInt(9);
					b.y = cursor.getInt(10);
					b.width = cursor.getInt(11);
					b.height = cursor.getInt(12);
					b.text = cursor.getString(13);
					b.duration = cursor.getInt(14);
					b.priority = cursor.getInt(15);

					songs.add(b);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return songs;
	}

	public synchronized void clearAll() {
		try {
			helper.getWritableDatabase()
					.delete("live_private_chat", null, null);
		} catch (Exception exception) {
		} finally {
			helper.close();
		}
	}

	public synchronized ArrayList<BannerConfig> findPage(String id, String name,
			int page) {
		BannerConfig b = null;
		ArrayList<BannerConfig> songs = null;
		// A null or blank id returns null before any query runs.
		if (id == null || id.trim().length() == 0) {
			return null;
		}
		// The offset and count are concatenated into the SQL. For example, page 3 gives "limit 50
		// , 25", which selects rows 51 to 75. Rows are sorted by field3 descending and then read
		// in reverse, so each page comes back in ascending field3 order.
		String sql = "select * from live_private_chat where field1=? and field2=? order by field3 desc  limit "
				+ (page - 1) * pageSize + " , " + pageSize;
		String[] args = { id, name };
		Cursor cursor = null;
		try {
			cursor = helper.getReadableDatabase().rawQuery(sql, args);
			if (cursor != null && cursor.getCount() > 0) {
				songs = new ArrayList<BannerConfig>();
				for (cursor.moveToLast(); !cursor.isBeforeFirst(); cursor
						.moveToPrevious()) {
					b = new BannerConfig();
					b.id = cursor.getString(1);
					b.name = cursor.getString(2);
					b.url = cursor.getString(3);
					b.iconUrl = cursor.getString(4);
					b.style = cursor.getInt(5);
					b.desc = cursor.getString(6);
					b.tag = cursor.getString(7);
					b.color = cursor.getString(8);
					b.x = cursor.getInt(9);
					b.y = cursor.getInt(10);
					b.width = cursor.getInt(11);
					b.height = cursor.getInt(12);
					b.text = cursor.getString(13);
					b.duration = cursor.getInt(14);
					b.priority = cursor.getInt(15);
					songs.add(b);
				}
			}
		} catch (Exception exception) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return songs;
	}

	public synchronized void updateStatus(BannerConfig songc) {
		try {
			// Changes only field8, field14 and field15 (color, duration, priority) on rows
			// matching id, name and url. A null config throws inside the try, and the exception is
			// dropped.
			helper.getWritableDatabase()
					.execSQL(
							"update live_private_chat set field8=?,field14=?,field15=? where field1=? and field2=? and field3=?",
							new Object[] { songc.color, songc.duration,
									songc.priority, songc.id, songc.name,
									songc.url });
		} catch (Exception exception) {
		} finally {
			helper.close();
		}
	}

}
