/*
 * Shows a full-screen lottery over a live room. Cards are laid out from the room's gift list and
 * shuffled, and then the author draws them one tap at a time or all at once. show() must run
 * first: it stores the RoomInfo that every later step reads, and it branches on whether the
 * current user is the author. The author gets the countdown and draw buttons, while other viewers
 * watch the shuffle and can only close the overlay. An integer state gates every transition (0
 * waiting for the author to start, 1 while cards animate, 2 when cards can be picked, 3 while
 * results show), a one-second Timer drives the countdown and forces a draw at zero, and
 * LotteryResultOverlay shows rewards and sends messages back that start the next round or dismiss
 * the overlay.
 */
package app.dialog2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.AssetFileDescriptor
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.app.hero.ui.R
import com.app.hero.ui.customview.MyCircleImageView
import com.opensource.svgaplayer.SVGAImageView

import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlin.math.ceil
import kotlin.math.floor

import app.download2.AccountDbManager
import app.util2.AppLog
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.util2.ImageUtils
import app.live2.LiveRoomManager
import app.image.ImageLoader
import app.model2.Gift
import app.model2.RoomInfo
import app.live.gift.LotteryResultOverlay

/**
 * Lint's inflate-without-parent warning is suppressed because rootView is inflated with a null
 * parent, and show() gives it MATCH_PARENT layout params itself before adding it to layout.
 */
@SuppressLint("InflateParams")
class LotteryOverlay(private val activity: FragmentActivity, private val layout: ViewGroup) {

    /**
     * The parser is created on the first card-back decode, with the activity as its context.
     */
    private val svgaParserLazy = lazy {
        SVGAParser(activity)
    }

    private val svgaParser by svgaParserLazy
    /**
     * Seconds left on the countdown. It is set from level in show() and from total in
     * startRound(), and each timer tick decrements it, so it can drop below zero.
     */
    private var countdown = 0
    /**
     * Visible card views in slot order. The card at position i is bound to gifts[i] in show(), and
     * layoutCards clears and refills this list.
     */
    private val cardViews = ArrayList<View>()
    private var lotteryInfo: RoomInfo? = null
    private var countdownView: TextView? = null
    private var lotteryTitleView: TextView? = null
    private val rootViewLazy = lazy {
        val root = LayoutInflater.from(activity)
            .inflate(R.layout.live_room_lottery_layout, null) as ConstraintLayout
        return@lazy root
    }
    private val rootView by rootViewLazy
    /**
     * 0 = author has not started, 1 = cards flipping or shuffling, 2 = cards can be picked, 3 =
     * result overlay showing.
     */
    private var state = 0
    /**
     * Created on the first drawReward and reused for every later round.
     */
    private var controller: LotteryResultOverlay? = null
    private var timer: Timer? = null
    /**
     * Draws the author still has. A card tap decrements it, drawing all sets it to 0, and
     * drawReward uses it to pick which tag is the current prize.
     */
    private var drawCount = 0

    /**
     * Plays a bundled asset sound once on a new background thread, so opening and preparing the
     * file do not block the caller. A null assets manager makes it return silently, and any
     * failure is only logged.
     */
    fun playSound(file: String) {
        Thread {
            try {
                val afd: AssetFileDescriptor = activity.assets?.openFd(file) ?: return@Thread
                try {
                    val mp = MediaPlayer()
                    try {
                        // Each call owns its own MediaPlayer and frees it here once playback
                        // completes.
                        mp.setOnCompletionListener {
                            mp.stop()
                            mp.release()
                        }
                        mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                        mp.isLooping = false
                        mp.prepare()
                        mp.start()
                    } catch (e: Exception) {
                        // If setup fails before playback starts, the player is released here and
                        // the exception is rethrown to the outer catch for logging.
                        mp.release()
                        throw e
                    }
                } finally {
                    // MediaPlayer allows the descriptor to be closed once setDataSource returns.
                    afd.close()
                }
            } catch (e: Exception) {
                AppLog.logKlog("抽奖音效播放异常 $e")
            }
        }.start()
    }

