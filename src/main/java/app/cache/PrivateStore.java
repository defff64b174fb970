/*
 * Keeps small values in one SQLite table, one row per numbered slot, where each row's blob is
 * KCryptor-encrypted UTF-8 text. Most slots hold an "id|value" record, and readers return the
 * value only when the id part matches the caller's id, or the device's own id for slot 8; slot 4
 * holds three fields with no id, and slot 11 holds plain text. Every save goes through
 * writeEncrypted, which asks hasRow and then updates or inserts. Reads go through queryBlob:
 * readDecrypted turns missing rows and errors into null, so getters fall back to 0 or null, while
 * readFieldStrict lets errors propagate. Slot 6 holds a JSON object of string keys to counts,
 * changed by read-modify-write in synchronized methods.
 */
package app.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.MarketDbHelper;

import app.download2.AccountDbManager;

import app.live.model.UserInfo;

import app.model3.Header;
import app.model3.UserBalance;

import app.util2.DeviceInfo;

import api.AccountApi;

import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PrivateStore caches encrypted per-id values in numbered slots.
 */
public class PrivateStore {

    /**
     * Shared by every read and write below; each operation opens a database from it and calls
     * close() on the helper when done, so no connection is held between calls.
     */
    private MarketDbHelper dbHelper = null;

    public PrivateStore() {
        dbHelper = new MarketDbHelper(HeroApplication.getInstance());
    }

    /**
     * Returns the slot's plaintext, or null when the row is missing, the blob is empty, or the
     * query, decryption or UTF-8 decoding throws; queryBlob's RuntimeException is swallowed here,
     * so callers can't tell a failure from an empty slot.
     */
    private String readDecrypted(int dataSlot) {
        String decryptedStr = null;
        try {
            byte[] encrypted = queryBlob(dataSlot);
            if (encrypted != null && encrypted.length > 0) {
                byte[] plainText = KCryptor.decrypt(encrypted);
                decryptedStr = new String(plainText, "UTF-8");
            }
        } catch (Exception e) {
            // Ignore read errors
        }
        return decryptedStr;
    }

    /**
     * Expects the plaintext "id|value" and returns value only when id equals deviceId. Because
     * split drops trailing empty strings, "d1|" splits into one field and gives null, and a value
     * containing "|" gives more than two fields and also null; a record stored under another id
     * gives null too.
     */
    private String readField(String deviceId, int slot) {
        String decrypted = readDecrypted(slot);
        if (decrypted == null || decrypted.trim().length() <= 0) {
            return null;
        }

        String[] fields = decrypted.split("\\|");
        if (fields != null && fields.length == 2 && fields[0] != null && fields[0].equals(deviceId)) {
            return fields[1];
        }

        return null;
    }

    /**
     * Same id check as readField, but read and decryption errors propagate instead of becoming
     * null, which lets saveMap and setEntry stop before writing; a missing or empty row still
     * returns null.
     */
    private String readFieldStrict(String deviceId, int slot) throws Exception {
        byte[] encrypted = queryBlob(slot);
        if (encrypted == null || encrypted.length <= 0) {
            return null;
        }
        String[] fields = new String(KCryptor.decrypt(encrypted), "UTF-8").split("\\|");
        if (fields.length == 2 && fields[0].equals(deviceId)) {
            return fields[1];
        }
        return null;
    }

