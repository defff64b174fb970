/*
 * Stores and queries song request records in a local SQLite database opened through
 * OnlinePlayCtrlHelper, across catch_rec_table, latest_play_table and rec_cloud_table. Callers
 * reach it through the single instance that getInstance creates on first use. Each database
 * operation synchronizes on one private lock, opens the database, runs one statement or query, and
 * then closes the helper, so no connection stays open between calls. Row queries build SongRequest
 * objects by column position and return null rather than an empty list when nothing matches or an
 * exception occurs. Writes swallow every exception and report nothing back to the caller.
 */
package app.download2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.database.OnlinePlayCtrlHelper;
import app.model5.SongRequest;
import app.util2.AppUtils;

public class CatchStore {

	/**
	 * Shared monitor for every database method; because Java monitors are reentrant, a method
	 * already holding it can call findRecord, insertRecord or cloudRecordExists, which lock it
	 * again, without blocking.
	 */
	private final byte[] lock = new byte[0];
	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	private static CatchStore manager = null;

	/**
	 * Source of every database handle here; each method closes it after use, and the next call
	 * reopens it through getReadableDatabase or getWritableDatabase.
	 */
	private OnlinePlayCtrlHelper ctrlHelper = null;

	/**
	 * Private so getInstance is the only way to obtain an instance; the helper is built on the
	 * application object returned by HeroApplication.getInstance.
	 */
	private CatchStore() {
		ctrlHelper = new OnlinePlayCtrlHelper(HeroApplication.getInstance());
	}

	/**
	 * Returns the same object on every call after the first, which constructs it.
	 */
	public static CatchStore getInstance() {
		if (manager == null) {
			manager = new CatchStore();
		}
		return manager;
	}

	/** 捕获进度 **/
    public void updateProgress(String name, int progress) {
    	// A null, empty or all-whitespace name returns before locking, so no update runs for it.
    	if (name == null || name.trim().length() <= 0) {
    		return;
    	}
        synchronized (lock) {
            String sql = "update catch_rec_table set progress=? where rec_id=?";
            // Bind order must follow the placeholders: progress fills the SET value and name is
            // matched against rec_id; if no row has that rec_id the update changes nothing.
            Object[] bindArgs = { progress, name };
            try {
                SQLiteDatabase db = ctrlHelper.getWritableDatabase();
                db.execSQL(sql, bindArgs);
                // Sits inside the try, so if getWritableDatabase or execSQL throws, the helper is
                // not closed here and the exception is dropped.
                ctrlHelper.close();
            } catch (Exception e) {
            }

        }
    }

