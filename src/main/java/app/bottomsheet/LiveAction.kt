/*
 * Sealed set of actions a live room can carry out, wrapped by LiveEffect.EffectAction and
 * LiveEvent.ActionEvent. TextAction and UserInfoHolder are mutable holders whose fields are filled
 * in after construction. The other variants are fixed at creation or are singletons.
 */
package app.bottomsheet

import app.audio.volume.AudioSetting
import com.app.hero.model.RoomTyped
import com.app.hero.ui.page.live.RoomMemberInfo
import com.app.hero.ui.page.web.WebParam

sealed interface LiveAction {
    /**
     * Both fields start empty (null text, not visible) and are vars, so one instance can be
     * updated in place.
     */
    class TextAction : LiveAction {
        var text: String? = null
        var isVisible: Boolean = false
    }

    class UserInfoHolder : LiveAction {
        var userInfo: RoomMemberInfo? = null
    }

    class WebAction(val webParam: WebParam) : LiveAction

    class TargetAction(val target: RoomTyped) : LiveAction
    class TuningAction(val tuning: AudioSetting<*>) : LiveAction
    class RoomIdAction(val roomId: Int) : LiveAction
    object FollowAction : LiveAction
    object SendGiftAction : LiveAction
    object ReportAction : LiveAction
    object ShareAction : LiveAction
}
