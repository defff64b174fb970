package app.download2;

/**
 * Share success and dismiss callbacks. Implementers must provide both.
 */
public interface AppActionListener {
	public void onShareSucceeded();
	public void onDismiss();
}
