/*
 * Opens the record and download database helpers, and upgrade runs the paid-songs table migration,
 * discarding any exception it throws.
 */
package app.download2;

import app.database.BaseDbHelper;

import com.app.hero.ui.context.HeroApplication;

import app.database.RecordDbHelper;

public class DatabaseUpgrader {
	private static final byte[] lock = new byte[0];
	private RecordDbHelper songDbHelper = null;
	private BaseDbHelper downloadDbHelper = null;
	
	public DatabaseUpgrader() {
		songDbHelper = new RecordDbHelper(HeroApplication.getInstance());
		downloadDbHelper = new BaseDbHelper(HeroApplication.getInstance());
	}
	
	public void upgrade() {
		try {
			new PayedTableMigrator().migratePayedSongs();
		} catch (Exception e) {
		}
	}
}
