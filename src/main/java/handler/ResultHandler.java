package handler;

import android.app.Activity;
import android.net.Uri;

import com.app.hero.ui.context.DeepLinkRouter;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

/**
 * Acts on the text of a scanned code that the home screen receives as an activity result.
 * A web address opens in the in-app browser; any other text is routed as a deep link.
 * No text (nothing scanned) is left to the screen's own result handling.
 */
public class ResultHandler {

    public boolean handle(String contents, Activity activity) {
        if (contents == null || contents.trim().length() == 0) {
            return false;
        }
        Uri uri = Uri.parse(contents.trim());
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            WebViewOfBrowseActivity.openWebView(activity, contents.trim(), 0);
        } else {
            DeepLinkRouter.getInstance().route(uri);
        }
        return true;
    }
}
