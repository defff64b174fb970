/*
 * Three extension entry points build a UserInfoDialog through one private helper and show it. The
 * helper fills in the user data, the room id from ChatChannel.config, a song timestamp and an
 * optional activity and listener. Only showUserInfo passes a nonzero timestamp, and only when the
 * UserInfo is a LiveSong; the other two pass 0. Fragment callers show the dialog on
 * childFragmentManager and activities on supportFragmentManager. The default listener is the host
 * activity when it implements MessageCallback, otherwise null.
 */
package app.audio.volume

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.dialog2.MessageCallback
import app.dialog2.UserInfoDialog
import com.app.hero.model.LiveSong
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.utils.ChatChannel

/**
 * UserInfoDialog 的构造/展示入口。
 *
 * - Fragment 内传入 `LiveSong` 时 → 传 `UserInfoDialog.songTs`
 * - 其它情况 → `songTs = 0`
 */
internal object UserInfoDialogs {

    /**
     * The fragmentManager passed in decides whether the dialog belongs to a fragment's children or
     * to the activity.
     */
    private fun showDialog(
        fragmentManager: FragmentManager,
        userOwner: Activity?,
        userId: String,
        userAvatar: String?,
        userName: String?,
        songTs: Long,
        listener: MessageCallback?,
    ) {
        val dialog = UserInfoDialog().apply {
            // The room id is read from ChatChannel.config when the dialog is built, so the dialog
            // gets the current room's id converted to a String.
            setUserData(
                userAvatar,
                userId,
                userName,
                ChatChannel.config.roomId.toString(),
                songTs
            )
            // When userOwner or listener is null, the matching setter is not called at all.
            userOwner?.let(::setActivity)
            listener?.let(::setListener)
        }
        // Every entry point shows the dialog under the same tag, "LiveUserInfo2Dialog".
        dialog.show(fragmentManager, "LiveUserInfo2Dialog")
    }

    /** 在 Fragment 内调用 */
    fun Fragment.showUserInfo(
        user: UserInfo,
        listener: MessageCallback? = requireActivity() as? MessageCallback,
    ) = showDialog(
        childFragmentManager,
        requireActivity(),
        user.userId,
        user.userAvatar,
        user.userName,
        (user as? LiveSong)?.timestamp ?: 0L,
        listener,
    )

    /** 在只有 userId、没有 [UserInfo] 模型时调用 */
    fun Fragment.showUserInfoById(
        userId: String,
        userAvatar: String? = null,
        userName: String? = null,
        listener: MessageCallback? = activity as? MessageCallback,
    ) = showDialog(
        childFragmentManager,
        requireActivity(),
        userId,
        userAvatar,
        userName,
        0,
        listener,
    )

    /** 在 Activity 内调用 */
    fun FragmentActivity.showUserInfoFromActivity(
        user: UserInfo,
        listener: MessageCallback?,
    ) = showDialog(
        supportFragmentManager,
        this,
        user.userId,
        user.userAvatar,
        user.userName,
        0,
        listener,
    )
}
