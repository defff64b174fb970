/*
 * Keeps two SQLite tables reached through CloudDbHelper. The first, clouded_rec, holds login id,
 * record id and an isCloud flag that insertCloudedRecord writes as 0 and markCloud changes to 1.
 * The second, cloud_back_v2, holds one row per saved entry, including its downState and progress.
 * Callers share one instance from getInstance, and every database call runs inside the static
 * LOCK, opens the database from the helper and closes the helper after a successful statement.
 * Exceptions are swallowed, so failed reads return null or false and failed writes change nothing.
 */
package app.download2;

import android.database.Cursor;

import com.app.hero.ui.context.HeroApplication;

import app.database.CloudDbHelper;
import app.order.CloudBackSongInfo;

import java.util.ArrayList;

public class CloudRecordDao {

	/**
	 * Static, so calls stay serialized across instances, including one created after
	 * clearInstance. Java monitors are reentrant, which lets saveRecordIfAbsent hold the lock
	 * while hasRecord and insertRecord take it again.
	 */
	private static final byte[] LOCK = new byte[0];
	/**
	 * Built once per instance from the application object; each method opens a database from it
	 * and then closes it.
	 */
	private CloudDbHelper helper = null;

	private static CloudRecordDao instance;

	private CloudRecordDao() {
		helper = new CloudDbHelper(HeroApplication.getInstance());
	}

	/**
	 * Record ids of the login's entries in clouded_rec whose isCloud is still 0.
	 */
	public ArrayList<String> listCloudedRecords(String loginId) {
		if (loginId == null) {
			return null;
		}
		synchronized (LOCK) {
			Cursor cursor = null;
			ArrayList<String> valueList = null;
			try {
				String sql = "select * from clouded_rec where loginId=? and isCloud=?";
				cursor = helper.getReadableDatabase().rawQuery(sql,
						new String[] { loginId, "0" });
				if (cursor != null && cursor.getCount() >= 1) {
					valueList = new ArrayList<String>();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						valueList.add(cursor.getString(2));
						cursor.moveToNext();
					}
				}
				helper.close();
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return valueList;
		}
	}

