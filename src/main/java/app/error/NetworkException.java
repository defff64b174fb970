/*
 * Checked exception for network failures.
 */
package app.error;

import com.app.hero.ui.R;

import app.util2.AppUtils;

public class NetworkException extends Exception {

	private static final long serialVersionUID = -2383771584052428078L;

	/**
	 * Resolved once, when the class first loads, so every no-argument instance reuses this
	 * message.
	 */
	private static final String NET_ERROR_MESSAGE = AppUtils.getStringRes(R.string.net_error);
	
	public NetworkException() {
		super(NET_ERROR_MESSAGE);
	}

	public NetworkException(String detailMessage) {
		super(detailMessage);
	}
}
