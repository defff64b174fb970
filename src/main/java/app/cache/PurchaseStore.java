/*
 * Stores each order as a row in table_purchase_rec, with the order id in fidld1, the user id in
 * field2, and the whole record, serialized as eight "|"-separated fields and encrypted with
 * KCryptor, in field3. insertRecord and updateRecord both write through serialize. findRecords
 * selects rows by user id, then decrypts and parses each one, keeping a record only when its
 * decrypted ids agree with the row's first column and the requested id. Each operation opens the
 * database through the helper, closes the helper afterwards, and swallows exceptions.
 */
package app.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.MarketDbHelper;

import app.emoji.bean.OrderRecord;

import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import java.util.ArrayList;

/**
 * PurchaseStore stores encrypted purchase records.
 */
public class PurchaseStore {

    private MarketDbHelper dbHelper = null;

    public PurchaseStore() {
        dbHelper = new MarketDbHelper(HeroApplication.getInstance());
    }

    private String serialize(OrderRecord info) {

        // Flattens the record into eight fields in the order parse reads them; completed becomes 1
        // or 0, and null getters become the text "null" through string concatenation.
        int hasUpdate = 0;
        if (info.isCompleted()) {
            hasUpdate = 1;
        }
        return "" + info.getUserId() + "|" + info.getOrderId() + "|" + info.getProductId()
                + "|" + info.getTitle() + "|" + info.getDate() + "|"
                + hasUpdate + "|" + info.getToken() + "|" + info.getSignature();
    }

    private OrderRecord parse(String infoStr) {
        if (infoStr == null || infoStr.trim().length() <= 0) {
            return null;
        }

        // split drops trailing empty strings and also splits on any "|" inside a value, so an
        // empty signature or a title containing "|" gives a field count other than eight; the
        // OrderRecord is then returned with nothing set.
        String[] tmpArr = infoStr.split("\\|");
        OrderRecord info = new OrderRecord();
        if (tmpArr != null && tmpArr.length == 8) {
            info.setUserId(tmpArr[0]);
            info.setOrderId(tmpArr[1]);
            info.setProductId(tmpArr[2]);
            info.setTitle(tmpArr[3]);
            info.setDate(tmpArr[4]);
            // Only the exact text "1" marks the order completed.
            if ("1".equals(tmpArr[5])) {
                info.setCompleted(true);
            } else {
                info.setCompleted(false);
            }
            info.setToken(tmpArr[6]);
            info.setSignature(tmpArr[7]);
        }

        return info;
    }

    /**
     * Insert a new order record.
     */
    public synchronized void insertRecord(OrderRecord info) {
        if (info == null) {
            return;
        }

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Order id and user id go in plain columns for lookup, and the full serialized record
            // goes encrypted into field3.
            Object[] bindArgs = {info.getOrderId(), info.getUserId(),
                KCryptor.encrypt(serialize(info).getBytes("UTF-8"))};
            db.execSQL(
                    "insert into table_purchase_rec(fidld1,field2,field3) values (?,?,?)",
                    bindArgs);
            dbHelper.close();
        } catch (Exception e) {
            // Ignore write errors
        }
    }

    /**
     * Find stored order records for a given device ID.
     */
    public synchronized ArrayList<OrderRecord> findRecords(String deviceId) {
        ArrayList<OrderRecord> infos = new ArrayList<OrderRecord>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "select * from table_purchase_rec where field2=?";
            String[] params = {deviceId};
            cursor = db.rawQuery(sql, params);
            // No matching rows yields null rather than an empty list; a failure after some rows
            // were read returns the records gathered so far.
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String platformStr = cursor.getString(0);
                    byte[] encrypted = cursor.getBlob(2);
                    if (encrypted != null) {
                        byte[] textBytes = KCryptor.decrypt(encrypted);
                        String jsonStr = new String(textBytes, "UTF-8");
                        
                        OrderRecord info = parse(jsonStr);
                        // Each kept record is added at index 0, so the list runs in reverse cursor
                        // order.
                        if (platformStr != null && deviceId != null
                                && platformStr.equals(info.getOrderId())
                                && deviceId.equals(info.getUserId())) {
                            infos.add(0, info);
                        }
                    }
                    cursor.moveToNext();
                }
            } else {
                infos = null;
            }
            dbHelper.close();
        } catch (Exception e) {
            // Ignore query errors
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Update an existing order record.
     */
    public synchronized void updateRecord(OrderRecord info) {
        if (info == null) {
            return;
        }

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Object[] bindArgs = {
                KCryptor.encrypt(serialize(info).getBytes("UTF-8")),
                info.getUserId(), info.getOrderId()};
            // Matches on the order id and replaces the encrypted record and the user id; if no row
            // has that order id nothing is written, because this method never inserts.
            String sql = "UPDATE table_purchase_rec set field3=?,field2=? where fidld1=?";
            db.execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
            // Ignore write errors
        }
    }

}
