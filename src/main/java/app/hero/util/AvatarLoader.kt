package app.hero.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.model6.ImageConfig
import com.bumptech.glide.Glide
import com.app.hero.model.ExtendedSong
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.LevelConfig
import com.app.hero.ui.page.live.utils.LiveRole
import com.bumptech.glide.RequestManager
import com.app.hero.ui.page.web.WebCommand
import com.app.hero.ui.webview.WebViewController

/**
 * Loads a room user's avatar, level badge and role tag into the views of the live lists.
 */
object AvatarLoader {

    /** The level table of the room; until it is known no level badge is shown. */
    @JvmStatic
    var levelConfig: LevelConfig? = null

    /** The role of a user id in the current room; everyone is a member until the room says else. */
    @JvmStatic
    var roleOf: (String) -> LiveRole = { LiveRole.Member }

    /**
     * Runs a web command (for example the diamond shop of the gift panel) as the command URL
     * "command|arg|..." of a page would run; a command with no handler does nothing.
     */
    @JvmStatic
    fun openWebCommand(activity: Activity, webCommand: WebCommand): Boolean {
        val url = (listOf(webCommand.command.value) + webCommand.args).joinToString("|")
        return WebViewController(activity).handleOrder(url, webCommand.extra)
    }

    @JvmStatic
    fun loadAvatar(user: ExtendedSong, glide: RequestManager, view: ImageView) {
        glide.load(user.userAvatar).circleCrop().into(view)
    }

    /**
     * Shows a figure's cover image as the only child of the layout.
     */
    @JvmStatic
    fun load(figure: ImageConfig, context: Context, layout: FrameLayout) {
        layout.removeAllViews()
        val image = ImageView(context)
        layout.addView(image, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        Glide.with(context).load(figure.imageUrl).into(image)
    }

    /**
     * Shows the badge of the user's level; a level with no badge hides the view.
     */
    @JvmStatic
    fun loadLevel(user: ExtendedSong, glide: RequestManager, view: ImageView) {
        val icon = levelConfig?.getLevelInfo(user.level2)?.levelIcon
        view.isVisible = !icon.isNullOrEmpty()
        if (view.isVisible) {
            glide.load(icon).into(view)
        }
    }

    /**
     * Owners and managers get a tag in their role's colour ("R|G|B"); members get none.
     */
    @JvmStatic
    fun loadRole(user: ExtendedSong, view: TextView): LiveRole {
        val role = roleOf(user.userId)
        view.isVisible = role.isNotMember()
        if (view.isVisible) {
            view.setText(role.title)
            val (r, g, b) = role.keyColor.split('|').map { it.trim().toInt() }
            view.setTextColor(Color.rgb(r, g, b))
        }
        return role
    }
}

/**
 * Loads [source] round into [view]: the user's avatar address, or a drawable id that stands in for
 * it (a system message's icon). The live lists draw no head-dress frame, so [showFrame] only says
 * whether the caller wants one.
 */
fun ExtendedSong.loadAvatar(
    glide: RequestManager,
    view: ImageView,
    source: Any? = userAvatar,
    @Suppress("UNUSED_PARAMETER") showFrame: Boolean = true,
) {
    glide.load(source).circleCrop().into(view)
}

/**
 * Loads the user's avatar round into [view]; an animated avatar stays still unless [autoPlay], and
 * a load that takes longer than [timeoutMillis] fails.
 */
fun UserInfo.loadAvatar(glide: RequestManager, view: ImageView, autoPlay: Boolean, timeoutMillis: Long) {
    val request = glide.load(userAvatar).timeout(timeoutMillis.toInt()).circleCrop()
    (if (autoPlay) request else request.dontAnimate()).into(view)
}

/** The user's level badge, as [AvatarLoader.loadLevel] shows it. */
fun ExtendedSong.loadLevelIcon(glide: RequestManager, view: ImageView) =
    AvatarLoader.loadLevel(this, glide, view)

/** The user's role tag, as [AvatarLoader.loadRole] shows it. */
fun ExtendedSong.loadRole(view: TextView): LiveRole = AvatarLoader.loadRole(this, view)
