/*
 * Checked exception that carries an integer code alongside the usual message and cause.
 */
package app.error3;

public class CodedException extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * Every constructor sets this, to -1 when the constructor takes no code.
     */
    private int code;

    public CodedException(String message) {
        super(message);
        this.code = -1;
    }

    public CodedException(String message, Throwable cause) {
        super(message, cause);
        this.code = -1;
    }

    public CodedException(String message, int code) {
        super(message);
        this.code = code;
    }

    public CodedException(String message, Throwable cause, int code) {
        super(message, cause);
        this.code = code;
    }

    /**
     * The message is derived from the cause's toString, or is null when the cause is null.
     */
    public CodedException(Throwable cause) {
        super(cause);
        this.code = -1;
    }
}
