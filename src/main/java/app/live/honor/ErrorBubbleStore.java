/*
 * Keeps a persistent list of bubble info strings in the table ErrorLuckyBubbleTab of the live
 * database, with calls to save one, delete a set and read all back newest first. Strings are
 * stored as hex text of their bytes, and every call closes the helper when done.
 */
package app.live.honor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.LiveDbHelper;
import app.util2.ByteUtils;

import java.util.ArrayList;

public class ErrorBubbleStore extends LiveDbHelper {

    @Override
    public void onCreate(SQLiteDatabase db){
        super.onCreate(db);

        // bubbleInfo is UNIQUE, so saving a string already present makes the insert throw;
        // saveErrorBubble catches and prints that, leaving one copy.
        String createErrorLuckyBubble = "CREATE TABLE IF NOT EXISTS ErrorLuckyBubbleTab (ID INTEGER PRIMARY KEY AUTOINCREMENT,bubbleInfo TEXT UNIQUE)";


        db.execSQL(createErrorLuckyBubble);  //create ErrorLuckyBubbleTab

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

        super.onUpgrade(db, oldVersion,  newVersion);
    }

    public void saveErrorBubble(String bubbleInfo)
    {
        if(bubbleInfo == null || bubbleInfo.length() == 0){
            return;
        }
        // Encoding to hex with the platform default charset lets delete and load match rows by
        // encoding the same way.
        bubbleInfo = ByteUtils.toHexString(bubbleInfo.getBytes());

        try {
            String sql = "INSERT INTO ErrorLuckyBubbleTab(bubbleInfo) VALUES(?)";
            String[] args = {bubbleInfo};
            getWritableDatabase().execSQL(sql, args);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            close();
        }
    }
    public void deleteErrorBubbles(ArrayList<String> bubbles)
    {
        try {
            StringBuffer sb = new StringBuffer("DELETE FROM ErrorLuckyBubbleTab WHERE ");

            for (int i= 0; i < bubbles.size(); ++i) {
                // Each string is hex-encoded exactly as saveErrorBubble stored it, so equality
                // with the stored column finds the row.
                String bub = ByteUtils.toHexString(bubbles.get(i).getBytes());

                if(i > 0)
                {
                    sb.append(" OR ");
                }
                sb.append("bubbleInfo = '" + bub + "'");
            }
            String deleteErrorBubble = sb.toString();
            getWritableDatabase().execSQL(deleteErrorBubble);
        }
        catch(Exception e)
         {
             e.printStackTrace();
         }
        finally {
            close();
        }

    }
    public ArrayList<String> loadErrorBubbles()
    {
        ArrayList<String> bubbles = new ArrayList<String>();
        Cursor cursor = null;
        String sql = "SELECT * FROM ErrorLuckyBubbleTab";

        try {

            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0){

                // read from the newest row back to the oldest
                cursor.moveToLast();
                while(cursor.isBeforeFirst() == false){

                    // Column 1 is bubbleInfo because SELECT * returns ID first; values that decode
                    // to null are skipped.
                    String b = cursor.getString(1);
                    b = ByteUtils.hexToString(b);
                    if(b != null){
                        bubbles.add(b);
                    }
                    cursor.moveToPrevious();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
            close();
        }
        return bubbles;
    }
}
