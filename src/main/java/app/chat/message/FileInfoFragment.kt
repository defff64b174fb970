/*
 * Shows a file message in a bottom panel over a dimmed backdrop: onCreateView inflates the layout,
 * and onViewCreated fills in the file name and size. It then puts the action area in one of four
 * states: already saved, download in progress, expired, or a save button. Starting a download is
 * left to the FileInfoListener, which is held only weakly. Progress, failure and removal events
 * arrive through DownloadListener, are matched against fileUrl and are applied on the UI thread.
 * The progress field outlives the view, so a rebuilt view resumes the percentage, and tapping
 * outside the panel notifies the listener and slides the panel away before removing the fragment.
 */
package app.chat.message

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.emoji.entity.MessageInfo
import app.util2.AppUtils
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.util2.ToastDialogHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 文件消息展示窗口
 * Chat 聊天页面的消息展示列表 弹窗
 */

class FileInfoFragment(private val msgInfo: MessageInfo): Fragment(), DownloadListener {
    /**
     * Held weakly so the panel does not keep its host alive; once the host is collected, download
     * requests and dismiss notifications are silently skipped.
     */
    private var listenerRef: WeakReference<FileInfoListener>? = null
    private var rootView: View? = null
    /**
     * Read from the message content under "e"; each of the three download callbacks ignores URLs
     * that differ from it, so events for other files never touch this panel.
     */
    var fileUrl = msgInfo.contentMap?.get("e") as? String
        private set
    /**
     * Missing content becomes an empty map, so every key lookup below yields null and falls back
     * to its default instead of failing.
     */
    @Suppress("UNCHECKED_CAST")
    private val msgData = (msgInfo.contentMap ?: emptyMap<Any, Any>()) as Map<String, Any?>

    private var downloadButton: Button? = null
    private var alertText: TextView? = null
    /**
     * -1 means no download is running, values from 0 up to below 1 are the running fraction, and 1
     * is set once the task is removed; it is kept outside the view so onViewCreated can restore
     * it.
     */
    private var progress: Float = -1f

    /**
     * The update is posted to the activity's UI thread; if the fragment is no longer attached,
     * activity is null and the update is dropped.
     */
    override fun onTaskFailed(url: String) {
        if(fileUrl == url){
            activity?.runOnUiThread {
                resetAfterFailure(this)
            }
        }
    }

    /**
     * Negative values are ignored. For 0.456 the text becomes 下载中：45%, because 45.6 is floored. If
     * a status text had replaced the button, the button is brought back first.
     */
    override fun onTaskProgress(url: String, progress: Float) {
        if(fileUrl == url && progress >= 0){
            this.progress = progress
            activity?.runOnUiThread {
                if (alertText?.visibility == View.VISIBLE) {
                    alertText?.visibility = View.GONE
                    downloadButton?.visibility = View.VISIBLE
                }
                downloadButton?.text = String.format("下载中：%.0f%%", Math.floor((progress * 100).toDouble()))
            }
        }
    }

    /**
     * Removal of the download task is treated as completion: progress becomes 1 so a rebuilt view
     * shows no percentage, and the saved status replaces the button.
     */
    override fun onTaskRemoved(url: String) {
        if(fileUrl == url){
            activity?.runOnUiThread {
                this.progress = 1f
                showStatus("该文件已保存到手机伴奏")
            }
        }
    }

