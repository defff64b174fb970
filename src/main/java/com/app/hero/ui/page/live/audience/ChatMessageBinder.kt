/*
 * Binds one live chat message to a chat row: visibility and click listeners first, then name
 * colour, then the content text. A message counts as a system message when its type is SYSTEM or
 * createdAt is 0. System messages hide level and role, use a built-in avatar and ignore view
 * clicks. The content is built by locating each tag in the text in order. Each found tag gets the
 * colour from the matching "r|g|b" entry in images. It also gets a click span keyed by the
 * matching entry in badges. Private chats also show a title and make the whole row clickable.
 */
package com.app.hero.ui.page.live.audience

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.core.CurrentUser
import app.emoji.data.Emoji
import app.hero.util.ClickableLinkSpan
import app.hero.util.LongClickableSpan
import app.hero.util.loadAvatar
import app.hero.util.loadLevelIcon
import app.hero.util.loadRole
import app.live.databinding.LiveDrawerChatItemBinding
import com.app.hero.model.MessageType
import com.app.hero.model.SimpleUserInfo
import com.app.hero.model.UserInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveRole
import com.bumptech.glide.RequestManager

private fun bindUserLevel(item: LivePublicChatMsgItem, glide: RequestManager, view: ImageView) {
    view.isVisible = !isSystemMessage(item)
    if (!isSystemMessage(item)) {
        item.loadLevelIcon(glide, view)
    }
}

private fun bindUserRole(item: LivePublicChatMsgItem, view: TextView): LiveRole {
    view.isVisible = !isSystemMessage(item)
    // System messages report Member, so their name falls through to the style colours below.
    return if (isSystemMessage(item)) LiveRole.Member
    else item.loadRole(view)
}

