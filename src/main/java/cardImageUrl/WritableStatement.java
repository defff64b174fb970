package cardImageUrl;

/**
 * A statement that writes: executeInsert gives the new row id, executeUpdateDelete the rows changed.
 */
public interface WritableStatement extends StatementBinder {
    long executeInsert();

    int executeUpdateDelete();
}