    /**
     * 当 Fragment 的视图被创建并绑定到 Activity 后调用
     * 初始化视图，并根据当前进度更新 UI。
     * 检查文件是否已经存在并处理 UI 更新。
     * 设置下载按钮的点击事件。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Name example: title Song, artist Singer and no type give Singer - Song.mp3, while a
        // missing title shows the generic label. The combined artist - title string stays in title
        // and is reused below to build the local file names.
        val type = msgData?.get("c") as? String ?: "mp3"
        var title = msgData?.get("a") as? String
        var name = if(!title.isNullOrEmpty()){
            val artist = msgData?.get("b") as? String ?: null
            if(!artist.isNullOrEmpty()){
                title = "${artist} - ${title}"
            }
            "${title}.${type}"
        }else{
            "文件"
        }
        rootView?.findViewById<TextView>(R.id.file_name_tv)?.text = name

        // The size is parsed as a byte count; missing or non-numeric values become 0.
        val size = try {msgData?.get("d")?.toString()?.toFloat() ?: 0f} catch (e:Exception){e.printStackTrace();0f}
        // The thresholds are powers of 1024: 1572864 gives 1572864 / 1048576 = 1.50MB, 500 gives
        // 500字节, and 0 gives 0MB.
        val fs = if(size >= 1073741824f){String.format("%.2fGB", size / 1073741824f)}
        else if(size >= 1048576f) {String.format("%.2fMB", size / 1048576f)} else if(size >= 1024f){String.format("%.2fKB", size / 1024f)} else {if (size > 0) "${size.toInt()}字节" else "0MB"}
        name = "文件大小：${fs}"
        rootView?.findViewById<TextView>(R.id.sub_tv)?.text = name

        // Taps on the root close the panel; the content layout's own handler consumes taps on the
        // panel itself, so those never reach this one.
        rootView?.setOnClickListener (::onCloseClick)
        var contentLayout = rootView?.findViewById<View>(R.id.content_Layout)
        contentLayout?.setOnClickListener (::onContentClick)
        var drawable = android.graphics.drawable.GradientDrawable();
        drawable.setCornerRadius(AppUtils.getDimensionPixels(R.dimen.dimens_size_12).toFloat());
        drawable.setColor(Color.parseColor("#FFFFFF"));
        contentLayout?.background = drawable
        // 执行动画
        contentLayout?.let { startEnterAnimation(it) }

        alertText = rootView?.findViewById<TextView>(R.id.alert_tv)
        downloadButton = rootView?.findViewById<Button>(R.id.download_btn)

        // 检查文件是否已经存在
        if(!title.isNullOrEmpty() && title.length > 0){
            // If the audio file exists under the combined title, the panel is finished unless a
            // lyrics URL is set and its .lrc file is missing. Returning here leaves the button
            // without a click listener and hidden behind the status text.
            val catch = CacheKeys.FileStorage.pathResolver
            val path = catch.resolveLocalDir("${title}.${type}")

            var exists = DataCacheUtil.fileExists(path)
            if(exists){
                val lrcUrl = msgData?.get("g") as? String
                if(lrcUrl == null || lrcUrl.isEmpty()){
                    // 没有歌词 忽略
                    showStatus("该文件已保存到手机伴奏")
                    return
                }
                val lrcPath = catch.resolveLocalDir("${title}.lrc")
                var lrcExists = DataCacheUtil.fileExists(lrcPath)
                if(lrcExists){
                    showStatus("该文件已保存到手机伴奏")
                    return
                }
            }
        }

        // This is reached only when something still needs downloading, so only then is the button
        // made clickable.
        downloadButton?.setOnClickListener (::onDownloadButtonClick)
        drawable = android.graphics.drawable.GradientDrawable();
        drawable.setCornerRadius(AppUtils.getDimensionPixels(R.dimen.dimens_size_24).toFloat());
        drawable.setStroke(AppUtils.getDimensionPixels(R.dimen.dimens_size_1),Color.parseColor("#AFAFAF"))
        drawable.setColor(Color.parseColor("#83AD46"));
        downloadButton?.background = drawable
        // 如果正在下载中 恢复下载进度
        val progress = progress
        // A running download found in the field disables the button and skips the expiry check, so
        // a file that expires meanwhile can still finish.
        if(progress >= 0 && progress < 1){
            downloadButton?.text = String.format("下载中：%.0f%%", Math.floor((progress * 100).toDouble()))
            downloadButton?.isEnabled = false
            return
        }

        // 过期检查
        if(isExpired(msgData)){
            // 显示过期提示
            showStatus("该文件已过期")
            return
        }
    }

    /**
     * 消息过期检查
     */
    private fun isExpired(mapData: Map<String, Any?>?): Boolean{
        // The lifetime comes in whole days from content key "f". An absent or unparsable value
        // leaves 0, which marks any message sent at or before now as expired.
        var duration:Long = 0
        try {
            val num = mapData?.get("f")
            if(num != null){
                duration = (num.toString()).toLong()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        val now = Date()

        val timeString = msgInfo.time
        // 定义日期格式
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        // msgInfo.time is read as yyyy-MM-dd HH:mm:ss in the device locale; a null parse result
        // counts as expired.
        var sendTs = dateFormat.parse(timeString)
        if(sendTs == null) return true

        val diffInMillis = now.time - sendTs.time
        // Integer division truncates: a message sent 36 hours ago gives 1 day, so it is expired
        // once the lifetime is 1 day or less.
        val diffInDays = diffInMillis / (1000 * 60 * 60 * 24)

        return diffInDays >= duration
    }


    /**
     * 更新下载失败的UI
     */
    private fun resetAfterFailure(fragment: FileInfoFragment) {
        // Progress is cleared to -1 so a rebuilt view does not resume a dead download; then either
        // the expiry status or a re-enabled save button is shown.
        ToastDialogHelper.showFailToast("下载失败！")
        fragment.progress = -1f
        if(fragment.isExpired(fragment.msgData)){
            fragment.showStatus("该文件已过期")
        } else {
            fragment.downloadButton?.text = "保存到手机伴奏"
            fragment.downloadButton?.isEnabled = true
        }
    }

    /**
     * 显示提示文字
     */
    private fun showStatus(txt: String){
        // The button is hidden and the text shown in its place; onTaskProgress reverses this when
        // a download reports progress.
        downloadButton?.visibility = View.GONE
        alertText?.visibility = View.VISIBLE
        alertText?.setText(txt)
    }

    /**
     * Holds whichever enter or exit animation is current; each new one cancels the previous, so
     * the two never drive the panel at once.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * dialog 退场动画
     */
    private fun dismissWithAnimation() {
        // The listener is told before any animation, so it learns of the dismissal even when the
        // panel view is missing.
        listenerRef?.get()?.onDismissRequest(this)
        this.animatorSet?.cancel()

        val innerView = rootView?.findViewById<View>(R.id.content_Layout)
        if(innerView != null){
            val initialPosition = 0f
            val targetPosition = ScreenAdapter.screenHeight.toFloat()

            // The panel slides down by one screen height while the backdrop alpha falls from 0x7F
            // to 0, both over 300 ms.
            val mainViewAnimator = ObjectAnimator.ofFloat(
                innerView,
                "translationY",
                initialPosition,
                targetPosition
            ).apply {
                duration = 300
            }

            val initialAlpha = 0x7F
            val targetAlpha = 0x00

            val backgroundAnimator = ValueAnimator.ofFloat(initialAlpha.toFloat(), targetAlpha.toFloat()).apply {
                duration = 300
                addUpdateListener { fadeOutBackground(this, this@FileInfoFragment, it) }
            }

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(mainViewAnimator, backgroundAnimator)
            this.animatorSet = animatorSet

            animatorSet?.apply {
                duration = 300
                addListener(object: android.animation.Animator.AnimatorListener{
                    // Android calls onAnimationEnd after onAnimationCancel too. This flag stops a
                    // cancelled exit, for example one replaced by a second dismiss call, from
                    // removing the fragment.
                    private var cancelled = false
                    override fun onAnimationStart(p0: android.animation.Animator) {}
                    override fun onAnimationRepeat(p0: android.animation.Animator) {}
                    override fun onAnimationEnd(p0: android.animation.Animator) {
                        // isAdded keeps parentFragmentManager from being used after the fragment
                        // is already gone; allowing state loss lets removal happen even after the
                        // host has saved its state.
                        if (cancelled || !isAdded) return
                        val fm = parentFragmentManager
                        val transaction = fm.beginTransaction()
                        transaction.remove(this@FileInfoFragment)
                        transaction.commitAllowingStateLoss()
                        this@FileInfoFragment.animatorSet?.cancel()
                        this@FileInfoFragment.animatorSet = null
                    }
                    override fun onAnimationCancel(p0: android.animation.Animator) { cancelled = true }
                })

                start()
            }
        }else{
            // 没有内部元素
            val fm = parentFragmentManager
            val transaction = fm.beginTransaction()
            transaction.remove(this@FileInfoFragment)
            transaction.commit()

        }
    }

    /**
     * 点击外部关闭
     */
    private fun onCloseClick(view: View){
        dismissWithAnimation()
    }

    /**
     * 拦截内部点击，防止上层穿透关闭
     */
    private fun onContentClick(view: View){
    }

    /**
     * A null listener still creates a reference, which then yields null, so later requests do
     * nothing.
     */
    fun setListener(listener: FileInfoListener?){
        this.listenerRef = WeakReference<FileInfoListener>(listener)
    }

    /**
     * 进场动画
     */
    private fun startEnterAnimation(view: View) {
        this.animatorSet?.cancel()
        // The panel starts one screen height below its place and rises to 0, while the backdrop
        // goes from transparent to alpha 0x7F over 300 ms.
        val initialPosition = ScreenAdapter.screenHeight.toFloat()
        val targetPosition = 0f

        val mainViewAnimator = ObjectAnimator.ofFloat(
            view,
            "translationY",
            initialPosition,
            targetPosition
        ).apply {
            duration = 300
        }

        val initialAlpha = 0
        val targetAlpha = 0x7F

        val backgroundAnimator = ValueAnimator.ofFloat(initialAlpha.toFloat(), targetAlpha.toFloat()).apply {
            duration = 300
            addUpdateListener { fadeInBackground(this, this@FileInfoFragment, it) }
        }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(mainViewAnimator, backgroundAnimator)
        this.animatorSet = animatorSet

        this.animatorSet?.apply {
            duration = 300
            start()
        }
    }

    /**
     * 下载按钮
     */
    private fun onDownloadButtonClick(view: View){
        // The button is disabled only when the listener accepts the request by returning true; on
        // false, or with a collected listener, it stays tappable.
        if(listenerRef?.get()?.onDownloadRequest(this, msgInfo) == true){
            downloadButton?.isEnabled = false
        }
    }

    /**
     * 加载视图
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept so onViewCreated and the animations can find children and set the backdrop colour
        // through it.
        rootView =  inflater.inflate(R.layout.chat_file_msg_info_layout, container, false)
        return rootView
    }

    companion object {

        /**
         * 透明度动画
         */
        private fun fadeInBackground(animation: ValueAnimator, fragment: FileInfoFragment, animator: ValueAnimator) {
            // Builds a black colour whose alpha is the animated value: 10.4 becomes 10, which is
            // hex a, padded to #0a000000; 127 gives #7f000000.
            val alpha = fragment.run {
                val value = animation.getAnimatedValue() as Float
                val hexValue = value.toInt().toString(16)
                if (hexValue.length > 1) "#${hexValue}000000" else "#0${hexValue}000000"
            }
            fragment.rootView?.setBackgroundColor(Color.parseColor(alpha))
        }

        /**
         * 透明度动画
         */
        private fun fadeOutBackground(animation: ValueAnimator, fragment: FileInfoFragment, animator: ValueAnimator) {
            // Builds the colour the same way as fadeInBackground, fed values falling toward 0.
            val alpha = fragment.run {
                val value = animation.getAnimatedValue() as Float
                val hexValue = value.toInt().toString(16)
                if (hexValue.length > 1) "#${hexValue}000000" else "#0${hexValue}000000"
            }
            fragment.rootView?.setBackgroundColor(Color.parseColor(alpha))
        }
    }
}
