/*
 * Adapts an Android SQLiteProgram to the StatementBinder interface by passing every bind call and
 * close to the wrapped program unchanged.
 */
package app.db;

import android.database.sqlite.SQLiteProgram;

import cardImageUrl.StatementBinder;

class SqliteBinder implements StatementBinder {
	private final SQLiteProgram statement;

    SqliteBinder(SQLiteProgram statement) {
        this.statement = statement;
    }

    /**
     * Indices follow SQLite's binding rule and start at 1 for the first placeholder.
     */
    @Override
    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    /**
     * Closes the wrapped program as well, so the binder cannot be used afterwards.
     */
    @Override
    public void close() {
        statement.close();
    }

    @Override
    public void bindNull(int index) {
        statement.bindNull(index);
    }
}
