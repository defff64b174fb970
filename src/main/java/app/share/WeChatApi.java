/*
 * Wraps one IWXAPI, created and registered with the app id in the constructor, and turns each
 * public share or sign-in call into one SDK request. Image, link and music shares build a media
 * object, and send puts it in a WXMediaMessage bound for either the chat or the moments scene.
 * Sign-in first stores its state in preferences, then builds a SendAuth request. Every request
 * goes through sendReq, which stamps a transaction and returns whether the SDK accepted the
 * request.
 */
package app.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util2.PrefsHelper;

/**
 * The app's wrapper around the WeChat SDK: shares to a chat (session) or the moments (timeline),
 * and the sign-in request whose state WXEntryActivity checks against WEIXIN_AUTH_STATE.
 */
public class WeChatApi {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private final IWXAPI api;

    public WeChatApi(Activity activity) {
        // The constructor creates the API and registers the app, so any instance is ready to send
        // as soon as it exists.
        api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean isVersionSupported() {
        // True only when the installed WeChat's supported API level reaches the level the SDK
        // gives for timeline sharing.
        return api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    /** WeChat 7.0.13 and later read shared files only through a content URI. */
    public boolean isFileUriRequired() {
        return api.getWXAppSupportAPI() >= 0x27000D00;
    }

    public boolean isFileProviderAvailable() {
        // FileProvider content URIs are used from Android N (API 24) on, so older devices get
        // false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public boolean shareImageSession(String imagePath) {
        return shareImage(imagePath, SendMessageToWX.Req.WXSceneSession);
    }

    public boolean shareImageTimeline(String imagePath) {
        return shareImage(imagePath, SendMessageToWX.Req.WXSceneTimeline);
    }

    public boolean shareLinkSession(String url, String title, String description, Bitmap thumb) {
        return send(new WXWebpageObject(url), title, description, thumb, SendMessageToWX.Req.WXSceneSession);
    }

    public boolean shareLinkTimeline(String url, String title, String description, Bitmap thumb) {
        return send(new WXWebpageObject(url), title, description, thumb, SendMessageToWX.Req.WXSceneTimeline);
    }

    public boolean shareMusicSession(String musicUrl, String dataUrl, Bitmap thumb, String title, String description) {
        return send(music(musicUrl, dataUrl), title, description, thumb, SendMessageToWX.Req.WXSceneSession);
    }

    public boolean shareMusicTimeline(String musicUrl, String dataUrl, Bitmap thumb, String title, String description) {
        return send(music(musicUrl, dataUrl), title, description, thumb, SendMessageToWX.Req.WXSceneTimeline);
    }

    /** The web share goes through a sign-in whose state, [param], WXEntryActivity hands on to the share screen. */
    public boolean sendWebShare(String param) {
        return sendAuth(param);
    }

    /** Asks WeChat to sign the user in, with [state] coming back in the reply. */
    public void sendAuthRequest(String state) {
        sendAuth(state);
    }

    private boolean sendAuth(String state) {
        // The state is stored before the request goes out, so the reply handler can compare the
        // state WeChat returns with the stored one.
        PrefsHelper.putStringPref("WEIXIN_AUTH_STATE", state);
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope, so the sign-in reply can be used to fetch the user's
        // profile.
        req.scope = "snsapi_userinfo";
        req.state = state;
        return sendReq(req);
    }

    private static WXMusicObject music(String musicUrl, String dataUrl) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        music.musicDataUrl = dataUrl;
        return music;
    }

    private boolean shareImage(String imagePath, int scene) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(imagePath);
        // An image share has no title, description or thumbnail; with a null thumb, send skips
        // setThumbImage.
        return send(image, null, null, null, scene);
    }

    private boolean send(WXMediaMessage.IMediaObject object, String title, String description, Bitmap thumb, int scene) {
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = description;
        // Without a thumb, the message carries no thumbnail data.
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = scene;
        return sendReq(req);
    }

    private boolean sendReq(BaseReq req) {
        // The current time in milliseconds, as text, tags the request so the SDK's response
        // carries the same transaction back.
        req.transaction = String.valueOf(System.currentTimeMillis());
        return api.sendReq(req);
    }
}
