/*
 * Caches album links, song records, per-day support marks and user rows in SQLite through one
 * shared OnlinePlayerHelper. Every method takes the same lock, so statements from different
 * threads run one at a time. The save methods can call the getters and private updates inside that
 * lock because Java monitors are reentrant. Each save looks its key up with the matching getter
 * and then chooses an insert or an update. Getters return null or false on a null or empty key, a
 * missing row or a thrown query. Writers skip such input and swallow failures, and only saveRecord
 * prints the stack trace.
 */
package app.download2;

import android.database.Cursor;

import app.database.OnlinePlayerHelper;
import app.model5.Address;
import app.model5.KeyValueItem;
import app.model5.SongDetail;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.TimeUtils;

import com.app.hero.ui.context.HeroApplication;

import java.util.Date;

public class RecordDatabase {
    /**
     * Empty array used only as the monitor that every method synchronizes on.
     */
    private final byte[] lock;
    /**
     * Created lazily by getInstance. release only drops this reference, so the next getInstance
     * builds a new object with a new helper.
     */
    private static RecordDatabase instance = null;
    private OnlinePlayerHelper dbHelper;

    private RecordDatabase() {
        this.lock = new byte[0];
        this.dbHelper = null;
        // The helper is bound to the application object rather than to an activity.
        this.dbHelper = new OnlinePlayerHelper(HeroApplication.getInstance());
    }

    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

    public static RecordDatabase getInstance() {
        if (instance == null) {
            instance = new RecordDatabase();
        }
        return instance;
    }

