/*
 * Binds paged public chat messages into rows whose layout depends on a ChatStyle fixed at
 * construction. Two adapter-wide settings, own-message highlight and font scale, are read by every
 * row at bind time, so changing either forces a full rebind. Row taps, child taps and span
 * callbacks are turned into calls on AudienceActionListener. Span commands arrive as strings: long
 * clicks carry "uid|name", and link clicks carry a digit uid, the car marker "-1", or anything
 * else, which falls back to the user menu.
 */
package com.app.hero.ui.page.live.audience

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import app.audio.volume.FontScaleListener
import app.crypto.toLongOrZero
import app.hero.util.LongClickableSpan
import app.hero.util.inflater
import app.live.databinding.LiveDrawerChatItemBinding
import app.paging2.ItemViewHolder
import app.paging2.PagingListAdapter
import com.app.hero.model.MessageType
import com.app.hero.model.SimpleUserInfo
import com.app.hero.model.TextProvider
import com.app.hero.model.UserInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.RoomUser
import com.bumptech.glide.RequestManager
import loadmore.BindingViewHolder
import app.flow3.dpToPx

/**
 * 消息列表适配器
 */
internal class PublicChatAdapter(
    private val glide: RequestManager,
    private val style: ChatStyle,
    private val listener: AudienceActionListener,
) : PagingListAdapter<LivePublicChatMsgItem, BindingViewHolder<LiveDrawerChatItemBinding>>(
    PublicChatDiff.diffCallback
), ItemViewHolder.ItemClickListener, LongClickableSpan.Listener, FontScaleListener {

    /** 是否高亮 */
    private var highlightMine = false

    /** 缩放比例 */
    private var fontScale = 1f

    @SuppressLint("NotifyDataSetChanged")
    fun setHighlightMine(value: Boolean) {
        highlightMine = value
        // Every visible row reads the flag only when bound, so all rows must be rebound for the
        // change to show.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun setFontScale(value: Float) {
        this.fontScale = value
        // A full rebind lets each row reapply text size from the new scale during bindData.
        notifyDataSetChanged()
    }

    fun getFontScale(): Float = fontScale

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<LiveDrawerChatItemBinding> {
        val inflater = parent.inflater()
        val binding = LiveDrawerChatItemBinding.inflate(inflater, parent, false)
        // Styling is applied once per created holder, since style never changes for this adapter:
        // Normal gets a 7.5dp padded bubble background, and any other style hides the avatar.
        if (style == ChatStyle.Normal) {
            binding.contentText.run {
                val value = parent.context.dpToPx(7.5f)
                setPadding(value, value, value, value)
            }
            binding.contentText.setBackgroundResource(R.drawable.live_background_13)
        } else {
            binding.userAvatar.visibility = View.GONE
        }
        // Passing the adapter as the click listener routes holder taps back to onItemClick and
        // onChildClick.
        return BindingViewHolder(binding, this)
    }

    override fun bindItem(
        holder: BindingViewHolder<LiveDrawerChatItemBinding>,
        viewType: Int,
        item: LivePublicChatMsgItem,
        position: Int,
        payload: Any?
    ) {
        if (item.isEnabled) {
            // Runs on every bind of an enabled item, including rebinds caused by the highlight or
            // font scale refreshes.
            listener.onUserShown(item.uid)
        }
        holder.binding.bindData(
            item, glide,
            style, fontScale, highlightMine,
            holder, this
        )
    }

    override fun onItemClick(view: View, position: Int) {
        val item = getItem(position) ?: return
        // Nothing happens when the position has no item or the item yields no chat user.
        toChatUser(item)?.run { listener.onUserMenu(this) }
    }

    override fun onChildClick(view: View, position: Int) {
        val item = getItem(position) ?: return
        when (view.id) {
            // Only the name and avatar views react; taps on other children are ignored.
            R.id.user_name, R.id.user_avatar -> listener.onUserClick(item)
        }
    }

    override fun onLongClick(src: View, cmd: String, extra: Any?) {
        // Expects "uid|name"; for example, "1024|Ann" gives uid "1024" and name "Ann", and opens
        // that user because the uid is all digits.
        val pair = cmd.split("|")
        val uid = pair[0]
        val name = pair[1]
        if (TextUtils.isDigitsOnly(uid)) {// 跳转到用户
            listener.onUserOpen(SimpleUserInfo(uid, name))
        }
    }

    override fun onLinkClick(src: View, cmd: String, extra: Any?) {
        val item = extra as? LivePublicChatMsgItem ?: return
        // The car check must come first and needs a CAR message, because "-1" holds a '-' and so
        // would never pass the digit test below. The item's createdAt is passed as the userId
        // argument.
        if (item.msgType == MessageType.CAR && cmd == "-1") {// 座驾
            listener.onCarSelected(item.createdAt.toString(), item)
        } else if (TextUtils.isDigitsOnly(cmd)) {
            // For example, cmd "42" opens RoomUser with uid 42.
            listener.onUserClick(RoomUser(uid = cmd.toLongOrZero()))
        } else {
            val chat = toChatUser(item) ?: return
            listener.onUserMenu(chat)
        }
    }

    /**
     * The onUserShown and onUserClick calls used above are not declared here, so they come from
     * AudienceCallback.
     */
    interface AudienceActionListener : AudienceCallback {
        /**
         * 打开用户。
         */
        fun onUserOpen(user: UserInfo)

        /**
         * 点击座驾
         */
        fun onCarSelected(userId: String, info: TextProvider)

        /**
         * 打开菜单。
         */
        fun onUserMenu(user: UserInfo)
    }

}
