/*
 * Adds statement execution to SqliteBinder and keeps its own SQLiteStatement reference, because
 * the superclass stores the same object typed only as SQLiteProgram.
 */
package app.db;

import android.database.sqlite.SQLiteStatement;

import cardImageUrl.WritableStatement;

class SqliteStatement extends SqliteBinder implements WritableStatement {

	private final SQLiteStatement sqliteStatement;
	
	SqliteStatement(SQLiteStatement sqliteStatement) {
		super(sqliteStatement);
		this.sqliteStatement = sqliteStatement;
	}

	@Override
	public long executeInsert() {
		return sqliteStatement.executeInsert();
	}

	@Override
	public int executeUpdateDelete() {
		return sqliteStatement.executeUpdateDelete();
	}
}