    /**
     * True when at least one support row exists for the id, whatever its date. A null id falls
     * through with result still false, and an empty one returns false at once. A query exception
     * is swallowed and also yields false.
     */
    private boolean hasSupportRecord(String id) {
        boolean result = false;
        synchronized (lock) {
            if (id != null) {
                if (id.length() > 0) {
                    String selectSql = "select * from DB_REC_SUPPORT_TABLE where recId=?";
                    // toNumericId makes the lookup use the same key form that the other record and
                    // support methods bind.
                    String[] selectArgs = new String[]{AppUtils.toNumericId(id)};
                    Cursor cursor = null;
                    try {
                        cursor = dbHelper.getReadableDatabase().rawQuery(selectSql, selectArgs);
                        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                            result = true;
                        }
                        // The helper is closed only on the success path. Each method in this class
                        // fetches a database from the helper again on its next call.
                        dbHelper.close();
                    } catch (Exception e2) {
                    } catch (Throwable th) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        throw th;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * Changes only albumUrl and leaves lastUpdateTime as it was. Ids that are null or all
     * whitespace are ignored. The array order url, id, type follows the placeholders.
     */
    private void updateAlbumUrl(String id, String url, int i) {
        synchronized (lock) {
            if (id != null && id.trim().length() > 0) {
                Object[] objArr = new Object[]{url, id, Integer.valueOf(i)};
                try {
                    dbHelper.getWritableDatabase().execSQL("update  DB_ALBUM_INFO_TABLED set albumUrl=? WHERE keyId=? and albumType=?", objArr);
                    dbHelper.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same as updateAlbumUrl, but it also overwrites lastUpdateTime with the caller's string.
     */
    private void updateAlbumUrlAndTime(String key, String url, String time, int type) {
        synchronized (lock) {
            if (key != null && key.trim().length() > 0) {
                Object[] params = new Object[]{url, time, key, Integer.valueOf(type)};
                try {
                    dbHelper.getWritableDatabase().execSQL("update  DB_ALBUM_INFO_TABLED set albumUrl=?,lastUpdateTime=? WHERE keyId=? and albumType=?", params);
                    dbHelper.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The type is bound as text, so 0 becomes "0". Only the first matching row is read, and
     * columns 0 to 3 map by position into key, value, label and count. For values to come back as
     * saveAlbumInfo stored them, the table's columns must run keyId, albumUrl, lastUpdateTime,
     * albumType.
     */
    public KeyValueItem getAlbumInfo(String key, int type) {
        synchronized (lock) {
            if (key != null) {
                if (key.length() > 0) {
                    KeyValueItem result = null;
                    String[] params = new String[]{key, "" + type};
                    Cursor cursor = null;
                    try {
                        cursor = dbHelper.getReadableDatabase().rawQuery("select * from DB_ALBUM_INFO_TABLED where keyId=? and albumType=?", params);
                        if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                            result = new KeyValueItem();
                            result.setKey(cursor.getString(0));
                            result.setValue(cursor.getString(1));
                            result.setLabel(cursor.getString(2));
                            result.setCount(cursor.getInt(3));
                        }
                        dbHelper.close();
                    } catch (Exception e2) {
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    return result;
                }
            }
            return null;
        }
    }

    /**
     * The id goes through toNumericId, the same conversion saveRecord uses when storing, so
     * lookups reach the stored row. Columns map by position 0 to 22, and column 18 counts as
     * hidden only when it equals 1.
     */
    public SongDetail getRecord(String recId) {
        synchronized (lock) {
            if (recId != null && recId.length() > 0) {

                SongDetail result = null;
                String selection = "select * from DB_RECORD_INFO_TABLE_V6 where recId=?";
                String[] selectionArgs = new String[]{AppUtils.toNumericId(recId)};
                Cursor cursor = null;
                try {
                    cursor = dbHelper.getReadableDatabase().rawQuery(selection, selectionArgs);
                    // Only the first row is used. A null or empty id, no match, or a query error
                    // all give null.
                    if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                        result = new SongDetail();
                        result.setName(cursor.getString(0));
                        result.setAuthor(cursor.getString(1));
                        result.setTags(cursor.getString(2));
                        result.setCover(cursor.getString(3));
                        result.setUrl(cursor.getString(4));
                        result.setLyricUrl(cursor.getString(5));
                        result.setLength(cursor.getString(6));
                        result.setRating(cursor.getInt(7));
                        result.setSource(cursor.getString(8));
                        result.setSequence(cursor.getInt(9));
                        result.setPlays(cursor.getInt(10));
                        result.setLabelName(cursor.getString(11));
                        result.setBanner(cursor.getString(12));
                        result.setUid(cursor.getString(13));
                        result.setDescriptionText(cursor.getString(14));
                        result.setSourceValue(cursor.getString(15));
                        result.setTitle(cursor.getString(16));
                        result.setLang(cursor.getString(17));
                        result.setHidden(cursor.getInt(18) == 1);
                        result.setScore(cursor.getInt(19));
                        result.setRankValue(cursor.getInt(20));
                        result.setWeight(cursor.getInt(21));
                        result.setLimit(cursor.getInt(22));
                    }
                    dbHelper.close();
                } catch (Exception e2) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return result;

            }
            return null;
        }
    }

    /**
     * Looks the row up by userId and maps columns 0, 1 and 2 into province, city and district.
     * saveUser stores province as userId, city as userName and district as userHeadUrl, so one
     * Address stands for one user row. A null or blank uid returns null.
     */
    public Address getUser(String uid) {
        synchronized (lock) {
            if (uid != null && uid.trim().length() > 0) {
                Address result = null;
                Cursor cursor = null;
                // Declared as Object[] but built as String[], so the cast passed to rawQuery
                // succeeds.
                Object[] args = new String[]{uid};
                try {
                    cursor = dbHelper.getReadableDatabase().rawQuery("select * from DB_USER_INFO_TABLE_V1 where userId=?", (String[]) args);
                    if (cursor.moveToFirst()) {
                        result = new Address();
                        result.setProvince(cursor.getString(0));
                        result.setCity(cursor.getString(1));
                        result.setDistrict(cursor.getString(2));
                    }
                    dbHelper.close();
                } catch (Exception e2) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return result;
            }
            return null;
        }
    }

    /**
     * Always writes albumType 0. A new row gets keyId, albumUrl and the type, with lastUpdateTime
     * left unset. An existing row has only its URL replaced. A null key or URL does nothing.
     */
    public void saveAlbumUrl(String keyId, String albumUrl) {
        synchronized (lock) {
            if (keyId != null) {
                if (albumUrl != null) {
                    // getAlbumInfo and updateAlbumUrl take the lock already held here, and monitor
                    // reentrancy lets them proceed.
                    if (getAlbumInfo(keyId, 0) == null) {
                        Object[] args = new Object[]{keyId, albumUrl, Integer.valueOf(0)};
                        try {
                            dbHelper.getWritableDatabase().execSQL("insert into DB_ALBUM_INFO_TABLED (keyId,albumUrl,albumType) VALUES (?,?,?)", args);
                            dbHelper.close();
                        } catch (Exception e) {
                        }
                    } else {
                        updateAlbumUrl(keyId, albumUrl, 0);
                    }
                }
            }
        }
    }

    /**
     * KeyValueItem maps key to keyId, value to albumUrl, label to lastUpdateTime and count to
     * albumType, the layout getAlbumInfo reads back. An existing key and type pair gets both its
     * URL and its time updated.
     */
    public void saveAlbumInfo(KeyValueItem info) {
        synchronized (lock) {
            if (info != null) {
                // A null or empty key makes getAlbumInfo return null, so such an item always takes
                // the insert path.
                if (getAlbumInfo(info.getKey(), info.getCount()) == null) {
                    Object[] args = new Object[]{info.getKey(), info.getValue(), info.getLabel(), Integer.valueOf(info.getCount())};
                    try {
                        dbHelper.getWritableDatabase().execSQL("insert into DB_ALBUM_INFO_TABLED (keyId,albumUrl,lastUpdateTime,albumType) VALUES (?,?,?,?)", args);
                        dbHelper.close();
                    } catch (Exception e) {
                    }
                } else {
                    updateAlbumUrlAndTime(info.getKey(), info.getValue(), info.getLabel(), info.getCount());
                }
            }
        }
    }

    /**
     * 保存播单信息
     */
    public void saveRecord(SongDetail record) {

        synchronized (lock) {
            if (record != null) {
                // The existence check and recId both come from the name. getRecord applies
                // toNumericId itself, so both refer to the same key.
                SongDetail selectRecord = getRecord(record.getName());
                String recId = AppUtils.toNumericId(record.getName());
                Object[] args;
                String sql = "";
                // A null name gives a null lookup, so that record goes down the insert path.
                if (selectRecord != null) {
                    ///记录存在时，更新
                    AppLog.getInstance().logDebug("更新在线播放歌曲信息");
                    // The update binds 21 values to its SET list and puts recId last, for the
                    // WHERE clause. The insert below puts recId first. Both arrays must hold
                    // exactly 22 entries to match their placeholders.
                    args = new Object[22];
                    args[0] = record.getAuthor();
                    args[1] = record.getTags();
                    args[2] = record.getCover();
                    args[3] = record.getUrl();
                    args[4] = record.getLyric();
                    args[5] = record.getLength();
                    args[6] = record.getRating();
                    args[7] = record.getLabel();
                    args[8] = record.getSequence();
                    args[9] = record.getPlays();
                    args[10] = record.getDescription();
                    args[11] = record.getBanner();
                    args[12] = record.getUid();
                    args[13] = record.getAlbum();
                    args[14] = record.getTitle();
                    args[15] = record.getSource();
                    args[16] = record.getUrl();
                    // Stored as 1 or 0, the encoding getRecord reads back.
                    args[17] = record.isHidden() ? 1 : 0;
                    args[18] = record.getRank();
                    args[19] = record.getWeight();
                    args[20] = record.getLimit();
                    args[21] = recId;
                    sql = "update DB_RECORD_INFO_TABLE_V6 set recUrl=?,songId=?,songName=?,userId=?,chorusUserId=?,date=?,recType=?,playerUrl=?,"
                            + "weight=?,lrcType=?,extendSongLrcUrl=?,lrcPath=?,userName=?,chorusUserName=?,userHeadUrl=?,chorusUserHeadUrl=?,orgShareStatusContent=?,"
                            + "blackBtnState=?,partakeSum=?,origSongType=?,recordOffset=? WHERE recId=?";

                } else {
                    //插入数据
                    AppLog.getInstance().logDebug("插入在线播放歌曲信息");
                    sql = "insert into DB_RECORD_INFO_TABLE_V6(recId,recUrl,songId,songName,userId,chorusUserId,date,recType,playerUrl,"
                            + "weight,lrcType,extendSongLrcUrl,lrcPath,userName,chorusUserName,userHeadUrl,chorusUserHeadUrl,orgShareStatusContent,blackBtnState,partakeSum,"
                            + "origSongType,recordOffset) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    args = new Object[22];
                    args[0] = recId;
                    args[1] = record.getAuthor();
                    args[2] = record.getTags();
                    args[3] = record.getCover();
                    args[4] = record.getUrl();
                    args[5] = record.getLyric();
                    args[6] = record.getLength();
                    args[7] = record.getRating();
                    args[8] = record.getLabel();
                    args[9] = record.getSequence();
                    args[10] = record.getPlays();
                    args[11] = record.getDescription();
                    args[12] = record.getBanner();
                    args[13] = record.getUid();
                    args[14] = record.getAlbum();
                    args[15] = record.getTitle();
                    args[16] = record.getSource();
                    args[17] = record.getUrl();
                    args[18] = record.isHidden() ? 1 : 0;
                    args[19] = record.getRank();
                    args[20] = record.getWeight();
                    args[21] = record.getLimit();
                }

                try {
                    dbHelper.getWritableDatabase().execSQL(sql, args);
                    dbHelper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps one row per numeric id, stamped with today's date as yyyyMMdd. The date is updated
     * when a row exists and inserted otherwise, and hasSupportToday later compares that stamp with
     * the current day. Null or blank ids do nothing.
     */
    public void markRecSupport(String recId) {
        synchronized (lock) {
            if (recId != null && recId.trim().length() > 0) {
                String id = AppUtils.toNumericId(recId);
                try {
                    // hasSupportRecord closes the helper before it returns, so the writable
                    // database is fetched again below.
                    if (hasSupportRecord(id)) {
                        Object[] args = new Object[]{TimeUtils.format2("yyyyMMdd", new Date()), id};
                        dbHelper.getWritableDatabase().execSQL("update  DB_REC_SUPPORT_TABLE set date=? WHERE recId=?", args);
                    } else {
                        Object[] args = new Object[]{id, TimeUtils.format2("yyyyMMdd", new Date())};
                        dbHelper.getWritableDatabase().execSQL("insert into DB_REC_SUPPORT_TABLE(recId,date) VALUES (?,?)", args);
                    }
                    dbHelper.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The province serves as the userId key. An existing row goes to updateUser, which writes only
     * when all three values are non-blank. A new row is inserted when all three are non-null, even
     * if empty. A null province makes getUser return null and fails the insert check, so nothing
     * is written.
     */
    public void saveUser(Address user) {
        synchronized (lock) {
            if (user != null) {
                if (getUser(user.getProvince()) != null) {
                    updateUser(user.getProvince(),user.getCity(), user.getDistrict());
                } else if (user.getProvince() != null && user.getCity() != null && user.getDistrict() != null) {
                    Object[] args = new Object[]{user.getProvince(), user.getCity(), user.getDistrict()};
                    try {
                        dbHelper.getWritableDatabase().execSQL("insert into DB_USER_INFO_TABLE_V1 (userId,userName,userHeadUrl) VALUES (?,?,?)", args);
                        dbHelper.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Matches both the numeric id and today's stamp. A row last marked on an earlier day gives
     * false until markRecSupport rewrites its date. Null, empty or failing lookups also give
     * false.
     */
    public boolean hasSupportToday(String recId) {
        synchronized (lock) {
            if (recId != null) {
                if (recId.length() > 0) {
                    Cursor cursor = null;
                    boolean result = false;
                    String query = "select * from DB_REC_SUPPORT_TABLE where recId=? and date=?";
                    String[] queryArgs = new String[]{AppUtils.toNumericId(recId), TimeUtils.format2("yyyyMMdd", new Date())};
                    try {
                        cursor = dbHelper.getReadableDatabase().rawQuery(query, queryArgs);
                        if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                            result = true;
                        }
                        dbHelper.close();
                    } catch (Exception e2) {
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    return result;
                }
            }
            return false;
        }
    }

    /**
     * Sets the type column of the matching record row. Blank ids are ignored, and an id with no
     * row changes nothing.
     */
    public void updateRecordType(String recId, int type) {
        synchronized (lock) {
            if (recId != null && recId.trim().length() > 0) {
                Object[] args = new Object[]{type, AppUtils.toNumericId(recId)};
                try {
                    dbHelper.getWritableDatabase().execSQL("update  DB_RECORD_INFO_TABLE_V6 set type=? WHERE recId=?", args);
                    dbHelper.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Needs all three values non-null and non-blank, otherwise it does nothing. The binding order
     * city, district, province fills userName, then userHeadUrl, then the userId in WHERE.
     */
    public void updateUser(String province,String city, String district) {
        synchronized (lock) {
            if (province != null) {
                if (province.trim().length() > 0) {
                    if (city != null) {
                        if (city.trim().length() > 0) {
                            if (district != null && district.trim().length() > 0) {
                                Object[] args = new Object[]{city, district, province};
                                try {
                                    dbHelper.getWritableDatabase().execSQL("update  DB_USER_INFO_TABLE_V1 set userName=?,userHeadUrl=? WHERE userId=?", args);
                                    dbHelper.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
