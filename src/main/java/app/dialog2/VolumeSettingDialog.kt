/*
 * Shows a full-width dialog at the screen bottom with rows for sing, gift and reward volumes,
 * loaded from LiveSoundVolumeDb and saved back to it. One VolumeSettings instance and one db are
 * shared by all three row listeners: each drag updates its field and the row label, and releasing
 * any bar saves the whole instance. Only the sing row also pushes its level live to
 * LiveRoomManager; gift and reward levels are only stored.
 */
package app.dialog2

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.SeekBar
import android.widget.TextView
import app.live.honor.LiveSoundVolumeDb
import app.live2.LiveRoomManager
import app.ui.dialog.CustomDialog
import app.util2.AppUtils
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter

class VolumeSettingDialog(context: Context) :
    CustomDialog(context, R.style.ListDialogIOSStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        //设置布局
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.klive_volume_setting_layout, null)
        )

        // Current singers, chorus partners and link-mic users count as singers here; for them the
        // sing row is hidden and the dialog is 144dp tall instead of 180dp.
        val isSinger =
            LiveRoomManager.getInstance().isCurrentSinger()
                    || LiveRoomManager.getInstance().isChorusPartner()
                    || LiveRoomManager.getInstance().isLinkMicUser()

        //获取dialog布局
        val mWindow = window
        //设置窗口居中
        mWindow?.setGravity(Gravity.CENTER_VERTICAL)
        mWindow?.setDimAmount(0.3f)

        //设置显示在底部
        mWindow?.setGravity(Gravity.BOTTOM or Gravity.LEFT)
        //获取dialog布局参数
        val mParams = mWindow?.attributes

        // Zero offsets place the window exactly at the bottom-left gravity set just above.
        mParams?.x = 0
        mParams?.y = 0
        //设置dialog宽度为屏幕宽度
        mParams?.width = ScreenAdapter.screenWidth
        if (isSinger) {
            mParams?.height = AppUtils.dpToPxWithContext(context, 144f);
        } else {
            mParams?.height = AppUtils.dpToPxWithContext(context, 180f);
        }

        //设置生效
        mWindow?.attributes = mParams

        // Stored levels are fractions where 1 maps to 100 on the bar, so a stored 0.6 shows as 60
        // in both label and bar.
        var volumeSettingDb = LiveSoundVolumeDb()
        var volumeSetting = volumeSettingDb.loadVolumes()

        val videoKtvView = findViewById<View>(R.id.ytVideo_Constraint)
        // The video row is hidden for every user.
        videoKtvView.visibility = View.GONE
        val singSoundView = findViewById<View>(R.id.sing_sound_Constraint)
        if (isSinger) {
            //演唱音效不显示
            singSoundView.visibility = View.GONE
        } else {
            (singSoundView.findViewById<View>(R.id.volume_item_title) as TextView).text = "演唱音量"
            val singVolumeSeekBar =
                (singSoundView.findViewById<View>(R.id.volume_item_seekbar) as SeekBar)
            val textValue = (singSoundView.findViewById<View>(R.id.volume_item_value) as TextView)
            textValue.text = ((volumeSetting.singVolume * 100).toInt()).toString()

            // Progress is set before the listener is attached, so loading does not fire
            // onProgressChanged or change the monitor volume.
            singVolumeSeekBar.progress = (volumeSetting.singVolume * 100).toInt()
            singVolumeSeekBar.setOnSeekBarChangeListener(
                SingVolumeListener(
                    textValue,
                    volumeSetting, volumeSettingDb
                )
            )
        }

        val giftSoundView = findViewById<View>(R.id.gift_sound_Constraint)
        (giftSoundView.findViewById<View>(R.id.volume_item_title) as TextView).text = "送礼音效"
        val giftVolumeSeekBar =
            (giftSoundView.findViewById<View>(R.id.volume_item_seekbar) as SeekBar)
        val textValue = (giftSoundView.findViewById<View>(R.id.volume_item_value) as TextView)
        textValue.text = ((volumeSetting.giftVolume * 100).toInt()).toString()

        // Truncates, so a stored 0.457 starts the bar at 45.
        giftVolumeSeekBar.progress = (volumeSetting.giftVolume * 100).toInt()
        giftVolumeSeekBar.setOnSeekBarChangeListener(
            GiftVolumeListener(
                textValue,
                volumeSetting, volumeSettingDb
            )
        )

        val rewardSoundView = findViewById<View>(R.id.reward_sound_Constraint)
        (rewardSoundView.findViewById<View>(R.id.volume_item_title) as TextView).text = "奖励音效"
        val rewardVolumeSeekBar =
            (rewardSoundView.findViewById<View>(R.id.volume_item_seekbar) as SeekBar)
        // Named apart from the gift row's textValue, since both rows share this scope.
        val textValueReward = (rewardSoundView.findViewById<View>(R.id.volume_item_value) as TextView)
        textValueReward.text = ((volumeSetting.rewardVolume * 100).toInt()).toString()

        rewardVolumeSeekBar.progress = (volumeSetting.rewardVolume * 100).toInt()
        rewardVolumeSeekBar.setOnSeekBarChangeListener(
            RewardVolumeListener(
                textValueReward,
                volumeSetting, volumeSettingDb
            )
        )
    }

    /**
     * Each change sets singVolume to progress × 0.01 (75 gives 0.75) and applies it at once as the
     * monitor volume; the db write waits for the touch to end.
     */
    class SingVolumeListener(private val textView: TextView, private val volumes : LiveSoundVolumeDb.VolumeSettings, private val db: LiveSoundVolumeDb):SeekBar.OnSeekBarChangeListener {
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // Saves the shared instance, so gift and reward edits made since the last save are
            // written too.
            db.saveVolumes(volumes)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            textView.text = progress.toString()
            volumes.singVolume = 0.01f*progress
            LiveRoomManager.getInstance().setMonitorVolume(volumes.singVolume);
        }

    }

    /**
     * Same pattern as SingVolumeListener, except giftVolume is only stored, not applied live.
     */
    class GiftVolumeListener(private val textView: TextView, private val volumes: LiveSoundVolumeDb.VolumeSettings, private val db: LiveSoundVolumeDb):SeekBar.OnSeekBarChangeListener {
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            db.saveVolumes(volumes)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            textView.text = progress.toString()
            volumes.giftVolume = 0.01f*progress
        }

    }

    /**
     * Same pattern again for rewardVolume, also stored only.
     */
    class RewardVolumeListener(private val textView: TextView, private val volumes: LiveSoundVolumeDb.VolumeSettings, private val db: LiveSoundVolumeDb):SeekBar.OnSeekBarChangeListener {
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            db.saveVolumes(volumes)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            textView.text = progress.toString()
            volumes.rewardVolume = 0.01f*progress
        }

    }
}
