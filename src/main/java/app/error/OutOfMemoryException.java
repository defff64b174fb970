/*
 * Checked exception that carries one fixed message and has only a no-argument constructor.
 */
package app.error;

public class OutOfMemoryException extends Exception {

	private static final long serialVersionUID = -2383771584052428078L;

	public OutOfMemoryException() {
		super("OutOfMeomeryException");
	}
}
