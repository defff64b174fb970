/*
 * Turns an incoming deep-link Uri into a screen launch. The path picks one of four pages, one
 * query parameter supplies its id or address, and the page is opened from the activity currently
 * on top of the stack. A single shared instance is created on first request. A null Uri, an
 * unknown path or a missing parameter all do nothing.
 */
package com.app.hero.ui.context;

import android.net.Uri;

import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.net.URLDecoder;

import app.net.UrlConfig;

/**
 * 深度化跳转统一分发处理工具
 */

public class DeepLinkRouter {

    private static DeepLinkRouter instance;


    public static DeepLinkRouter getInstance() {
        if (instance == null) {
            instance = new DeepLinkRouter();
        }
        return instance;
    }


    /**
     * 根据传递过来的uri中的path及其对应的参数进行判断
     * ,调用对应的页面Activity进行处理
     * @param uri uri
     */
    public void route(Uri uri) {
        if (uri == null) {
            return;
        }

        String path = uri.getPath();
        String param;
        // Paths are matched exactly, so a trailing slash or different letter case falls through
        // every branch and nothing opens.
        if (path != null && path.equals("/roomInfo")) {
            param = uri.getQueryParameter("roomId");
            if (param != null) {
                // 根据房间号进入指定直播间
                LiveMainActivity.enterLiveRoom(ActivityStackManager.getInstance().getTopActivity(), param);
            }
        } else if (path != null && path.equals("/online_playInfo")) {
            param = uri.getQueryParameter("recId");
            if (param != null) {
                // 根据recId进入指定在线播放页面
                OnlinePlayerActivity.start(ActivityStackManager.getInstance().getTopActivity(), param, false);
            }
        } else if (path != null && path.equals("/webInfo")) {
            param = uri.getQueryParameter("webUrl");
            if (param != null) {
                // 解码链接
                String url = URLDecoder.decode(param);
                // 只打开应用自己域名下的页面
                if (UrlConfig.isAppHostUrl(url)) {
                    // Reached only for addresses UrlConfig accepts; any other host is dropped
                    // without a message to the user.
                    WebViewOfBrowseActivity.openWebView(ActivityStackManager.getInstance().getTopActivity(), url, 0);
                }
            }

        } else if (path != null && path.equals("/userInfo")) {
            param = uri.getQueryParameter("uId");
            if (param != null) {
                // 根据用户id进入指定界面
                UserSpaceInfoActivity.launch(ActivityStackManager.getInstance().getTopActivity(), param);
            }
        }

    }
}
