/*
 * Shows a row of round avatar images that Glide loads from string sources, laid out horizontally
 * in reverse order. In init, the view reads an overlap size from its style once. It passes that
 * size to an item decoration when it is non-zero, and to every avatar view. setAvatars creates the
 * adapter on its first call and afterwards only feeds it new lists. Each item is a square image
 * view that erases a circular area at its left edge, except at the last position.
 */
package com.app.hero.ui.live.list

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.hero.util.LmItemDecoration
import app.hero.util.ToggleRecyclerView
import app.paging2.PlaceholderViewHolder
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.app.hero.ui.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * A specialized recycler view to display avatars.
 */
class AvatarRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.avatarViewStyle
) : ToggleRecyclerView(context, attrs, defStyle) {

    /**
     * Read from style attribute index 0 in init and defaults to 0; each avatar shifts its cutout
     * circle further left by this many pixels.
     */
    private var overlapOffset: Int = 0

    init {
        setUserInputEnabled(false)
        context.obtainStyledAttributes(
            attrs,
            R.styleable.AvatarRecyclerView,
            defStyle,
            R.style.Widget_AvatarRecyclerView
        ).apply {
            overlapOffset = getDimensionPixelSize(0, 0)
            // No decoration is added when the offset is 0.
            if (overlapOffset != 0) addItemDecoration(LmItemDecoration(overlapOffset))
            recycle()
        }

        // The third argument reverses the layout, so position 0 sits at the far end and the last
        // position at the near end.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
    }

    /**
     * The glide argument only matters on the first call, when the adapter is built; later calls
     * keep that adapter and its RequestManager, which falls back to Glide.with(context) when null.
     */
    fun setAvatars(list: List<String>, glide: RequestManager? = null) {
        if (adapter == null) {
            adapter = AvatarAdapter(glide ?: Glide.with(context), overlapOffset)
        }
        (adapter as AvatarAdapter).updateAvatars(list)
    }

    private class AvatarAdapter(
        private val glide: RequestManager,
        private val overlapOffset: Int
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var avatars: List<String> = emptyList()

        @SuppressLint("NotifyDataSetChanged")
        fun updateAvatars(list: List<String>) {
            // A non-empty list replaced by an empty one still refreshes, so old avatars are
            // cleared.
            if (avatars.isEmpty() && list.isEmpty()) return // no need to update
            avatars = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val avatar = AvatarView(parent.context, overlapOffset)
            return PlaceholderViewHolder(avatar)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val avatarView = holder.itemView as AvatarView
            // Only the last position skips the cutout; with 3 avatars, positions 0 and 1 get it
            // and 2 does not.
            avatarView.cutoutEnabled = position < itemCount - 1
            glide.load(avatars[position])
                .placeholder(R.drawable.user_def_icon2)
                .error(R.drawable.user_def_icon2)
                .transform(CircleCrop())
                .into(holder.itemView as AvatarView)
        }

        override fun getItemCount(): Int = avatars.size

        private class AvatarView(
            context: Context,
            private val offset: Int
        ) : AppCompatImageView(context) {

            var cutoutEnabled: Boolean = true

            private val paint: Paint by lazy {
                Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            }

            private val cutoutXfermode: PorterDuffXfermode by lazy {
                PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            }

            init {
                layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }

            override fun onDraw(canvas: Canvas) {
                if (cutoutEnabled) {
                    // The separate layer keeps the DST_OUT erase confined to this view's own
                    // pixels instead of what was already drawn beneath.
                    val count = canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG)
                    super.onDraw(canvas)
                    paint.xfermode = cutoutXfermode
                    // Example: width 100 and offset 0 put the center at x of about -36.4 with
                    // radius 50, so the erased arc reaches about 13.6 px into the left edge.
                    canvas.drawCircle(
                        (-width / 2.75f) - offset,
                        height * 0.5F,
                        width * 0.5F,
                        paint
                    )
                    // Cleared because the same paint is passed to saveLayer on the next draw.
                    paint.xfermode = null
                    canvas.restoreToCount(count)
                } else {
                    super.onDraw(canvas)
                }
            }

            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                // Passing the height spec for both axes makes the view square, sized by the row
                // height.
                super.onMeasure(heightMeasureSpec, heightMeasureSpec)
            }
        }
    }
}
