/*
 * Callbacks SvgaDownloader fires before a network fetch and after an SVGA parses, passing back the
 * caller's showAndPlay flag.
 */
package com.app.hero.ui.live.view;

import app.gift2.GiftMessage;
import com.opensource.svgaplayer.SVGADrawable;

/**
 * SVGA下载与解析事件回调。
 */
public interface SvgaDownloadListener {
    void onDownloadStart(GiftMessage gift, boolean showAndPlay);

    void onParsed(SVGADrawable drawable, GiftMessage gift, boolean showAndPlay);
}
