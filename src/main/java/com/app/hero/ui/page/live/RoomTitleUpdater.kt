/*
 * Fills the live activity's title bar from room info: a circle-cropped icon, the room name and,
 * when the info has a room, the room id. It also shows an update prompt the first time info
 * carries a non-empty showActivityVersion. A BooleanRef supplied by the caller records that the
 * prompt was shown, so later calls skip it.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.hasRoom
import com.app.hero.ui.R
import app.download2.UpdateManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import kotlin.jvm.internal.Ref
import app.hero.util.showAlertDialog

class RoomTitleUpdater(
    private val activity: LiveActivity,
    private val shown: Ref.BooleanRef
) {
    fun update(info: LiveInfo) {
        val binding = activity.titleBinding
        // The same placeholder drawable is used while loading and on failure.
        activity.requestManager
            .load(info.icon)
            .placeholder(R.drawable.user_def_icon2)
            .error(R.drawable.user_def_icon2)
            .transform(CircleCrop())
            .into(binding.roomIcon)
        binding.roomName.setText(info.name)
        // A TextView needs the selected state for marquee scrolling of a long name.
        binding.roomName.setSelected(true)
        if (info.hasRoom) {
            binding.roomId.text =
                activity.getString(R.string.room_id_format_1, info.roomId)
        }
        // The prompt is shown at most once per activity.
        if (!shown.element) {
            val showActivityVersion = info.showActivityVersion
            if (!showActivityVersion.isNullOrEmpty()) {
                // The flag is set before the dialog is shown, so only the first qualifying update
                // shows it.
                shown.element = true
                activity.showAlertDialog(
                    titleRes =
                    R.string.dia_warm_prompt,
                    message = showActivityVersion,
                    negativeBtnRes = R.string.immediate_updates,
                    positiveBtnRes = R.string.live_room_magic_dialog_close,
                    doOnNegative = {
                        activity.showLoadingDialogWithMessage(
                            null,
                            activity.getString(R.string.updating_now_please_wait)
                        )
                        UpdateManager.getInstance().refreshUpdate()
                    })
            }
        }
    }
}