    /**
     * Attaches and starts the overlay. It must be called before the other methods, since
     * drawReward and reportAction read lotteryInfo.
     */
    fun show(info: RoomInfo) {
        this.lotteryInfo = info
        val layoutParams = ConstraintLayout.LayoutParams(-1, -1)
        rootView.layoutParams = layoutParams
        layout.addView(rootView)
        // Fades the background from transparent to black at alpha 102 (0x66) over 300 ms by
        // building an ARGB hex string on each frame.
        val animator = ValueAnimator.ofFloat(0f, 102f)
        animator.duration = 300
        animator.addUpdateListener {
            val i = animator.animatedValue as Float
            val hex = i.toInt().toString(16)
            var hexColor = "#${hex}000000"
            // Single-digit hex values need a leading zero to keep eight digits: at 10 the hex is
            // "a" and the color is "#0a000000", and at 102 it is "#66000000".
            if (hex.length <= 1) hexColor = "#0${hex}000000"
            rootView.setBackgroundColor(Color.parseColor(hexColor))
        }
        animator.start()
        // Runs after lotteryInfo is assigned, because the avatar choice reads its author and
        // description.
        this.playEntryAnimation(rootView)
        this.countdown = info.level
        this.drawCount = info.count
        // layoutCards fills cardViews with at most 12 cards and never more than the gift count, so
        // gifts[gifIndex] stays in range.
        val cardsCount = info.gifts.size
        layoutCards(rootView, cardsCount)
        val userId = AccountDbManager.getInstance().currentUserId
        var gifIndex = 0
        cardViews.forEach { cardView ->
            val gift = info.gifts[gifIndex]
            bindPrize(cardView, gift)
            // Only the author gets tap handlers, so other viewers' cards never trigger a draw.
            if (userId == info.author) {
                cardView.setOnClickListener { // 主播可点击卡片抽奖
                    this?.let {
                        // Taps count only after the shuffle has finished and state is 2.
                        // drawReward then sets state 3, so a second tap does nothing until the
                        // next round.
                        if (this.state != 2) {
                            return@setOnClickListener
                        }
                        // The decrement comes before drawReward(1), which derives the tag index
                        // from the new drawCount.
                        this.drawCount -= 1
                        if (this.lotteryTitleView != null && this.lotteryTitleView?.visibility == View.VISIBLE) {
                            this.lotteryTitleView?.text = "抽奖次数: %d".format(this.drawCount)
                        }
                        rootView.findViewById<ConstraintLayout>(R.id.content_view).animate()
                            .alpha(0f)
                            .setDuration(300)
                        this.drawReward(1)
                        // Event 2 sends the winner notice; reportAction drops it unless the user
                        // is the author.
                        this.reportAction(2)
                    }
                }
            }
            gifIndex += 1
        }
        countdownView = rootView.findViewById(R.id.lottery_countdown_tv)
        val countdownBg = rootView.findViewById<ImageView>(R.id.lottery_countdown_bg)
        lotteryTitleView = rootView.findViewById(R.id.lottery_title_tv)
        if (userId == info.author) {
            lotteryTitleView?.visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.lottery_title_aud).visibility = View.GONE
            lotteryTitleView?.text = "抽奖次数: %d".format(this.drawCount)
            countdownView?.visibility = View.VISIBLE
            countdownBg.visibility = View.VISIBLE
            // The countdown starts at once. If it reaches zero, resetAndDraw draws everything,
            // whether or not a button was pressed.
            this.startCountdown()
            rootView.findViewById<Button>(R.id.lottery_auto_btn).run {
                text = "自动抽奖(%d)".format(drawCount)
                setOnClickListener {
                    // RemainRounds is 1, which startDraw treats as drawing all remaining prizes at
                    // once.
                    this@LotteryOverlay.startDraw(Runcible.RemainRounds)
                }
            }
            rootView.findViewById<Button>(R.id.lottery_btn)
                .setOnClickListener {
                    // Code 2 flips the cards, shuffles them and then lets the author pick one at a
                    // time.
                    this@LotteryOverlay.startDraw(2)
                }
            // 拦截背景点击
            rootView.setOnClickListener {
            }
        } else {
            lotteryTitleView?.visibility = View.GONE
            rootView.findViewById<View>(R.id.lottery_title_aud).visibility = View.VISIBLE
            countdownView?.visibility = View.GONE
            countdownBg.visibility = View.GONE
            rootView.findViewById<View>(R.id.lottery_btn).visibility = View.INVISIBLE
            rootView.findViewById<View>(R.id.lottery_auto_btn).visibility = View.INVISIBLE
            rootView.findViewById<View>(R.id.lottery_tips).visibility = View.INVISIBLE
            rootView.findViewById<ImageView>(R.id.lottery_aud_close_btn)
                .run {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        // The room cache is marked finished before the overlay is removed.
                        LiveRoomManager.getInstance().getCache().markFinished()
                        this@LotteryOverlay.dismiss()
                    }
                }
            // 用户进来是蒙层显示卡片背面
            this.state = 1
            // Viewers skip startDraw and run the same sequence on fixed delays: the flip at 600
            // ms, the shuffle 600 ms later, and the pickable state 1600 ms after that. The later
            // steps run only while state is still 1.
            Handler().postDelayed({
                this@LotteryOverlay.showCardBacks(true)
                if (this.state == 1) {
                    Handler().postDelayed({
                        // 洗牌
                        this@LotteryOverlay.scatterCards(this@LotteryOverlay.rootView)
                        Handler().postDelayed(
                            {
                                if (this.state == 1) {
                                    this.state = 2
                                }
                            },
                            1600
                        )
                    }, 600)
                }
            }, 600)
        }
        // The start sound plays for the author and viewers alike.
        playSound("ktvLottery/live_room_lottery_start.mp3")
    }

    /**
     * Turns every card to its back and plays the card-back SVGA on each one. With showAnim, the
     * card rotates from 0 to -180 degrees while its inner view is pre-rotated -180, so the two
     * rotations cancel once the flip ends. Without it, the back is made opaque at once.
     */
    private fun showCardBacks(showAnim: Boolean) {
        val cardAnimImageViews = mutableListOf<SVGAImageView>()
        cardViews.forEach { // 设置背面的view动画
            val cardAnim = it.findViewById<SVGAImageView>(R.id.lottery_card_anim)
            cardAnimImageViews.add(cardAnim)
            if (showAnim) {
                cardAnim.rotationY = -180F
                ObjectAnimator.ofFloat(it, "rotationY", 0F, -180F).apply {
                    duration = 300
                }.start()
            } else {
                cardAnim.alpha = 1F
            }
        }
        // Decoding is asynchronous. One parsed entity is shared, but each view gets its own
        // SVGADrawable, so each plays on its own.
        this.svgaParser.decodeFromAssets(
            "ktvLottery/live_room_lottery_card_back_anim.svga",
            object :
                SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    cardAnimImageViews.forEach {
                        val drawable = SVGADrawable(videoItem)
                        it.setImageDrawable(drawable)
                        it.startAnimation()
                    }
                }

                override fun onError() {
                    AppLog.logKlog("动画文件解析失败")
                }
            }
        )
        // 150 ms is half of the 300 ms flip, so the back becomes opaque when the card is edge-on.
        if (showAnim) {
            Handler().postDelayed({
                cardAnimImageViews.forEach {
                    it.alpha = 1F
                }
            }, 150)
        }
    }

    /**
     * Chooses which of the twelve fixed card slots are shown for a given count, then rebuilds
     * cardViews in slot order. Each slot's tag holds the two numbers from its id.
     */
    private fun layoutCards(rootView: View, cardsCount: Int) {
        val v1 = rootView.findViewById<ConstraintLayout>(R.id.lottery_img_0_0).apply {
            tag = Point(0, 0)
        }
        val v2 = rootView.findViewById<ConstraintLayout>(R.id.lottery_img_0_1).apply {
            tag = Point(0, 1)
        }
        val v3 = rootView.findViewById<ConstraintLayout>(R.id.lottery_img_0_2).apply {
            tag = Point(0, 2)
        }
        val v4 = rootView.findViewById<ConstraintLayout>(R.id.lottery_img_0_3).apply {
            tag = Point(0, 3)
        }
        val v5 = rootView.findViewById<ConstraintLayout>(R.id.lottery_img_1_0).apply {
            tag = Point(1, 0)
        }
        val v6 = rootView.findViewById<ConstraintLayout>(R.id.lottery_img_1_1).apply {
            tag = Point(1, 1)
        }
        val v7 = rootView.findViewById<ConstraintLayout>(R.id.lottery_img_1_2).apply {
            tag = Point(1, 2)
        }
        val v8 = rootView.findViewById<ConstraintLayout>(R.id.lottery_img_1_3).apply {
            tag = Point(1, 3)
        }
        val v9 = rootView.findViewById<ConstraintLayout>(R.id.lottery_img_2_0).apply {
            tag = Point(2, 0)
        }
        val v10 = rootView.findViewById<ConstraintLayout>(R.id.lottery_img_2_1).apply {
            tag = Point(2, 1)
        }
        val v11 = rootView.findViewById<ConstraintLayout>(R.id.lottery_img_2_2).apply {
            tag = Point(2, 2)
        }
        val v12 = rootView.findViewById<ConstraintLayout>(R.id.lottery_img_2_3).apply {
            tag = Point(2, 3)
        }
        val cards = listOf<View>(v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11, v12)
        cardViews.clear()
        when (cardsCount) {
            // For 4, 5, 6 and 9, the first tag number is limited to ceil(count / 3) and the second
            // to 2 (for 4) or 3 (otherwise), and the first count slots inside that grid are shown.
            // Example: for 5 the limits are 2 and 3, giving a 6-slot grid, and slot (1, 2) is
            // hidden as the sixth.
            4, 5, 6, 9 -> {
                val targetRows = if (cardsCount == 4) 2 else 3
                var index = 0
                cards.forEach { item ->
                    val point = item.tag as Point
                    if (point.y >= targetRows) {
                        item.visibility = View.GONE
                    }
                    else {
                        val targetColumns = ceil(cardsCount / 3.0)
                        if (point.x >= targetColumns) {
                            item.visibility = View.GONE
                        }
                        else {
                            if (index < cardsCount) {
                                item.visibility = View.VISIBLE
                                cardViews.add(item)
                            }
                            else {
                                item.visibility = View.GONE
                            }
                            // index counts only slots inside the grid, so hidden out-of-grid slots
                            // do not use up the count.
                            index += 1
                        }
                    }
                }
            }

            else -> {
                // Any other count takes the first slots in list order: more than 12 shows all 12,
                // and 0 shows none.
                cards.forEachIndexed { index, cardView ->
                    if (index < cardsCount) {
                        cardView.visibility = View.VISIBLE
                        cardViews.add(cardView)
                    }
                    else {
                        cardView.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Fills one card with the gift's label and, when the URL is not empty, its icon, using the
     * local path from DataCacheUtil as the file cache.
     */
    private fun bindPrize(rootView: View, prize: Gift) {
        val prizeImgView = rootView.findViewById<ImageView>(R.id.lottery_prize_img)
        if (prize.iconUrl.isNotEmpty()) {
            val prizeLocalFile = DataCacheUtil.getAppImagePath(prize.iconUrl)
            ImageLoader.loadWithPlaceholder(
                prizeImgView,
                prize.iconUrl,
                prizeLocalFile,
                -1
            )
        }
        rootView.findViewById<TextView>(R.id.lottery_prize_tv).text = prize.label
    }

    /**
     * Pops the content panel in from 20% scale and picks the avatar. The author gets the locally
     * cached account avatar if one loads; otherwise the URL in lotteryInfo.description is used,
     * and if that is empty the default icon.
     */
    private fun playEntryAnimation(rootView: View) {
        val contentView = rootView.findViewById<ConstraintLayout>(R.id.content_view)
        ObjectAnimator.ofFloat(contentView, "scaleX", .2f, 1f).also { anim1 ->
            ObjectAnimator.ofFloat(contentView, "scaleY", .2f, 1f).also { anim2 ->
                AnimatorSet().apply {
                    playTogether(anim1, anim2)
                    duration = 300
                }.start()
            }
        }
        val avatarView =
            rootView.findViewById<MyCircleImageView>(R.id.lottery_avater)
        val userId: String? = AccountDbManager.getInstance().currentUserId
        var userAvatar: Drawable? = null
        if (lotteryInfo?.author == userId) {
            userAvatar = ImageUtils.loadDrawableFile(CacheKeys.AccountInfo.getAvatarCachePath())
        }
        if (userAvatar != null) {
            avatarView.setImageDrawable(userAvatar)
        }
        else {
            val imgUrl = lotteryInfo?.description ?: ""
            if (imgUrl.isNotEmpty()) {
                val logoLocalFile = DataCacheUtil.getAppImagePath(imgUrl)
                ImageLoader.loadWithPlaceholder(
                    avatarView, imgUrl, logoLocalFile,
                    R.drawable.user_default_icon
                )
            }
            else {
                avatarView.setImageResource(R.drawable.user_default_icon)
            }
        }
    }

    /**
     * Entry point for the author's buttons and for the countdown at zero. It runs only from state
     * 0, so the lottery starts once; it then hides the start controls.
     */
    private fun startDraw(rounds: Int) {
        if (this.state != 0) {
            return
        }
        this.state = 1
        rootView.findViewById<View>(R.id.lottery_btn).visibility = View.INVISIBLE
        rootView.findViewById<View>(R.id.lottery_auto_btn).visibility = View.INVISIBLE
        rootView.findViewById<View>(R.id.lottery_tips).visibility = View.INVISIBLE
        when (rounds) {
            // The draw-all path skips flipping and shuffling and goes straight to results with
            // drawCount 0. It sends no start event.
            Runcible.RemainRounds -> { // 全部抽取
                this.drawCount = 0
                rootView.findViewById<ConstraintLayout>(R.id.content_view).animate()
                    .alpha(0f)
                    .setDuration(300)
                this.drawReward(2)
            }
            else -> {
                // With more than one draw left, the author gets a jump button that draws
                // everything that remains; drawRemaining acts only once state is 2.
                if (this.drawCount > 1) {
                    this.rootView.findViewById<View>(R.id.lottery_jump_alert_bg)
                        .run {
                            visibility = View.VISIBLE
                            findViewById<Button>(R.id.lottery_jump_btn).setOnClickListener {
                                this@LotteryOverlay.drawRemaining()
                            }
                        }
                }
                // Code 3 would show the backs without animation and skip the shuffle, leaving
                // state at 1.
                this.showCardBacks(rounds != 3)
                if (rounds != 3) {
                    // The shuffle waits 600 ms for the flip. The 1600 ms that follows covers the
                    // shuffle: forward moves end within 500 ms, and the returns start at 1000 ms
                    // and end by 1500 ms.
                    Handler().postDelayed(
                        {
                            if (this.state == 1) {
                                // 洗牌
                                this@LotteryOverlay.scatterCards(this@LotteryOverlay.rootView)
                                Handler().postDelayed(
                                    {
                                        if (this.state == 1) {
                                            this.state = 2
                                        }
                                    },
                                    1600
                                )
                            }
                        }, 600
                    )
                }
                // Event 1 reports the lottery start.
                reportAction(1)
            }
        }
    }

    /**
     * Moves every card to the center of lottery_cads_bg and back, and plays the shuffle sound
     * once. It reads view sizes and positions, so the cards must already be laid out. With no
     * cards it does nothing.
     */
    private fun scatterCards(rootView: View) {
        val cards = cardViews
        if (cards.size <= 0) {
            return
        }
        val firstCard = cards.first()
        val aimCardTopX = firstCard.width
        val aimCardTopY = firstCard.height
        val imgCads = rootView.findViewById<View>(R.id.lottery_cads_bg)
        // The offset that centers a card of the first card's size in the background: a 600-wide
        // background with 100-wide cards gives 250.
        val translateX: Float = (imgCads.width / 2f) - (aimCardTopX / 2f)
        val translateY: Float = (imgCads.height / 2f) - (aimCardTopY / 2f)
        // 洗牌音效只播放一次，播放后置为 -1
        var cardIndex = 0.0
        cards.forEach { card ->
            val fromXValue = 0f
            // TranslateAnimation deltas are relative to the card's own position, so subtracting
            // card.x sends every card to the same spot.
            val toXValue = translateX - card.x
            val fromYValue = 0f
            val toYValue = translateY - card.y
            val translateAnimX = TranslateAnimation(
                fromXValue,
                toXValue,
                fromYValue,
                toYValue
            ).apply {
                // fillAfter keeps the cards stacked at the center until the return animation
                // replaces this one.
                fillAfter = true
                duration = 300
                // A random start delay of 0 to 199 ms: a random value of 0.537 gives 537, and 537
                // % 200 is 137.
                startOffset = Math.random().times(1000).toLong() % 200
            }
            card.startAnimation(translateAnimX)
            translateAnimX.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    // cardIndex counts finished moves, and the sound plays when it reaches
                    // floor(size * 0.6). With 9 cards, floor(5.4) is 5, so the sound plays after
                    // the fifth card lands.
                    if (cardIndex >= 0) {
                        cardIndex += 1
                        if (cardIndex >= floor(cards.size * 0.6)) {
                            cardIndex = -1.0
                            playSound("ktvLottery/live_room_lottery_xipai.mp3")
                        }
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
        // At 1000 ms all forward moves (at most 200 + 300 ms) are done. If state has moved on from
        // 1 by then, no return animation starts.
        Handler().postDelayed({
            if (this.state == 1) {
                cards.forEach { card ->
                    val fromXValueReverse = translateX - card.x
                    val toXValueReverse = 0f
                    val fromYValueReverse = translateY - card.y
                    val toYValueReverse = 0f
                    val translateAnimXReverse = TranslateAnimation(
                        fromXValueReverse,
                        toXValueReverse,
                        fromYValueReverse,
                        toYValueReverse
                    )
                    // With fillAfter off, the returned cards rest at their layout positions with
                    // no transform left over.
                    translateAnimXReverse.fillAfter = false
                    translateAnimXReverse.duration = 300
                    translateAnimXReverse.startOffset = (Math.random() * 1000).toLong() % 200
                    card.startAnimation(translateAnimXReverse)
                }
            }
        }, 1000)
    }

    /**
     * Sends lottery events to the room cache only when the login user is the author: 1 start, 2
     * winner notice, 3 round start, 4 round end, and 5 hands the info to handleLotteryInfo. Any
     * other code does nothing.
     */
    private fun reportAction(event: Int) {
        if (this.lotteryInfo?.author != AccountDbManager.getInstance().loginUserIdOrDefault) {
            return
        }
        this.lotteryInfo?.let {
            val cache = LiveRoomManager.getInstance().getCache()
            when (event) {
                1 -> cache.sendLotteryStart(it)
                2 -> cache.sendLotteryWinnerNotice(it)
                3 -> cache.sendLotteryRoundStart(it)
                4 -> cache.sendLotteryRoundEnd(it)
                5 -> cache.handleLotteryInfo((it))
            }
        }
    }

    /**
     * Restarts a one-second countdown whose first tick runs immediately. The Timer runs on its own
     * thread, so each tick posts to the UI thread. Example: with countdown 3, it shows 3, 2 and 1
     * at 0, 1 and 2 s, and at 3 s it stops and calls resetAndDraw.
     */
    private fun startCountdown() {
        stopCountdown()
        timer = Timer()
        val anotherTask = object : TimerTask() {
            override fun run() {
                this@LotteryOverlay.activity.runOnUiThread {
                    if (this@LotteryOverlay.countdown <= 0) {
                        this@LotteryOverlay.stopCountdown()
                        this@LotteryOverlay.resetAndDraw()
                    }
                    else {
                        this@LotteryOverlay.countdownView?.text =
                            this@LotteryOverlay.countdown.toString()
                    }
                    // The decrement runs after the zero case too, leaving -1.
                    this@LotteryOverlay.countdown -= 1
                }
            }
        }
        timer?.schedule(anotherTask, 0, 1000)
    }

    /**
     * Does nothing when no timer is running; otherwise it cancels the timer, so no further ticks
     * are scheduled.
     */
    private fun stopCountdown() {
        timer?.cancel()
        timer = null
    }

    /**
     * Clears the scattered-card animations, then draws everything: through startDraw if the author
     * never started (state 0), or else through drawRemaining, which acts only in state 2.
     */
    private fun resetAndDraw() {
        this.cardViews.forEach {
            it.clearAnimation()
        }
        if (this.state == 0) {
            this.startDraw(Runcible.RemainRounds)
        }
        else {
            this.drawRemaining()
        }
    }

    /**
     * Draws all remaining prizes at once when the cards are pickable, then reports event 3.
     */
    private fun drawRemaining() {
        if (this.state != 2) {
            return
        }
        this.drawCount = 0
        rootView.findViewById<ConstraintLayout>(R.id.content_view).animate()
            .alpha(0f).setDuration(300)
        this.drawReward(2)
        this.reportAction(3)
    }

    // 开奖
    private fun drawReward(rounds: Int = 1) {
        // Stopping the countdown and setting state 3 first blocks taps, buttons and timer draws
        // until the result overlay sends a message.
        this.stopCountdown()
        this.state = 3
        // The controller and its handler are built once. Message 1 starts the next round and
        // reports event 4, message 2 dismisses and reports event 5, and message 3 only dismisses.
        if (this.controller == null) {
            controller = LotteryResultOverlay(
                this.activity, this.rootView,
                this.lotteryInfo?.author == AccountDbManager.getInstance().currentUserId
            )
            val reference = WeakReference(this)
            controller?.apply {
                val handler = object : Handler(Looper.getMainLooper()) {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)
                        if (msg.what == 1) {
                            reference.get()?.startRound()
                            this@LotteryOverlay.reportAction(4)
                        }
                        else if (msg.what == 2) {
                            reference.get()?.dismiss()
                            this@LotteryOverlay.reportAction(5)
                        }
                        else if (msg.what == 3) {
                            reference.get()?.dismiss()
                        }
                    }
                }
                this.setHandler(handler)
            }
        }
        controller?.getContainer()?.visibility = View.VISIBLE
        val rewards: List<Gift>? = if (rounds == 1) {
            // Tags are used in order, one per tap, because drawCount was decremented before this
            // call. With 5 tags and drawCount 5, the first tap leaves 4 and index 5-4-1 = 0, and
            // the next gives 1. An index out of range gives no reward, and lotteryInfo!! throws if
            // show() never ran.
            val index: Int = this.lotteryInfo!!.tags.size - this.drawCount - 1
            val prize =
                if (index < 0 || index >= this.lotteryInfo!!.tags.size) null else this.lotteryInfo!!.tags[index]
            // The reward is the first gift whose name equals the tag value.
            prize?.let { reward ->
                this.lotteryInfo!!.gifts.find { it.name == reward.value }?.let { listOf(it) }
            }
        }
        else {
            // Gifts are keyed by name, so a duplicate name keeps the last gift, and tags with no
            // matching gift are skipped.
            val cachePrizeMap = mutableMapOf<String, Gift>()
            this.lotteryInfo!!.gifts.forEach {
                cachePrizeMap[it.name] = it
            }
            val rewardPrizes = arrayListOf<Gift>()
            this.lotteryInfo!!.tags.forEach {
                val p = cachePrizeMap[it.value]
                if (p != null) {
                    rewardPrizes.add(p)
                }
            }
            rewardPrizes
        }
        // Results and the result sound appear only when at least one reward was found.
        rewards?.run {
            if (isNotEmpty()) {
                controller?.show(this, this@LotteryOverlay.drawCount, this@LotteryOverlay.lotteryInfo!!)
                this@LotteryOverlay.playSound("ktvLottery/live_room_lottery_result.mp3")
            }
        }
        // When no draws remain, the cache is asked to end the lottery, even if no reward was
        // found.
        if (this.drawCount <= 0) {
            LiveRoomManager.getInstance().getCache().requestLotteryEnd(this.lotteryInfo!!)
        }
    }

    /**
     * Starts the next round after result message 1. It restores the content, hides the results,
     * restarts the countdown from total (10 if null), shuffles, and allows picks after 1600 ms
     * without rechecking state.
     */
    private fun startRound() {
        rootView.findViewById<ConstraintLayout>(R.id.content_view).alpha = 1F
        this.controller?.getContainer()?.visibility = View.GONE
        this.countdown = lotteryInfo?.total ?: Runcible.LongTaps
        this.startCountdown()
        this.state = 1
        this.scatterCards(this.rootView)
        Handler().postDelayed(
            {
                this.state = 2
            },
            1600
        )
    }

    /**
     * Releases the result overlay and stops the timer, but leaves the view attached.
     */
    fun release() {
        controller?.release()
        stopCountdown()
    }

    /**
     * Removes the view, so it must run on the UI thread; dismissOnUiThread posts it there for
     * other threads.
     */
    fun dismiss() {
        this.release()
        layout.removeView(rootView)
    }

    fun dismissOnUiThread() {
        activity.runOnUiThread {
            this.dismiss()
        }
    }

    /**
     * LongTaps is the fallback countdown in startRound, and RemainRounds is the startDraw code for
     * drawing everything at once.
     */
    private object Runcible {
        const val LongTaps = 10
        const val RemainRounds = 1
    }
}
