/*
 * Caches Lyrics entries in star_scout_vote_catch_info, one row per entry keyed by getContent() in
 * field0, with field1 to field9 holding title, artist, album, url, duration, version, stored type,
 * offset and the toJson() text. saveAll goes through the list, checks each non-null entry with
 * hasVote, and then rewrites the row through updateVote or inserts a new one. loadAll reads every
 * row back by column position, and clearAll empties the table. Each database call closes the
 * helper afterwards, and exceptions are swallowed.
 */
package app.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.MarketDbHelper;

import app.model3.Lyrics;

import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

/**
 * VoteCatchStore caches star scout vote entries.
 */
public class VoteCatchStore {

    private MarketDbHelper dbHelper = null;

    public VoteCatchStore() {
        dbHelper = new MarketDbHelper(HeroApplication.getInstance());
    }

    /**
     * Returns true when a row's field0 equals the given key, false when none does or the query
     * fails; a failing close() after the query keeps the query's answer.
     */
    private synchronized boolean hasVote(String SongCatchInfoId) {
        boolean has = true;
        Cursor cursor = null;
        try {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String[] params = new String[]{SongCatchInfoId};
                cursor = db.rawQuery(
                        "select * from star_scout_vote_catch_info where field0=?", params);

                if (cursor == null || cursor.getCount() < 1 || !cursor.moveToFirst()) {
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
     * Called only from saveAll, which already holds this object's lock.
     */
    private void updateVote(Lyrics songVoteCatch) {
        if (songVoteCatch == null) {
            return;
        }

        // A type of 3 is stored as 2 and any other type as is, e.g. 1 stays 1; saveAll's insert
        // branch applies the same mapping, so a type-3 entry reads back from loadAll as type 2.
        int songCatchType = 2;
        if (songVoteCatch.getType() != 3) {
            songCatchType = songVoteCatch.getType();
        }
        // Arguments follow the SET order field1 to field9, then the key for WHERE; the key is
        // getContent(), the same value saveAll inserts into field0.
        Object[] bindArgs = new Object[]{songVoteCatch.getTitle(),
            songVoteCatch.getArtist(), songVoteCatch.getAlbum(),
            songVoteCatch.getUrl(), songVoteCatch.getDuration(),
            songVoteCatch.getVersion(), songCatchType,
            songVoteCatch.getOffset(), songVoteCatch.toJson(),
            songVoteCatch.getContent()};

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "update star_scout_vote_catch_info set field1=?,field2=?,field3=?,field4=?,field5=?,field6=?,field7=?,"
                    + "field8=?,field9=? where field0=?";
            db.execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
            // Ignore write errors
        }
    }

    /**
     * Clear all vote catches.
     */
    public synchronized void clearAll() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "delete from star_scout_vote_catch_info";
            // Removes every row; loadAll then returns null.
            db.execSQL(sql);
            dbHelper.close();
        } catch (Exception e) {
            // Ignore failed deletion
        }
    }

    /**
     * Save song vote catch list.
     */
    public synchronized void saveAll(ArrayList<Lyrics> songVoteCatches) {
        if (songVoteCatches == null || songVoteCatches.size() <= 0) {
            return;
        }

        for (int i = 0; i < songVoteCatches.size(); i++) {
            Lyrics songVoteCatch = songVoteCatches.get(i);
            if (songVoteCatch == null) {
                continue;
            }

            // Keyed by getContent(): an entry whose key already has a row is rewritten, and others
            // are inserted; two entries with the same key in one list leave the later one's values
            // in the row.
            if (hasVote(songVoteCatch.getContent())) {
                updateVote(songVoteCatch);
            } else {
                int songCatchType = 2;
                if (songVoteCatch.getType() != 3) {
                    songCatchType = songVoteCatch.getType();
                }
                // Column order field0 to field9 must match loadAll's positional reads: key, title,
                // artist, album, url, duration, version, stored type, offset, JSON.
                Object[] bindArgs = new Object[]{
                    songVoteCatch.getContent(),
                    songVoteCatch.getTitle(),
                    songVoteCatch.getArtist(),
                    songVoteCatch.getAlbum(),
                    songVoteCatch.getUrl(),
                    songVoteCatch.getDuration(),
                    songVoteCatch.getVersion(),
                    songCatchType,
                    songVoteCatch.getOffset(),
                    songVoteCatch.toJson()};

                try {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    String sql = "insert into star_scout_vote_catch_info(field0,field1,field2,field3,field4,field5,field6,field7,"
                            + "field8,field9) values (?,?,?,?,?,?,?,?,?,?)";
                    db.execSQL(sql, bindArgs);
                    dbHelper.close();
                } catch (Exception e) {
                    // Ignore write errors
                }
            }
        }
    }

    /**
     * Load all song vote catches.
     */
    public synchronized ArrayList<Lyrics> loadAll() {
        ArrayList<Lyrics> infos = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db
                    .rawQuery("select * from star_scout_vote_catch_info", null);

            // An empty table yields null rather than an empty list; an exception partway through
            // returns the entries read so far.
            if (cursor == null || cursor.getCount() < 1) {
                infos = null;
            } else {
                infos = new ArrayList<Lyrics>();
                // select * is read by position, so this relies on the table's columns being
                // declared in the order field0 to field9, as saveAll names them.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Lyrics songVoteCatch = new Lyrics();
                    songVoteCatch.setContent(cursor.getString(0));
                    songVoteCatch.setTitle(cursor.getString(1));
                    songVoteCatch.setArtist(cursor.getString(2));
                    songVoteCatch.setAlbum(cursor.getString(3));
                    songVoteCatch.setUrl(cursor.getString(4));
                    songVoteCatch.setDuration(cursor.getInt(5));
                    songVoteCatch.setVersion(cursor.getString(6));
                    songVoteCatch.setType(cursor.getInt(7));
                    songVoteCatch.setOffset(cursor.getInt(8));
                    // Runs last, after the plain column values have been set on the entry.
                    songVoteCatch.parseFrom(cursor.getString(9), songVoteCatch);
                    infos.add(songVoteCatch);
                    cursor.moveToNext();
                }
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
}
