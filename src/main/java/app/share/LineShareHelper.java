/*
 * Shares plain text to one fixed package by explicit component. findLineActivity asks the
 * PackageManager which activities accept a text/plain ACTION_SEND, reports whether the package is
 * among them, and remembers its activity name. shareToLine then sends the text, with a
 * string-resource subject, straight to that package and activity. The helper is a lazily created
 * singleton, so the remembered name carries over between callers.
 */
package app.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.app.hero.ui.R;

import java.util.Collections;
import java.util.List;

import app.util2.AppUtils;

public class LineShareHelper {
	private String lineActivityName = null;
	private static LineShareHelper instance = null;

	private LineShareHelper() {
		// Default activity name, used when findLineActivity finds no match or is never called.
		this.lineActivityName = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
	}

	public static LineShareHelper getInstance() {
		if (instance == null) {
			instance = new LineShareHelper();
		}
		return instance;
	}

	public boolean findLineActivity(Activity context) {
		PackageManager localPackageManager = context.getPackageManager();
		Intent localIntent = new Intent();
		localIntent.setAction(Intent.ACTION_SEND);
		localIntent.setType("text/plain");
		localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		List<ResolveInfo> localList = localPackageManager.queryIntentActivities(
				localIntent, PackageManager.MATCH_DEFAULT_ONLY);
		Collections.sort(localList, new ResolveInfo.DisplayNameComparator(
				localPackageManager));
		boolean isAppInstalled = false;
		// Every match overwrites the name, so after the display-name sort the last matching
		// activity wins. With two activities from the package, the one whose label sorts later is
		// used.
		for (ResolveInfo ri : localList) {
			if ("jp.naver.line.android".equals(ri.activityInfo.packageName)) {
				isAppInstalled = true;
				this.lineActivityName = ri.activityInfo.name;
			} else {
				continue;
			}
		}
		return isAppInstalled;
	}

	public void shareToLine(Activity context, String shareText) {
		Intent localIntent = new Intent();
		localIntent.setAction(Intent.ACTION_SEND);
		localIntent.setType("text/plain");
		localIntent.putExtra(Intent.EXTRA_SUBJECT,
				AppUtils.getStringRes(R.string.kuro_ok_share));
		localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The package is fixed here, so if it is not installed, startActivity throws
		// ActivityNotFoundException. Call findLineActivity first and share only when it returns
		// true.
		localIntent.setComponent(new ComponentName(
				"jp.naver.line.android", this.lineActivityName));
		context.startActivity(localIntent);
	}

}
