package app.util2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 对于一个数据库中的表的新字段添加 等的维护工作，放在当前类中
 */
public class DatabaseColumns {

    /**
     * 添加字段
     *
     * @param tableName  表名
     * @param columnName 字段名
     * @param type       字段类型
     */
    public static void addColumn(SQLiteDatabase database, String tableName, String columnName, String type) {

        // Checking first lets upgrades call this repeatedly and add the column only once. ALTER
        // errors are printed and swallowed.
        if (!columnExists(database, tableName, columnName)) {

            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type;
            try {
                database.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param tableName  表名
     * @param columnName 字段名
     * @return true-字段存在，false-字段不存在
     */
    public static boolean columnExists(SQLiteDatabase database, String tableName, String columnName) {

        boolean result = false;
        Cursor cursor = null;

        try {
            // Counts the column as present if the table has a column of exactly that name,
            // case-insensitively.
            cursor = database.rawQuery("select * from " + tableName + " limit 0", null);
            if (null != cursor && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            // A failed query reports the column as missing.
            AppLog.getInstance().logDebug("checkColumnExists..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
