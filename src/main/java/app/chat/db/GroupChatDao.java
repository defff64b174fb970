/*
 * Persists group chat messages in group_chat_info, one row per message, keyed by user in field1
 * and chat in field2, with field0 serving as the ordering row id. saveChat encrypts the message
 * content into a blob before inserting, and getChatHistory decrypts it while paging backward
 * through rows by field0. The other methods delete rows, test for existence, fetch the newest
 * field0, or rewrite single columns of a row picked by field0. Boolean flags are stored inverted,
 * true as 0 and false as 1. Each call opens the helper's database, runs one statement and closes
 * it again. Most methods discard exceptions silently, and a few print them.
 */
package app.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.hero.ui.context.HeroApplication;

import app.database.DatabaseHelper;
import app.emoji.entity.MessageInfo;
import app.util2.AppUtils;

import java.util.ArrayList;

public class GroupChatDao {
	/**
	 * One helper per DAO instance; synchronized methods serialize calls on this object only.
	 */
	private DatabaseHelper database = null;

	public GroupChatDao() {
		this.database = new DatabaseHelper(HeroApplication.getInstance());
		// Runs the helper's onCreate on a readable handle at every construction, so its schema
		// statements are issued before any query here.
		database.onCreate(database.getReadableDatabase());
	}

	/**
	 * Removes every stored message of one chat for one user.
	 */
	public synchronized void deleteChat(String userId, String chatId) {
		String sql = "delete from group_chat_info where field1=? and field2=?";
		Object[] args = {userId, chatId };
		try {
			SQLiteDatabase db = database.getWritableDatabase();
			db.execSQL(sql, args);
			database.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removes a single message by its field0 row id.
	 */
	public synchronized void deleteChatById(int id) {
		String sql = "delete from group_chat_info where field0=?";
		Object[] args = {id};
		try {
			SQLiteDatabase db = database.getWritableDatabase();
			db.execSQL(sql, args);
			database.close();
		} catch (Exception e) {
		}
	}


	/**
	 * Ignored when the message is null or either key is null or blank after trimming. Only the
	 * content is encrypted; the other columns are stored as given, and field15 always starts as an
	 * empty string.
	 */
	public synchronized void saveChat(String userId, String chatId, MessageInfo groupMessage) {
		if (groupMessage == null || userId == null || userId.trim().length() <= 0 || chatId == null || chatId.trim().length() <= 0)
			return;
		try {
			byte[] blob = AppUtils.encryptString(groupMessage.getContent());
			String sql = "insert into group_chat_info(field1,field2,field3,field4,field5,field6,field7,field8,field9,field10,field11,field12,field13,field14,field15) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The flagged and sent values are inverted: true is stored as 0 and false as 1, which
			// getChatHistory undoes with == 0.
			Object[] args = { userId, chatId, groupMessage.getName(), groupMessage.getNickname(), groupMessage.getType(), blob, groupMessage.getTime(), groupMessage.getRemark(), groupMessage.isFlagged() ? 0 : 1, groupMessage.isSent() ? 0 : 1,
					groupMessage.getPreview(), groupMessage.getCount(), groupMessage.getSummary(), groupMessage.thumb, "" };
			SQLiteDatabase db = database.getWritableDatabase();
			db.execSQL(sql, args);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares sender against field8, the column saveChat fills from getRemark(). The ordering and
	 * limit do not change the outcome, because any one matching row makes the result true.
	 */
	public synchronized boolean hasRecentChat(String userId, String chatId, String sender) {
		Cursor aCursor = null;
		boolean result = false;
		String sql = "select * from group_chat_info where field1=? and field2=? and field8=? order by field0 desc limit "+ AppUtils.PAGE_SIZE ;
		String[] args = { userId, chatId, sender };
		try {
			SQLiteDatabase db = database.getReadableDatabase();
			aCursor = db.rawQuery(sql, args);
			if (aCursor != null && aCursor.getCount() >= 1) {
				if (aCursor.moveToFirst())
					result = true;
			}
			database.close();
		} catch (Exception e) {
		} finally {
			if (aCursor != null) {
				aCursor.close();
			}
		}
		return result;
	}

	/**
	 * A fromId of 0 fetches the newest page; any other value fetches up to PAGE_SIZE rows whose
	 * field0 is below it. Returns null when nothing matches or the query fails.
	 */
	public synchronized ArrayList<MessageInfo> getChatHistory(String userId, String chatId, int fromId) {
		Cursor aCursor = null;
		ArrayList<MessageInfo> arr = null;
		try {
			if (fromId != 0) {
				// PAGE_SIZE is concatenated into the SQL instead of being bound, so it has to stay
				// an integer value.
				String sql = "select * from group_chat_info where field1=? and field2=? and field0<? order by field0 desc limit "+ AppUtils.PAGE_SIZE ;
				String[] args = { userId, chatId, fromId + "" };
				SQLiteDatabase db = database.getReadableDatabase();
				aCursor = db.rawQuery(sql, args);
			} else {
				String sql = "select * from group_chat_info where field1=? and field2=? order by field0 desc limit "+ AppUtils.PAGE_SIZE ;
				String[] args = { userId, chatId };
				SQLiteDatabase db = database.getReadableDatabase();
				aCursor = db.rawQuery(sql, args);
			}

			if (aCursor != null && aCursor.getCount() >= 1) {
				arr = new ArrayList<MessageInfo>();
				aCursor.moveToFirst();
				while (!aCursor.isAfterLast()) {
					MessageInfo groupChat = new MessageInfo();
					// Status receives field0, the same row id getLatestChatId returns, so the
					// first item's status can be passed back as fromId to load the next older
					// page.
					groupChat.setStatus(aCursor.getInt(0));
					groupChat.setSender(aCursor.getString(2));
					groupChat.setName(aCursor.getString(3));
					groupChat.setNickname(aCursor.getString(4));
					groupChat.setType(aCursor.getInt(5));
					// Decrypts the blob that saveChat and updateChatContent write with
					// encryptString.
					groupChat.setContent(AppUtils.decryptToString(aCursor.getBlob(6)));
					groupChat.setTime(aCursor.getString(7));
					groupChat.setRemark(aCursor.getString(8));
					groupChat.setFlagged(aCursor.getInt(9) == 0);
					groupChat.setSent(aCursor.getInt(10)==0);
					groupChat.setPreview(aCursor.getString(11));
					groupChat.setCount(aCursor.getInt(12));

					groupChat.setSummary(aCursor.getString(13));

					groupChat.thumb = (aCursor.getString(14));
					// Prepending reverses the descending query. With ids 1 to 50 and fromId 31,
					// rows arrive as 30, 29 and so on, and the list ends up ascending, finishing
					// at 30.
					arr.add(0, groupChat);
					aCursor.moveToNext();
				}
			}
			database.close();
		} catch (Exception e) {
		} finally {
			if (aCursor != null) {
				aCursor.close();
			}
		}
		return arr;
	}
	
	/**
	 * Returns -1 when the chat has no rows or the query fails.
	 */
	public synchronized int getLatestChatId(String userId, String chatId) {
		
		Cursor aCursor = null;
		int id = -1;
		String sql = "select field0 from group_chat_info where field1=? and field2=? order by field0 desc limit 1";
		String[] args = { userId, chatId };
		
		try {
			SQLiteDatabase db = database.getReadableDatabase();
			aCursor = db.rawQuery(sql, args);
			if (aCursor != null && aCursor.getCount() >= 1) {
				if (aCursor.moveToFirst())
					id = aCursor.getInt(0);
			}
			database.close();
		} catch (Exception e) {
		} finally {
			if (aCursor != null) {
				aCursor.close();
			}
		}
		
		return id;
	}

	
	/**
	 * Encryption runs before the try block, so an exception from encryptString reaches the caller,
	 * while database errors are swallowed.
	 */
	public synchronized void updateChatContent(String content, int chatId) {
		byte[] blob = AppUtils.encryptString(content);
		try {
			String sql = "update group_chat_info set field6=? where field0=?";
			Object[] args = {blob,chatId};
			SQLiteDatabase db = database.getWritableDatabase();
			db.execSQL(sql, args);
			database.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Writes field10 as 0 for hidden and 1 otherwise, the same inverted encoding saveChat uses.
	 */
	public synchronized void setChatHidden(boolean isHidden, int chatId) {
		try {
			int tag = isHidden ? 0 : 1;
			String sql = "update group_chat_info set field10=? where field0=?";
			Object[] args = {tag,chatId};
			SQLiteDatabase db = database.getWritableDatabase();
			db.execSQL(sql, args); 
			database.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes field9 as 0 when isNotify is true and 1 otherwise; a chatId with no row changes
	 * nothing.
	 */
	public synchronized void setChatNotify(boolean isNotify, int chatId) {
		try {
			int tag = isNotify ? 0 : 1;
			String sql = "update group_chat_info set field9=? where field0=?";
			Object[] args = {tag,chatId};
			SQLiteDatabase db = database.getWritableDatabase();
			db.execSQL(sql, args); 
			database.close();
		}catch(Exception e) {
		}
	}
	
	// Rows of the user with field9=0 get field9=1 and field10=0
	public synchronized void markChatsRead(String userId) {
		// A second call finds no rows with field9=0 for the user and so changes nothing.
		try {
			String sql = "update group_chat_info set field9=?,field10=? where field1=? and field9=?";
			Object[] args = {1, 0, userId, 0};
			SQLiteDatabase db = database.getWritableDatabase();
			db.execSQL(sql, args); 
			database.close();
		}catch(Exception e) {
		}
	}

}
