// Stand-in for the app's wrapper around the WeChat share SDK (the SDK is not part of this build):
// only the members that the app calls. WeChat is never reported installed, and nothing is shared.
package app.share;

import android.app.Activity;
import android.graphics.Bitmap;

public class WeChatApi {
    private final Activity activity;

    public WeChatApi(Activity activity) {
        this.activity = activity;
    }

    public boolean isInstalled() {
        return false;
    }

    public boolean isVersionSupported() {
        return false;
    }

    /** Whether WeChat wants a content URI rather than a file path for shared files. */
    public boolean isFileUriRequired() {
        return false;
    }

    public boolean isFileProviderAvailable() {
        return false;
    }

    public boolean shareImageSession(String imagePath) {
        return false;
    }

    public boolean shareImageTimeline(String imagePath) {
        return false;
    }

    public boolean shareLinkSession(String url, String title, String description, Bitmap thumb) {
        return false;
    }

    public boolean shareLinkTimeline(String url, String title, String description, Bitmap thumb) {
        return false;
    }

    public boolean shareMusicSession(String musicUrl, String dataUrl, Bitmap thumb, String title, String description) {
        return false;
    }

    public boolean shareMusicTimeline(String musicUrl, String dataUrl, Bitmap thumb, String title, String description) {
        return false;
    }

    /** Shares a web page, described by [param], to WeChat; never sent here. */
    public boolean sendWebShare(String param) {
        return false;
    }

    /** Asks WeChat to sign the user in, with [state] coming back in the reply; never sent here. */
    public void sendAuthRequest(String state) {
    }
}
