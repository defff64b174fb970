/*
 * Shows a full-width level-up alert as a DialogFragment: an SVGA animation from assets, the user's
 * avatar, an intro text and an optional level icon. The texts travel in the fragment arguments and
 * are read back through getters. The activity reference is set only by the secondary constructor.
 * showOnce closes a LevelUpAlertDialog already in the fragment manager before it shows this one.
 * After the animation decodes, a background thread plays a one-shot sound from assets.
 */
package app.dialog2

import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.download2.AccountDbManager
import app.image.ImageLoader
import app.util2.AppLog
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.util2.ImageUtils
import com.app.hero.ui.R
import com.app.hero.ui.customview.MyCircleImageView
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser

/**
 * 升级弹窗
 */
class LevelUpAlertDialog() : androidx.fragment.app.DialogFragment() {
    /** Null in a copy that the system re-creates, which is never shown through showOnce. */
    private var activity: androidx.fragment.app.FragmentActivity? = null

    /** The texts are kept in the arguments, so a copy re-created after a rotation shows them again. */
    constructor(activity: androidx.fragment.app.FragmentActivity, lvIntro: String, lvIconUrl: String) : this() {
        this.activity = activity
        arguments = Bundle().apply { putString("lvIntro", lvIntro); putString("lvIconUrl", lvIconUrl) }
    }

    /**
     * Both getters fall back to an empty string, so the views never get null.
     */
    private val lvIntro get() = arguments?.getString("lvIntro") ?: ""
    private val lvIconUrl get() = arguments?.getString("lvIconUrl") ?: ""

    fun showOnce() {
        // 关闭已打开的同类弹窗
        activity?.supportFragmentManager?.let { fm ->
            val fragments = fm.getFragments()
            // Only the first LevelUpAlertDialog found is closed, and dismissAlert skips it unless
            // it is resumed.
            if (fragments != null) {
                for (i in 0 until fragments.size) {
                    val fragment = fragments[i]
                    if (fragment is LevelUpAlertDialog) {
                        fragment.dismissAlert()
                        break
                    }
                }
            }
        }
        // The isAdded check means a second showOnce on the same instance does not call show again.
        activity?.supportFragmentManager?.let { fm ->
            if (!isAdded) {
                show(fm, null)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The !! throws if dialog returns null or has no window, so this must run while dialog is
        // available.
        val window = dialog?.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        // An empty ColorDrawable draws nothing, so only the inflated layout shows.
        window.setBackgroundDrawable(ColorDrawable())

        val lp = dialog?.window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        dialog?.window?.attributes = lp as WindowManager.LayoutParams
        dialog?.setCanceledOnTouchOutside(false)

        // Inflated with a null parent, so the window attributes set above decide the size.
        return inflater.inflate(R.layout.ktv_room_level_up_alert_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val svgaImageView = view.findViewById<SVGAImageView>(R.id.svgaplayer)
        val svgaParser = SVGAParser(context)
        // Decoding is asynchronous; SvgaLoadCallback starts the animation and the sound only on
        // success.
        svgaParser.decodeFromAssets("ktvLvUpAlert/ktv_level_up_alert.svga", SvgaLoadCallback(svgaImageView, this))

        val avatarView = view.findViewById<MyCircleImageView>(R.id.avater_view)
        val userId = AccountDbManager.getInstance().getCurrentUserId()
        // The avatar is chosen in order: the cached avatar file, then the account head URL with a
        // default placeholder, then the default icon when the URL is null or empty.
        val cachedDrawable = ImageUtils.loadDrawableFile(CacheKeys.AccountInfo.getAvatarCachePath())
        if (cachedDrawable != null) {
            avatarView.setImageDrawable(cachedDrawable)
        } else {
            val headUrl = AccountDbManager.getInstance().getHeadUrl(userId)
            if (headUrl != null && headUrl.isNotEmpty()) {
                val headPath = DataCacheUtil.getAppImagePath(headUrl)
                ImageLoader.loadWithPlaceholder(
                    avatarView, headUrl, headPath, R.drawable.user_default_icon
                )
            } else {
                avatarView.setImageResource(R.drawable.user_default_icon)
            }
        }

        view.findViewById<TextView>(R.id.lv_intro_txt).text = lvIntro

        // With an empty lvIconUrl, lv_icon keeps what the layout gives it.
        if (lvIconUrl.isNotEmpty()) {
            val iconView = view.findViewById<ImageView>(R.id.lv_icon)
            val iconPath = DataCacheUtil.getAppImagePath(lvIconUrl)
            ImageLoader.loadWithPlaceholder(iconView, lvIconUrl, iconPath, -1)
        }

        view.findViewById<Button>(R.id.close_btn).setOnClickListener { v ->
            onCloseClicked(v)
        }
    }

    fun dismissAlert() {
        // dismiss commits a fragment transaction, which throws once state is saved; on a paused or
        // detached dialog this does nothing.
        if (isAdded && isResumed && getActivity() != null) {
            dismiss()
        }
    }

    private fun onCloseClicked(v: View) {
        dismissAlert()
    }

    inner class SvgaLoadCallback(
        private val svgaImageView: SVGAImageView,
        private val levelUpAlertDialog: LevelUpAlertDialog
    ) : SVGAParser.ParseCompletion {

        override fun onComplete(videoItem: SVGAVideoEntity) {
            val drawable = SVGADrawable(videoItem)
            svgaImageView.setImageDrawable(drawable)
            svgaImageView.startAnimation()
            // onError only logs, so a failed decode also means no sound.
            LevelUpMusicThread(levelUpAlertDialog).start()
        }

        override fun onError() {
            AppLog.logKlog("动画文件解析失败")
        }

        inner class LevelUpMusicThread(
            private val levelUpAlertDialog: LevelUpAlertDialog
        ) : Thread() {

            /**
             * context is null after detach, which gives no sound; openFd failures, such as a
             * compressed asset, reach the outer catch and are only logged.
             */
            override fun run() {
                try {
                    val descriptor = levelUpAlertDialog.context?.assets?.openFd("ktvLvUpAlert/ktv_level_up_alert_music.mp3")
                    if (descriptor != null) {
                        val player = MediaPlayer()
                        // The player releases itself when playback ends.
                        player.setOnCompletionListener { _ ->
                            player.stop()
                            player.release()
                        }
                        try {
                            // use closes the asset descriptor once setDataSource returns; the
                            // offset and length select the sound inside the asset file.
                            descriptor.use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                            player.isLooping = false
                            player.prepare()
                            player.start()
                        } catch (e: Exception) {
                            player.release()
                            throw e
                        }
                    }
                } catch (e: Exception) {
                    AppLog.logKlog("升级音效播放异常")
                }
            }
        }
    }
}
