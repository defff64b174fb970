/*
 * Checked exception for failed data fetches. The no-argument form takes its message from a
 * localized string resource.
 */
package app.error;

import com.app.hero.ui.R;

import app.util2.AppUtils;

public class DataFetchException extends Exception {

	private static final long serialVersionUID = -6797902676860980495L;

	public DataFetchException() {
		super(AppUtils.getStringRes(R.string.get_data_fail));
	}

	public DataFetchException(String detailMessage) {
		super(detailMessage);
	}
}