fun LiveDrawerChatItemBinding.bindData(
    item: LivePublicChatMsgItem,
    glide: RequestManager,
    style: ChatStyle = ChatStyle.Simple,
    fontScale: Float = 1f,
    isShowLightTheme: Boolean = false,
    viewClickListener: View.OnClickListener? = null,
    spanClickListener: LongClickableSpan.Listener? = null
) {

    val isPrivateChat = item.msgType == MessageType.PRIVATE_CHAT
    titleText.isVisible = isPrivateChat
    // takeIf yields null for non-private messages, which clears any listener left on a reused row.
    root.setOnClickListener(viewClickListener.takeIf { isPrivateChat })

    val natureViewClickListener = viewClickListener.takeIf { !isSystemMessage(item) }
    userName.setOnClickListener(natureViewClickListener)
    userAvatar.isVisible = (style == ChatStyle.Normal)
    if (userAvatar.isVisible) {
        item.loadAvatar(glide, userAvatar, getAvatarSource(item), showFrame = false)
        userAvatar.setOnClickListener(natureViewClickListener)
    }
    bindUserLevel(item, glide, userLevel)
    val role = bindUserRole(item, userRole)
    // 修改用户昵称的颜色
    userName.text = item.userName
    // Non-members always get opaque red, whatever the style. Members get 0xFF alpha in Simple and
    // 0x99 alpha (about 60%) otherwise.
    val colors = if (role.isNotMember()) 0xFFED485C else {
        when (style) {
            ChatStyle.Simple -> 0xFFFFE9C3 // 简单模式起颜色
            else -> 0x99FFE9C3 // 普通模式下颜色
        }
    }
    // The Long literal holds the full ARGB value, and toInt keeps those 32 bits as the colour int.
    userName.setTextColor(colors.toInt())
    // Applied after the role colour, so it overrides it for system messages in the light theme.
    if (item.msgType == MessageType.SYSTEM && isShowLightTheme) {
        userName.setTextColor(0xFFFFFFFF.toInt())
    }

    val contentTexts = SpannableStringBuilder()
    val tags = item.tags
    val tagColors = item.images
    val userIds = item.badges
    val content = item.text
    if (!content.isNullOrEmpty()) {
        contentTexts.append(item.text)
        if (tags != null && tagColors != null) {
            var start = 0
            tags.forEachIndexed { idx, tag ->
                if (tag == null) return@forEachIndexed
                // Searching from the end of the previous match keeps tags in text order, so a
                // repeated word maps to successive occurrences.
                val keyIndex = content.indexOf(tag, start)
                // 未找到时 start 变为 -1，下一个标签从头查找
                start = keyIndex
                if (keyIndex < 0) return@forEachIndexed
                val keyEnd = keyIndex + tag.length
                // Skips empty tags, which would otherwise produce a zero-length span.
                if (keyEnd <= keyIndex) return@forEachIndexed
                start = keyEnd
                // 颜色片段分为3位，如0x020 > "0|2|0".split("|") ('R', 'G', 'B')
                if (idx < tagColors.size) {
                    val rgbs = tagColors[idx].split("|")
                    if (rgbs.size < 3) return@forEachIndexed
                    // A part that is not a number falls back to full intensity, e.g. "12|x|200"
                    // gives argb(255, 12, 255, 200).
                    val r = rgbs[0].toIntOrNull() ?: 0xFF
                    val g = rgbs[1].toIntOrNull() ?: 0xFF
                    val b = rgbs[2].toIntOrNull() ?: 0xFF
                    var color = Color.argb(0xFF, r, g, b)
                    if (item.msgType == MessageType.SYSTEM && isShowLightTheme) {
                        color = Color.WHITE
                    }

                    contentTexts.setSpan(
                        ForegroundColorSpan(color),
                        keyIndex,
                        keyEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    if (userIds == null) return@forEachIndexed
                    val userId = userIds.getOrNull(idx) ?: return@forEachIndexed
                    // An id of "-1" or the current user's own id gets a plain clickable span. Any
                    // other id also gets a long-click command.
                    if (userId == "-1" || CurrentUser.isSelf(userId)) {
                        contentTexts.setSpan(
                            ClickableLinkSpan(
                                clickCmd = userId,
                                listener = spanClickListener,
                                extra = item
                            ), keyIndex, keyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } else {
                        // For example, badge "42" on tag "Alice" gives the long-click command
                        // "42|Alice".
                        val songNumber = "$userId|$tag"
                        contentTexts.setSpan(
                            LongClickableSpan(
                                clickCmd = userId,
                                longClickCmd = songNumber,
                                listener = spanClickListener,
                                extra = item
                            ), keyIndex, keyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }
    }
    // Freezes the built spans into an immutable copy before emoji replacement.
    val contents = SpannedString(contentTexts)
    //聊天弹幕内容字体
    contentText.textSize = (if (item.isPriority) 16 else 14) * fontScale
    contentText.text = Emoji.replaceWithEmojis(contentText.context, contentText, contents)
}

// 私聊消息返回对方用户，其它消息返回 null
fun toChatUser(item: LivePublicChatMsgItem): UserInfo? {
    return toChatUserIfPrivate(item)
}

private fun toChatUserIfPrivate(item: LivePublicChatMsgItem): UserInfo? {
    // If createdAt is the current user's id, the other party's id is read from count, otherwise
    // from createdAt itself.
    return if (item.msgType == MessageType.PRIVATE_CHAT) {
        return SimpleUserInfo(
            userId = "${if (CurrentUser.isSelf(item.createdAt)) item.count else item.createdAt}",
            "",
            ""
        )
    } else null
}

/**
 * A zero createdAt is treated as a system message even when the type says otherwise.
 */
private fun isSystemMessage(item: LivePublicChatMsgItem): Boolean =
    item.msgType == MessageType.SYSTEM || item.createdAt == 0L

private fun getAvatarSource(item: LivePublicChatMsgItem): Any {
    // Returns either a drawable resource id or the item's avatar value, hence the Any return type.
    return if (isSystemMessage(item)) R.drawable.system_message else item.userAvatar
}
