/*
 * Restyles the live page to match the room's stage background. Type 1 with theme 2 switches the
 * room id and name to a shadow style, and the song count and five bottom bar buttons to their
 * alternate drawables. Every other case, including a missing background, gives plain text colors
 * and the default drawables. Both branches set the same eight views, so neither leaves one of them
 * untouched.
 */
package com.app.hero.ui.page.live

import android.graphics.Color
import com.app.hero.ui.R
import styling.applyPlainStyle
import styling.applyShadowStyle

class StageUpdateCoroutine(private val activity: LiveActivity) {
    suspend operator fun invoke(liveViewState: LiveViewState) {
        // A null roomStageBG makes the safe call yield null, which is not 1, so the flag is false;
        // type 1 with theme 2 gives true, and type 1 with theme 1 gives false.
        val yellowArbor =
            liveViewState.roomStageBG?.getStageBgType() == 1 && liveViewState.roomStageBG.getStageBgTheme() == 2

        // Only stage type 1 hands its background to the stage view; any other type clears it
        if (liveViewState.roomStageBG?.getStageBgType() == 1) {
            activity.binding.stageFullBackground.setStage(liveViewState.roomStageBG) { ClearIndexAction }
        } else {
            activity.binding.stageFullBackground.setStage(null) { ResetIndexAction }
        }

        if (yellowArbor) {
            activity.titleBinding.roomId.applyShadowStyle()
            activity.titleBinding.roomName.applyShadowStyle()
            activity.userBinding.songCount.setBackgroundResource(R.drawable.g_background_circle_2)
            activity.binding.bottomAppBar.inputButton.setBackgroundResource(R.drawable.live_background_10_1)
            activity.binding.bottomAppBar.giftButton.setBackgroundResource(R.drawable.live_2_gift_2)
            activity.binding.bottomAppBar.chatButton.setBackgroundResource(R.drawable.live_2_chat_2)
            activity.binding.bottomAppBar.singButton.setBackgroundResource(R.drawable.live_2_sing_2)
            activity.binding.bottomAppBar.moreButton.setBackgroundResource(R.drawable.live_2_more_2)
        } else {
            activity.titleBinding.roomId.applyPlainStyle(Color.parseColor("#66FFFFFF"))
            activity.titleBinding.roomName.applyPlainStyle(Color.parseColor("#B3FFFFFF"))
            activity.userBinding.songCount.setBackgroundResource(R.drawable.g_background_circle_1)
            activity.binding.bottomAppBar.inputButton.setBackgroundResource(R.drawable.live_background_10)
            activity.binding.bottomAppBar.giftButton.setBackgroundResource(R.drawable.live_2_gift)
            activity.binding.bottomAppBar.chatButton.setBackgroundResource(R.drawable.live_2_chat)
            activity.binding.bottomAppBar.singButton.setBackgroundResource(R.drawable.live_2_sing)
            activity.binding.bottomAppBar.moreButton.setBackgroundResource(R.drawable.live_2_more)
        }
    }
}
