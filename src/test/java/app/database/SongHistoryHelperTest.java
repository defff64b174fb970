/*
 * Runs SongHistoryHelper and the text style helpers under Robolectric. The first test drops
 * k_song_history on an open database and asks the helper for a writable database again. It then
 * inserts one row and reads it back by user_id. The second test applies the shadow style and then
 * the plain style to an AppCompatTextView, checking its shadow radius and text color.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatTextView;


import app.audio.volume.TextViewStylesKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongHistoryHelperTest {

	@Test
	public void writableDatabaseHoldsTheSongHistoryTable() {
		SongHistoryHelper helper = new SongHistoryHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("DROP TABLE k_song_history");

		// getWritableDatabase makes the table again when it is gone
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_id", "7");
		values.put("song_name", "Song");
		values.put("k_song_time", 42);
		// insert returns the new row id, or -1 when it fails, so a positive value shows the table
		// was made again.
		assertTrue(db.insert("k_song_history", null, values) > 0);
		try (Cursor cursor = db.rawQuery("SELECT song_name, k_song_time FROM k_song_history WHERE user_id = ?",
				new String[] {"7"})) {
			assertTrue(cursor.moveToFirst());
			assertEquals("Song", cursor.getString(0));
			assertEquals(42, cursor.getInt(1));
		}
		helper.close();
	}

	@Test
	public void textStylesSwitchTheShadowOnAndOff() {
		AppCompatTextView view = new AppCompatTextView(new ContextThemeWrapper(
				RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light));
		TextViewStylesKt.applyShadowStyle(view, Color.RED);
		// The shadow style sets radius 2 and the given text color; the plain style sets the radius
		// back to 0.
		assertEquals(2f, view.getShadowRadius(), 0f);
		assertEquals(Color.RED, view.getCurrentTextColor());
		TextViewStylesKt.applyPlainStyle(view, Color.WHITE);
		assertEquals(0f, view.getShadowRadius(), 0f);
	}
}
