/*
 * Plays a user arrival sequence inside a caller-supplied RelativeLayout. The sequence is a fading
 * user-info banner with an SVGA background and a title SVGA, optionally followed by a car
 * animation. setData must run before show, because show reads the stored CarInfo, parent layout
 * and geometry. When the level is valid, the title animation's finish, via TitleSvgaCallback,
 * calls playCarAnim. Otherwise show calls playCarAnim directly. Each failed or finished branch
 * ends in hideAll. The car animation type is picked by ListingInfo.page: 1 or 2 use image frames,
 * and 3 uses an SVGA popup. Missing assets start a background preload for later runs, and
 * animPlaying blocks a second car animation until onClosed clears it.
 */
package animation.car

import android.app.Activity
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import api.RoomApi
import app.download.FileDownloader
import app.gift2.ListingInfo
import app.image.ImageLoader
import app.model2.CarInfo
import app.util2.AppUtils
import app.util2.BitmapCache
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.util2.SongFileUtils
import app.util2.TextUtil
import com.app.hero.ui.R
import com.app.hero.ui.customview.CircleImageView
import com.app.hero.ui.live.view.SvgaAnimaView
import com.welrafen.kcrypt.KCryptor
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import java.io.ByteArrayInputStream

/**
 * Acts as the CloseListener passed to CarRoundView, MiniLightView and SvgaPopup, so their close
 * reaches onClosed.
 */
class CarAnimationView(private val activity: Activity) : CloseListener {

        // 座驾动画父容器(外部提供)
    private var parentLayout: RelativeLayout? = null
        // 本容器将添加到父容器的内容
    private val rootView: View

        // 座驾动画容器
    private val carAnimLayout: RelativeLayout
        // SVGA解析器
    private val svgaParser: SVGAParser
        // 车标题动画
    private val titleAnimView: SvgaAnimaView
        // 用户信息动画
    internal val userInfoAnimView: SvgaAnimaView
    /**
     * Internal so CarSvgaCallback can hide it. Its alpha stays 0 until the fade-in ends.
     */
    internal val userInfoLayout: LinearLayout
        // 用户头像
    private val userHeadIcon: CircleImageView
        // 车标题
    private val userTitleTv: TextView
        // 用户昵称
    private val userNameTv: TextView

        // 是否允许座驾动画
    internal var carAnimEnabled = false
        // 是否正在加载车辆动画
    private var loadingCarAnim = false

    /**
     * Created lazily by preloadAnimations or findCarInfo, whichever runs first.
     */
    private var carAnimParser: RoomApi? = null
    /**
     * Filled from the cached JSON in findCarInfo the first time it is empty. preloadAnimations
     * walks it.
     */
    private var carAnimInfos: ArrayList<ListingInfo>? = null

        // 座驾动画是否正在显示
    private var animPlaying = false
    private var carInfo: CarInfo? = null
    /**
     * carBottomY and carSrcH are passed unchanged to each car animation's constructor and load
     * call.
     */
    private var carBottomY: Int = 0
    private var carSrcH: Int = 0

    init {
        // 加载整个外部容器
        rootView = LayoutInflater.from(activity)
                .inflate(R.layout.user_title_car_animation_layout, null)
        svgaParser = SVGAParser(activity)

        carAnimLayout = rootView.findViewById<View>(R.id.user_car_anim_layout) as RelativeLayout
        titleAnimView = rootView.findViewById<View>(R.id.user_title_anim_view) as SvgaAnimaView
        userInfoAnimView = rootView.findViewById<View>(R.id.user_info_anim_view) as SvgaAnimaView
        userInfoLayout = rootView.findViewById<View>(R.id.user_info_layout) as LinearLayout
        // The banner starts invisible, and only the fade-in end listener in showUserInfo raises
        // alpha to 1.
        userInfoLayout.alpha = 0f

        userHeadIcon = rootView.findViewById<View>(R.id.user_info_head_icon) as CircleImageView
        userTitleTv = rootView.findViewById<View>(R.id.user_info_title_tv) as TextView
        userNameTv = rootView.findViewById<View>(R.id.user_info_name_tv) as TextView
    }

    /**
     * Common teardown for every path. It stops both SVGA views, cancels the banner fade, hides the
     * root, empties the parent and calls init on the shared BitmapCache.
     */
    internal fun hideAll() {
        userInfoLayout.visibility = View.GONE
        userInfoLayout.getAnimation()?.cancel();
        userInfoAnimView.visibility = View.GONE
        userInfoAnimView.stopAndHide()
        titleAnimView.visibility = View.GONE
        titleAnimView.stopAndHide()
        rootView.visibility = View.GONE
        // This removes every child of parentLayout, not only rootView.
        parentLayout?.removeAllViews()
        BitmapCache.getInstance().init()
    }

