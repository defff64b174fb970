package app.download2;

/**
 * Retry and dismiss callbacks. Implementers must provide both.
 */
public interface AppActionListener {
	public void onRetry2();
	public void onDismiss();
}
