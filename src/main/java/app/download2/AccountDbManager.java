/*
 * Keeps the app's per-user account data in a local SQLite database reached through one
 * AccountDatabaseHelper. It holds profile rows keyed by loginUserId, connection rows whose JSON
 * content is parsed into AccountInfo, remembered login names, third-party login rows, exit-state
 * marks, social profile rows, and protocol-version rows keyed by an MD5 of the user id. Callers
 * share one lazily built instance. Most database methods take the private lock, open the database
 * through the helper, run one query or write, close the helper and swallow exceptions, so a
 * failure shows up as null, false, -1 or no change. Save methods check for an existing row first
 * and then pick update or insert, while some flags such as the modify-user-info marker, login type
 * and activation state live in preferences instead.
 */
package app.download2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Message;

import app.database.AccountDatabaseHelper;

import com.app.hero.ui.context.HeroApplication;

import app.cache.VoteCatchStore;

import api.GroupManager;
import api.ProtocolApi;

import app.emoji.bean.AccountInfo;
import app.emoji.bean.AccountInfo2;
import app.emoji.bean.PlaybackSource;

import app.error.NetworkException;

import app.gift3.GiftPackManager;

import app.message2.MessageManager;

import app.task.WeakAsyncTask;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.Md5Util;
import app.util2.PrefsHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class AccountDbManager {

    /**
     * Shared instance. getInstance builds it on first use, and clearInstance sets it back to null
     * so the next call builds a fresh manager with a new helper.
     */
    private static AccountDbManager instance;
    /**
     * Zero-length array used only as a monitor. The database methods synchronize on it, and
     * because Java monitors are reentrant, a save method that already holds it can call the
     * has/insert/update helpers, which take it again.
     */
    private final byte[] lock = new byte[0];
    public boolean enabled = false;

    public static boolean needsRefresh = false;
    /**
     * Cached id of the signed-in user. A null or blank value means it has not been loaded yet, and
     * getCurrentUserId then refills it from MessageManager.
     */
    private String currentUserId = null;
    /**
     * Latest protocol version, read from preferences by checkProtocolVersion. fetchProtocolMessage
     * sends it to the server and onProtocolChecked stores it, so both rely on checkProtocolVersion
     * having set it first.
     */
    private int protocolVersion = 0;

    /**
     * Created once in the constructor. Every method below opens a database through it and calls
     * close on it after each operation, so no SQLiteDatabase reference is kept between calls.
     */
    private AccountDatabaseHelper dbHelper = null;

    /**
     * Obtain a single instance of the account database manager
     * 获取帐号数据库单例
     */
    public static AccountDbManager getInstance() {
        // Lazily creates the shared instance on the first call. Later calls return the same object
        // until clearInstance drops it.
        if (instance == null) {

            instance = new AccountDbManager();
        }
        return (instance);
    }

    /**
     * 清空当前单例
     */
    public static void clearInstance() {
        // Only clears the static reference. A caller that still holds the old instance keeps using
        // its own helper and cached user id.
        if (instance != null) {
            instance = null;
        }
    }

    private AccountDbManager() {
        // Uses the application context rather than an activity, so the helper does not tie the
        // database to any one screen's lifetime.
        dbHelper = new AccountDatabaseHelper(HeroApplication.getInstance());

        try {
            // Runs the helper's table creation against the opened database, so the tables used
            // below get created here as well as through the helper's normal open path. Any
            // exception from this step is swallowed, and construction always completes.
            dbHelper.onCreate(dbHelper.getReadableDatabase());
        } catch (Exception e) {

        }
    }

    /**
     * Resets per-user state after a login change: it flags the user info as modified, hands the
     * current user id and refreshPlaylist to AppUtils.logoutAndClearState, deletes the default
     * data cache file, clears local groups and empties the vote cache.
     */
    public void onLoginChanged(boolean refreshPlaylist) {
        {
            PrefsHelper.putBooleanPref("KURO_OK_IS_MODIFY_USERINFO", true);
            // The current id is read before any of the clearing below runs, so the logout routine
            // receives the user who was signed in.
            AppUtils.logoutAndClearState(getInstance().getCurrentUserId(), refreshPlaylist);
            DataCacheUtil.INSTANCE.deleteDefaultFile();
            GroupManager.getInstance().clearLocalGroups();
            VoteCatchStore voteCatchStore = new VoteCatchStore();
            voteCatchStore.clearAll();
        }

    }

    /**
     * Returns the access_token of the first row in the OAuth table. It returns null when the table
     * is empty or the query throws.
     */
    public String getSinaAccessToken() {
        synchronized (this.lock) {
            Cursor c = null;
            String select = "select access_token from DB_SINA_OAUTH_TWO_ACCOUNT_TABLE";
            String token = null;

            try {
                c = this.dbHelper.getReadableDatabase().rawQuery(select, null);

                if (c != null && c.getCount() >= 1) {
                    c.moveToFirst();
                    token = c.getString(0);
                }

                // The helper is closed inside the try, but the cursor is closed in finally. That
                // way the cursor is released even when reading it throws.
                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return token;
        }
    }

    /**
     * Looks up the stored protocol version for a user. type 0 selects the account protocol table
     * and any other value selects the local-song table, as getProtocolTable maps it. It returns 0
     * when no row exists or the query fails, so any positive version counts as newer than "nothing
     * stored".
     */
    public int getProtocolVersion(String userId, int type) {
        synchronized (this.lock) {

            Cursor c = null;
            int ver = 0;

            // The protocol tables are keyed by the MD5 of the id, not the raw id, so the lookup
            // must hash first. Callers therefore always pass the raw id.
            userId = Md5Util.stringMd5(userId);

            String sql = "select protocalVer from " + getProtocolTable(type) + " where userId = '" + userId + "'";
            try {
                c = this.dbHelper.getReadableDatabase().rawQuery(sql, null);

                if (c != null && c.getCount() >= 1) {
                    dbHelper.close();
                    c.moveToFirst();
                    ver = c.getInt(0);
                } else {
                    dbHelper.close();
                }
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return ver;
        }
    }

    /**
     * For type 0 this refuses to go backwards. If the stored version is already at or above ver,
     * nothing is written and a server check is started instead. For example, stored 3 and ver 3
     * starts the check, while stored 3 and ver 4 falls through to the write below.
     */
    public void saveProtocolVersion(String userId, int ver, int type) {
        if (type == 0) {
            int oldVer = getInstance().getProtocolVersion(userId, 0);
            if (oldVer >= ver) {
                // Passes oldVer into the parameter checkProtocolAsync calls type, which
                // buildProtocolMessage forwards to getPrivacyProtocol. isMsgSender is false here,
                // so the callback of this check never writes a version.
                checkProtocolAsync(userId, oldVer, false);
                return;
            }
        }

        synchronized (this.lock) {
            // A null or empty id writes nothing. The id stays raw here because hasProtocolVersion,
            // insertProtocolVersion and updateProtocolVersion each hash it themselves.
            if (userId != null && userId.length() > 0) {

                if (!hasProtocolVersion(userId, type)) {
                    insertProtocolVersion(userId, ver, type);
                } else {
                    // For type 0, updateProtocolVersion repeats the same version guard while this
                    // lock is already held; the lock is reentrant.
                    updateProtocolVersion(userId, ver, type);
                }
            }
        }
    }

    /**
     * Compares the version stored for the current user with the latest one kept in preferences.
     * When a user is signed in and the stored version is lower, it asks the server in the
     * background. For example, stored 2 and preference 5 starts the thread, and a "0" answer leads
     * to saveProtocolVersion(userId, 5, 0), which updates the row to 5.
     */
    public void checkProtocolVersion() {

        String userId = getInstance().getCurrentUserId();

        int oldVer = getInstance().getProtocolVersion(userId, 0);
        // This assignment must come before the thread starts, because fetchProtocolMessage and
        // onProtocolChecked both read the field instead of taking the version as an argument.
        protocolVersion = PrefsHelper.getIntPref("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
        if (userId != null && userId.trim().length() > 0 && oldVer < protocolVersion) {
            // Runs the network call and the result handling on a plain new thread. isMsgSender is
            // true here, so a "0" answer stores the new version.
            new Thread(() -> onProtocolChecked(true, userId, this, fetchProtocolMessage())).start();
        }

    }

    /**
     * Runs buildProtocolMessage through a WeakAsyncTask bound to this instance, then passes the
     * resulting Message to onProtocolChecked. A version is only written when isMsgSender is true
     * and the server answered "0".
     */
    public void checkProtocolAsync(final String userId, final int type, final boolean isMsgSender) {
        WeakAsyncTask.AsyncFactory.<AccountDbManager, Message>create(this)
                .setAsyncExec(self -> {
                    return self.buildProtocolMessage(userId, type, isMsgSender);
                })
                .setDoneCallback((self, msg) -> {
                    onProtocolChecked(isMsgSender, userId, self, msg);
                })
                .start();
    }

    /**
     * Turns the server answer into msg.what. It is 0 only when getPrivacyProtocol returns exactly
     * "0". Any other result, including null, or a NetworkException gives 1. Exceptions of other
     * types are not caught here.
     */
    private Message buildProtocolMessage(String userId, int type, boolean isMsgSender) {
        Message msg = Message.obtain();
        // Starts at -1000 so that a Message whose what was never set by the request does not look
        // like success (0) or failure (1).
        msg.what = -1000;
        try {
            ProtocolApi localProtocolApi = new ProtocolApi();
            String result = localProtocolApi.getPrivacyProtocol(userId, type);
            if ("0".equals(result)) {
                msg.what = 0;
            } else {
                msg.what = 1;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = 1;
        }
        return msg;
    }

    /**
     * Writes only when both conditions hold. It stores the protocolVersion field, not the value
     * that was sent to the server, through saveProtocolVersion, which again refuses to lower a
     * type-0 version.
     */
    private void onProtocolChecked(boolean isMsgSender, String userId, AccountDbManager self, Message msg) {
        if ((msg.what == 0) && isMsgSender) {
            getInstance().saveProtocolVersion(userId, protocolVersion, 0);
        }
    }

    /**
     * Upserts a full profile row keyed by userId, then makes MessageManager switch to that account
     * and sets the modify-user-info flag. A null userInfo returns before any of these side
     * effects.
     */
    public void saveUserInfo(AccountInfo2 userInfo) {
        synchronized (this.lock) {
            if (userInfo == null) {
                return;
            }

            // The existence check and the write run under the same lock, so another thread using
            // this manager cannot insert the same user in between.
            if (!hasAccount(userInfo.userId)) {
                insertUserInfo(userInfo);
            } else {
                updateUserInfo(userInfo);
            }
            MessageManager.getInstance().switchAccount(userInfo.userId);

            PrefsHelper.putBooleanPref("KURO_OK_IS_MODIFY_USERINFO", true);
        }
    }

    /**
     * Performs the same two side effects as saveUserInfo, the account switch and the modified
     * flag, without touching the database.
     */
    public void refreshUserAfterModify(String userId) {
        MessageManager.getInstance().switchAccount(userId);
        PrefsHelper.putBooleanPref("KURO_OK_IS_MODIFY_USERINFO", true);
    }

    /**
     * Any row for the user counts as "exited"; the state column is not examined. A null id returns
     * false without a query, and an exception also ends in false.
     */
    public boolean hasExitState(String userId) {
        if (userId == null) {
            return false;
        }
        synchronized (this.lock) {
            Cursor cursor = null;
            try {
                String[] strArrays = new String[]{userId};
                cursor = this.dbHelper.getReadableDatabase().rawQuery("select state from DB_TABLE_ACCOUNT_LOGIN_EXIT_STATE where userId=?", strArrays);
                if (cursor != null && cursor.getCount() > 0) {
                    // Returning from inside try still runs the finally block below, which closes
                    // both the cursor and the helper.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (this.dbHelper != null) {
                    dbHelper.close();
                }
            }
            return false;
        }
    }

    /**
     * Reads the first matching profile row by column position. Index 0 is skipped, index 1 is
     * loginUserId, 2 to 10 are text fields and 11 to 14 are counts. These indexes must follow the
     * table's column order, so adding or reordering columns shifts every one of them. It returns
     * null when there is no row or the query fails.
     */
    public AccountInfo2 findUserInfo(String userId) {
        synchronized (lock) {
            String select = "select * from DB_TALENT_ACCOUNT_TABLE_V2 where loginUserId=?";
            Cursor c = null;
            AccountInfo2 userInfo = null;

            try {
                c = dbHelper.getReadableDatabase().rawQuery(select, new String[]{userId});

                if (c != null && c.getCount() >= 1) {
                    userInfo = new AccountInfo2();
                    c.moveToFirst();

                    userInfo.userId = c.getString(1);
                    userInfo.nickName = c.getString(2);
                    userInfo.sex = c.getString(3);
                    userInfo.level = c.getString(4);
                    userInfo.province = c.getString(5);
                    userInfo.city = c.getString(6);
                    userInfo.point = c.getString(7);
                    userInfo.rank = c.getString(8);
                    userInfo.headUrl = c.getString(9);
                    userInfo.singTitle = c.getString(10);

                    userInfo.attentionCount = c.getInt(11);
                    userInfo.fansCount = c.getInt(12);
                    userInfo.favoriteCount = c.getInt(13);
                    userInfo.shareCount = c.getInt(14);
                    userInfo.intro = c.getString(15);
                    userInfo.school = c.getString(16);
                    userInfo.ksongGroup = c.getString(17);
                }

                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return userInfo;
        }
    }

    /**
     * Returns every profile row mapped with the same column indexes as findUserInfo. It returns
     * null, not an empty list, when the table is empty or the query fails, so callers must check
     * for null.
     */
    public ArrayList<AccountInfo2> getAllUserInfos() {
        synchronized (lock) {
            ArrayList<AccountInfo2> userList = null;
            Cursor c = null;

            String select = "select * from DB_TALENT_ACCOUNT_TABLE_V2";
            try {
                c = dbHelper.getReadableDatabase().rawQuery(select, null);

                if (c != null && c.getCount() >= 1) {
                    userList = new ArrayList<AccountInfo2>();
                    c.moveToFirst();

                    while (!c.isAfterLast()) {
                        AccountInfo2 info = new AccountInfo2();
                        info.userId = c.getString(1);
                        // Logs each user id as it is read, for every row in the table.
                        AppLog.logKlog("Delete UserId    userInfo.userId   " + info.userId);
                        info.nickName = c.getString(2);
                        info.sex = c.getString(3);
                        info.level = c.getString(4);
                        info.province = c.getString(5);
                        info.city = c.getString(6);
                        info.point = c.getString(7);
                        info.rank = c.getString(8);
                        info.headUrl = c.getString(9);
                        info.singTitle = c.getString(10);

                        info.attentionCount = c.getInt(11);
                        info.fansCount = c.getInt(12);
                        info.favoriteCount = c.getInt(13);
                        info.shareCount = c.getInt(14);
                        info.intro = c.getString(15);
                        info.school = c.getString(16);
                        info.ksongGroup = c.getString(17);
                        userList.add(info);
                        c.moveToNext();
                    }
                }

                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return userList;
        }
    }

    /**
     * Returns columns 1 to 3 of the first matching row (loginUserId, nickName, sex, in the
     * positions findUserInfo uses), or null when no row matches. If an exception is thrown, the
     * array allocated at the start is returned with whatever slots were filled before it.
     */
    public String[] getAccountFields(String userId) {
        synchronized (lock) {
            String select = "select * from DB_TALENT_ACCOUNT_TABLE_V2 where loginUserId=?";
            Cursor c = null;
            String[] userInfo = new String[3];
            try {
                c = this.dbHelper.getReadableDatabase().rawQuery(select, new String[]{userId});

                if (c != null && c.getCount() >= 1) {
                    c.moveToFirst();
                    userInfo[0] = c.getString(1);
                    userInfo[1] = c.getString(2);
                    userInfo[2] = c.getString(3);

                    dbHelper.close();
                    return userInfo;
                }
                dbHelper.close();
                return null;

            } catch (Exception e) {

            } finally {

                if (c != null) {
                    c.close();
                }
            }
            return userInfo;
        }
    }

    /**
     * Overwrites every profile column except loginUserId for the rows that match the id. A null
     * field in userInfo is written as SQL NULL, because ContentValues stores a null value as-is.
     */
    private void updateUserInfo(AccountInfo2 userInfo) {
        synchronized (lock) {
            if (userInfo == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("nickName", userInfo.nickName);
            values.put("sex", userInfo.sex);
            values.put("level", userInfo.level);
            values.put("province", userInfo.province);
            values.put("city", userInfo.city);
            values.put("point", userInfo.point);
            values.put("rank", userInfo.rank);
            values.put("headUrl", userInfo.headUrl);
            values.put("singTitle", userInfo.singTitle);
            values.put("attentionCount", userInfo.attentionCount);
            values.put("fansCount", userInfo.fansCount);
            values.put("favoriteCount", userInfo.favoriteCount);
            values.put("shareCount", userInfo.shareCount);
            values.put("intro", userInfo.intro);
            values.put("school", userInfo.school);
            values.put("ksongGroup", userInfo.ksongGroup);

            String[] ids = new String[]{userInfo.userId};
            try {
                // update reports no error when no row matches. saveUserInfo avoids that case by
                // calling hasAccount first.
                dbHelper.getWritableDatabase().update("DB_TALENT_ACCOUNT_TABLE_V2", values, "loginUserId=?", ids);
                dbHelper.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the new row id, or -1 for null input, an insert error or a thrown exception;
     * SQLiteDatabase.insert itself also returns -1 on failure.
     */
    private long insertUserInfo(AccountInfo2 userInfo) {
        synchronized (lock) {
            long id = -1;
            if (userInfo == null) {
                return -1;
            }
            ContentValues values = new ContentValues();
            values.put("loginUserId", userInfo.userId);
            values.put("nickName", userInfo.nickName);
            values.put("sex", userInfo.sex);
            values.put("level", userInfo.level);
            values.put("province", userInfo.province);
            values.put("city", userInfo.city);
            values.put("point", userInfo.point);
            values.put("rank", userInfo.rank);
            values.put("headUrl", userInfo.headUrl);
            values.put("singTitle", userInfo.singTitle);
            values.put("attentionCount", userInfo.attentionCount);
            values.put("fansCount", userInfo.fansCount);
            values.put("favoriteCount", userInfo.favoriteCount);
            values.put("shareCount", userInfo.shareCount);
            values.put("intro", userInfo.intro);
            values.put("school", userInfo.school);
            values.put("ksongGroup", userInfo.ksongGroup);
            try {
                id = dbHelper.getWritableDatabase().insert("DB_TALENT_ACCOUNT_TABLE_V2", null, values);
                dbHelper.close();
            } catch (Exception e) {
            }
            return id;
        }
    }

    /**
     * Remembers a login name once. Blank names and names already stored (exact match) are skipped,
     * and the duplicate check runs before the lock is taken.
     */
    public void saveLoginName(String account) {
        if (account == null || account.trim().length() <= 0) {
            return;
        }
        if (hasLoginName(account)) {
            return;
        }
        synchronized (lock) {
            String select = "INSERT INTO DB_TALENT_ACCOUNT_NAME_LOGIN_SUCC(accountName) VALUES (?)";

            try {
                Object[] bindArgs = new Object[]{account};
                dbHelper.getWritableDatabase().execSQL(select, bindArgs);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Gathers saved login names that start with searchName, and adds completed domain suggestions
     * when the text has '@' after its first character. The LinkedHashSet keeps first-seen order
     * and drops a suggestion that equals a saved name. It returns null for blank input and an
     * empty list when nothing matches.
     */
    public ArrayList<String> searchLoginNames(String searchName) {
        if (searchName == null || searchName.trim().length() <= 0) {
            return null;
        }

        LinkedHashSet<String> searchList;
        synchronized (lock) {
            // Appending "%" makes LIKE a prefix match. A '%' or '_' typed by the user also acts as
            // a wildcard, and SQLite's LIKE ignores ASCII case.
            String[] strArrays = new String[]{searchName + "%"};
            String select = "select * from DB_TALENT_ACCOUNT_NAME_LOGIN_SUCC where accountName like ?";
            Cursor c = null;
            searchList = new LinkedHashSet<String>();
            try {
                c = this.dbHelper.getReadableDatabase().rawQuery(select, strArrays);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Takes the value at column index 1 of each row as the name. Only the
                    // accountName column is written by saveLoginName.
                    searchList.add(c.getString(1));
                    c.moveToNext();
                }
                dbHelper.close();
            } catch (Exception e) {

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // Checking "> 0" rather than ">= 0" skips text that begins with '@'. It matches the
        // condition in buildLoginNameSuggestions, so that call never returns null here.
        if (searchName.indexOf("@") > 0) {
            searchList.addAll(buildLoginNameSuggestions(searchName));
        }
        ArrayList<String> preList = new ArrayList<String>();
        if (searchList.size() > 0) {
            preList.addAll(searchList);
        }
        return preList;
    }

    /**
     * Exact, case-sensitive match on accountName. A failing query yields false, which lets
     * saveLoginName go on to insert.
     */
    private boolean hasLoginName(String account) {
        boolean hasItem = false;
        synchronized (lock) {
            Cursor c = null;
            try {
                String[] strArrays = new String[]{account};
                String select = "select * from DB_TALENT_ACCOUNT_NAME_LOGIN_SUCC where accountName=?";
                c = this.dbHelper.getReadableDatabase().rawQuery(select, strArrays);
                if (c != null && c.getCount() > 0) {
                    dbHelper.close();
                    return true;
                }
                dbHelper.close();
                return false;

            } catch (Exception e) {

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return hasItem;
    }

    /**
     * Completes an address from AppUtils.emailDomains, using the first '@'. For example, "amy@"
     * has an empty part after '@', so "amy@" is joined with every domain. For "amy@q", only
     * domains containing "q" anywhere are kept, each joined to "amy@". It returns null when there
     * is no '@' after the first character.
     */
    public ArrayList<String> buildLoginNameSuggestions(String orignName) {
        if (orignName.indexOf("@") > 0) {
            ArrayList<String> afterName = new ArrayList<String>();

            String email = orignName.substring(orignName.indexOf("@") + 1, orignName.length());

            if (email != null && email.trim().length() > 0) {
                for (int i = 0; i < AppUtils.emailDomains.length; i++) {
                    if (AppUtils.emailDomains[i].contains(email)) {
                        // Cuts the name back to everything up to and including '@'. Repeating this
                        // on later matches gives the same prefix, so each suggestion is the prefix
                        // plus one full domain.
                        orignName = orignName.substring(0, orignName.indexOf("@") + 1);
                        afterName.add(orignName + AppUtils.emailDomains[i]);
                    }
                }
            } else {
                for (int i = 0; i < AppUtils.emailDomains.length; i++) {
                    afterName.add(orignName + AppUtils.emailDomains[i]);
                }
            }
            return afterName;
        }
        return null;
    }

    /**
     * Stores the connection as raw text in the content column. The readers below parse it with
     * AccountInfo.parseJson.
     */
    private long insertConnection(String userId, String connection) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("loginUserId", userId);
            values.put("content", connection);
            long id = -1;
            try {
                id = dbHelper.getWritableDatabase().insert("DB_TALENT_ACCOUNT_CONNECTION_TABLE", null, values);
                dbHelper.close();
            } catch (Exception e) {
            }
            return id;
        }
    }

    private void updateConnectionContent(String userId, String connection) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("loginUserId", userId);
            values.put("content", connection);

            String[] ids = new String[]{userId};
            try {
                // Rewrites loginUserId along with the content, using the same id the row is
                // matched on, so the key does not change.
                dbHelper.getWritableDatabase().update("DB_TALENT_ACCOUNT_CONNECTION_TABLE", values, "loginUserId=?", ids);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Upserts the connection JSON for a user. A null or empty userId or connection writes nothing.
     */
    public void saveConnection(String userId, String connection) {
        synchronized (lock) {
            if (userId == null || connection == null || userId.length() <= 0 || connection.length() <= 0) {
                return;
            }
            //userId该用户是否存在
            if (hasConnection(userId)) {
                updateConnectionContent(userId, connection);
            } else {
                insertConnection(userId, connection);
            }
        }
    }

    public void updateConnectionExtra(String userId, String extra) {
        // The lookup and the following save each take the lock on their own, so the whole
        // read-change-write is not one locked step.
        AccountInfo connectionBean = findConnection(userId);
        if (connectionBean != null) {
            connectionBean.kgId = extra;
            // Read, change, write: the row is parsed, only the extra (the kg id) is replaced, and it is serialized
            // again with toJson. Nothing is written when the user has no connection row.
            saveConnection(userId, connectionBean.toJson());
        }
    }

    /**
     * Returns the accountType from the current user's connection JSON, or "0" when there is no row
     * or reading fails. The loop breaks after the first row, so only one row is ever used.
     */
    public String getCurrentConnectionContent() {
        synchronized (lock) {
            String content = "0";

            Cursor c = null;
            try {
                c = dbHelper.getReadableDatabase().rawQuery("select * from DB_TALENT_ACCOUNT_CONNECTION_TABLE where loginUserId=?", new String[]{getCurrentUserId()});
                if (c != null && c.getCount() >= 1) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        AccountInfo connectionBean = new AccountInfo();
                        connectionBean.userId = c.getString(1);
                        connectionBean.parseJson(c.getString(2));
                        content = connectionBean.accountType;
                        break;
                    }
                }
            } catch (Exception e) {

            } finally {
                try {
                    // The helper is closed in finally, inside its own try, so a failure during the
                    // query or parse still closes the database, and a failure while closing does
                    // not stop the cursor from being closed.
                    dbHelper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (c != null) {
                    c.close();
                }
            }
            return content;
        }
    }

    /**
     * Errors count as "no connection", which leads saveConnection to insert.
     */
    private boolean hasConnection(String userId) {
        boolean hasItem = false;
        synchronized (lock) {
            Cursor c = null;
            try {
                String select = "select * from DB_TALENT_ACCOUNT_CONNECTION_TABLE where loginUserId=?";
                c = this.dbHelper.getReadableDatabase().rawQuery(select, new String[]{userId});

                if (c != null && c.getCount() >= 1) {
                    hasItem = true;
                }
                dbHelper.close();

            } catch (Exception e) {

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return hasItem;
    }

    /**
     * Scans the whole connection table and compares ids in Java instead of with a WHERE clause. It
     * returns the first bean whose userId equals the argument after parseJson has run. A null id,
     * no match or an error all give null.
     */
    public AccountInfo findConnection(String userId) {
        if (userId == null) {
            return null;
        }
        synchronized (lock) {
            Cursor c = null;
            try {
                String select = "select * from DB_TALENT_ACCOUNT_CONNECTION_TABLE";
                c = this.dbHelper.getReadableDatabase().rawQuery(select, null);

                if (c != null && c.getCount() >= 1) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        AccountInfo connectionBean = new AccountInfo();
                        connectionBean.userId = c.getString(1);
                        connectionBean.parseJson(c.getString(2));
                        if (connectionBean.userId != null && connectionBean.userId.equals(userId)) {
                            dbHelper.close();
                            return connectionBean;
                        }
                        c.moveToNext();
                    }
                }
                dbHelper.close();

            } catch (Exception e) {

            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        }
    }

    /**
     * Removes the user's profile rows and connection rows together.
     */
    private void deleteAccount(String userId) {
        AppLog.logKlog("Delete UserId    In");
        synchronized (lock) {
            String sql1 = "delete from DB_TALENT_ACCOUNT_TABLE_V2 where loginUserId=?";
            // A null id is turned into IS NULL because "= ?" with a null value never matches in
            // SQL. Without this, deleting a null user would remove nothing.
            if (userId == null) {
                sql1 = "delete from DB_TALENT_ACCOUNT_TABLE_V2 where loginUserId IS NULL";
            }
            String sql2 = "delete from DB_TALENT_ACCOUNT_CONNECTION_TABLE where loginUserId=?";
            if (userId == null) {
                sql2 = "delete from DB_TALENT_ACCOUNT_CONNECTION_TABLE where loginUserId IS NULL";
            }

            Object[] bindArgs = new Object[]{userId};
            try {
                if (userId == null) {
                    dbHelper.getWritableDatabase().execSQL(sql1);
                    dbHelper.getWritableDatabase().execSQL(sql2);
                } else {
                    dbHelper.getWritableDatabase().execSQL(sql1, bindArgs);
                    dbHelper.getWritableDatabase().execSQL(sql2, bindArgs);
                }
                dbHelper.close();
            } catch (Exception e) {
                AppLog.logKlog("Delete UserId Error     " + e.toString());
            }
        }
    }

    /**
     * Removes the exit-state mark, so hasExitState reports false for this user afterwards. A null
     * id does nothing.
     */
    public void deleteExitState(String userId) {
        if (userId == null) {
            return;
        }
        synchronized (lock) {
            String sql1 = "delete from DB_TABLE_ACCOUNT_LOGIN_EXIT_STATE where userId=?";
            Object[] bindArgs = new Object[]{userId};
            try {
                dbHelper.getWritableDatabase().execSQL(sql1, bindArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (this.dbHelper != null) {
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Stores just the nickname. A blank userId is ignored, and a null or empty name is saved as
     * "". An existing row only has nickName changed; otherwise a new row holding only the id and
     * name is inserted.
     */
    public void saveNickName(String nickName, String userId) {
        synchronized (lock) {
            if (userId == null || userId.trim().length() <= 0) {
                return;
            }
            if (nickName == null || nickName.length() <= 0) {
                nickName = "";
            }
            if (hasAccount(userId)) {
                updateNickName(nickName, userId);
            } else {
                insertAccountWithNick(nickName, userId);
            }
        }
    }

    /**
     * Hashes the id before inserting because the protocol tables are keyed by the MD5, matching
     * the lookups in getProtocolVersion and hasProtocolVersion.
     */
    public void insertProtocolVersion(String userId, int ver, int type) {
        synchronized (lock) {
            if (userId == null || userId.length() <= 0) {
                return;
            }

            userId = Md5Util.stringMd5(userId);

            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("protocalVer", ver);

            try {
                dbHelper.getWritableDatabase().insert(getProtocolTable(type), null, values);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * For type 0, the same guard as saveProtocolVersion applies: a version that is not higher than
     * the stored one is not written, and a non-writing server check starts instead.
     */
    public void updateProtocolVersion(String userId, int ver, int type) {
        if (type == 0) {
            int oldVer = getInstance().getProtocolVersion(userId, 0);
            if (oldVer >= ver) {
                checkProtocolAsync(userId, oldVer, false);
                return;
            }
        }

        synchronized (lock) {
            if (userId == null || userId.length() <= 0) {
                return;
            }

            // Hashing comes after the guard because getProtocolVersion hashes on its own; handing
            // it an already hashed id would look up the hash of the hash and find nothing.
            userId = Md5Util.stringMd5(userId);

            String select = "UPDATE " + getProtocolTable(type) + " set userId = ?, protocalVer = ? WHERE userId = ?";
            // userId is bound twice, as the new value and as the WHERE key. Both are the same
            // hash, so the key does not change and only protocalVer does.
            Object[] bindArgs = {userId, ver, userId};
            try {
                dbHelper.getWritableDatabase().execSQL(select, bindArgs);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hashes the id the same way as the other protocol methods, so it finds rows written by
     * insertProtocolVersion. Errors count as "no row", which leads saveProtocolVersion to insert.
     */
    private boolean hasProtocolVersion(String userId, int type) {
        boolean hasItem = false;

        synchronized (lock) {

            userId = Md5Util.stringMd5(userId);

            String strSql = "select protocalVer from " + getProtocolTable(type) + " where userId = '" + userId + "'";

            Cursor cursor = null;
            try {

                cursor = dbHelper.getReadableDatabase().rawQuery(strSql, null);

                if (cursor != null && cursor.getCount() >= 1) {

                    hasItem = true;

                }

                dbHelper.close();

            } catch (Exception e) {

            } finally {

                if (cursor != null) {

                    cursor.close();
                }
            }

        }
        return hasItem;
    }

    private void updateNickName(String nickName, String userId) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("nickName", nickName);

            String[] ids = new String[]{userId};
            try {
                // Changes only the nickName column and leaves every other profile field as it is.
                dbHelper.getWritableDatabase().update("DB_TALENT_ACCOUNT_TABLE_V2", values, "loginUserId=?", ids);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates a sparse profile row in which only the id and nickname are set; the other columns
     * keep their table defaults.
     */
    private long insertAccountWithNick(String nickName, String userId) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("nickName", nickName);
            values.put("loginUserId", userId);
            long id = -1;
            try {
                id = dbHelper.getWritableDatabase().insert("DB_TALENT_ACCOUNT_TABLE_V2", null, values);
                dbHelper.close();
            } catch (Exception e) {
            }
            return id;
        }
    }

    /**
     * Reads the nickname from column index 2, the same position findUserInfo uses. It returns null
     * when the user has no row.
     */
    public String getNickName(String userId) {
        synchronized (lock) {
            String select = "select * from DB_TALENT_ACCOUNT_TABLE_V2 where loginUserId=?";
            Cursor c = null;
            String nickName = null;
            try {
                c = this.dbHelper.getReadableDatabase().rawQuery(select, new String[]{userId});

                if (c != null && c.getCount() >= 1) {
                    c.moveToFirst();
                    nickName = c.getString(2);
                    dbHelper.close();
                    return nickName;
                }
                dbHelper.close();
                return null;

            } catch (Exception e) {

            } finally {

                if (c != null) {
                    c.close();
                }
            }
            return nickName;
        }
    }

    /**
     * Reads the head URL from column index 9, the position findUserInfo maps to headUrl. The two
     * must change together if the column order changes.
     */
    public String getHeadUrl(String userId) {
        synchronized (lock) {
            String select = "select * from DB_TALENT_ACCOUNT_TABLE_V2 where loginUserId=?";
            Cursor c = null;
            String headUrl = null;
            try {
                c = this.dbHelper.getReadableDatabase().rawQuery(select, new String[]{userId});

                if (c != null && c.getCount() >= 1) {
                    c.moveToFirst();
                    headUrl = c.getString(9);

                    dbHelper.close();
                    return headUrl;
                }

                dbHelper.close();
                return null;

            } catch (Exception e) {

            } finally {

                if (c != null) {
                    c.close();
                }
            }
            return headUrl;
        }
    }

    /**
     * Checks whether a profile row exists for the id, and is the deciding check in every upsert
     * here. A failing query returns false, so the caller inserts.
     */
    private boolean hasAccount(String userId) {
        boolean hasItem = false;
        synchronized (lock) {
            Cursor c = null;
            try {
                String select = "select * from DB_TALENT_ACCOUNT_TABLE_V2 where loginUserId=?";
                c = this.dbHelper.getReadableDatabase().rawQuery(select, new String[]{userId});

                if (c != null && c.getCount() >= 1) {
                    hasItem = true;
                }
                dbHelper.close();

            } catch (Exception e) {

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return hasItem;
    }

    /**
     * Returns true only when the profile table exists, a row matches the id, and that row's
     * loginUserId is not blank. For example, an id of "  " with a matching row still gives false
     * because of the trim check at the end.
     */
    public boolean hasStoredAccount(String userId) {
        synchronized (lock) {
            // Checks sqlite_master first, so a database without the table returns false instead of
            // relying on the query throwing.
            if (!tableExists("DB_TALENT_ACCOUNT_TABLE_V2", dbHelper)) {
                return false;
            }
            Cursor c = null;
            String storedUserId = null;
            try {
                c = this.dbHelper.getReadableDatabase().rawQuery("select * from DB_TALENT_ACCOUNT_TABLE_V2 where loginUserId=?", new String[]{userId});
                if (c != null && c.getCount() >= 1) {
                    c.moveToFirst();
                    storedUserId = c.getString(1);
                    dbHelper.close();
                } else {
                    dbHelper.close();
                    return false;
                }
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return storedUserId != null && storedUserId.trim().length() > 0;
        }
    }

    /**
     * Requires all three values to be non-empty. If any is missing, nothing is written and
     * MessageManager is not switched to the account.
     */
    public void saveAccountBasic(String userId, String nickName, String sex) {
        synchronized (lock) {
            if (userId != null && sex != null && nickName != null && userId.length() > 0 && nickName.length() > 0 && sex.length() > 0) {
                //userId该用户是否存在
                if (hasAccount(userId)) {
                    // An existing row keeps its other fields, and only nickname and sex change.
                    updateNickNameAndSex(userId, nickName, sex);
                } else {
                    insertAccountBasic(userId, nickName, sex);
                }
                MessageManager.getInstance().switchAccount(userId);
            }
        }
    }

    private long insertAccountBasic(String userId, String nickName, String sex) {
        synchronized (lock) {
            // Repeats the caller's checks because the method can be reached through other paths;
            // any null or empty value returns -1 without inserting.
            if (userId == null || sex == null || nickName == null || userId.length() <= 0 || nickName.length() <= 0 || sex.length() <= 0) {
                return -1;
            }
            ContentValues values = new ContentValues();
            values.put("loginUserId", userId);
            values.put("nickName", nickName);
            values.put("sex", sex);
            long id = -1;
            try {
                id = dbHelper.getWritableDatabase().insert("DB_TALENT_ACCOUNT_TABLE_V2", null, values);
                dbHelper.close();
            } catch (Exception e) {
            }
            return id;
        }
    }

    private void updateNickNameAndSex(String userId, String nickName, String sex) {
        synchronized (lock) {
            if (userId == null || sex == null || nickName == null || userId.length() <= 0 || nickName.length() <= 0 || sex.length() <= 0) {
                return;
            }

            String select = "UPDATE DB_TALENT_ACCOUNT_TABLE_V2 set nickName=?,sex=? WHERE loginUserId=?";

            Object[] bindArgs = new Object[]{nickName, sex, userId};
            try {
                dbHelper.getWritableDatabase().execSQL(select, bindArgs);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inserts a profile row from the detail fields. The head URL is added only when non-empty, so
     * a missing URL leaves the column at its table default.
     */
    private long insertAccountDetails(String nickName, String sex, String province, String city, String intro, String school, String ksongGroup, String headUrl, String userId) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("loginUserId", userId);
            values.put("nickName", nickName);
            values.put("sex", sex);
            values.put("province", province);
            values.put("city", city);
            values.put("intro", intro);
            values.put("school", school);
            values.put("ksongGroup", ksongGroup);
            if (headUrl != null && headUrl.length() > 0) {
                values.put("headUrl", headUrl);
            }
            long id = -1;
            try {
                id = dbHelper.getWritableDatabase().insert("DB_TALENT_ACCOUNT_TABLE_V2", null, values);
                dbHelper.close();
            } catch (Exception e) {
            }
            return id;
        }
    }

    /**
     * Returns every connection row with its JSON parsed, or null (not an empty list) when the
     * table is empty or reading fails.
     */
    public ArrayList<AccountInfo> getConnections() {
        synchronized (lock) {
            Cursor c = null;
            ArrayList<AccountInfo> connectionBeans = null;

            try {
                c = dbHelper.getReadableDatabase().rawQuery("select * from DB_TALENT_ACCOUNT_CONNECTION_TABLE", null);

                if (c != null && c.getCount() >= 1) {
                    connectionBeans = new ArrayList<AccountInfo>();
                    c.moveToFirst();

                    while (!c.isAfterLast()) {
                        AccountInfo connectionBean = new AccountInfo();
                        connectionBean.userId = c.getString(1);
                        connectionBean.parseJson(c.getString(2));

                        connectionBeans.add(connectionBean);
                        c.moveToNext();
                    }
                }

                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return connectionBeans;
        }
    }

    /**
     * Upserts one social profile row per type value. The PlaybackSource fields are stored as label
     * to userId, url to name, iconUrl to headUrl and level to weiboType, and findWeiboUser reads
     * them back with the same mapping.
     */
    public void saveWeiboUser(PlaybackSource weibo) {
        if (weibo == null) {
            return;
        }
        // Existence is decided by weiboType alone, so a second account of the same type overwrites
        // the first through updateWeiboUser instead of adding a row.
        if (!hasWeiboUser(weibo.getLevel())) {
            synchronized (lock) {
                String select = "INSERT INTO DB_WEIBO_USER_INFO_TABLE(userId,name,headUrl,weiboType) VALUES (?,?,?,?)";
                Object[] bindArgs = new Object[]{weibo.getLabel(), weibo.getUrl(), weibo.getIconUrl(), weibo.getLevel()};
                try {
                    dbHelper.getWritableDatabase().execSQL(select, bindArgs);
                    dbHelper.close();
                } catch (Exception e) {
                }
            }
        } else {
            updateWeiboUser(weibo);
        }
    }

    /**
     * Updates name and headUrl for every row with this weiboType and rewrites weiboType to the
     * same value. The stored userId (the label) is not changed.
     */
    private void updateWeiboUser(PlaybackSource weibo) {
        if (weibo == null) {
            return;
        }
        synchronized (lock) {
            String select = "UPDATE DB_WEIBO_USER_INFO_TABLE set name=?,headUrl=?,weiboType=? WHERE weiboType=?";
            Object[] bindArgs = new Object[]{weibo.getUrl(), weibo.getIconUrl(), weibo.getLevel(), weibo.getLevel()};
            try {
                dbHelper.getWritableDatabase().execSQL(select, bindArgs);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the first row of the given type, rebuilt into a PlaybackSource with the mapping used
     * by saveWeiboUser, or null when there is none or the query fails.
     */
    public PlaybackSource findWeiboUser(int weiboType) {
        synchronized (lock) {
            Cursor c = null;
            PlaybackSource user = null;
            try {
                c = this.dbHelper.getReadableDatabase().rawQuery("select userId,name,headUrl,weiboType from DB_WEIBO_USER_INFO_TABLE where weiboType=" + weiboType, null);

                if (c != null && c.getCount() >= 1) {
                    if (c.moveToFirst()) {
                        user = new PlaybackSource();
                        user.setLabel(c.getString(0));
                        user.setUrl(c.getString(1));
                        user.setIconUrl(c.getString(2));
                        user.setLevel(c.getInt(3));
                    }
                }
                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return user;
        }
    }

    public boolean hasWeiboUser(int weiboType) {
        return findWeiboUser(weiboType) != null;
    }

    /**
     * Upserts the detailed profile. Null or empty text fields become "", while headUrl is passed
     * through untouched so that insert and update can leave the stored URL alone when it is empty.
     * It also sets the modify-user-info flag when province (only with compareProvince) or school
     * differs from what is stored.
     */
    public void saveAccountDetails(String nickName, String sex, String province, String city, String intro, String school, String ksongGroup, String headUrl, boolean compareProvince, String userId) {
        synchronized (lock) {
            if (userId == null || userId.trim().length() <= 0) {
                return;
            }

            if (nickName == null || nickName.length() <= 0) {
                nickName = "";
            }

            if (sex == null || sex.length() <= 0) {
                sex = "";
            }

            if (province == null || province.length() <= 0) {
                province = "";
            }

            if (city == null || city.length() <= 0) {
                city = "";
            }

            if (intro == null || intro.length() <= 0) {
                intro = "";
            }

            if (school == null || school.length() <= 0) {
                school = "";
            }

            if (ksongGroup == null || ksongGroup.length() <= 0) {
                ksongGroup = "";
            }

            // The stored values are read before the write below; done afterwards, the comparison
            // would always see the new value. For example, stored school null and new "" differ,
            // because "".equals(null) is false, so the flag is set.
            String s = queryProvince(userId);
            if (compareProvince && (!province.equals(s))) {
                PrefsHelper.putBooleanPref("KURO_OK_IS_MODIFY_USERINFO", true);
            }
            String s1 = querySchool(userId);
            if (!school.equals(s1)) {
                PrefsHelper.putBooleanPref("KURO_OK_IS_MODIFY_USERINFO", true);
            }

            if (hasAccount(userId)) {
                updateAccountDetails(nickName, sex, province, city, intro, school, ksongGroup, headUrl, userId);
            } else {
                insertAccountDetails(nickName, sex, province, city, intro, school, ksongGroup, headUrl, userId);
            }
        }
    }

    /**
     * Returns the stored province, or null when the user has no row. saveAccountDetails relies on
     * that null to count a missing row as changed.
     */
    private String queryProvince(String userId) {
        synchronized (lock) {
            Cursor c = null;
            String province = null;
            try {
                c = this.dbHelper.getReadableDatabase().rawQuery("select province from DB_TALENT_ACCOUNT_TABLE_V2 where loginUserId=?", new String[]{userId});
                if (c != null && c.getCount() >= 1) {
                    c.moveToFirst();
                    province = c.getString(0);
                    dbHelper.close();
                    return province;
                }
                dbHelper.close();
                return null;
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return province;
        }
    }

    /**
     * Returns the stored school, or null when there is no row, for the change check in
     * saveAccountDetails.
     */
    private String querySchool(String userId) {
        synchronized (lock) {
            Cursor c = null;
            String school = null;
            try {
                c = this.dbHelper.getReadableDatabase().rawQuery("select school from DB_TALENT_ACCOUNT_TABLE_V2 where loginUserId=?", new String[]{userId});
                if (c != null && c.getCount() >= 1) {
                    c.moveToFirst();
                    school = c.getString(0);
                    dbHelper.close();
                    return school;
                }
                dbHelper.close();
                return null;
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return school;
        }
    }

    /**
     * @param compareProvince 是否比较省份
     */
    public void saveAccountDetailsWithDefault(String nickName, String sex, String province, String city, String intro, String school, String ksongGroup, boolean compareProvince, String userId) {
        // Passes a null head URL, so an existing row keeps its URL and a new row gets the column
        // default.
        saveAccountDetails(nickName, sex, province, city, intro, school, ksongGroup, null, compareProvince, userId);
    }

    /**
     * Writes head URL, level, title and rank exactly as given, with nulls stored as NULL. It does
     * not insert: when no row matches, the UPDATE changes nothing.
     */
    public void updateHeadInfo(String userId, String headUrl, String level, String singTitle, String rank) {
        if (userId == null || userId.trim().length() <= 0) {
            return;
        }
        synchronized (lock) {
            String select = "UPDATE DB_TALENT_ACCOUNT_TABLE_V2 set headUrl=?,level=?,singTitle=?,rank=? WHERE loginUserId=?";
            Object[] bindArgs = new Object[]{headUrl, level, singTitle, rank, userId};
            try {
                dbHelper.getWritableDatabase().execSQL(select, bindArgs);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites the detail columns for the user's rows. headUrl is included only when non-empty,
     * so passing null or "" keeps the stored URL.
     */
    private void updateAccountDetails(String nickName, String sex, String province, String city, String intro, String school, String ksongGroup, String headUrl, String userId) {
        synchronized (lock) {
            ContentValues values = new ContentValues();

            values.put("nickName", nickName);
            values.put("sex", sex);
            values.put("province", province);
            values.put("city", city);
            values.put("intro", intro);
            values.put("school", school);
            values.put("ksongGroup", ksongGroup);
            if (headUrl != null && headUrl.length() > 0) {
                values.put("headUrl", headUrl);
            }

            String[] ids = new String[]{userId};
            try {
                dbHelper.getWritableDatabase().update("DB_TALENT_ACCOUNT_TABLE_V2", values, "loginUserId=?", ids);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the five profile fields exactly as passed. updateProfileFields has already turned
     * nulls into "".
     */
    private void updateAccountProfile(String userId, String province, String city, String intro, String school, String ksongGroup) {
        synchronized (lock) {
            String select = "UPDATE DB_TALENT_ACCOUNT_TABLE_V2 set province=?, city=? , intro=?, school=?, ksongGroup=? WHERE loginUserId=?";
            Object[] bindArgs = new Object[]{province, city, intro, school, ksongGroup, userId};
            try {
                dbHelper.getWritableDatabase().execSQL(select, bindArgs);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Changes the profile fields only for an existing account and sets the modify-user-info flag
     * only in that case. A user without a row gets no insert and no flag.
     */
    public void updateProfileFields(String userId, String province, String city, String intro, String school, String ksongGroup) {
        synchronized (lock) {
            if (province == null || province.length() <= 0) {
                province = "";
            }

            if (city == null || city.length() <= 0) {
                city = "";
            }

            if (intro == null || intro.length() <= 0) {
                intro = "";
            }

            if (school == null || school.length() <= 0) {
                school = "";
            }

            if (ksongGroup == null || ksongGroup.length() <= 0) {
                ksongGroup = "";
            }

            if (hasAccount(userId)) {
                updateAccountProfile(userId, province, city, intro, school, ksongGroup);
                PrefsHelper.putBooleanPref("KURO_OK_IS_MODIFY_USERINFO", true);
            }
        }
    }

    /**
     * Records a third-party login keyed by field1. If field1 is already present, the call returns
     * early and field2 is not updated.
     */
    public void saveFbQqLogin(String field1, String field2) {
        if (hasFbQqLogin(field1)) {
            return;
        }
        synchronized (lock) {
            String select = "INSERT INTO DB_FB_AND_QQ_LOGIN_INFO_(field1,field2) VALUES (?,?)";
            try {
                Object[] bindArgs = new Object[]{field1, field2};
                dbHelper.getWritableDatabase().execSQL(select, bindArgs);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Exact match on field1. A failing query reports false, so saveFbQqLogin would try the insert.
     */
    public boolean hasFbQqLogin(String account) {
        boolean hasItem = false;
        synchronized (lock) {
            Cursor c = null;
            try {
                String[] strArrays = new String[]{account};
                String select = "select * from DB_FB_AND_QQ_LOGIN_INFO_ where field1=?";
                c = this.dbHelper.getReadableDatabase().rawQuery(select, strArrays);
                if (c != null && c.getCount() > 0) {
                    dbHelper.close();
                    return true;
                }
                dbHelper.close();
                return false;

            } catch (Exception e) {

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return hasItem;
    }

    public void deleteFbQqLogin(String field1) {
        synchronized (lock) {
            String sql1 = "delete from DB_FB_AND_QQ_LOGIN_INFO_ where field1=?";
            // A null key is turned into IS NULL for the same reason as in deleteAccount: "= ?"
            // with null never matches.
            if (field1 == null) {
                sql1 = "delete from DB_FB_AND_QQ_LOGIN_INFO_ where field1 IS NULL";
            }
            Object[] bindArgs = new Object[]{field1};
            try {
                if (field1 == null) {
                    dbHelper.getWritableDatabase().execSQL(sql1);
                } else {
                    dbHelper.getWritableDatabase().execSQL(sql1, bindArgs);
                }
            } catch (Exception e) {
            } finally {
                if (this.dbHelper != null) {
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * 记录退出状态
     *
     * @param userId
     */
    public void saveExitState(String userId) {

        if (userId == null) {
            return;
        }
        // A user who already has a mark is left as is, so each user has at most one row written
        // through this path, always with state 1.
        if (hasExitState(userId)) {
            return;
        }
        synchronized (lock) {
            String select = "INSERT INTO DB_TABLE_ACCOUNT_LOGIN_EXIT_STATE(userId,state) VALUES (?,?)";
            try {
                Object[] bindArgs = new Object[]{userId, 1};
                dbHelper.getWritableDatabase().execSQL(select, bindArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (this.dbHelper != null) {
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * 当前帐号是否登录
     *
     * @return
     */
    public boolean hasLoginUser() {
        // A blank id means no one is signed in. getCurrentUserId itself falls back to "" rather
        // than null.
        if (getCurrentUserId() == null || getCurrentUserId().trim().length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * false only when the stored state is "userId|0" for this user
     *
     * @param userId
     * @return
     */
    public boolean needsActivation(String userId) {
        // Returns false only when the single stored preference reads "<userId>|0" for this exact
        // user. For example, "u1|0" with "u1" gives false; "u1|1", a different user, or text
        // without exactly one '|' such as "u1|0|x" give true. A null id returns true.
        if (userId == null) {
            return true;
        }
        boolean isNeeds = true;
        String pref = PrefsHelper.getStringPref("KURO_OK_DEFAULT_USER_ACTIVATE_STATE", null);
        if (pref != null && pref.trim().length() > 0) {
            // The bar is escaped because split takes a regular expression, in which a bare '|'
            // means alternation.
            String[] states = pref.split("\\|");
            if (states != null && states.length == 2 && "0".equals(states[1])) {
                if (userId.equals(states[0])) {
                    isNeeds = false;
                }
            }
        }
        return isNeeds;
    }

    /**
     * Remembers the way (login type code) this user last signed in.
     */
    public void saveLoginType(String userId, String loginType) {
        // Uses one preference key per user, formed by appending the id to the prefix; a null id
        // yields the suffix "null".
        PrefsHelper.putStringPref("KURO_OK_LOGIN_TYPE_" + userId, loginType);
    }

    /**
     * 记录激活状态
     *
     * @param userId
     * @param state
     */
    public void saveDefaultActivateState(String userId, String state) {
        // Stores a single "userId|state" slot, so saving for another user replaces it and
        // needsActivation then returns true for the previous user.
        PrefsHelper.putStringPref("KURO_OK_DEFAULT_USER_ACTIVATE_STATE", userId + "|" + state);
    }

    /**
     * Inserts token data into whichever table the caller names. All four values must be non-empty,
     * otherwise -1 is returned without a write; -1 is also returned when the insert fails.
     */
    public long insertConnectionRecord(String tableName, String sinaToken, String sinaSecret, String sinaName, String sinaId) {
        synchronized (this.lock) {
            long resultId = -1;
            if (sinaToken == null || sinaSecret == null || sinaName == null || sinaId == null || sinaToken.length() <= 0 || sinaSecret.length() <= 0 || sinaName.length() <= 0 || sinaId.length() <= 0) {
                return resultId;
            }

            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("screenName", sinaName);
                values.put("accessToken", sinaToken);
                values.put("accessTokenSecret", sinaSecret);
                values.put("userId", sinaId);
                resultId = db.insert(tableName, null, values);
                dbHelper.close();
            } catch (Exception e) {
            }
            return resultId;
        }
    }

    /**
     * 当前用户id
     *
     * @return
     */
    public String getCurrentUserId() {
        // A non-blank cached id is returned as is. Otherwise the id is fetched from MessageManager
        // and cached, and a null result is stored as "". The fetch is then repeated on later
        // calls, because "" still counts as blank.
        if (currentUserId == null || currentUserId.trim().length() <= 0) {
            currentUserId = MessageManager.getInstance().getCurrentUserId();
        } else {
            return currentUserId;
        }
        if (currentUserId == null) {
            currentUserId = "";
        }
        return currentUserId;
    }

    /**
     * 当前用户id
     *
     * @return
     */
    public void setCurrentUserId(String userId) {
        // Setting the same id again, or the first id while the field is still null, just stores
        // it. Any other change first clears gift info, the cached account file and the headDress
        // preference. For example, with field "a", setting "a" only stores it, while setting "b"
        // clears and stores. With field "" (left by getCurrentUserId when nobody was signed in),
        // setting "b" also clears, because "".equals("b") is false.
        if (userId != null && (currentUserId == null || currentUserId.equals(userId))) {
            currentUserId = userId;
            return;
        }
        GiftPackManager.Companion.getOrCreateInstance().replaceGiftRevInfos(new ArrayList<>());
        DataCacheUtil.INSTANCE.deleteFile(CacheKeys.AccountInfo.getAccountInfoPath());
        PrefsHelper.removePref("headDressManageUrl");
        currentUserId = userId;
    }

    /**
     * 表是否存在
     *
     * @return
     */
    private boolean tableExists(String tableName, SQLiteOpenHelper dbHelper) {
        // Counts the entries in sqlite_master that are tables with the trimmed name. A count above
        // zero means the table exists; a null name or a failing query gives false.
        boolean result = false;
        synchronized (lock) {
            if (tableName == null) {
                return false;
            }

            String strSql = "select count(*) as c from sqlite_master where type ='table' and name ='" + tableName.trim() + "' ";
            Cursor cursor = null;

            try {

                cursor = dbHelper.getReadableDatabase().rawQuery(strSql, null);
                if (cursor != null && cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        result = true;
                    }
                }
                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns columns 2 to 4 of the first row of the named table, or null when the table is empty.
     * After an exception, the array allocated at the start is returned.
     */
    public String[] getTableRow(String tableName) {
        synchronized (lock) {
            String select = "select * from " + tableName;
            Cursor c = null;
            String[] tableContent = new String[3];
            try {
                c = this.dbHelper.getReadableDatabase().rawQuery(select, null);
                if (c != null && c.getCount() >= 1) {

                    c.moveToFirst();

                    tableContent[0] = c.getString(2);
                    tableContent[1] = c.getString(3);
                    tableContent[2] = c.getString(4);
                    dbHelper.close();
                    return tableContent;
                }

                dbHelper.close();
                return null;

            } catch (Exception e) {

            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return tableContent;
        }
    }

    /**
     * Falls back to "0" when no user id is known, so callers always get a non-empty value.
     */
    public String getLoginUserIdOrDefault() {
        if (getCurrentUserId() != null && getCurrentUserId().length() > 0) {
            return getCurrentUserId();
        }
        return "0";
    }

    /**
     * Logs out MessageManager when the removed user is the current one. It then deletes the
     * profile and connection rows and any third-party login row whose field1 equals the same id.
     */
    public void removeUser(String userId) {

        if (userId != null) {
            if (userId.equals(getInstance().getCurrentUserId())) {
                MessageManager.getInstance().logout();
            }
        }
        deleteAccount(userId);
        getInstance().deleteFbQqLogin(userId);
    }

    /**
     * The single argument is used three ways: it is compared with the current user id for logout,
     * matched against nickName to delete profile rows, and matched against field1 to delete
     * third-party logins.
     */
    public void removeUserByNickName(String userId) {

        if (userId != null) {
            if (userId.equals(getInstance().getCurrentUserId())) {
                MessageManager.getInstance().logout();
            }
        }
        deleteByNickName(userId);
        getInstance().deleteFbQqLogin(userId);
    }

    /**
     * Deletes every profile row with this nickname. Several accounts sharing a nickname are all
     * removed.
     */
    private void deleteByNickName(String nickName) {
        synchronized (lock) {
            String sql1 = "delete from DB_TALENT_ACCOUNT_TABLE_V2 where nickName=?";

            Object[] bindArgs = new Object[]{nickName};
            try {

                dbHelper.getWritableDatabase().execSQL(sql1, bindArgs);
                dbHelper.close();
            } catch (Exception e) {

            }

        }
    }

    /**
     * Only 0 selects the account protocol table; every other value, including negatives, selects
     * the local-song table.
     */
    private String getProtocolTable(int type) {
        return type == 0 ? "DB_TALENT_ACCOUNT_PROTOCAL_VERSIOIN" : "DB_LOCAL_SONG_PROTOCAL_VERSIOIN";
    }

    /**
     * Same mapping of the answer to msg.what as buildProtocolMessage, but it reads the
     * currentUserId and protocolVersion fields, so it depends on checkProtocolVersion having set
     * protocolVersion just before.
     */
    private Message fetchProtocolMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            ProtocolApi localProtocolApi = new ProtocolApi();
            String result = localProtocolApi.getPrivacyProtocol(currentUserId, protocolVersion);
            if ("0".equals(result)) {
                msg.what = 0;
            } else {
                msg.what = 1;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = 1;
        }
        return msg;
    }

    public String getCurrentHeadUrl() {
        // Reads the field directly, without the refill getCurrentUserId performs, so it only finds
        // a row once the id has been loaded or set.
        return getHeadUrl(currentUserId);
    }

    public AccountInfo2 getCurrentUserInfo() {
        // Like getCurrentHeadUrl, it uses the raw field, and it returns null when the id is not
        // yet loaded or has no profile row.
        return findUserInfo(currentUserId);
    }

    public String getCurrentNickName() {
        AccountInfo2 info = getCurrentUserInfo();
        // Null is passed through when there is no profile row, so callers must check for it.
        return info == null ? null : info.nickName;
    }
}
