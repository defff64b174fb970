/*
 * Fetches the room's ad configuration on a background thread after a delay, parses it into a
 * BannerInfo and hands it to the inherited carousel on the UI thread. Control runs from
 * loadAfterDelay through loadIfActive and startLoading to fetchAdData on the new thread, then to
 * showAd. The activity is checked for being alive both before fetching and again before binding. A
 * network or parse failure ends the chain silently, and no ad is bound.
 */
package app.live.ad

import androidx.constraintlayout.widget.ConstraintLayout
import app.download2.AccountDbManager
import app.util2.AppLog
import api.RoomApi
import com.app.hero.ui.live.LiveMainActivity
import org.json.JSONObject

/**
 * 直播间轮播广告图片
 */
class LiveAdLoader(parentView: ConstraintLayout, liveActivity: LiveMainActivity) :
    BannerCarousel(parentView, liveActivity) {
    private val activity: LiveMainActivity = liveActivity

    /**
     * Returns the constructor's activity wherever the base class reads liveActivity.
     */
    override val liveActivity: LiveMainActivity
        get() = activity

    private fun parseAdData(json: String): BannerInfo? {
        try {
            AppLog.logChunked("AdPoint", "adData:" + json)
            val jsonObject = JSONObject(json)
            // Only a response whose o is 0 and that has a, b and c gets through. A missing d or e,
            // or a missing field in any item, throws into the catch, so one bad item discards the
            // whole response.
            if (!jsonObject.isNull("o")) {
                if (jsonObject.getInt("o") == 0) {
                    if (!jsonObject.isNull("a")) if (!jsonObject.isNull("b")) if (!jsonObject
                            .isNull("c")
                    ) {
                        val info = BannerInfo()
                        //图片前株
                        info.baseUrl = jsonObject.getString("a")
                        //轮动间隔毫秒
                        val interval = jsonObject.getInt("b")
                        // The interval has a floor of 1000 ms: b=500 gives 1000, while b=3000
                        // stays 3000.
                        info.intervalMs = if (interval < 1000) 1000 else interval
                        //隐藏X秒后再出现
                        info.hideDuration = jsonObject.getInt("d")
                        //可见时长
                        info.showDuration = jsonObject.getInt("e")
                        val array = jsonObject.getJSONArray("c")
                        for (i in 0 until array.length()) {
                            val jo = array.getJSONObject(i)
                            val item = AdItem()
                            item.order = jo.getInt("a")
                            item.imageUrl = jo.getString("b")
                            item.linkUrl = jo.getString("c")
                            info.items.add(item)
                        }
                        // An empty c array returns null, so nothing is bound.
                        if (info.items.size > 0) return info
                    }
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun loadIfActive(loader: LiveAdLoader){
        if (loader.isActivityAlive()) {
            loader.startLoading()
        }
    }

    private fun startLoading() {
        // The blocking API call runs on its own thread. The activity may end meanwhile, which is
        // why fetchAdData checks it again before posting.
        Thread {
            fetchAdData(this)
        }.start()
    }

    private fun fetchAdData(loader: LiveAdLoader) {
        var retJson = ""
        try {
            // On any exception retJson stays empty, and the length check below stops the chain.
            retJson = RoomApi().loadKtvAdPoint(
                loader.liveActivity.roomInfo.sourceKey,
                AccountDbManager.getInstance().loginUserIdOrDefault
            )
        } catch (e: Exception) {
        }
        AppLog.logChunked("adPoint", "loadAdData res:" + retJson)
        if (retJson != null && retJson.length > 0) {
            loader.info = loader.parseAdData(retJson)
            // Binding touches views, so it is posted to the UI thread.
            if (loader.isActivityAlive() && loader.info != null) {
                //在 UI 线程上绑定广告
                loader.liveActivity.runOnUiThread(Runnable { loader.showAd(loader) })
            }
        }
    }

    private fun showAd(loader: LiveAdLoader) {
        val info = loader.info
        // fetchAdData posts this only after finding info non-null.
        loader.bindInfo(info!!)
    }

    fun loadAfterDelay(delay: Int) {
        // This is the entry point. The delay runs on the inherited scrollHandler, and loading
        // starts only if the activity is still alive when it fires.
        scrollHandler.postDelayed({ loadIfActive(this) }, delay.toLong())
    }
}
