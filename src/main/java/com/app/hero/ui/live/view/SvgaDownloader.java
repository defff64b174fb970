/*
 * Loads a gift's SVGA animation from a local cache when a current copy is present, and otherwise
 * downloads it into that cache. download compares a stored per-gift version with the gift's
 * version, then either reads and parses the cached file or falls back to fetching. parseBytes
 * decodes the bytes and reports the drawable to the listener on the main thread. A successful
 * fetch only saves the file and the version, so parsing happens on a later download call that
 * finds the cached file. pendingDownloads holds the URLs whose fetch is in progress.
 */
package com.app.hero.ui.live.view;

import android.content.Context;

import com.app.hero.ui.context.HeroApplication;

import app.gift2.GiftMessage;
import app.live2.LiveRoomManager;
import app.util2.AppLog;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;

import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

/**
 * 处理礼物SVGA动画的下载、缓存校验和解析通知。
 */
public class SvgaDownloader {
    private SvgaDownloadListener listener;
    private Context context;

    public SvgaDownloader(Context context, SvgaDownloadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keyed by animation URL; an entry exists only between the put and the finally remove in
     * download.
     */
    private HashMap<String, GiftMessage> pendingDownloads = new HashMap<>();

    /**
     * Maps a URL to its file name inside the SVGA cache directory, so gifts sharing a URL share
     * one cached file.
     */
    private String buildCachePath(String url) {
        DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
        String fileName = cacheUtil.getFileNameFromUrl(url);
        return cacheUtil.resolvePath(CacheKeys.getSvgaDir() + "/" + fileName);
    }

    private void parseBytes(byte[] data, final GiftMessage gift, final boolean showAndPlay) {
        // Four or fewer bytes, or a missing listener or context, ends the call with no callback at
        // all.
        if (data != null && data.length > 4 && listener != null && context != null) {
            SVGAParser parser = new SVGAParser(context);
            // The parser's own cache is turned off; the decrypted file in the SVGA directory
            // serves as the cache.
            parser.getConfig().setCached(false);

            if (data.length > 4) {
                parser.decodeFromInputStream(new ByteArrayInputStream(data), gift.getGiftId(),
                        new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(SVGAVideoEntity importError) {
                                SVGADrawable parsedDrawable = new SVGADrawable(importError);
                                // A null entity ends the callback without registering the drawable
                                // or notifying the listener.
                                if (importError == null) {
                                    return;
                                }
                                // Registers the drawable with the live room manager under the gift
                                // id, then posts the listener call to the main thread.
                                LiveRoomManager.getInstance().onFileLoaded(gift.getGiftId(), parsedDrawable);
                                HeroApplication.postToMainThread(
                                        () -> notifyParsed(parsedDrawable, gift, showAndPlay)
                                );
                            }

                            private void notifyParsed(SVGADrawable parsedDrawable, GiftMessage gift, boolean showAndPlay) {
                                if (listener != null) {
                                    listener.onParsed(parsedDrawable, gift, showAndPlay);
                                }
                            }

                            @Override
                            public void onError() {
                                // Deletes the cached file for this URL so the next download call
                                // fetches it again rather than re-parsing the same bytes.
                                String svgaPath = buildCachePath(gift.getGiftAnimDataUrl());
                                DataCacheUtil.INSTANCE.clearDirectory(svgaPath, true);
                                AppLog.getInstance().logDebug("解析失败");
                            }
                        },
                        true, null, null
                );
            }
        }
    }

    public void download(GiftMessage gift, boolean playDirectly) {
        try {
            String cachePath = buildCachePath(gift.getGiftAnimDataUrl());

            // The stored version defaults to 1 when never set. For example, a gift with version 2
            // and nothing stored clears any cached file, and a successful fetch then stores 2.
            if (gift.getGiftAnimVersion() != PrefsHelper.getIntPref(
                    "KURO_SVGA_ICON_VERSION" + gift.getGiftId(), 1)) {
                DataCacheUtil.INSTANCE.clearDirectory(cachePath, true);
            }

            DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
            if (cacheUtil.fileExists(cachePath)) {
                byte[] data = cacheUtil.readDecryptedBytes(cachePath);

                // A readable cache is parsed and the method returns without calling
                // onDownloadStart; a null or too-short read deletes the file and falls through to
                // fetching.
                if (data != null && data.length > 4) {
                    parseBytes(data, gift, playDirectly);
                    return;
                } else {
                    cacheUtil.clearDirectory(cachePath, true);
                }
            }

            // Fires before the duplicate check, so a caller is told a download started even when a
            // fetch for the same URL is already running.
            if (listener != null) {
                listener.onDownloadStart(gift, playDirectly);
            }

            GiftMessage pendingGift = pendingDownloads.get(gift.getGiftAnimDataUrl());
            // Entries are keyed by URL, so any entry found means a fetch for this URL is in
            // progress, and this call returns.
            if (pendingGift != null && pendingGift.getGiftAnimDataUrl().equals(gift.getGiftAnimDataUrl())) {
                return;
            }

            pendingDownloads.put(gift.getGiftAnimDataUrl(), gift);

            try {
                // The version is saved only when downloadTo reports success, so a failed fetch
                // keeps the old version and the next call tries again.
                if (cacheUtil.downloadTo(gift.getGiftAnimDataUrl(), cachePath)) {
                    PrefsHelper.putIntPref(
                            "KURO_SVGA_ICON_VERSION" + gift.getGiftId(),
                            gift.getGiftAnimVersion()
                    );
                    AppLog.getInstance().logDebug("SVGA下载完成 " + gift.getGiftId());
                }
            } finally {
                // The finally block clears the entry even when downloadTo throws, so a later call
                // can fetch again.
                pendingDownloads.remove(gift.getGiftAnimDataUrl());
            }

        } catch (Exception e) {
            // Any exception along the way is printed and swallowed, with no listener callback.
            e.printStackTrace();
        }
    }
}
