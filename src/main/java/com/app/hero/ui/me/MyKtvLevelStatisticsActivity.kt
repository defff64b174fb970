/*
 * Shows the current user's rank page. onCreate hides the content, sets up the top bar and starts
 * loadRankInfo. A WeakAsyncTask chain runs RefreshCallback to show the loading dialog, fetches
 * UserRankInfo from WelfareApi in the background, and in done either binds the result or shows a
 * failure toast. bindRankInfo makes the content visible and fills in the avatar, an optional head
 * frame, the rank badge, the level rows and the tips.
 */
package com.app.hero.ui.me

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.WelfareApi
import app.async.function.BiCallback
import app.async.function.Transformer
import app.download2.AccountDbManager
import app.download2.SvgaLoader
import app.image.ImageLoader
import app.live2.LevelManager
import app.model4.UserRankInfo
import app.task.WeakAsyncTask
import app.util2.AppUtils
import app.util2.DataCacheUtil
import app.util2.DeviceInfo
import app.util2.ImageUtils
import app.util2.ToastDialogHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.MyCircleImageView
import com.app.hero.ui.customview.TopBarView
import com.app.hero.ui.talentspace.UserSpaceInfoActivity
import com.opensource.svgaplayer.SVGAImageView

class MyKtvLevelStatisticsActivity : SwipeBackActivity() {
    private var rankInfo: UserRankInfo? = null
    private val service= WelfareApi()
    private var titleView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_ktv_level_statistics_layout)
        val mLayout = findViewById<View>(R.id.bg_layout)
        // 8 is View.GONE. The content stays hidden until bindRankInfo sets it to 0, which is
        // VISIBLE.
        mLayout.setVisibility(8)
        val topBarLayout = findViewById<TopBarView>(R.id.top_bar_layout)
        titleView = topBarLayout.findViewById(R.id.titleTV)
        // Style 1 is Typeface.BOLD.
        titleView!!.setTypeface(Typeface.DEFAULT, 1)
        titleView!!.setText("我的排名")
        val topLeftLayout = topBarLayout.findViewById<View>(R.id.topLeftLayout)
        topLeftLayout.setOnClickListener { closeOnClick(it) }

        // The top padding is the status bar height minus the dimens_size_10 pixels.
        findViewById<TextView>(R.id.update_alert_tv).setPadding(0,
            DeviceInfo.getStatusBarHeight(this) - AppUtils.getDimensionPixels(R.dimen.dimens_size_10), 0, 0)
        findViewById<View>(R.id.ivHead).setOnClickListener { openUserSpace(it) }

        loadRankInfo();
    }

    private fun loadRankInfo() {
        // The steps run in order: the loading dialog appears, the rank info is fetched off the UI
        // thread, and done handles the result on the target activity.
        WeakAsyncTask.factory.start<MyKtvLevelStatisticsActivity, Any?>(this)
                .preExecute(RefreshCallback())
                .background(object : Transformer<MyKtvLevelStatisticsActivity, Any?> {
                    override fun apply(target: MyKtvLevelStatisticsActivity): Any? {
                        val userId= AccountDbManager.getInstance().getCurrentUserId()
                        // Exceptions are swallowed and turned into null, which done reports with
                        // the default failure toast.
                        return try {
                            service.getMeRankInfo(userId)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }
                })
                .done(object : BiCallback<MyKtvLevelStatisticsActivity, Any?> {
                    override fun accept(target: MyKtvLevelStatisticsActivity, result: Any?) {
                        // Returns before doing anything, including dismissing the dialog, once the
                        // activity is finishing or destroyed.
                        if (target.isFinishing || target.destroyed) {
                            return
                        }
                        target.dismissLoadingDialog()
                        if(result is UserRankInfo){
                            this@MyKtvLevelStatisticsActivity.rankInfo = result
                            bindRankInfo(result)
                        }else{
                            // A String result is used as the toast text. null or any other type
                            // shows the default message.
                            ToastDialogHelper.showFailToast(result as? String ?: "数据加载失败")
                        }
                    }

                })
                .execute()
    }

    private fun bindRankInfo(rankInfo: UserRankInfo) {
        findViewById<View>(R.id.bg_layout).setVisibility(0)
        val headIconIv = findViewById<MyCircleImageView>(R.id.ivHead)
        var localPath: String = DataCacheUtil.getAppImagePath(rankInfo.userAvatar)
        ImageLoader.loadWithPlaceholder(headIconIv, rankInfo.userAvatar, localPath, R.drawable.user_default_icon)
        // A nonempty userTag is drawn as a head frame. At level 1 it loads as an SVGA animation
        // into iv_headFrame, and at other levels as an image into ivFrame. Both use a local cache
        // path.
        if (rankInfo.userTag.length > 0) {
            localPath = DataCacheUtil.getAppImagePath(rankInfo.userTag)
            if (rankInfo.userLevel == 1) {
                val svgaView = findViewById<SVGAImageView>(R.id.iv_headFrame)
                svgaView.setVisibility(View.VISIBLE)
                SvgaLoader.loadSvga(rankInfo.userTag, localPath, svgaView)
            } else {
                val ivFrame = findViewById<ImageView>(R.id.ivFrame)
                ivFrame.setVisibility(0)
                ImageLoader.loadUrlOrPath(ivFrame, rankInfo.userTag, localPath)
            }
        }
        findViewById<TextView>(R.id.user_name_tv).setText(rankInfo.userName)
        // The badge appears only when the name is nonempty and the height is positive. The height
        // is truncated, so 24.7 reaches fitImageToLevel as 24.
        if (rankInfo.rankName.isNotEmpty() && rankInfo.rankHeight > 0.0F) {
            val rankImageIv = findViewById<ImageView>(R.id.user_lv_iv)
            rankImageIv.visibility = View.VISIBLE
            LevelManager.fitImageToLevel(rankImageIv, rankInfo.rankHeight.toInt())
            // A cached local drawable is tried first. When none loads, rankName itself is handed
            // to ImageLoader.loadUrl.
            val rankImage = ImageUtils.loadDrawableFile(DataCacheUtil.getGiftIconPath(rankInfo.rankName))
            if (rankImage != null) {
                rankImageIv.setImageDrawable(rankImage)
            } else {
                ImageLoader.loadUrl(rankImageIv, rankInfo.rankName)
            }
        }

        val levelList = findViewById<RecyclerView>(R.id.info_recyclerView)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        levelList.layoutManager = layoutManager
        // Each Pair in rankInfo.pairs becomes one styled row.
        levelList.adapter = LevelAdapter(this, rankInfo.pairs)
        findViewById<TextView>(R.id.instruction_tv).setText(rankInfo.tips)
        // 8 hides chart_view_bg once the data is bound.
        findViewById<View>(R.id.chart_view_bg).setVisibility(8)
    }

    private fun closeOnClick(v: View) {
        finish()
    }

    private fun openUserSpace(v: View) {
        // Opens the space of the current user, whatever data is on screen.
        UserSpaceInfoActivity.launch(this, AccountDbManager.getInstance().getCurrentUserId())
    }
}
