/*
 * Shows a bottom-left dialog with sliders for microphone volume and, when userAll is true,
 * accompaniment volume. Slider positions run 0–100 and map linearly onto LiveRoomManager volumes,
 * scaled by AppUtils.zoomFactor for the microphone and by zoomFactorSmall for accompaniment. Each
 * drag step writes the new volume at once. When a drag ends, the current accompaniment, mic,
 * reverb, key and singer values are pushed together through applyMagicValue.
 */
package app.dialog2

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.emoji.bean.MagicValue
import app.live2.LiveRoomManager
import app.util2.AppUtils
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter

class VolumeDialog(currActivity: Activity, userAll: Boolean) : SeekBar.OnSeekBarChangeListener {

    private var activity: Activity = currActivity

    private var dialog: Dialog
    private var contentView: View
    private var voiceSeekBar: SeekBar
    private var musicSeekBar: SeekBar

    /**
     * When false, the music row is hidden and its slider gets no listener, so only the voice
     * slider changes volumes.
     */
    private val showMusicControl = userAll

    init {
        dialog = Dialog(activity, R.style.GiftDialogTranslucentBgStyle)
        val inflater = LayoutInflater.from(activity)
        contentView = inflater.inflate(R.layout.live_game_player_mic_set_volume_layout, null)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(contentView)

        val dialogWindow = dialog.window
        dialogWindow?.setGravity(Gravity.LEFT or Gravity.BOTTOM)
        dialogWindow?.setDimAmount(0.3f)
        val toLayoutParams = dialogWindow?.attributes
        // Width and height come from ScreenAdapter, so the window covers the full screen width and
        // the content height.
        toLayoutParams?.width = ScreenAdapter.screenWidth
        toLayoutParams?.height = ScreenAdapter.getContentHeight()
        dialog.window?.attributes = toLayoutParams

        val exit: Button? =
            contentView.findViewById(R.id.live_game_player_mic_set_exit_dialog)

        exit?.setOnClickListener(::onExitClick)

        val cancel: TextView? =
            contentView.findViewById(R.id.live_game_player_mic_set_cancel)

        cancel?.setOnClickListener(::onCancelClick)

        voiceSeekBar =
            contentView.findViewById(R.id.live_game_player_mic_set_rsVol)
        // The listener is attached before progress is set, so a non-zero starting position also
        // reaches onProgressChanged and writes the volume back from the truncated percentage.
        voiceSeekBar.setOnSeekBarChangeListener(this)
        voiceSeekBar.progress =
            ((LiveRoomManager.getInstance().getMicVolume() / AppUtils.zoomFactor * 100).toInt())
        musicSeekBar = contentView.findViewById(R.id.live_game_player_mic_set_yyVol)

        if (showMusicControl) {
            musicSeekBar.setOnSeekBarChangeListener(this)
            musicSeekBar.progress =
                (LiveRoomManager.getInstance().getAccompanyVolume() / AppUtils.zoomFactorSmall * 100).toInt()
            (dialog.findViewById<View>(R.id.live_game_player_mic_set_music) as LinearLayout).visibility =
                View.VISIBLE
        } else {
            (dialog.findViewById<View>(R.id.live_game_player_mic_set_music) as LinearLayout).visibility =
                View.GONE
        }


    }

    /**
     *
     * 正常按钮
     */
    private fun onExitClick(v: View?) {
        dismiss()
    }

    /**
     *
     * 取消按钮
     */
    private fun onCancelClick(v: View?) {
        dismiss()
    }


    fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun show() {
        dialog.show()
    }

    //
    // 开始拖动调用
    //
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    //
    // 拖动时调整音量
    //
    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {
        if (seekBar == voiceSeekBar) {
            // Inverse of the init mapping: progress 50 gives 0.5f, which is then multiplied by
            // zoomFactor.
            var micVolume: Float = (progress * 1.0 / 100.0).toFloat()
            micVolume *= AppUtils.zoomFactor
            LiveRoomManager.getInstance().setMicVolume(micVolume)
        } else if (seekBar == musicSeekBar) {
            // Same mapping with zoomFactorSmall, reached only when showMusicControl attached this
            // listener to the music slider.
            var accompanyVolume: Float = (progress * 1.0 / 100.0).toFloat()
            accompanyVolume *= AppUtils.zoomFactorSmall
            LiveRoomManager.getInstance().setAccompanyVolume(accompanyVolume)
        }
    }

    //
    // 拖动完成调用
    //
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Runs after either slider is released and re-reads all five values from LiveRoomManager;
        // the last argument is always false here.
        LiveRoomManager.getInstance().applyMagicValue(
            MagicValue(
                LiveRoomManager.getInstance().getAccompanyVolume(),
                LiveRoomManager.getInstance().getMicVolume(),
                LiveRoomManager.getInstance().getReverbVolume(),
                LiveRoomManager.getInstance().currentKey(),
                LiveRoomManager.getInstance().getSingerVolume(),
                false
            )
        )

    }

}
