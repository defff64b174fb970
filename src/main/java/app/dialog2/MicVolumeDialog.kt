/*
 * Builds a bottom-left dialog of three volume bars and a mute switch, seeded from LiveRoomManager
 * and writing each change straight back to it. A bar's 0–100 progress maps to a volume through its
 * own scale: AppUtils.zoomFactor, AppUtils.zoomFactorSmall, or 1. Dragging sets single levels;
 * releasing any bar also applies the manager's full set of levels as one MagicValue.
 */
package app.dialog2

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.Switch
import app.emoji.bean.MagicValue
import app.live2.LiveRoomManager
import app.util2.AppUtils
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter

class MicVolumeDialog(  private val activity: Activity) :
    SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    private val contentView: View
    private val dialog: Dialog
    private var rsVolSeek: SeekBar? = null
    private var yyVolSeek: SeekBar? = null
    private var yxVolSeek: SeekBar? = null
    private var micMuteSwitch: Switch? = null

    init {
        val inflater = LayoutInflater.from(activity)
        contentView = inflater.inflate(R.layout.live_host_mic_set_volume_layout, null)
        dialog = Dialog(activity, R.style.GiftDialogTranslucentBgStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(contentView)

        val mWindow = dialog.getWindow();
        //设置显示在底部
        mWindow?.setGravity(Gravity.BOTTOM or Gravity.LEFT);
        mWindow?.setDimAmount(0.3f);
        //获取dialog布局参数
        val mParams: WindowManager.LayoutParams? = mWindow?.getAttributes();

        mParams?.width = ScreenAdapter.screenWidth;
        // The window fills the screen width and ScreenAdapter's content height, with the screen
        // behind dimmed to 0.3.
        mParams?.height = ScreenAdapter.getContentHeight();
        dialog.getWindow()?.setAttributes(mParams);

        val exitDialog: Button? = contentView.findViewById<Button>(R.id.exit_dialog)
        exitDialog?.setOnClickListener {
            this@MicVolumeDialog.dismissDialog()
        }


        rsVolSeek = contentView.findViewById<SeekBar>(R.id.rsVol)
        yyVolSeek = contentView.findViewById<SeekBar>(R.id.yyVol)
        yxVolSeek = contentView.findViewById<SeekBar>(R.id.yxVol)
        micMuteSwitch = contentView.findViewById<Switch>(R.id.all_mic_mute_switch)
        // Checked means the manager is not ready; this is set before the listener is attached, so
        // it does not call setAllMicMute.
        micMuteSwitch?.setChecked(!LiveRoomManager.getInstance().isReady())

        // Listeners go on before the starting progress is set, so any setProgress below that moves
        // a bar fires onProgressChanged and writes the truncated level back to the manager.
        rsVolSeek?.setOnSeekBarChangeListener(this)
        yyVolSeek?.setOnSeekBarChangeListener(this)
        yxVolSeek?.setOnSeekBarChangeListener(this)
        micMuteSwitch?.setOnCheckedChangeListener(this)

        //设置记录的音量值
        rsVolSeek?.setProgress(
            (LiveRoomManager.getInstance()
                .getMicVolume() / AppUtils.zoomFactor * 100).toInt()
        )
        yyVolSeek?.setProgress(
            (LiveRoomManager.getInstance()
                .getAccompanyVolume() / AppUtils.zoomFactorSmall * 100).toInt()
        )
        // Scale 1 here: a singer volume of 0.42 shows as 42.
        yxVolSeek?.setProgress(
            (LiveRoomManager.getInstance()
                .getSingerVolume() / 1.0f * 100).toInt()
        )
    }

    fun dismissDialog() {
        // Only dismisses a dialog that is showing; otherwise nothing happens.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Picks the bar by reference; any other SeekBar changes nothing.
        if (seekBar == rsVolSeek) {
            // Progress 50 gives 0.5 × zoomFactor; the init mapping divides by the factor and
            // truncates, so a level of 0.257 × zoomFactor opens the bar at 25.
            val f = (progress *1.0 / 100.0).toFloat() * AppUtils.zoomFactor
            LiveRoomManager.getInstance().setMicVolume(f)
        } else if (seekBar == yyVolSeek) {
            val f = (progress * 1.0 / 100.0).toFloat() * AppUtils.zoomFactorSmall
            LiveRoomManager.getInstance().setAccompanyVolume(f)
        } else if (seekBar == yxVolSeek) {
            val f = (progress * 1.0 / 100.0).toFloat()*1.0f
            LiveRoomManager.getInstance().setSingerVolume(f)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Reads back the levels set during the drag plus reverb and key, which this dialog never
     * changes, and applies them together.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val music = LiveRoomManager.getInstance().getAccompanyVolume()
        val vocal = LiveRoomManager.getInstance().getMicVolume()
        val reverb = LiveRoomManager.getInstance().getReverbVolume()
        val tune = LiveRoomManager.getInstance().currentKey()
        val monitorVolume = LiveRoomManager.getInstance().getSingerVolume()
        val magicValue = MagicValue(music, vocal, reverb, tune, monitorVolume, false)
        LiveRoomManager.getInstance().applyMagicValue(magicValue);
    }

    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        // The first setAllMicMute argument is the inverse of isChecked, matching the init rule
        // that checked means not ready.
        when (compoundButton?.id) {
            R.id.all_mic_mute_switch -> LiveRoomManager.getInstance()
                .setAllMicMute(!isChecked,0)

            else -> {}
        }
    }

    fun showDialog() {
        dialog.show()
    }
}
