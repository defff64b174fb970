package app.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Shares a work's page through the system share sheet: the title and the link go out as plain
 * text, so any app that takes text can pass them on.
 */
public class ShareHelper {

	/**
	 * A null url shares nothing. The cover is a remote image address; a text share carries only
	 * the title and the link, so the cover stays with the page the link opens.
	 */
	public void share(Activity activity, String url, String title, String cover) {
		if (activity == null || url == null || url.trim().length() <= 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String text = url;
		if (title != null && title.trim().length() > 0) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			text = title + " " + url;
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			activity.startActivity(Intent.createChooser(intent, title));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
