/*
 * Subscribes to a set of broadcast actions for as long as the activity's lifecycle scope runs, and
 * handles each intent by its action. A volume change passes the activity's volume ratio to the
 * room manager. A headset plug-in may re-initialise the audio volume controller. A sign-in
 * broadcast resumes the view model, and a reward result is sent into the room as a chat message.
 */
@file:JvmName("LiveBroadcastObserver")

package app.audio.volume

import app.core.CurrentUser
import app.crypto.launchInLifecycleScope
import app.gift2.GiftMessage
import app.live2.LiveRoomManager
import app.util2.PrefsHelper
import audio.volume.AudioVolumeController
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.widget.collectBroadcastReceiver

// Reacts to volume, headset, sign-in and reward broadcasts while the activity's lifecycle scope is active.
fun LiveActivity.observeBroadcasts(viewModel: LiveViewModel) {
    launchInLifecycleScope {
        val actions = mutableListOf<String>()
        actions += "android.media.VOLUME_CHANGED_ACTION"
        actions += "signInKRoom"
        actions += "notify_konline_reward_res"
        // The preference defaults to 0 when unset, so headset broadcasts are registered only if it
        // was stored as exactly 1. Otherwise the HEADSET_PLUG branch below never runs.
        if (PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1", 0) == 1) {
            actions += "android.intent.action.HEADSET_PLUG"
        }
        val activity = this@observeBroadcasts
        val receiver = activity.collectBroadcastReceiver(*actions.toTypedArray())
        receiver.collect { intent ->
            when (intent.action) {
                "android.media.VOLUME_CHANGED_ACTION" -> {
                    LiveRoomManager.getInstance()
                        .setSystemVolume(activity.getVolumeRatio())
                }

                "android.intent.action.HEADSET_PLUG" -> {
                    // A missing "state" extra reads as 0 and is treated like an unplug, so only a
                    // non-zero state can lead on to the workaround check.
                    val headset = intent.getIntExtra("state", 0)
                    if (headset != 0) {
                        if (AudioVolumeController.factory.getInstance().needsWorkaround()) {
                            AudioVolumeController.factory.getInstance().init(activity)
                        }
                    }
                }

                "signInKRoom" -> {
                    viewModel.handleIntent(LiveEvent.Resume)
                }

                "notify_konline_reward_res" -> {
                    val rewardId = intent.getStringExtra("rId")
                    // This labelled return skips only the current intent and does not end the
                    // collection, so later broadcasts are still handled.
                    if (rewardId == null) {
                        return@collect
                    }
                    val giftMessage = GiftMessage()
                    giftMessage.setType(9)
                    giftMessage.setMsgContent(rewardId)
                    giftMessage.setSendUserId(CurrentUser.userId)
                    LiveRoomManager.getInstance().sendChatMsg(giftMessage)
                }
            }
        }
    }
}