    private fun downloadToCache(url: String?) {
        // Blank URLs are ignored. For example, "  " trims to an empty string and returns here.
        if (url == null || url.trim { it <= ' ' }.length == 0) {
            return
        }

        val data = DataCacheUtil.getCarAnimPath(url)
        // A leftover .tmp file marks an unfinished download. The check below therefore skips only
        // when the final file exists and no temp file remains.
        val tempData = data + ".tmp"
        // 文件已完整下载时无需再下载
        if (DataCacheUtil.fileExistsAtPath(data)
                && !DataCacheUtil.fileExistsAtPath(tempData)) {
            return
        }

        val downloader = FileDownloader(null)
        try {
            // Only a return value of 1 promotes the temp file. Any other result or an exception
            // leaves the .tmp in place, so the next preload resumes it.
            val size = downloader.resumeDownload(url, tempData)
            if (size == 1) {
                // 下载完成, 将临时文件转为合法文件
                DataCacheUtil.moveFile(tempData, data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun startPreload() {
        if (loadingCarAnim) {
            return
        }

        // Downloads and image caching run off the calling thread. Their results are only used by a
        // later playCarAnim call.
        val thread = Thread { preloadAnimations() }
        thread.start()
    }

    private fun preloadAnimations() {
        loadingCarAnim = true
        if (carAnimParser == null) {
            carAnimParser = RoomApi()
        }

        if (carAnimInfos != null && carAnimInfos!!.size > 0) {
            for (info in carAnimInfos!!) {
                // Pages 1 and 2 cache their image tags. For page 3, name holds the SVGA URL, which
                // is saved under DataCacheUtil.getCarAnimPath. Other page values are skipped.
                if (info.page == 1 || info.page == 2) {
                    carAnimParser!!.cacheImages(info.tags)
                } else if (info.page == 3) {// SVGA动画下载到本地
                    downloadToCache(info.name);
                }
            }
        }

        loadingCarAnim = false
    }

    /**
     * Returns the first cached entry whose keyword equals carId. It returns null for a null carId,
     * an unmatched id, or when no config could be loaded.
     */
    private fun findCarInfo(carId: String?): ListingInfo? {
        // 若暂无车辆动画配置信息，则从本地提取
        val cache = CacheKeys.pathProvider.directory
        // The cached file is parsed only while the list is null or empty. If the file is missing,
        // the list stays unchanged and the search below finds nothing.
        if (carAnimInfos == null || carAnimInfos!!.size <= 0) {
            val json: String?
            if (DataCacheUtil.fileExistsAtPath(cache)) {
                json = DataCacheUtil.readText(cache)
                if (carAnimParser == null) {
                    carAnimParser = RoomApi()
                }
                carAnimInfos = carAnimParser!!.parseCarAnimations(json)
            }
        }

        if (carAnimInfos != null && carAnimInfos!!.size > 0) {
            for (i in carAnimInfos!!.indices) {
                if (carId != null && carId == carAnimInfos!![i].keyword) {
                    return carAnimInfos!![i]
                }
            }
        }
        return null
    }

    private fun showUserInfo(title: String?, name: String?, iconUrl: String?) {
        // 标题
        userTitleTv.text = title ?: ""
        if (name != null) {
            // 昵称
            val prefix = TextUtil.concat(name, " 驾临")
            val spannable = SpannableStringBuilder(prefix)
            val color1 = AppUtils.getColorCompat(R.color.live_user_enter_anim_name)
            val color2 = Color.WHITE
            spannable.setSpan(ForegroundColorSpan(color1), 0, name.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(color2), name.length, prefix.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            userNameTv.text = spannable
        } else {
            userNameTv.text = ""
        }
        // 头像
        if (iconUrl != null) {
            val cacheUrl = DataCacheUtil.getAppImagePath(iconUrl)
            ImageLoader.loadWithPlaceholder(userHeadIcon, iconUrl,
                    cacheUrl, R.drawable.user_default_icon)
        }

        // The fade animates only the drawing. The end listener then sets the view's own alpha to
        // 1, because the view's alpha is still 0 and the banner would vanish after the fade
        // without this step.
        val anim = AnimationUtils.loadAnimation(activity, R.anim.qa_fade_in)
        anim.duration = 600
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                if (activity != null && !activity.isFinishing) {
                    activity.runOnUiThread { userInfoLayout.alpha = 1f }
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        userInfoLayout.startAnimation(anim)

        // The banner background loads from assets. CarSvgaCallback pauses it near the end and
        // hides the banner when it finishes. A decode error leaves the banner without this
        // background.
        svgaParser.decodeFromAssets("enter_room_user_info_bg.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                userInfoAnimView.setImageDrawable(drawable)
                userInfoAnimView.setCallback(CarSvgaCallback(this@CarAnimationView, videoItem))
                userInfoAnimView.startAnimation()
            }

            override fun onError() {

            }
        })
    }

    private fun playTitleAnim(info: CarInfo) {
        // 读取车标题动画SVGA数据, 加密时先解密
        val svgaData = SongFileUtils.readFileBytes(info.getLvUrl())
        if (svgaData != null) {
            // Data passes to the parser as is unless KCryptor reports it as encrypted, in which
            // case it is decrypted first.
            val data = if (KCryptor.isEncrypted(svgaData)) KCryptor.decrypt(svgaData) else svgaData
            val stream = ByteArrayInputStream(data)
            try {
                val cacheKey = SongFileUtils.encryptName(info.getLvUrl())
                svgaParser.decodeFromInputStream(stream, cacheKey, object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        val drawable = SVGADrawable(videoItem)
                        titleAnimView.setImageDrawable(drawable)
                        titleAnimView.setCallback(TitleSvgaCallback(this@CarAnimationView))
                        titleAnimView.startAnimation()
                    }

                    override fun onError() {
                        // On a decode failure or exception, the car animation is tried as a
                        // fallback, and if it cannot start everything is hidden.
                        if (!carAnimEnabled || !playCarAnim()) {
                            hideAll()
                        }
                    }
                }, true)
            } catch (e: Exception) {
                if (!carAnimEnabled || !playCarAnim()) {
                    hideAll()
                }
            }
        }
    }

    // 尝试播放座驾动画，不满足播放条件时返回false
    internal fun playCarAnim(): Boolean {
        // A car animation already on screen or missing CarInfo refuses a second start.
        if (animPlaying || carInfo == null) {
            return false
        }
        val info = carInfo!!
        if (!TextUtil.isNotBlank(info.carId)) {
            return false
        }

        var keyword = info.carId
        // This local shadows the carInfo field. The entry attached to CarInfo is preferred, and
        // the cached lookup is used only when it is null.
        var carInfo: ListingInfo? = info.vipInfo
        if (carInfo == null) {
            carInfo = findCarInfo(keyword)
        }
        if (carInfo != null) {
            // From here on, keyword is the entry's name, which is the SVGA URL that page 3 loads.
            keyword = carInfo.name

            if (carInfo.page == 1 || carInfo.page == 2) {
                val tags = carInfo.tags
                if (tags != null && tags.size > 0) {
                    var view: AnimationView? = null
                    if (carInfo.page == 1) {
                        view = CarRoundView(activity, carBottomY)
                    } else if (carInfo.page == 2) {
                        view = MiniLightView(activity, carBottomY)
                    }

                    if (view != null) {
                        // load must run before isPlaying is checked. A view that does not report
                        // playing after load is never added to the layout, and the preload below
                        // runs instead.
                        view.load(tags, carBottomY, carSrcH)
                        if (view.isPlaying) {
                            animPlaying = true
                            view.setListener(this)
                            carAnimLayout.addView(view)
                            view.start()
                            return true
                        }

                        // 图片未就绪, 预加载
                        startPreload()
                    }
                }
            } else if (carInfo.page == 3 && keyword != null) {// SVGA动画
                // The popup gets a one-item keyword list plus the entry's count.
                val popup = SvgaPopup(activity)
                val keywords = ArrayList<String>()
                keywords.add(keyword)
                popup.setListener(this)
                popup.load(keywords, carBottomY, carSrcH, carInfo.count)

                // The popup is attached only when it reports isLoading after load.
                if (popup.isLoading) {
                    animPlaying = true
                    carAnimLayout.addView(popup)
                    popup.notifyIfIdle()
                    return true
                }

                // 缺少了动画文件
                startPreload()
            }
        }
        // Every path that did not start an animation ends here, and callers then call hideAll.
        animPlaying = false
        return false
    }

    // Listener Interface
    override fun onClosed(anim: View?) {
        // A close while nothing is marked as playing is ignored, so a repeated close cannot run
        // the teardown twice.
        if (anim == null || !animPlaying) {
            return
        }

        animPlaying = false
        carAnimLayout.removeView(anim)
        // stop is called through each concrete type, since AnimationView and SvgaPopup are handled
        // as separate types.
        if (anim is AnimationView) {
            anim.stop()
        } else if (anim is SvgaPopup) {
            anim.stop()
        }
        hideAll()
    }

    /**
     * Only stores its arguments. Call it before show, because show and playCarAnim read these
     * values.
     */
    fun setData(rootFillLayout: RelativeLayout?, info: CarInfo?, carBottomY: Int,
                carSrcH: Int) {
        parentLayout = rootFillLayout
        carInfo = info
        this.carBottomY = carBottomY
        this.carSrcH = carSrcH
    }

    fun show(hasCarAnim: Boolean) {
        carAnimEnabled = hasCarAnim
        // Without CarInfo nothing is attached or shown, but carAnimEnabled has already been
        // updated.
        val info = carInfo ?: return

        parentLayout?.addView(rootView)
        rootView.visibility = View.VISIBLE
        userInfoLayout.alpha = 0f
        userInfoLayout.visibility = View.VISIBLE
        userInfoAnimView.visibility = View.VISIBLE
        titleAnimView.visibility = View.VISIBLE
        // A valid level plays the banner and title first, and the car animation follows from
        // TitleSvgaCallback. Otherwise the car animation is tried directly when allowed.
        if (info.isLevelValid()) {
            showUserInfo(info.name, info.userName, info.userIconUrl)
            playTitleAnim(info)
        } else if (!hasCarAnim || !playCarAnim()) {
            hideAll()
        }
    }
}
