/*
 * Shows one gift-combo row inside a root layout, stacked vertically by its pointTag slot, with an
 * optional prize image popping out to its right. updateWithMessage either continues the combo
 * (same sender and gift) or refills the row for a new pair, reads the shown count and prize data
 * from the message JSON, then slides the row in or pulses its count. A caller drives onTick
 * repeatedly: each tick adds 0.5 to a fade timer and a burst timer, removing the prize image at
 * 1.5 and dismissing the row at 3.5, while every update resets the fade timer. dismiss tells the
 * listener once, then fades the row out and detaches it. getAverageInterval lets the caller judge
 * combo speed from the run's start time and message count.
 */
package app.live.gift2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import com.app.hero.ui.R
import com.app.hero.ui.live.LiveMainActivity
import com.bumptech.glide.Glide
import app.audio.volume.applyPlainStyle
import app.audio.volume.applyShadowStyle
import app.audio.volume.applyBoldStyle
import app.audio.volume.applyRegularStyle
import app.download2.AccountDbManager
import app.flow3.dpToPx
import app.gift2.GiftMessage
import app.gift2.UserInfo2
import app.gift3.LiveResourceManager
import app.gift3.SoundEffectManager
import app.image.ImageLoader
import app.sing.score.ScoreInfo
import app.sing.score.GiftBurstWinAnimator
import app.util2.AppUtils
import app.util2.JsonUtil
import com.bumptech.glide.load.resource.bitmap.CircleCrop

/**
 * Construction inflates the row at once, adds it hidden to rootLayout and offsets it by the
 * pointTag slot.
 */
class GiftComboView(currActivity: FragmentActivity, rootLayout: ViewGroup, pointTag: Int, liveRoomSingHeight: Int) {

    private val activity = currActivity
    private val rootView  = rootLayout
    public val pointTag = pointTag

    private val contentView: ConstraintLayout by lazy {
        LayoutInflater.from(activity).inflate(R.layout.live_room_gift_num_item_layout, rootView, false) as ConstraintLayout
    }

    // 是否处于显示状态
    var visible = false
        private set
    /**
     * Reading contentView here triggers the lazy inflation; for example pointTag 2 gives 85dp
     * converted to pixels and truncated.
     */
    private val topMargin = contentView.context.dpToPx(pointTag * 42.5f).toInt()
    /**
     * Empty until the first message; while empty, avatar clicks do nothing.
     */
    var sendUserId = ""
        private set
    private var giftId = ""
    private val giftNameTv: AppCompatTextView
    // 标识连击确立和连击次数
    private var comboCount = 0.0
    /**
     * Set only when a new sender/gift run starts, so intervals are measured from the first message
     * of the run.
     */
    private var lastTime = 0L
    // 显示几个
    private var comboNum = 0
    // 计时，达到 3.5 则触发消失效果
    private var fadeTimer = 0.0
    // 爆炸效果时间
    private var burstTimer = 0.0
    // 爆炸效果
    private var burstView: ImageView? = null
    /**
     * Created on first prize and reused for later prizes.
     */
    private var prizeRenderer: PrizeBitmapRenderer? = null

        private set(value) {
            field = value
        }

    /**
     * Cleared after the first onDismissed, so the callback fires at most once per listener.
     */
    private var listener: GiftComboListener? = null



