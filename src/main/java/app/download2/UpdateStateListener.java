package app.download2;

/**
 * Start, finish and error callbacks. Implementers must provide all three.
 */
public interface UpdateStateListener {
	
	void onStart2();
	void onFinish();
	void onError();
}
