/*
 * Offers two switches that turn room gift and car animations on or off. Their first state comes
 * from the current room detail, and the listeners are attached only afterwards. Each toggle starts
 * a WeakAsyncTask. The task shows a loading dialog, saves through a lazily created RoomApi, then
 * dismisses the dialog. On a false result it flips the switch back without firing its listener and
 * shows a failure toast.
 */
package com.app.hero.ui.live.complement

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import api.RoomApi
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.TopBarView
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.gift2.RoomDetail
import app.live2.LiveRoomManager
import app.task.WeakAsyncTask
import app.util2.ToastDialogHelper

/**
 *
 * 直播间动效开关设置
 *
 */
class LiveRoomAnimationSettingActivity : SwipeBackActivity(), CompoundButton.OnCheckedChangeListener {
    /**
     * 导航条
     */
    private lateinit var topBarView: TopBarView

    /**
     * 礼物动效开关
     */
    private lateinit var giftAnimSwitch:Switch
    /**
     * 座驾动效开关
     */
    private lateinit var carAnimSwitch:Switch
    /**
     * Created on the first save and reused by every later request.
     */
    private var animationService: RoomApi? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_room_animation_setting)
        initViews()
        setSwipeEnabled(true)
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        topBarView = findViewById<TopBarView>(R.id.live_anim_setting_top_bar)
        topBarView.setTitle("动效开关")
        // The top-left area behaves like the back key, which finishes the screen.
        topBarView.findViewById<LinearLayout>(R.id.topLeftLayout).setOnClickListener {
            onBackPressed()
        }
        giftAnimSwitch = findViewById<Switch>(R.id.live_anim_setting_gift_switch)
        carAnimSwitch = findViewById<Switch>(R.id.live_anim_setting_car_switch)
        // With no current room detail, both switches keep their layout default.
        val config: RoomDetail? = LiveRoomManager.getInstance().getCurrentRoomDetail()
        if ((config != null)) {
            // Any nonzero value counts as on; for example, frameIndex 2 checks the gift switch.
            giftAnimSwitch.isChecked = (config.frameIndex != 0)
            carAnimSwitch.isChecked = (config.frameCount != 0)
        }
        // The listeners are attached after the initial isChecked assignments, so loading the
        // current state sends no requests.
        giftAnimSwitch.setOnCheckedChangeListener(this)
        carAnimSwitch.setOnCheckedChangeListener(this)
    }

    /**
     * Returns the result of RoomApi.setAnimationSwitch. Any exception, including one thrown while
     * creating the RoomApi, becomes false, which makes the caller revert the switch.
     */
    private fun saveAnimationSetting(giftAnimation: Boolean, value: Int): Boolean {
        try {
            if (animationService == null) {
                animationService = RoomApi()
            }
            return animationService!!.setAnimationSwitch(giftAnimation, value)
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Maps each switch to a (giftAnimation, value) pair: gift on gives (true, 1) and car off gives
     * (false, 0).
     */
    override fun onCheckedChanged(btn: CompoundButton, checked: Boolean) {
        when (btn.id) {
            R.id.live_anim_setting_gift_switch -> {
                if (checked) {
                    requestSetting(true, 1)
                } else {
                    requestSetting(true, 0)
                }
            }
            R.id.live_anim_setting_car_switch -> {
                if (checked) {
                    requestSetting(false, 1)
                } else {
                    requestSetting(false, 0)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Each toggle builds a new task of its own. The done callback receives the activity from the
     * task, not from this scope.
     */
    private fun requestSetting(giftAnimation: Boolean, value: Int) {
        // The loading dialog is shown first. Back on it calls the dialog's callback, which
        // cancels the request.
        val builder: WeakAsyncTask.AsyncBuilder<LiveRoomAnimationSettingActivity, Boolean> =
            WeakAsyncTask.AsyncFactory.create(this)
        builder
            .setPreExecute(DismissAction(builder))
            .setAsyncExec(SettingUpdateAction(giftAnimation, value))
            .setDoneCallback(
                object : BiCallback<LiveRoomAnimationSettingActivity, Boolean?>{
                    override fun accept(
                        target: LiveRoomAnimationSettingActivity,
                        result: Boolean?
                    ) {
                        // The activity may be gone by the time the save finishes, and then no UI
                        // is touched.
                        if (target.destroyed || target.isFinishing) {
                            return;
                        }
                        target.dismissLoadingDialog()
                        // A null result dismisses the dialog but leaves the switch as the user set
                        // it and shows no toast.
                        if (result!=null) {
                            notifySettingResult(giftAnimation, result)
                        }
                    }
                }

            )
            .start();
    }

    /**
     * Used as the pre-execute step, it shows the loading dialog. Its cancel callback cancels this
     * builder's task. As a nested class it holds no activity reference of its own.
     */
    class DismissAction(private val builder: WeakAsyncTask.AsyncBuilder<LiveRoomAnimationSettingActivity, Boolean>) : Consumer<LiveRoomAnimationSettingActivity>{
        override fun accept (target: LiveRoomAnimationSettingActivity) {
            target.showLoadingDialog {
                builder.cancel()
            }
        }
    }

    /**
     * Carries which switch changed and its new value. It saves them against the activity the task
     * passes in, and the Boolean it returns becomes the done callback's result.
     */
    class SettingUpdateAction(private val giftAnimation: Boolean, private val value: Int): Transformer<LiveRoomAnimationSettingActivity, Boolean> {
        override fun apply(target: LiveRoomAnimationSettingActivity): Boolean {
            val success = target.saveAnimationSetting(giftAnimation, value)
            return success
        }
    }

    /**
     * 设置是否成功通知
     */
    private fun notifySettingResult(giftAnimation: Boolean, success: Boolean) {
        // Success needs no action, since the switch already shows the new state.
        if (!success) {
            // 设置失败，开关恢复状态
            if (giftAnimation) {
                // The listener is removed before the flip, so onCheckedChanged does not send a
                // second request. For example, gift turned on, a false save, then gift off again
                // with no request sent.
                giftAnimSwitch.setOnCheckedChangeListener(null)
                giftAnimSwitch.isChecked = !giftAnimSwitch.isChecked
                giftAnimSwitch.setOnCheckedChangeListener(this)
            } else {
                carAnimSwitch.setOnCheckedChangeListener(null)
                carAnimSwitch.isChecked = !carAnimSwitch.isChecked
                carAnimSwitch.setOnCheckedChangeListener(this)
            }
            ToastDialogHelper.showFailToast("设置失败！请稍候再试...")
        }
    }

    /**
     * Back only finishes, with no extra handling.
     */
    override fun onBackPressed() {
        finish()
    }
}
