/*
 * Immutable state that joins an account with an optional headdress, user decoration, stage
 * background and gift stream. UserInfo is delegated to the account, and the Labeled fields take
 * this state's own headdress before the decoration's.
 */
package app.hero.decorate

import com.app.hero.model.Labeled
import com.app.hero.model.SimpleUserInfo
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.RoomStageBG
import com.app.hero.ui.page.live.utils.LiveGift
import kotlinx.coroutines.flow.SharedFlow

data class DecorateViewState(
    val account: UserInfo = SimpleUserInfo(),
    val headDress: HeadDressDecor? = null,
    val decorate: UserDecorate? = null,
    val stageBG: RoomStageBG? = null,
    val liveGift: SharedFlow<LiveGift>? = null
) : UserInfo by account, Labeled {

    override val userId get() = account.userId
    override val userName get() = account.userName
    override val userAvatar get() = account.userAvatar

    // Own headdress first, then the one carried by the user's decoration
    override val decorData: String?
        get() = headDress?.decorData ?: decorate?.headDress?.decorData

    override val decorType: Int?
        get() = headDress?.decorType ?: decorate?.headDress?.decorType

    /**
     * True when a headdress, stage background or gift stream is set. A decoration alone does not
     * count.
     */
    fun hasDecoration() = headDress != null || stageBG != null || liveGift != null
    val levelIcon: String?
        get() = decorate?.levelIcon
}