    init {
        // The margin is applied before addView so the row lands in its slot.
        contentView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = this@GiftComboView.topMargin
        }
        rootView.addView(contentView)
        // INVISIBLE, not GONE, keeps the row laid out, so its width is known before slideIn and
        // prize placement read it.
        contentView.visibility = View.INVISIBLE
        giftNameTv = contentView.findViewById(R.id.gift_name)
        contentView.findViewById<View>(R.id.gift_num_avater).setOnClickListener {
            // Forwards a UserInfo2 carrying only the id; if the activity is not a
            // LiveMainActivity, nothing happens.
            if(this.sendUserId.length>0) {
                val userInfo = UserInfo2()
                userInfo.setUserId(this.sendUserId)
                (activity as? LiveMainActivity)?.onSongSelected(userInfo)
            }
        }
    }



    @SuppressLint("SetTextI18n")
    fun updateWithMessage(msg: GiftMessage) {

        // 同一个人连击
        if(this.sendUserId == msg.sendUserId && this.giftId == msg.giftId){
            comboCount++
        }else{
            comboCount = 1.0
            lastTime = System.currentTimeMillis()
            comboNum = 1
            //是否是待处理的消息
            if(msg.pending){
                val num = contentView.findViewById<AppCompatTextView>(R.id.gift_num_x)
                num.applyShadowStyle(Color.parseColor("#FFF5EBCC"))
                val numNum = contentView.findViewById<AppCompatTextView>(R.id.gift_num_num_tv)
                numNum.applyShadowStyle(Color.parseColor("#FFF5EBCC"))
                giftNameTv.applyShadowStyle(Color.parseColor("#FFFFE76E"))
            }else{
                val num = contentView.findViewById<AppCompatTextView>(R.id.gift_num_x)

                num.applyPlainStyle(Color.parseColor("#FFF5EBCC"))

                val numNum = contentView.findViewById<AppCompatTextView>(R.id.gift_num_num_tv)

                numNum.applyPlainStyle(Color.parseColor("#FFF5EBCC"))

                giftNameTv.applyPlainStyle(Color.parseColor("#FFFFE76E"))

            }

            // Avatar and name are reloaded only when the sender changes, so a new gift from the
            // same sender keeps them.
            if(this.sendUserId != msg.sendUserId){
                this.sendUserId = msg.sendUserId
                val node = contentView.findViewById<ImageView>(R.id.gift_num_avater)
                Glide.with(node)
                    .load(msg.sendUserHeadUrl)
                    .placeholder(R.drawable.user_def_icon2)
                    .error(R.drawable.user_def_icon2)
                    .transform(CircleCrop())
                    .into(node)
                contentView.findViewById<AppCompatTextView>(R.id.gift_num_user_name_tv).apply {
                    text = msg.sendUserName
                    if(msg.pending){
                        applyBoldStyle()
                    }else{
                        applyRegularStyle()
                    }

                }
            }

            this.giftId = msg.giftId
            val node = contentView.findViewById<ImageView>(R.id.gift_num_gift_icon)
            // With no gift URL, the default icon is shown instead.
            if(!msg.giftUrl.isNullOrEmpty()){
                val giftIconPath = app.util2.DataCacheUtil.getGiftIconPath(msg.giftUrl)
                ImageLoader.loadWithPlaceholder(node,msg.giftUrl,giftIconPath,R.drawable.user_default_icon)
            }else{
                node.setImageResource(R.drawable.user_default_icon)
            }
        }

        // Parse failures below are printed, and any fields read before the failure keep their new
        // values.
        val giftMsg = msg.otherMsgContent
        var prizeItem: PrizeItem? = null
        var giftBurstWinAm: ScoreInfo? = null
        if(giftMsg!=null){
            try{
                var giftMsgJsonObject = giftMsg.getJSONObject("giftMsg")
                this.comboNum = JsonUtil.getJsonInt(giftMsgJsonObject,"a")
                // A non-empty "d" changes the label: with d = "x10", the format gets (giftName,
                // "x10"); with d empty, it gets (send_out text, giftName).
                val prizeValueStr = JsonUtil.getJsonString(giftMsgJsonObject, "d") ?: ""
                val likeStr = ""
                this.giftNameTv.text = with(contentView.resources) {
                    val name = msg.giftName ?: ""
                    getString(R.string.send_out_format,
                        if (prizeValueStr.length > 0) name else getString(R.string.send_out),
                        if (prizeValueStr.length == 0) name else prizeValueStr)
                }
                // A positive "b" builds a prize; the sender id is stored in text so showPrizeItems
                // can compare it with the current user.
                val type = JsonUtil.getJsonInt(giftMsgJsonObject,"b")
                if(type>0){
                    prizeItem = PrizeItem()
                    prizeItem.type = type
                    prizeItem.numbers  =  JsonUtil.getJsonString(giftMsgJsonObject, "c") ?:likeStr
                    prizeItem.count = JsonUtil.getJsonInt(giftMsgJsonObject,"se")
                    prizeItem.level = JsonUtil.getJsonInt(giftMsgJsonObject,"sf")
                    prizeItem.text = sendUserId
                }
                JsonUtil.getJsonInt(giftMsgJsonObject, "e")
            }catch(e: Exception){
                e.printStackTrace()
            }
        }

        // First display sets the count without animation, then posts so the row has a measured
        // width; the visible check skips work if dismiss ran first.
        if (!visible) {
            visible = true
            val numNum = contentView.findViewById<TextView>(R.id.gift_num_num_tv)
            numNum.text  = comboNum.toString()
            contentView.post {
                if (!visible) {
                    return@post
                }
                slideIn()
                showPrizeItems(prizeItem,giftBurstWinAm)

            }
        } else {
            // Already showing: only the count pulses, and any prize is shown on the next pass.
            animateCount()
            contentView.post {
                if (!visible) {
                    return@post
                }
                this.showPrizeItems(prizeItem,giftBurstWinAm)
            }
        }
        // 重置下降低
        fadeTimer = 0.0
    }


    /**
     * Replaces any earlier prize image with a new one placed right of the row, pops it in, and may
     * play a reward sound.
     */
    private fun showPrizeItems(prizeItem : PrizeItem?, giftBurstWinAm : ScoreInfo?) {
        if(prizeItem!=null){
            if(prizeRenderer == null)
                prizeRenderer = PrizeBitmapRenderer()
            val renderer = prizeRenderer ?: return
            // If no bitmap can be composed, the existing burst view stays.
            val bm = renderer.composePrizeBitmap(prizeItem) ?: return
            removeBurstView(this.burstView)
            this.burstView = null
            this.burstTimer = 0.0

            val iv = ImageView(activity)
            this.burstView = iv

            iv.setImageBitmap(bm)

            val flp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
            // Subtracting half the bitmap height centres the image on the row's top plus
            // dimens_size_15.
            flp.topMargin = topMargin + AppUtils.getDimensionPixels(R.dimen.dimens_size_15) - bm.height / 2
            // Uses the row's measured width, which is why callers run this inside a post.
            flp.leftMargin = contentView.width + AppUtils.getDimensionPixels(R.dimen.dimens_size_8)
            iv.layoutParams = flp
            rootView.addView(iv)

            // 缩放动画：放大再缩小
            val scaleX = ObjectAnimator.ofFloat(iv, "scaleX", 3f, 1f)
            val scaleY = ObjectAnimator.ofFloat(iv, "scaleY", 3f, 1f)
            val alpha = ObjectAnimator.ofFloat(iv, "alpha", 0.3f, 1f)

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleX, scaleY, alpha)
            animatorSet.duration = 150
            animatorSet.start()

            val userId = AccountDbManager.getInstance().getCurrentUserId()

            // A level-1 prize sent by someone other than the current user gets count -1, which
            // suppresses the sound; other levels play for everyone when count is above 0.
            if (prizeItem.level == 1 && prizeItem.text != userId) {
                prizeItem.count = -1
            }

            if (prizeItem.count > 0) {
                // The count is used as the key for the live resource; the sound plays only if that
                // item has a URL.
                val itemTemp = LiveResourceManager.instance.getLiveItem(prizeItem.count)
                if (itemTemp?.url != null) {
                    SoundEffectManager.get().playEffect(
                        itemTemp.url!!, itemTemp.id, itemTemp.sortOrder,
                        R.raw.gift_reward_sound
                    )
                }
            }
        }
        if(giftBurstWinAm!=null){
            val userId = AccountDbManager.getInstance().getCurrentUserId()
            // Same rule as for prizes: a timing score of 1 for another user's comment drops the
            // score so nothing plays.
            if (giftBurstWinAm.getTimingScore() == 1 && giftBurstWinAm.getComment() != userId) {
                giftBurstWinAm.setScore(-1)
            }
            if (giftBurstWinAm.getScore() > 0) {
                GiftBurstWinAnimator(
                    this.activity,
                    this.rootView
                ).play(giftBurstWinAm)
            }
        }
    }

    /**
     * The image is cleared and the view detached before the bitmap is recycled on a later
     * main-loop pass, so the view no longer draws it.
     */
    private fun removeBurstView(iv: ImageView?) {
        if (iv != null) {
            val drawable: Drawable = iv.drawable
            val bm = drawable.toBitmap()
            iv.setImageBitmap(null)
            rootView.removeView(iv)
            rootView.post { AppUtils.recycleBitmap(bm) }
        }
    }

    private fun slideIn() {
        contentView.visibility = View.VISIBLE
        //从左到右的出现效果
        val animator = ObjectAnimator.ofFloat(contentView, "translationX",
            (-100 - contentView.width).toFloat(),
            86f,
            0f,
            8f,
            0f)
        animator.duration = 300
        animator.start()
    }

    // 数量跳动效果
    private fun animateCount() {
        val numNum = contentView.findViewById<TextView>(R.id.gift_num_num_tv)
        numNum.text  = comboNum.toString()
        // 缩放动画：放大再缩小
        val scaleX = ObjectAnimator.ofFloat(numNum, "scaleX", 3f, 1f)
        val scaleY = ObjectAnimator.ofFloat(numNum, "scaleY", 3f, 1f)
        val alpha = ObjectAnimator.ofFloat(numNum, "alpha", 0.3f, 1f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(scaleX, scaleY, alpha)
        animatorSet.duration = 180
        animatorSet.start()

    }


    // 处理连击衰减，每次调用计时增加 0.5
    fun onTick() {
        // A negative timer marks a tick-driven dismissal, and later ticks do nothing.
        if (fadeTimer < 0) {
            return
        }
        fadeTimer += 0.5

        // burstTimer is reset only when a new prize image appears, so it is removed after three
        // ticks; the row needs seven ticks without an update to dismiss.
        burstTimer += 0.5
        // 计时达到 1.5 后清除爆炸视图
        if (burstTimer >= 1.5) {
            val bv = burstView
            if (bv != null) {
                // The field is cleared before the fade so a prize added meanwhile is not removed;
                // the old view is detached when the animation ends.
                burstView = null
                // 渐隐退出动画
                val fadeOut = AlphaAnimation(1f, 0f)
                fadeOut.duration = 150
                fadeOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        removeBurstView(bv)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                bv.startAnimation(fadeOut)
            }
        }
        // 计时达到 3.5 后消失
        if (fadeTimer >= 3.5) {
            // Sends the timer negative so the guard above stops further ticks.
            fadeTimer = -100.0
            dismiss()
        }
    }

    fun dismiss() {
        // Repeated calls do nothing once the row is hidden.
        if (!visible) {
            return
        }
        visible = false
        // The listener hears about the dismissal before the fade starts, not after it.
        this.listener?.onDismissed(this)
        this.listener = null

        //移除爆炸视图
        removeBurstView(this.burstView)
        this.burstView = null

        // 渐隐退出动画
        val fadeOut = AlphaAnimation(1f, 0f)
        fadeOut.duration = 300
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // The row is detached only after the 300ms fade finishes.
                rootView.removeView(contentView)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        contentView.startAnimation(fadeOut)
    }


    /**
     * Example: a run that started 1000ms ago with comboCount 4 gives 250ms; before any message
     * comboCount is 0.0, and the division yields Infinity.
     */
    fun getAverageInterval(currTime: Long): Double {
        // 时间差除以数量，就是平均每次间隔
        return (currTime - this.lastTime).toDouble() / this.comboCount.toDouble()
    }

    fun setListener(d: GiftComboListener?) {
        this.listener = d
    }

    /**
     * Only the avatar changes, and only when iconUrl is non-empty; it loads through ImageLoader
     * with a cache path, without the circle crop used in updateWithMessage.
     */
    fun updateUserInfo(userInfo: UserInfo2) {
        val node = contentView.findViewById<ImageView>(R.id.gift_num_avater)
        if(!userInfo.iconUrl.isNullOrEmpty()){
            val cachePath = app.util2.DataCacheUtil.getAppImagePath(userInfo.iconUrl)
            ImageLoader.loadWithPlaceholder(node,userInfo.iconUrl,cachePath,R.drawable.user_default_icon)
        }
    }

}