	/** ================== getCatchList ================== **/
    public ArrayList<SongRequest> getCatchList() {
        synchronized (lock) {
            // The state value 4 is concatenated into the SQL rather than bound; only rows whose
            // catch_state equals 4 are returned.
            String sql = "select * from catch_rec_table where catch_state=" + 4;
            Cursor cursor = null;
            // Stays null unless at least one row comes back, so callers must check for null as
            // well as for an empty list.
            ArrayList<SongRequest> target = null;

            try {
                SQLiteDatabase db = ctrlHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, null);

                // An empty result leaves target null instead of creating an empty list.
                if (cursor != null && cursor.getCount() >= 1) {
                    target = new ArrayList<SongRequest>();

                    SongRequest catchSong = null;

                    // Walks every row from first to past-last, building a new SongRequest per row
                    // and appending it, so the list keeps the order the cursor returns.
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        catchSong = new SongRequest();

                        // Reads positions 1 through 9 of select * and never position 0, so the
                        // mapping depends on the table's physical column order; adding or
                        // reordering columns shifts every field that follows.
                        catchSong.setName(cursor.getString(1));
                        catchSong.setPriorityValue(cursor.getInt(2));
                        catchSong.setArtistNameValue(cursor.getString(3));
                        catchSong.setCoverUrl(cursor.getString(4));
                        catchSong.setCoverPath(cursor.getString(5));
                        catchSong.setLabel(cursor.getString(6));
                        catchSong.setRemark(cursor.getString(7));
                        catchSong.setOffset(cursor.getInt(8));
                        catchSong.setPlays(cursor.getInt(9));

                        target.add(catchSong);
                    }
                }

                // Closing the helper after reading is safe here because every row has already been
                // copied into SongRequest objects; the cursor itself is closed in the finally
                // block.
                ctrlHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Returns the list built so far, or null if no rows were found or an exception was
            // thrown before the list was created.
            return target;
        }
    }
    
	/** ================== getUnfinishedCatches ================== **/
    public ArrayList<SongRequest> getUnfinishedCatches() {
        synchronized (lock) {
            // Mirror of getCatchList with the test inverted: every row whose catch_state is
            // anything other than 4 is returned, in cursor order.
            String sql = "select * from catch_rec_table where catch_state !=" + 4;
            Cursor cursor = null;
            ArrayList<SongRequest> target = null;

            try {
                SQLiteDatabase db = ctrlHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, null);

                if (cursor != null && cursor.getCount() >= 1) {
                    target = new ArrayList<SongRequest>();

                    SongRequest catchSong = null;

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        catchSong = new SongRequest();

                        catchSong.setName(cursor.getString(1));
                        catchSong.setPriorityValue(cursor.getInt(2));
                        catchSong.setArtistNameValue(cursor.getString(3));
                        catchSong.setCoverUrl(cursor.getString(4));
                        catchSong.setCoverPath(cursor.getString(5));
                        catchSong.setLabel(cursor.getString(6));
                        catchSong.setRemark(cursor.getString(7));
                        catchSong.setOffset(cursor.getInt(8));
                        catchSong.setPlays(cursor.getInt(9));

                        target.add(catchSong);
                    }
                }

                ctrlHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return target;
        }
    }

	/** ================== updateCatchState ================== **/
    public void updateCatchState(int curState, int dstState) {
        synchronized (lock) {
            // Changes all rows in one state at once rather than a single record; for example
            // curState 2 and dstState 0 sets every row currently at 2 to 0.
            String sql = "update catch_rec_table set catch_state=? where catch_state=?";
            // The target state is bound first because it fills the SET placeholder, and the
            // current state fills the WHERE placeholder.
            Object[] bindArgs = { dstState, curState };
            try {
                SQLiteDatabase db = ctrlHelper.getWritableDatabase();
                db.execSQL(sql, bindArgs);
                ctrlHelper.close();
            } catch (Exception e) {
            }

        }
    }

	/** ================== getCatchRecord ================== **/
    public SongRequest getCatchRecord(String name) {
        synchronized (lock) {
            // rec_id is bound from name, so any string is matched literally; a null name is passed
            // straight to rawQuery.
            String sql = "select * from catch_rec_table where rec_id=?";
            Cursor cursor = null;
            SongRequest catchSong = null;

            try {
                SQLiteDatabase db = ctrlHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[] { name });

                // Only the first matching row is read even if several share the rec_id, and it is
                // mapped with the same column positions used by the list queries.
                if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                    catchSong = new SongRequest();

                    catchSong.setName(cursor.getString(1));
                    catchSong.setPriorityValue(cursor.getInt(2));
                    catchSong.setArtistNameValue(cursor.getString(3));
                    catchSong.setCoverUrl(cursor.getString(4));
                    catchSong.setCoverPath(cursor.getString(5));
                    catchSong.setLabel(cursor.getString(6));
                    catchSong.setRemark(cursor.getString(7));
                    catchSong.setOffset(cursor.getInt(8));
                    catchSong.setPlays(cursor.getInt(9));
                }

                ctrlHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Null means no row matched or the query failed; the two cases cannot be told apart.
            return catchSong;
        }
    }

	/** ================== setCatchState ================== **/
    public void setCatchState(String name, int state) {
    	// Blank names are ignored before locking, like updateProgress; otherwise every row with
    	// that rec_id gets the new state.
    	if (name == null || name.trim().length() <= 0) {
    		return;
    	}
        synchronized (lock) {
            String sql = "update catch_rec_table set catch_state=? where rec_id=?";
            Object[] bindArgs = { state, name };
            try {
                SQLiteDatabase db = ctrlHelper.getWritableDatabase();
                db.execSQL(sql, bindArgs);
                ctrlHelper.close();
            } catch (Exception e) {
            }

        }
    }

	/** ================== addCatchRecord ================== **/
    public void addCatchRecord(SongRequest catchSong) {
	    // getName() must not return null, because trim is called on it before any other check; a
	    // blank name makes the method return without writing.
	    if (catchSong == null || catchSong.getName().trim().length() <= 0) {
	        return;
	    }
	    
        // Holding the lock across the lookup and the insert keeps another caller of this class
        // from inserting the same rec_id in between.
        synchronized (lock) {
            // If a row with this rec_id already exists the method returns without inserting, so
            // adding the same name twice leaves a single row.
            boolean bFind = findRecord("catch_rec_table", catchSong);
            if (bFind) {
                return;
            }

            insertRecord("catch_rec_table", catchSong);
        }
    }

	/** ================== findRecord ================== **/
    private boolean findRecord(String tableName, SongRequest catchSong) {
        synchronized (lock) {
            // The table name is concatenated into the SQL, so only fixed table names are passed in
            // by this class; the name is bound to rec_id.
            String sql = "select * from " + tableName + " where rec_id=?";
            Cursor cursor = null;
            boolean find = false;

            try {
                SQLiteDatabase db = ctrlHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[] { catchSong.getName() });

                if (cursor != null && cursor.getCount() >= 1) {
                    find = true;
                }

                ctrlHelper.close();
            } catch (Exception e) {
                // A failed query reports false, which lets addCatchRecord or addLatestPlay go on
                // to attempt the insert.
                find = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return find;
        }
    }

	/** ================== insertRecord ================== **/
    private void insertRecord(String tableName, SongRequest catchSong) {
        synchronized (lock) {
            try {
                // Nine columns are named explicitly, so the insert does not depend on table column
                // order, unlike the reads that use select * and positions.
                String sql = "insert into " + tableName
                        + "(rec_id, rec_type, song_name, usr_name, user_id, head_url, mp3_url,catch_state,progress) values (?, ?, ?, ?, ?, ?, ?,?, ?)";
                // Values must appear in the same order as the column list: name goes to rec_id,
                // and getOffset and getPlays fill catch_state and progress respectively.
                Object[] bindArgs = { catchSong.getName(), catchSong.getPriority(), catchSong.getAlbum(),
                        catchSong.getCoverUrl(), catchSong.getCoverPath(), catchSong.getLabel(), catchSong.getRemark(),
                        catchSong.getOffset(), catchSong.getPlays() };
                SQLiteDatabase db = ctrlHelper.getWritableDatabase();
                db.execSQL(sql, bindArgs);
                ctrlHelper.close();
            } catch (Exception e) {
            }

        }
    }

	/** ================== updateMp3Url ================== **/
	public void updateMp3Url(String rec_id, String url) {
	    if (rec_id == null || rec_id.trim().length() <= 0) {
	        return;
	    }
	    
        synchronized (lock) {
            // Replaces mp3_url on every catch_rec_table row with this rec_id; the url itself is
            // bound as given without any check.
            String sql = "update catch_rec_table set mp3_url=? where rec_id=?";
            Object[] bindArgs = { url, rec_id };
            try {
                SQLiteDatabase db = ctrlHelper.getWritableDatabase();
                db.execSQL(sql, bindArgs);
                ctrlHelper.close();
            } catch (Exception e) {
            }

        }
	}

	/** ================== clearLatestPlay ================== **/
    public void clearLatestPlay() {
        // Removes every row of latest_play_table, since clearTable passes no where clause to
        // delete.
        clearTable("latest_play_table");
    }

    private void clearTable(String tableName) {
        synchronized (lock) {
            try {
                SQLiteDatabase db = ctrlHelper.getWritableDatabase();
                // Null whereClause and whereArgs make SQLiteDatabase.delete remove all rows in the
                // table.
                db.delete(tableName, null, null);
                ctrlHelper.close();
            } catch (Exception e) {
            }

        }
    }
    
	/** ================== countLatestPlay ================== **/
	public int countLatestPlay() {
        synchronized (lock) {
            // count(*) yields exactly one row even for an empty table, so a successful query gives
            // 0 there rather than no row.
            String sql = "select count(*) from latest_play_table";
            Cursor cursor = null;
            int count = 0;
            
            try {
                SQLiteDatabase db = ctrlHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, null);

				// If the query throws, count keeps its initial 0, so an error and an empty table
				// both return 0.
				if (cursor!=null && cursor.getCount()>=1 && cursor.moveToFirst()) {
        			count = cursor.getInt(0);
				}

				ctrlHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return count;
        }
	}
    
	/** ================== getLatestPlayList ================== **/
	public ArrayList<SongRequest> getLatestPlayList() {
        synchronized (lock) {
            // Reads the whole of latest_play_table with no filter and no ORDER BY clause.
            String sql = "select * from latest_play_table";
            Cursor cursor = null;
            ArrayList<SongRequest> target = null;

            try {
                SQLiteDatabase db = ctrlHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, null);

                if (cursor != null && cursor.getCount() >= 1) {
                    target = new ArrayList<SongRequest>();

                    SongRequest catchSong = null;

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        catchSong = new SongRequest();

                        catchSong.setName(cursor.getString(1));
                        catchSong.setPriorityValue(cursor.getInt(2));
                        catchSong.setArtistNameValue(cursor.getString(3));
                        catchSong.setCoverUrl(cursor.getString(4));
                        catchSong.setCoverPath(cursor.getString(5));
                        catchSong.setLabel(cursor.getString(6));
                        catchSong.setRemark(cursor.getString(7));
                        catchSong.setOffset(cursor.getInt(8));
                        catchSong.setPlays(cursor.getInt(9));

						// Inserting at index 0 reverses the cursor order: rows returned as A, B, C
						// end up in the list as C, B, A.
						target.add(0, catchSong); // reverse
                    }
                }

                ctrlHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Null when the table is empty or the query fails, as with the catch list queries.
            return target;
        }
	}

	/** ================== addLatestPlay ================== **/
	public void addLatestPlay(SongRequest catchSong) {
	    // Same preconditions as addCatchRecord: non-null request and non-null, non-blank name,
	    // with duplicates by rec_id skipped.
	    if (catchSong == null || catchSong.getName().trim().length() <= 0) {
	        return;
	    }
	    
	    synchronized (lock) {
	        boolean find = findRecord("latest_play_table", catchSong);
	        if (find) {
	            return;
	        }
	        insertRecord("latest_play_table", catchSong);
	    }
	}

	/** ================== addCloudRecord ================== **/
    public void addCloudRecord(String name) {
        // The current user id is fetched before the lock and stored in field2, so each cloud row
        // belongs to one user id.
        String userid = AccountDbManager.getInstance().getCurrentUserId();
        // A null, blank or "0" user id stops the method before anything is written.
        if (userid == null || userid.trim().length() <= 0 || userid.equals("0")) {
        	return;
        }
        
    	// Blank names are rejected only after the user check, so both must pass before an insert.
    	if (name == null || name.trim().length() <= 0) {return;}
    	
        synchronized (lock) {
            // Checks for the same key and user pair first, so repeated calls for one name and user
            // leave one row.
            boolean bFind = cloudRecordExists(name);
            if (bFind) {return;}
            String sql = "INSERT INTO rec_cloud_table (field1,field2) VALUES (?,?)";
            // The cloud table is keyed by AppUtils.toNumericId(name) rather than the raw name.
            // Lookups and deletes must derive the key the same way or they will not match.
            Object[] bindArgs = { AppUtils.toNumericId(name), userid };
            try {
                SQLiteDatabase db = ctrlHelper.getWritableDatabase();
                db.execSQL(sql, bindArgs);
                ctrlHelper.close();
            } catch (Exception e) {
            }

        }
    }

	/** ================== cloudRecordExists ================== **/
    private boolean cloudRecordExists(String name) {
        // Repeats the blank-name test and fetches the user id again; unlike hasCloudRecord it does
        // not reject a "0" id, because its caller has already done so.
        if (name == null || name.trim().length() <= 0) {return false;}
        String userid = AccountDbManager.getInstance().getCurrentUserId();
        
        synchronized (lock) {
            String sql = "select * from rec_cloud_table WHERE field1=? and field2=?";
            // Looks up by the converted key and the user id together, so the same name stored
            // under another user id does not count as found.
            String[] bindArgs = { AppUtils.toNumericId(name), userid };
            Cursor cursor = null;
            boolean find = false;

            try {
                SQLiteDatabase db = ctrlHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, bindArgs);

                if (cursor != null && cursor.getCount() >= 1) {
                    find = true;
                }

                ctrlHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return find;
        }
    }

	/** ================== hasCloudRecord ================== **/
    public boolean hasCloudRecord(String name) {
        if (name == null || name.trim().length() <= 0) {return false;}
        String userid = AccountDbManager.getInstance().getCurrentUserId();
        // A null, blank or "0" user id returns false without querying.
        if (userid == null || userid.trim().length() <= 0 || userid.equals("0")) {return false;}
        boolean find = false;
        
        synchronized (lock) {
            String sql = "select * from rec_cloud_table WHERE field1=? and field2=?";
            Cursor cursor = null;

            try {
                String[] bindArgs = { AppUtils.toNumericId(name), userid };
                SQLiteDatabase db = ctrlHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, bindArgs);
                if (cursor != null && cursor.getCount() >= 1) {
                	// moveToFirst is checked as well as the row count, so find becomes true only
                	// when a row can actually be positioned on.
                	if (cursor.moveToFirst()) {
                		find = true;
                	}
                }

                ctrlHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return find;
        }
    }

	/** ================== deleteCloudRecord ================== **/
    public void deleteCloudRecord(String name) {
    	if (name == null || name.trim().length() <= 0) {
    		return;
    	}
    	
        synchronized (lock) {
            try {
                // Matches field1 only and not field2, so rows with this key are removed for every
                // user id, not just the current one.
                String sql = "DELETE FROM rec_cloud_table WHERE field1=? ";
                // The key is converted with AppUtils.toNumericId, the same way addCloudRecord
                // stored it.
                Object[] objects = { AppUtils.toNumericId(name) };
                SQLiteDatabase database = ctrlHelper.getWritableDatabase();
                database.execSQL(sql, objects);
                ctrlHelper.close();
            } catch (Exception e) {
            }

        }
    }
    
	/** ================== deleteCatchRecord ================== **/
    public void deleteCatchRecord(String name) {
    	if (name == null || name.trim().length() <= 0) {
    		return;
    	}
        // Deletes every catch_rec_table row whose rec_id equals the name; a blank name returns
        // before any lock or query.
        deleteByIntance("catch_rec_table", name);
    }
    
    /**
     * Shared by deleteCatchRecord and deleteLatestPlay; the table name is concatenated into the
     * SQL, and both callers pass fixed names.
     */
    private void deleteByIntance(String table, String name) {
        synchronized (lock) {
            String sql = "delete from " + table + " where rec_id=?";
            Object[] bindArgs = { name };
            try {
                SQLiteDatabase db = ctrlHelper.getWritableDatabase();
                db.execSQL(sql, bindArgs);
                ctrlHelper.close();
            } catch (Exception e) {
            }

        }
    }

	/** ================== deleteLatestPlay ================== **/
    public void deleteLatestPlay(String name) {
    	if (name == null || name.trim().length() <= 0) {
    		return;
    	}
        // Same deletion as deleteCatchRecord, applied to latest_play_table.
        deleteByIntance("latest_play_table", name);
    }

	/** ================== searchCatchList ================== **/
	public ArrayList<SongRequest> searchCatchList(String criteria) {
        synchronized (lock) {
            // Parentheses keep the state filter on both LIKE tests; without them, "catch_state=4
            // and song_name like ? or usr_name like ?" would also return usr_name matches in any
            // state.
            String sql = "select * from catch_rec_table where catch_state=" + 4 + " and (song_name like ? or usr_name like ?)";
            // Wrapping the criteria in % gives a substring match on either column; for example
            // "rain" matches "Purple Rain" as well as "Rainy Day", and any % or _ inside the
            // criteria also acts as a wildcard.
            String pattern = "%" + criteria + "%";

            Cursor cursor = null;
            ArrayList<SongRequest> target = null;

            try {
                SQLiteDatabase db = ctrlHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[] { pattern, pattern });

                if (cursor != null && cursor.getCount() >= 1) {
                    target = new ArrayList<SongRequest>();

                    SongRequest catchSong = null;

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        catchSong = new SongRequest();

                        catchSong.setName(cursor.getString(1));
                        catchSong.setPriorityValue(cursor.getInt(2));
                        catchSong.setArtistNameValue(cursor.getString(3));
                        catchSong.setCoverUrl(cursor.getString(4));
                        catchSong.setCoverPath(cursor.getString(5));
                        catchSong.setLabel(cursor.getString(6));
                        catchSong.setRemark(cursor.getString(7));
                        catchSong.setOffset(cursor.getInt(8));
                        catchSong.setPlays(cursor.getInt(9));

                        target.add(catchSong);
                    }
                }

                ctrlHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return target;
        }
	}

	/** ================== searchLatestPlayList ================== **/
	public ArrayList<SongRequest> searchLatestPlayList(String criteria) {
        synchronized (lock) {
            // No state filter applies here, so every latest_play_table row whose song_name or
            // usr_name contains the criteria is returned.
            String sql = "select * from latest_play_table where song_name like ? or usr_name like ?";
            String pattern = "%" + criteria + "%";
            Cursor cursor = null;
            ArrayList<SongRequest> target = null;

            try {
                SQLiteDatabase db = ctrlHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[] { pattern, pattern });

                if (cursor != null && cursor.getCount() >= 1) {
                    target = new ArrayList<SongRequest>();

                    SongRequest catchSong = null;

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        catchSong = new SongRequest();

                        catchSong.setName(cursor.getString(1));
                        catchSong.setPriorityValue(cursor.getInt(2));
                        catchSong.setArtistNameValue(cursor.getString(3));
                        catchSong.setCoverUrl(cursor.getString(4));
                        catchSong.setCoverPath(cursor.getString(5));
                        catchSong.setLabel(cursor.getString(6));
                        catchSong.setRemark(cursor.getString(7));
                        catchSong.setOffset(cursor.getInt(8));
                        catchSong.setPlays(cursor.getInt(9));

                        // Reverses cursor order, as getLatestPlayList does, so search results keep
                        // the same ordering as the full list.
                        target.add(0, catchSong); // reverse
                    }
                }

                ctrlHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return target;
        }
	}

	/** ================== searchUnfinishedCatches ================== **/
	public ArrayList<SongRequest> searchUnfinishedCatches(String criteria) {
        synchronized (lock) {
            // Same search as searchCatchList but over rows whose catch_state is not 4, with
            // parentheses for the same reason.
            String sql = "select * from catch_rec_table where catch_state !=" + 4 + " and (song_name like ? or usr_name like ?)";
            String pattern = "%" + criteria + "%";

            Cursor cursor = null;
            ArrayList<SongRequest> target = null;

            try {
                SQLiteDatabase db = ctrlHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[] { pattern, pattern });

                if (cursor != null && cursor.getCount() >= 1) {
                    target = new ArrayList<SongRequest>();

                    SongRequest catchSong = null;

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        catchSong = new SongRequest();

                        catchSong.setName(cursor.getString(1));
                        catchSong.setPriorityValue(cursor.getInt(2));
                        catchSong.setArtistNameValue(cursor.getString(3));
                        catchSong.setCoverUrl(cursor.getString(4));
                        catchSong.setCoverPath(cursor.getString(5));
                        catchSong.setLabel(cursor.getString(6));
                        catchSong.setRemark(cursor.getString(7));
                        catchSong.setOffset(cursor.getInt(8));
                        catchSong.setPlays(cursor.getInt(9));

                        target.add(catchSong);
                    }
                }

                ctrlHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return target;
        }
	}

	/** ================== updateLatestMp3Url ================== **/
	public void updateLatestMp3Url(String rec_id, String url) {
        if (rec_id == null || rec_id.trim().length() <= 0) {
        	return;
        }

        synchronized (lock) {
            // Same update as updateMp3Url, applied to latest_play_table, so a url changed in one
            // table is not changed in the other.
            String sql = "update latest_play_table set mp3_url=? where rec_id=?";
            Object[] bindArgs = { url, rec_id };
            try {
                SQLiteDatabase db = ctrlHelper.getWritableDatabase();
                db.execSQL(sql, bindArgs);
                ctrlHelper.close();
            } catch (Exception e) {
            }

        }
	}

}