	/**
	 * Returns column index 2 of the first isCloud 0 row for this login and record. It returns null
	 * for a null login, a null or empty record id, no match or a failure.
	 */
	public String findCloudedRecordByLogin(String loginId, String recordId) {
		if (loginId == null) {
			return null;
		}
		synchronized (LOCK) {
			if (recordId == null || recordId.length() <= 0) {
				return null;
			}
			String value = null;
			Cursor cursor = null;
			try {
				String sql = "select * from clouded_rec where loginId=? and recordId=? and isCloud=?";
				cursor = helper.getReadableDatabase().rawQuery(sql,
						new String[] { loginId, recordId, "0" });
				if (cursor != null && cursor.getCount() >= 1) {
					if (cursor.moveToFirst()) {
						value = cursor.getString(2);
					}
				}
				helper.close();
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return value;
		}
	}

	/**
	 * True when any login has an isCloud 0 row for this record id, since loginId is not part of
	 * the query. A row changed by markCloud no longer counts.
	 */
	public boolean isCloudedRecord(String recordId) {
		synchronized (LOCK) {
			if (recordId == null || recordId.length() <= 0) {
				return false;
			}
			boolean ret = false;
			Cursor cursor = null;
			try {
				String sql = "select * from clouded_rec where recordId=? and isCloud=?";
				cursor = helper.getReadableDatabase().rawQuery(sql,
						new String[] { recordId, "0" });
				if (cursor != null && cursor.getCount() >= 1) {
					if (cursor.moveToFirst()) {
						ret = true;
					}
				}
				helper.close();
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return ret;
		}
	}

	/**
	 * Ignores both loginId and isCloud and returns column index 1 of the first row with this
	 * record id, so it still answers after markCloud.
	 */
	public String findCloudedRecordValue(String recordId) {
		synchronized (LOCK) {
			if (recordId == null || recordId.length() <= 0) {
				return null;
			}
			String value = null;
			Cursor cursor = null;
			try {
				String sql = "select * from clouded_rec where recordId=?";
				cursor = helper.getReadableDatabase().rawQuery(sql,
						new String[] { recordId });
				if (cursor != null && cursor.getCount() >= 1) {
					if (cursor.moveToFirst()) {
						value = cursor.getString(1);
					}
				}
				helper.close();
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return value;
		}
	}

	/**
	 * Inserts a row with isCloud 0 and does not query for an existing row first. A null login or a
	 * null or empty record id does nothing.
	 */
	public void insertCloudedRecord(String loginId, String recordId) {
		if (loginId == null) {
			return;
		}
		synchronized (LOCK) {
			if (recordId == null || recordId.length() <= 0) {
				return;
			}
			try {
				helper.getWritableDatabase()
						.execSQL(
								"insert into clouded_rec(loginId, recordId, isCloud) values (?,?,?)",
								new Object[] { loginId, recordId, 0 });
				helper.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Deletes the pair whatever its isCloud value.
	 */
	public void removeCloudedRecord(String loginId, String recordId) {
		if (loginId == null) {
			return;
		}
		synchronized (LOCK) {
			if (recordId == null || recordId.length() <= 0) {
				return;
			}
			try {
				helper.getWritableDatabase().execSQL(
						"delete from clouded_rec where loginId=? and recordId=?",
						new Object[] { loginId, recordId });
				helper.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets isCloud to 1 on every row with this record id, under all logins. This removes them from
	 * listCloudedRecords, findCloudedRecordByLogin and isCloudedRecord, but not from
	 * findCloudedRecordValue.
	 */
	public void markCloud(String recordId) {
		synchronized(LOCK) {
			try {
				helper.getWritableDatabase().execSQL("update clouded_rec set isCloud=? where recordId=?",
						new Object[]{ 1, recordId });
				helper.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Creates the instance on the first call and returns the same one until clearInstance drops
	 * it.
	 */
	public static CloudRecordDao getInstance() {
		if (instance == null) {
			instance = new CloudRecordDao();
		}
		return instance;
	}

	/**
	 * After this, the next getInstance builds a new instance with a new CloudDbHelper.
	 */
	public static void clearInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * The check trims before measuring, so a whitespace-only id such as "  " is ignored.
	 */
	public void removeRecord(String recordId) {
		if (recordId != null && recordId.trim().length() > 0) {
			deleteRecord(recordId);
		}
	}

	/**
	 * The check and the insert run under one hold of LOCK, so they are one atomic step.
	 * A failed check reads as absent.
	 */
	public void saveRecordIfAbsent(CloudBackSongInfo entity) {
		if (entity != null) {
			synchronized (LOCK) {
				if (!hasRecord(entity.getRecordId())) {
					insertRecord(entity);
				}
			}
		}
	}

	/**
	 * Binds 27 values in column order. downState is always written as 1, whatever the entity
	 * holds, and loginId comes from the current account rather than from the entity.
	 */
	private void insertRecord(CloudBackSongInfo entity) {
		synchronized (LOCK) {
			try {
				helper.getWritableDatabase()
						.execSQL(
								"insert into cloud_back_v2(recordId, songId, songName, singer, sources, recordTime, recordDuration,score,recype, lrcType, recMp3Url, totoalScoreFileUrl,"
										+ "singleScoreFileUrl,lrcFileUrl, toneFileUrl, mp3FileSize, totoalScoreFileSize,singleScoreFileSize,lrcFileSize, toneFileSize, recPlayUrl, extendsMp3Url,"
										+ "partinChorusUserName,partinChorusUserId, downState, progress,loginId) values (?, ?, ?, ?, ?, ?, ?,?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { entity.getRecordId(),
										entity.getSongId(),
										entity.getSongName(),
										entity.getSinger(),
										entity.getSources(),
										entity.getRecordTime(),
										entity.getRecordDuration(),
										entity.getScore(),
										entity.getRecType(),
										entity.getLrcType(),
										entity.getRecMp3Url(),
										entity.getTotalScoreFileUrl(),
										entity.getSingleScoreFileUrl(),
										entity.getLrcFileUrl(),
										entity.getToneFileUrl(),
										entity.getMp3FileSize(),
										entity.getTotalScoreFileSize(),
										entity.getSingleScoreFileSize(),
										entity.getLrcFileSize(),
										entity.getToneFileSize(),
										entity.getRecPlayUrl(),
										entity.getExtendsMp3Url(),
										entity.getPartinChorusUserName(),
										entity.getPartinChorusUserId(), 1,
										entity.getProgress(), AccountDbManager.getInstance().getCurrentUserId() });
				helper.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Blank ids skip the update; the progress value is stored as given, with no range check.
	 */
	public void updateRecordProgressPublic(String recordId, int progress) {
		if (recordId != null && recordId.trim().length() > 0) {
			updateRecordProgress(recordId, progress);
		}
	}

	private void updateRecordProgress(String recordId, int progress) {
		synchronized (LOCK) {
			try {
				helper.getWritableDatabase().execSQL(
						"update cloud_back_v2 set progress=? where recordId=?",
						new Object[] { progress, recordId });
				helper.close();
			} catch (Exception e) {
			}
		}
	}

	public void updateRecordDownStatePublic(String recordId, int state) {
		if (recordId != null && recordId.trim().length() > 0) {
			updateRecordDownState(recordId, state);
		}
	}

	private void updateRecordDownState(String recordId, int state) {
		synchronized (LOCK) {
			try {
				helper.getWritableDatabase().execSQL(
						"update cloud_back_v2 set downState=? where recordId=?",
						new Object[] { state, recordId });
				helper.close();
			} catch (Exception e) {
			}
		}
	}

	private void deleteRecord(String recordId) {
		synchronized (LOCK) {
			try {
				helper.getWritableDatabase().execSQL(
						"delete from cloud_back_v2 where recordId=?",
						new Object[] { recordId });
				helper.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Rewrites every row holding old to newState across all logins. For example,
	 * replaceDownState(1, 2) turns each downState 1 into 2 and leaves rows with other values
	 * untouched.
	 */
	public void replaceDownState(int old, int newState) {
		replaceDownStateAll(old, newState);
	}

	private void replaceDownStateAll(int old, int newState) {
		synchronized (LOCK) {
			try {
				helper.getWritableDatabase().execSQL(
						"update cloud_back_v2 set downState=? where downState=?",
						new Object[] { newState, old });
				helper.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * String.valueOf turns a null id into the text "null", so a null id matches only a row stored
	 * under that text. The result is true as soon as one row matches.
	 */
	private boolean hasRecord(String recordId) {
		synchronized (LOCK) {
			String sql = "select * from cloud_back_v2 where recordId=?";
			boolean hasKey = false;
			Cursor cursor = null;
			try {
				cursor = helper.getReadableDatabase().rawQuery(sql,
						new String[] { String.valueOf(recordId) });
				if (cursor != null && cursor.getCount() >= 1) {
					hasKey = true;
				}
				helper.close();
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return hasKey;
		}
	}
}