    /**
     * Save a count, clamped at zero, to slot 1.
     */
    public void saveFirstCount(String deviceId, int count) {
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return;
        }
        // Negative counts are stored as 0, e.g. count -3 writes "d1|0". The record keeps exactly
        // two fields for readIntField only while deviceId itself contains no "|".
        String countStr = "" + (count < 0 ? 0 : count);
        // Slot 1 is also written by saveSecondAndFirst and read by getFirstCount and getRecord.
        writeEncrypted(deviceId + "|" + countStr, 1);
    }

    /**
     * Save a count, clamped at zero, to slot 13.
     */
    public void saveThirteenthCount(String deviceId, int count) {
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return;
        }
        String countStr = "" + (count < 0 ? 0 : count);
        // Slot 13 is read back by getThirteenthCount.
        writeEncrypted(deviceId + "|" + countStr, 13);
    }

    /**
     * Save a count, clamped at zero, to slot 2.
     */
    public void saveSecondCount(String deviceId, int count) {
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return;
        }

        String countStr = "" + (count < 0 ? 0 : count);
        // Slot 2 is also written by saveFirstAndSecond and saveSecondAndFirst, and read by
        // getSecondCount and getRecord.
        writeEncrypted(deviceId + "|" + countStr, 2);
    }

    /**
     * Save the header's name, version and size to slot 4.
     */
    public void saveTriple(Header header) {
        if (header == null) {
            return;
        }

        // No device id is stored in this slot. getFourthSlot requires exactly three fields, so a
        // name containing "|" adds fields and makes it return 0.
        String record = header.getName() + "|" + header.getVersion()
                + "|" + header.getSize();
        writeEncrypted(record, 4);
    }

    /**
     * Save a count, clamped at zero, to slot 3.
     */
    public void saveThirdCount(String deviceId, int count) {
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return;
        }

        String countStr = "" + (count < 0 ? 0 : count);
        // Slot 3 is also written by saveFirstAndSecond, whose second count is not clamped, so
        // getThirdCount can return a negative value.
        writeEncrypted(deviceId + "|" + countStr, 3);
    }

    /**
     * Save a count, clamped at zero, to slot 14.
     */
    public void saveFourteenthCount(String deviceId, int count) {
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return;
        }

        String countStr = "" + (count < 0 ? 0 : count);
        // Slot 14 also feeds the last argument of getRecord.
        writeEncrypted(deviceId + "|" + countStr, 14);
    }

    /**
     * Save the first count (clamped at zero) to slot 2 and the second count as given to slot 3.
     */
    public void saveFirstAndSecond(String deviceId, int firstCount, int secondCount) {
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return;
        }

        int firstTimes = firstCount < 0 ? 0 : firstCount;
        int secondTimes = secondCount;
        String firstCountStr = "" + firstTimes;
        String secondCountStr = "" + secondTimes;

        // The two writes are independent; a swallowed failure in the first does not stop the
        // second.
        writeEncrypted(deviceId + "|" + firstCountStr, 2);
        writeEncrypted(deviceId + "|" + secondCountStr, 3);
    }

    /**
     * Save both counts, clamped at zero, to slots 1 and 2.
     */
    public void saveSecondAndFirst(String deviceId, int firstCount, int secondCount) {
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return;
        }

        int firstTimes = firstCount < 0 ? 0 : firstCount;
        int secondTimes = secondCount < 0 ? 0 : secondCount;
        String firstCountStr = "" + firstTimes;
        String secondCountStr = "" + secondTimes;

        writeEncrypted(deviceId + "|" + firstCountStr, 1);
        writeEncrypted(deviceId + "|" + secondCountStr, 2);
    }

    /**
     * Save the selected user ID for this device.
     */
    public void saveUserId(String userId) {
        if (userId == null || userId.trim().length() <= 0) {
            return;
        }

        // The key is the device's own id, not a caller-supplied one; readOwnValue checks it
        // against the same DeviceInfo.loadDeviceId() when getSelectedId reads slot 8.
        writeEncrypted(DeviceInfo.loadDeviceId() + "|" + userId, 8);
    }

    /**
     * Merge the given map into the per-id map stored in slot 6.
     */
    public synchronized void saveMap(String deviceId, HashMap<String, Integer> map) {
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return;
        }

        if (map == null || map.size() <= 0) {
            return;
        }

        String infoJson;
        try {
            // A read failure aborts here; if it were treated as null, the code below would start
            // from an empty object and overwrite the stored map. A row held by another id does
            // read as null, and is then replaced by a map for this id.
            infoJson = readFieldStrict(deviceId, 6);
        } catch (Exception e) {
            return;
        }
        JSONObject jsonObj = null;
        try {
            if (infoJson != null) {
                jsonObj = new JSONObject(infoJson);
            } else {
                jsonObj = new JSONObject();
            }

            // Merges key by key: existing keys are overwritten and others kept, e.g. stored
            // {"a":2,"b":1} plus {"b":5} writes {"a":2,"b":5}.
            Iterator<String> keys = map.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                Integer value = map.get(key);
                jsonObj.put(key, value.intValue());
            }
        } catch (JSONException e) {
        }

        // jsonObj is null when the stored text is not valid JSON; the write is then skipped and
        // the slot keeps its old content.
        if (jsonObj == null || jsonObj.length() <= 0) {
            return;
        }

        writeEncrypted(deviceId + "|" + jsonObj.toString(), 6);
    }

    /**
     * Decrease the entry's value in the per-id map by one, not below zero.
     */
    public synchronized void decrementEntry(String deviceId, String songId) {
        if (deviceId == null || deviceId.trim().length() <= 0
                || songId == null || songId.trim().length() <= 0) {
            return;
        }

        // Uses the lenient readField, so a missing row, a read error or a record under another id
        // all give null, and the method returns at the null check below without writing.
        String infoJson = readField(deviceId, 6);
        JSONObject jsonObj = null;
        try {
            if (infoJson != null) {
                jsonObj = new JSONObject(infoJson);
            }

            if (jsonObj != null) {
                // getInt throws when songId is absent or not numeric; the catch leaves jsonObj
                // parsed but unchanged, and it is still written back. Example: {"s1":1}
                // decremented twice gives 0, then stays 0.
                int count = jsonObj.getInt(songId);
                count = count - 1;
                if (count <= 0) {
                    count = 0;
                }
                jsonObj.put(songId, count);
            }
        } catch (JSONException e) {
        }

        if (jsonObj == null) {
            return;
        }

        writeEncrypted(deviceId + "|" + jsonObj.toString(), 6);
    }

    /**
     * Set the entry's value, clamped at zero, in the per-id map.
     */
    public synchronized void setEntry(String deviceId, String songId, int count) {
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return;
        }

        if (count < 0) {
            count = 0;
        }

        String infoJson;
        try {
            // As in saveMap, a read failure returns without writing, while an empty slot or one
            // held by another id starts a new object holding only songId.
            infoJson = readFieldStrict(deviceId, 6);
        } catch (Exception e) {
            return;
        }
        JSONObject jsonObj = null;
        try {
            if (infoJson != null) {
                jsonObj = new JSONObject(infoJson);
            } else {
                jsonObj = new JSONObject();
            }

            jsonObj.put(songId, count);
        } catch (JSONException e) {
        }

        if (jsonObj == null) {
            return;
        }

        writeEncrypted(deviceId + "|" + jsonObj.toString(), 6);
    }

    /**
     * Public like insertRow and hasRow, so a caller can write any blob to any slot; the bytes are
     * stored as given, while readers pass them to KCryptor.decrypt. An UPDATE that matches no row
     * changes nothing, and errors are swallowed.
     */
    public synchronized void updateRow(byte[] infos, int dataSlot) {
        Object[] bindArgs = {infos, dataSlot};
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("UPDATE table_private_table set field2=? where field1=?",
                    bindArgs);
            dbHelper.close();
        } catch (Exception e) {
            // Ignore write errors
        }
    }

    /**
     * hasRow decides between UPDATE and INSERT, so a slot gains a row only when none is found.
     * hasRow reports false when its query fails, which leads to an INSERT. Encoding or encryption
     * errors drop the write silently.
     */
    private void writeEncrypted(String content, int dataSlot) {
        try {
            if (hasRow(dataSlot)) {
                updateRow(KCryptor.encrypt(content.getBytes("UTF-8")), dataSlot);
            } else {
                insertRow(KCryptor.encrypt(content.getBytes("UTF-8")), dataSlot);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Delete data from a specific data slot.
     */
    public synchronized void deleteRow(int dataSlot) {
        // Removes every row for the slot; readers then see null, and the getters fall back to
        // their defaults.
        Object[] bindArgs = {dataSlot};
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "delete from table_private_table where field1=?";
            db.execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
            // Ignore failed deletion
        }
    }

    /**
     * Same id check as readField, but returns the value parsed as an int, or 0 when the slot is
     * empty, unreadable or held by another id. A stored value that isn't a number makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    private int readIntField(String deviceId, int slot) {
        int result = 0;
        String decrypted = readDecrypted(slot);
        if (decrypted != null && decrypted.trim().length() > 0) {
            String[] tmpArr = decrypted.split("\\|");
            if (tmpArr != null && tmpArr.length == 2 && tmpArr[0] != null
                    && tmpArr[0].equals(deviceId)) {
                result = Integer.parseInt(tmpArr[1]);
            }
        }
        return result;
    }

    /**
     * Read the cached header version from slot 4.
     */
    public int getFourthSlot() {
        // Expects "name|version|size" and parses the middle field, e.g. "pack|7|1024" gives 7; any
        // other field count gives 0.
        String decrypted = readDecrypted(4);
        if (decrypted == null || decrypted.trim().length() <= 0) {
            return 0;
        }

        String[] tmpArr = decrypted.split("\\|");
        if (tmpArr != null && tmpArr.length == 3) {
            return Integer.parseInt(tmpArr[1]);
        }
        return 0;
    }

    /**
     * Read the count stored in slot 2.
     */
    public int getSecondCount(String deviceId) {
        int result = 0;
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return result;
        }

        result = readIntField(deviceId, 2);

        return result;
    }

    /**
     * Parse the cached user detail stored in slot 11.
     */
    public UserInfo getProfile() {
        // Slot 11 holds plain text without an id prefix, and none of this class's save methods
        // write it; the decrypted string, possibly null, is handed to AccountApi.parseUserDetail
        // as is.
        String decrypted = readDecrypted(11);
        AccountApi userDetailApi = new AccountApi();
        return userDetailApi.parseUserDetail(decrypted);
    }

    /**
     * Build a record from the counts in slots 1, 2 and 14.
     */
    public UserBalance getRecord(String deviceId) {
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return null;
        }

        // Reads slots 1, 2 and 14 in three separate queries; the fourth argument is fixed at -1,
        // and slots 3 and 13 are not read. A missing slot contributes 0.
        return new UserBalance(deviceId, readIntField(deviceId, 1),
                readIntField(deviceId, 2), -1, readIntField(deviceId, 14));
    }

    /**
     * Read the count stored in slot 1.
     */
    public int getFirstCount(String deviceId) {
        int result = 0;
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return result;
        }

        result = readIntField(deviceId, 1);

        return result;
    }

    /**
     * Read the count stored in slot 13; 1 for an empty id.
     */
    public int getThirteenthCount(String deviceId) {
        // A missing or mismatched record still gives 0 through readIntField, so 1 is returned only
        // for a blank id.
        int result = 1;
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return result;
        }

        result = readIntField(deviceId, 13);

        return result;
    }

    /**
     * Get user selected account ID.
     */
    public synchronized String getSelectedId() {
        String selectedId = null;
        try {
            // The stored id is returned only if AccountDbManager.hasStoredAccount accepts it; any
            // exception there yields null.
            String tmpUserId = readOwnValue(8);
            if (tmpUserId != null
                    && AccountDbManager.getInstance().hasStoredAccount(tmpUserId)) {
                selectedId = tmpUserId;
            }
        } catch (Exception e) {
        }

        return selectedId;
    }

    /**
     * Read the per-id map stored in slot 6.
     */
    public HashMap<String, Integer> readMap(String deviceId) {
        // Returns null, not an empty map, for a blank id, an empty or foreign slot, or an empty
        // JSON object; the map is created only when a first key exists.
        HashMap<String, Integer> dataMap = null;
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return dataMap;
        }

        String infoJson = readField(deviceId, 6);
        if (infoJson != null && infoJson.length() > 0) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(infoJson);
                Iterator<String> iter = jsonObj.keys();
                while (iter.hasNext()) {
                    if (dataMap == null) {
                        dataMap = new HashMap<String, Integer>();
                    }
                    String key = iter.next();
                    // If a value isn't an int, getInt throws and the catch returns the keys copied
                    // so far.
                    dataMap.put(key, jsonObj.getInt(key));
                }
            } catch (JSONException ex) {
            }
        }

        return dataMap;
    }

    /**
     * Read the count stored in slot 3.
     */
    public int getThirdCount(String deviceId) {
        int result = 0;
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return result;
        }

        result = readIntField(deviceId, 3);

        return result;
    }

    /**
     * Read the count stored in slot 14.
     */
    public int getFourteenthCount(String deviceId) {
        int result = 0;
        if (deviceId == null || deviceId.trim().length() <= 0) {
            return result;
        }

        result = readIntField(deviceId, 14);

        return result;
    }

    /**
     * Like readField, but compares the id with DeviceInfo.loadDeviceId(), so a slot 8 record
     * written under a different device id reads as null.
     */
    private String readOwnValue(int slot) {
        String result = null;
        String decrypted = readDecrypted(slot);
        if (decrypted != null && decrypted.trim().length() > 0) {
            String[] tmpArr = decrypted.split("\\|");
            if (tmpArr != null && tmpArr.length == 2 && tmpArr[0] != null
                    && tmpArr[0].equals(DeviceInfo.loadDeviceId())) {
                result = tmpArr[1];
            }
        }
        return result;
    }

    /**
     * Returns the blob of the first matching row, or null when there is none. Unlike the other
     * database methods here, failures are rethrown wrapped in RuntimeException; readDecrypted
     * swallows them, and readFieldStrict lets them reach saveMap and setEntry. The slot number is
     * bound as a string.
     */
    private synchronized byte[] queryBlob(int dataSlot) {
        byte[] result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] params = new String[]{dataSlot + ""};
            
            cursor = db
                    .rawQuery("select field2 from table_private_table where field1=?", params);
            if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                result = cursor.getBlob(0);
            }
            dbHelper.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Insert a new data row into the specified data slot.
     */
    public synchronized void insertRow(byte[] infos, int dataSlot) {
        // Adds a row without checking for an existing one; writeEncrypted calls it only after
        // hasRow reports none. Errors are swallowed.
        Object[] bindArgs = {infos, dataSlot};
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("insert into table_private_table(field2,field1) values (?,?)",
                    bindArgs);
            dbHelper.close();
        } catch (Exception e) {
            // Ignore write errors
        }
    }

    public synchronized boolean hasRow(int dataSlot) {
        // Starts true so that a failure in dbHelper.close() after a successful query still reports
        // the query's result; a query failure returns false through the inner catch, and the
        // finally block still closes the cursor.
        boolean has = true;
        Cursor cursor = null;
        try {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String[] params = new String[]{dataSlot + ""};
                
                cursor = db.rawQuery("select * from table_private_table where field1=?", params);
                if (cursor == null || cursor.getCount() <= 0) {
                    has = false;
                }
            } catch (Exception e) {
                // A failed query counts as no row
                return false;
            }
            dbHelper.close();
        } catch (Exception e) {
            // Ignore close errors
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return has;
    }

    /**
     * Clear selected user cache.
     */
    public void clearSelectedId() {
        // After this, getSelectedId returns null until saveUserId writes slot 8 again.
        deleteRow(8);
    }

}
