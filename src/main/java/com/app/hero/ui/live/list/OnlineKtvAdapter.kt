/*
 * Paging adapter that draws three kinds of OnlineKTVUiModel row: an empty "clear" row, a row of
 * KTV note views, and a room card. getItemViewType returns a layout resource, and createItemView
 * inflates that value directly, so the view type and the layout are the same number. bindItem
 * fully binds a room when the payload is null. For an Int payload from OnlineKtvDiffCallback it
 * rebinds only the flagged parts: 1 is the online count, 2 the avatars and 4 the song. bindView
 * passes clicks to the Listener, and each note view gets this adapter as its KtvNoteTouchCallback.
 * The avatar lists in every row share one RecycledViewPool.
 */
package com.app.hero.ui.live.list

import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.app.hero.ui.R
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import app.ktv.KtvNoteItemView
import app.ktv.KtvNoteTouchCallback
import app.paging2.ClickablePagingAdapter
import app.paging2.ClickableViewHolder
import app.flow3.dpToPx
import app.flow3.spToPx

class OnlineKtvAdapter(
    private val glideRequests: RequestManager,
) : ClickablePagingAdapter<OnlineKTVUiModel, OnlineKtvAdapter.Listener>(OnlineKtvDiffCallback),
    KtvNoteTouchCallback {

    private val roomBackgrounds = arrayOf(
        R.drawable.g_background_room_0,
        R.drawable.g_background_room_1,
        R.drawable.g_background_room_2,
    )

    init {
        addIds(intArrayOf(-1, R.id.bottom_right), R.layout.layout_online_ktv_item)
        addIds(intArrayOf(android.R.id.button1), R.layout.layout_online_ktv_clear)
    }

    /**
     * Empty is matched by equality and SmartItems by type, and every other model, Room included,
     * gets the room layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            item == OnlineKTVUiModel.Empty -> {
                R.layout.layout_online_ktv_clear
            }
            item is OnlineKTVUiModel.SmartItems -> {
                R.layout.layout_online_ktv_note
            }
            else -> {
                R.layout.layout_online_ktv_item
            }
        }
    }

    override fun bindItem(
        holder: ClickableViewHolder,
        viewType: Int,
        item: OnlineKTVUiModel,
        position: Int,
        payload: Any?,
    ) {
        // SmartItems rebuilds its note views on every bind and ignores the payload, while Empty
        // binds nothing.
        when (item) {
            is OnlineKTVUiModel.SmartItems -> {
                (holder.itemView as ConstraintLayout).bindNoteItems(item)
            }
            is OnlineKTVUiModel.Room -> {
                val rootView = holder.itemView
                // A null payload means a new or fully changed row, so every field not covered by a
                // payload bit is set here, and partial updates skip this block.
                if (payload == null) {
                    // The background cycles with the adapter position, so position 4 gives 4 % 3 =
                    // 1, the second drawable.
                    rootView.setBackgroundResource(roomBackgrounds[position % roomBackgrounds.size])
                    holder.findViewById<TextView>(R.id.room_name)?.text = item.name
                    holder.findViewById<TextView>(R.id.room_id)?.text =
                        holder.getFormattedString(R.string.room_id_format_3, item.id)
                    holder.findViewById<TextView>(R.id.room_payable)?.let { view ->
                        view.visibility = if (item.isPayable) View.VISIBLE else View.GONE
                        // Visibility was just set from isPayable, so this runs only for payable
                        // rooms. The icon gets explicit 12dp bounds because setCompoundDrawables
                        // uses the drawable's own bounds.
                        if (view.visibility == View.VISIBLE) {
                            view.text = item.payPrice.toString()
                            view.setCompoundDrawables(ResourcesCompat.getDrawable(
                                view.resources, item.currency.iconRes, null)?.apply {
                                val iconSize = view.context.dpToPx(12f)
                                setBounds(0, 0, iconSize, iconSize)
                            }, null, null, null)
                        }
                    }
                    holder.findViewById<View>(R.id.room_lock)?.visibility =
                        if (item.isLocked) View.VISIBLE else View.GONE
                    // Glide crops the avatar to a circle and shows the default icon while loading
                    // and on failure.
                    holder.findViewById<ImageView>(R.id.room_icon)?.let {
                        glideRequests.load(item.icon)
                            .placeholder(R.drawable.user_def_icon2)
                            .error(R.drawable.user_def_icon2)
                            .transform(CircleCrop())
                            .into(it)
                    }
                    // A null, empty or whitespace-only notice shows the no_announcements text
                    // instead.
                    holder.findViewById<TextView>(R.id.room_notice)?.let { view ->
                        view.text = item.notice.takeUnless { it.isNullOrBlank() }
                            ?: holder.getStringRes(R.string.no_announcements)
                    }

                    holder.findViewById<View>(R.id.room_promoting)?.visibility =
                        if (item.isPromoting) View.VISIBLE else View.GONE
                }

                // This runs on a full bind, on a non-Int payload, or when bit 4 is set. For
                // example, payload 5 (1 or 4) rebinds both the song and the online count.
                if (payload !is Int || payload and 4 != 0) {
                    holder.findViewById<TextView>(R.id.room_song)?.let { view ->
                        val now = item.singName
                        // Only a null or empty name hides the line, so a blank name is still
                        // shown.
                        if (now.isNullOrEmpty()) {
                            view.visibility = View.GONE
                        } else {
                            val s = SpannableStringBuilder().apply {
                                append(holder.getStringRes(R.string.now_playing))
                                // start and end bracket only the song name, so the colour, the
                                // 12sp size and the bold skip the now_playing prefix. With a
                                // 6-character prefix and the song "Abc", the spans cover 6 to 9.
                                val start = length
                                append(now)
                                val end = length
                                setSpan(ForegroundColorSpan(0xFF33373F.toInt()),
                                    start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                setSpan(AbsoluteSizeSpan(view.context.spToPx(12f)),
                                    start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                setSpan(StyleSpan(Typeface.BOLD),
                                    start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                            // The builder is copied into an immutable SpannedString before it is
                            // set.
                            view.text = SpannedString(s)
                            view.visibility = View.VISIBLE
                        }
                    }
                }

                // Bit 1 refreshes only the online count text.
                if (payload !is Int || payload and 1 != 0) {
                    holder.findViewById<TextView>(R.id.room_online)?.text = item.onlineCount.toString()
                }
                // An Int payload without bit 2 stops here and leaves the avatar row untouched, so
                // payload 1 returns after the count while payload 3 goes on.
                if (payload is Int && payload and 2 == 0) {
                    return
                }
                holder.findViewById<AvatarRecyclerView>(R.id.room_user)?.run {
                    val list = item.userList
                    visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
                    if (visibility != View.GONE) {
                        // The shared pool is attached only when the view does not already hold it,
                        // compared by identity, so rebinding the same row does not set it again.
                        if (recycledPool !== recycledViewPool) {
                            setRecycledViewPool(recycledPool)
                        }
                        // list is non-null when the view is visible, so the emptyList fallback
                        // only satisfies the type.
                        setAvatars(list?.map { it.userAvatar } ?: emptyList(), glideRequests)
                    }
                }
            }
            OnlineKTVUiModel.Empty -> {}
        }
    }

    /**
     * Routes a row click to the listener by row kind, and SmartItems rows or a null listener do
     * nothing.
     */
    override fun bindView(itemView: View, item: OnlineKTVUiModel, position: Int) {
        when (item) {
            is OnlineKTVUiModel.Room -> {
                // 直播间项
                getListener()?.onRoomClick(item)
            }
            OnlineKTVUiModel.Empty -> {
                // 列表空项
                getListener()?.onClearClick()
            }
            else -> {}
        }
    }

    /**
     * One pool per adapter, created on first use and handed to every row's AvatarRecyclerView so
     * avatar item views can be reused across rows.
     */
    private val recycledPool by lazy { RecyclerView.RecycledViewPool() }
    /**
     * viewType is the layout resource chosen by getItemViewType, so it is inflated as is.
     */
    override fun createItemView(parent: ViewGroup, viewType: Int): View =
        LayoutInflater.from(parent.context).inflate(viewType, parent, false)

    /**
     * Always reports true to KtvNoteTouchCallback, and handleTouchEvent below ignores every event.
     */
    override fun wasDragged(): Boolean = true

    override fun handleTouchEvent(motionEvent: MotionEvent) {
    }

    /**
     * Rebuilds the note row. It clears the old children so rebinds don't stack views, adds one
     * KtvNoteItemView per SmartItems entry, and then lays them out with a ConstraintSet.
     */
    private fun ConstraintLayout.bindNoteItems(item: OnlineKTVUiModel.SmartItems) {
        val margin = context.dpToPx(13.5f)
        val items = item.items
        removeAllViews()
        items.forEachIndexed { index, smartItemInfo ->
            val view = KtvNoteItemView(context, smartItemInfo, this@OnlineKtvAdapter).getRootView().apply {
                // ConstraintSet addresses views by id, so each note needs its own generated one.
                id = View.generateViewId()
            }
            // A size of 0 x 0 means match constraints, and the H,1:1 ratio takes the height from
            // the width. This gives square notes pinned to the parent's top and bottom, with
            // 13.5dp before every note except the first.
            addView(view, ConstraintLayout.LayoutParams(0, 0).apply {
                if (index > 0) {
                    marginStart = margin
                }
                dimensionRatio = "H,1:1"
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
            })
        }
        // Chain all note views horizontally across the parent
        val ids = children.map { it.id }.toList().toIntArray()
        ConstraintSet().apply {
            // clone copies the constraints already set in the layout params, so the chain is added
            // on top of them rather than replacing them.
            clone(this@bindNoteItems)
            // With no weights, CHAIN_SPREAD spreads the notes evenly between the parent's edges. A
            // chain needs two views, so a single note is held between the edges on its own.
            if (ids.size > 1) {
                createHorizontalChain(ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ids, null, ConstraintSet.CHAIN_SPREAD)
            } else {
                ids.forEach { centerHorizontally(it, ConstraintSet.PARENT_ID) }
            }
            applyTo(this@bindNoteItems)
        }
    }

    /**
     * The hosting screen implements these callbacks: onRoomClick receives the clicked Room, and
     * onClearClick fires for the empty row.
     */
    interface Listener : ClickablePagingAdapter.ItemBindListener<OnlineKTVUiModel> {
        fun onRoomClick(item: RoomItem)
        fun onClearClick()
    }

    companion object
}
