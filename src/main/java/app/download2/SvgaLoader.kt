/*
 * Loads SVGA animations into an SVGAImageView by one of three paths. It uses a Glide request when
 * a RequestManager is given; otherwise it parses the local file if one exists, or downloads the
 * file on a new thread and then parses it. A synchronized pending set stops a second load of the
 * same key while one is in flight. The key is the file path for local parses and the URL for
 * downloads, and the parse callbacks or the download step remove it so later calls can load again.
 */
package app.download2

import android.app.Activity
import app.svga.SvgaRequests
import app.util2.SongFileUtils
import app.util2.DataCacheUtil
import com.app.hero.ui.context.ActivityStackManager
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class SvgaLoader {

    companion object {

        /**
         * Used as a set: only the keys matter, and each is stored with the value "1".
         */
        private val pendingUrls = HashMap<String, String>()

        /** Adds the key if absent; returns false when it was already present. */
        private fun markPending(key: String): Boolean = synchronized(pendingUrls) {
            if (pendingUrls.containsKey(key)) false else { pendingUrls[key] = "1"; true }
        }

        private fun clearPending(key: String) {
            synchronized(pendingUrls) { pendingUrls.remove(key) }
        }

        private fun finishLoad(fragmeUrl: String, locFilePath: String, fragmeView: SVGAImageView) {
            if (DataCacheUtil.downloadTo(fragmeUrl, locFilePath)) {
                SongFileUtils.importFile(
                    locFilePath,
                    SvgaUiCallback(fragmeView)
                )
            }

            // The key is removed whether or not the download succeeded, so a failed download can
            // be retried on the next call.
            clearPending(fragmeUrl)
        }

        fun loadSvgaWithoutGlide(
            fragmeUrl: String,
            locFilePath: String,
            fragmeView: SVGAImageView
        ) {
            loadSvga(
                fragmeUrl,
                locFilePath,
                fragmeView
            )
        }

        fun loadSvga(
            fragmeUrl: String,
            locFilePath: String,
            fragmeView: SVGAImageView,
            glide: com.bumptech.glide.RequestManager? = null
        ) {

            if (glide != null) {
                SvgaRequests.requestSvga(glide, fragmeUrl).into(fragmeView)
            } else {
                if (DataCacheUtil.fileExists(locFilePath)) {
                    // A second call for the same path while parsing is pending is dropped, so that
                    // call does not fill its view.
                    if (markPending(locFilePath)) {
                        SongFileUtils.importFile(
                            locFilePath,
                            SvgaCacheCallback(
                                locFilePath,
                                fragmeView
                            )
                        )
                    }
                } else {
                    //如果文件不存在就先下载
                    if (markPending(fragmeUrl)) {
                        Thread {
                            finishLoad(
                                fragmeUrl,
                                locFilePath,
                                fragmeView
                            )
                        }.start()
                    }
                }
            }
        }

        class SvgaCacheCallback(
            private val locFilePath: String,
            private val fragmeView: SVGAImageView?
        ) :
            SVGAParser.ParseCompletion {
            override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                clearPending(locFilePath)
                // The view is updated directly in this callback, not posted to the UI thread as
                // SvgaUiCallback does.
                if (fragmeView != null) {
                    fragmeView.setVideoItem(svgaVideoEntity)
                    fragmeView.startAnimation()
                }
            }

            override fun onError() {
                clearPending(locFilePath)
            }
        }


        class SvgaUiCallback(private val fragmeView: SVGAImageView?) : SVGAParser.ParseCompletion {
            override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                val topActivity: Activity = ActivityStackManager.getInstance().getTopActivity()
                // The view update is posted through whichever activity is on top, and skipped when
                // that activity is finishing.
                if (!topActivity.isFinishing) {
                    topActivity.runOnUiThread {
                        fragmeView!!.setVideoItem(svgaVideoEntity)
                        fragmeView.startAnimation()
                    }
                }
            }

            /**
             * There is nothing to clear here, because finishLoad removes the URL key itself.
             */
            override fun onError() {
            }
        }


    }

}
