/*
 * Shows several kinds of MusicItem in a paged list and forwards taps on their check and delete
 * icons to a listener. getItemViewType maps each item subtype to a view type from 1 to 6,
 * createItemView inflates one of four row layouts for that type, and bindItem fills the row from
 * the item's music data, using getAttributeText and getDurationText for the label and time text.
 * bindView receives a tapped view with its item and picks a Listener callback from the view id and
 * the item's flag. The view types passed to addIds in init use the same numbers that
 * getItemViewType returns.
 */
package app.hero.flow

import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.flow3.dpToPx
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.paging2.ClickablePagingAdapter
import app.paging2.ClickableViewHolder
import com.app.hero.ui.R
import java.util.Locale

class MusicListAdapter : ClickablePagingAdapter<MusicItem, MusicListAdapter.Listener>(HostMusicDiffCallback) {
    companion object {}

    init {
        // Each call pairs a set of child view ids with one view type; iv_music_delete is listed
        // only for types 1, 3 and 6, and the other types list just iv_music_check.
        addIds(intArrayOf(-1, R.id.iv_music_check, R.id.iv_music_delete), 1)
        addIds(intArrayOf(R.id.iv_music_check), 2)
        addIds(intArrayOf(R.id.iv_music_check, R.id.iv_music_delete), 3)
        addIds(intArrayOf(R.id.iv_music_check), 4)
        addIds(intArrayOf(R.id.iv_music_check), 5)
        addIds(intArrayOf(R.id.iv_music_check, R.id.iv_music_delete), 6)
    }

    override fun getItemViewType(position: Int): Int {
        // Six MusicItem subtypes map to fixed view types; any other item falls back to the base
        // adapter's type, which createItemView then treats like type 2, 3 or 5 and inflates
        // layout_host_music_item_1.
        return when (getItem(position)) {
            is MusicItem.BgmItem -> 1
            is MusicItem.RecommendedItem -> 2
            is MusicItem.FavoriteItem -> 3
            is MusicItem.RecordItem -> 4
            is MusicItem.HistoryItem -> 5
            is MusicItem.LocalItem -> 6
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Rows are recycled, so each branch sets visibility both ways rather than only showing views;
     * otherwise a view hidden for an earlier item would stay hidden for the next one.
     */
    override fun bindItem(
        holder: ClickableViewHolder,
        viewType: Int,
        item: MusicItem,
        position: Int,
        payload: Any?
    ) {
        when (item) {
            is MusicItem.LocalItem -> {
                val music = item.music
                holder.findViewById<TextView>(R.id.tv_music_name)?.run {
                    text = music.singer
                }
                holder.findViewById<TextView>(R.id.tv_music_tag)?.run {
                    text = music.album
                }
                holder.findViewById<View>(R.id.iv_music_delete)?.run {
                    // The delete icon is shown only when the music status equals -997, the same
                    // test bindView applies before calling onLocalDelete.
                    visibility = if (music.status == -997) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                holder.findViewById<View>(R.id.iv_music_check)?.run {
                    // For these items the check icon is selected only when flag is exactly 1,
                    // whereas BgmItem rows test bit 1 of the flag.
                    isSelected =  item.flag == 1
                }
            }
            is MusicItem.HistoryItem -> {
                val music = item.music
                holder.findViewById<ImageView>(R.id.iv_music_icon)?.run {
                    // Glide shows song_default_icon both while the icon loads and when loading
                    // fails, so the image view never keeps a previous row's picture.
                    val request: RequestBuilder<Drawable> = Glide.with(holder.itemView)
                        .load(music.icon)
                        .placeholder(R.drawable.song_default_icon)
                        .error(R.drawable.song_default_icon)
                    // The corner radius is 4 dp converted to pixels for the current display, since
                    // RoundedCorners takes a pixel value.
                    val radius = holder.itemView.context.dpToPx(4F)
                    request.transform(RoundedCorners(radius)).into(this)
                }
                holder.findViewById<TextView>(R.id.tv_music_name)?.run {
                    text = music.name
                }
                holder.findViewById<TextView>(R.id.tv_music_tag)?.run {
                    text = music.tag
                    // Reading text back after setting it means a null or empty tag hides the view;
                    // e.g. a tag of "" gives GONE.
                    visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                }
                holder.findViewById<TextView>(R.id.tv_music_attribute)?.run {
                    text = getAttributeText(item)
                    visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                }
                holder.findViewById<TextView>(R.id.tv_music_duration)?.run {
                    text = getDurationText(item)
                    visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                }
                holder.findViewById<View>(R.id.iv_music_delete)?.run {
                    // History rows never offer delete or a play count, even in a layout that
                    // contains those views.
                    visibility = View.GONE
                }
                holder.findViewById<View>(R.id.tv_music_play_count)?.run {
                    visibility = View.GONE
                }
                holder.findViewById<View>(R.id.iv_music_check)?.run {
                    isSelected =  item.flag == 1
                }
            }
            is MusicItem.RecordItem -> {
                val music = item.music
                holder.findViewById<ImageView>(R.id.iv_music_icon)?.run {
                    val request: RequestBuilder<Drawable> = Glide.with(holder.itemView)
                        .load(music.artist)
                        .placeholder(R.drawable.song_default_icon)
                        .error(R.drawable.song_default_icon)
                    val radius = holder.itemView.context.dpToPx(4F)
                    request.transform(RoundedCorners(radius)).into(this)
                }
                holder.findViewById<TextView>(R.id.tv_music_name)?.run {
                    text = music.album
                }
                holder.findViewById<TextView>(R.id.tv_music_score)?.run {
                    // The score is shown only for a positive order; for order 0 or below the view
                    // is hidden and its text is left unchanged.
                    visibility = if (music.order > 0) View.VISIBLE else View.GONE
                    if (visibility == View.VISIBLE) {
                        // The formatted string comes from the holder using the score_format
                        // resource with music.order as its argument.
                        text = holder.getFormattedString(R.string.score_format, music.order)
                    }
                }
                holder.findViewById<TextView>(R.id.tv_music_tag)?.run {
                    text = music.title
                }
                holder.findViewById<View>(R.id.iv_music_check)?.run {
                    isSelected =  item.flag == 1
                }
            }
            is MusicItem.TrackItem -> {
                val music = item.music
                holder.findViewById<ImageView>(R.id.iv_music_icon)?.run {
                    val request: RequestBuilder<Drawable> = Glide.with(holder.itemView)
                        .load(music.iconUrl)
                        .placeholder(R.drawable.song_default_icon)
                        .error(R.drawable.song_default_icon)
                    val radius = holder.itemView.context.dpToPx(4F)
                    request.transform(RoundedCorners(radius)).into(this)
                }
                holder.findViewById<TextView>(R.id.tv_music_name)?.run {
                    text = music.name
                }
                holder.findViewById<TextView>(R.id.tv_music_tag)?.run {
                    text = music.tag
                    visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                }
                holder.findViewById<TextView>(R.id.tv_music_attribute)?.run {
                    // Unlike the history branch, the attribute and duration views here stay
                    // visible even when their text is empty.
                    text = getAttributeText(item)
                }
                holder.findViewById<TextView>(R.id.tv_music_duration)?.run {
                    text = getDurationText(item)
                }
                holder.findViewById<TextView>(R.id.tv_music_play_count)?.run {
                    text = music.playCount
                }
                holder.findViewById<View>(R.id.iv_music_check)?.run {
                    isSelected =  item.flag == 1
                }
                holder.findViewById<View>(R.id.iv_music_delete)?.run {
                    // Only items of view type 3 can be deleted
                    visibility = if (viewType == 3) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
            is MusicItem.BgmItem -> {
                val music = item.music
                // Bit 0x2 of the flag marks the item that is currently playing
                val isPlaying = item.flag and 2 == 2
                holder.findViewById<TextView>(R.id.tv_music_name)?.run {
                    // While playing, the name and its suffix share one color; otherwise the name
                    // is black and the suffix uses a separate grey color value.
                    val nameColor = if (isPlaying) 0xFFF8560E.toInt() else Color.BLACK
                    val tagColor = if (isPlaying) nameColor else 0xFFA8A8A8.toInt()
                    setTextColor(nameColor)
                    val text = SpannableStringBuilder().apply {
                        append(music.album)
                        val suffix = "-${music.cover}"
                        append(suffix)
                        // The span range covers only the appended suffix; e.g. album "Rain" and
                        // cover "Live" give "Rain-Live", length 9, suffix length 5, so start is 4
                        // and end 9, tinting "-Live" and drawing it at 82 percent size.
                        val start = length - suffix.length
                        val end = length
                        setSpan(ForegroundColorSpan(tagColor), start, end, 0)
                        setSpan(RelativeSizeSpan(0.82F), start, end, 0)
                    }
                    // The builder is copied into an immutable SpannedString before being given to
                    // the TextView.
                    this.text = SpannedString(text)
                }
                holder.findViewById<ImageView>(R.id.song_wave)?.run {
                    // The song_wave image must hold an Animatable drawable, because the cast
                    // throws ClassCastException for any other drawable when the row is playing.
                    visibility = if (isPlaying) View.VISIBLE else View.GONE
                    if (visibility == View.VISIBLE) {
                        (drawable as Animatable).start()
                    }
                }
                holder.findViewById<TextView>(R.id.tv_music_attribute)?.run {
                    text = getAttributeText(item)
                    visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                }
                holder.findViewById<TextView>(R.id.tv_music_duration)?.run {
                    text = getDurationText(item)
                    visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                }
                holder.findViewById<View>(R.id.iv_music_check)?.run {
                    // Only BgmItem rows whose music type is -998 show the check icon; its selected
                    // state mirrors bit 1 of the flag.
                    visibility = if (isFavorable(item)) View.VISIBLE else View.GONE
                    isSelected = (item.flag and 1) == 1
                }
            }
        }
    }

    /**
     * A tap is handled by view id: iv_music_check and iv_music_delete lead to listener calls, and
     * taps on any other id are ignored; getListener may return null, in which case nothing is
     * called.
     */
    override fun bindView(itemView: View, item: MusicItem, position: Int) {
        when (item) {
            is MusicItem.BgmItem -> {
                when (itemView.id) {
                    R.id.iv_music_check -> {
                        // The callback reflects the flag as it is when tapped: bit 1 set calls
                        // onFavorite, clear calls onUnfavorite.
                        if ((item.flag and 1) == 1) {
                            getListener()?.onFavorite(item)
                        } else {
                            getListener()?.onUnfavorite(item)
                        }
                    }
                    R.id.iv_music_delete -> {
                        getListener()?.onRemove(item)
                    }
                }
            }
            is MusicItem.LocalItem,
            is MusicItem.HistoryItem,
            is MusicItem.RecordItem,
            is MusicItem.TrackItem -> {
                when (itemView.id) {
                    R.id.iv_music_check -> {
                        // A flag of 0 means unselected and leads to onSelect; any other value, not
                        // only 1, leads to onRemove.
                        if (item.flag == 0) {
                            getListener()?.onSelect(item)
                        } else {
                            getListener()?.onRemove(item)
                        }
                    }
                    R.id.iv_music_delete -> {
                        // Local deletion requires the same status value of -997 that decides
                        // whether bindItem shows the delete icon.
                        if (item is MusicItem.LocalItem
                            && item.music.status == -997
                        ) {
                            getListener()?.onLocalDelete(item)
                        } else if (item is MusicItem.FavoriteItem) {
                            getListener()?.onFavorite(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the item's own note or attribute when it is non-empty, otherwise a fixed label
     * chosen by a numeric type or source code, and an empty string for unknown codes.
     */
    private fun getAttributeText(item: MusicItem): String {
        var text: String
        when (item) {
            is MusicItem.AudioItem -> {
                text = item.music.note
                if (text.isNotEmpty()) {
                    return text
                }
                // Codes -997 and 3 give the same label, -1 gives a different one, and any other
                // code gives "", which hides the attribute view in rows that check for emptiness.
                text = when (item.music.type) {
                    -997 -> "本地"
                    -1 -> "作品"
                    3 -> "本地"
                    else -> ""
                }
            }
            is MusicItem.TrackItem -> {
                return item.music.attribute
            }
            is MusicItem.HistoryItem -> {
                text = item.music.attribute
                if (text.isNotEmpty()) {
                    return text
                }
                text = when (item.music.source) {
                    -997 -> "本地"
                    -1 -> "作品"
                    3 -> "本地"
                    else -> ""
                }
            }
            is MusicItem.LocalItem -> {
                // Local items always get the same fixed label, whatever their music fields hold.
                text = "本地"
            }
        }
        return text
    }

    private fun getDurationText(item: MusicItem): String {
        // Durations are whole seconds; a value of zero or below becomes null, while LocalItem
        // yields 0 directly and so formats as "00:00".
        val duration = when (item) {
            is MusicItem.AudioItem -> item.music.height.let { if (it > 0) it else null }
            is MusicItem.HistoryItem -> item.music.duration.let { if (it > 0) it else null }
            is MusicItem.TrackItem -> item.music.duration.let { if (it > 0) it else null }
            is MusicItem.LocalItem -> 0
        }
        // Minutes and seconds are zero-padded; e.g. 125 gives 2 and 5, printed as "02:05", and
        // 6000 gives "100:00" because %02d only sets a minimum width. A null duration returns "".
        return duration?.let {
            String.format(Locale.getDefault(), "%02d:%02d", it / 60, it % 60)
        } ?: ""
    }

    private fun isFavorable(item: MusicItem): Boolean {
        // Only BgmItem rows can be favorited, and only when their music type is -998.
        return item is MusicItem.BgmItem && item.music.type == -998
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): View {
        // Four layouts serve six types: 1, 4 and 6 each have their own layout, and 2, 3, 5 or any
        // other type share layout_host_music_item_1.
        val layoutId = when (viewType) {
            1 -> R.layout.layout_host_music_item_2
            4 -> R.layout.layout_host_music_item_3
            6 -> R.layout.layout_host_music_item_4
            else -> R.layout.layout_host_music_item_1
        }
        return LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    }

    /**
     * Callbacks are invoked only from bindView, each receiving the tapped row's item.
     */
    interface Listener : ClickablePagingAdapter.ItemBindListener<MusicItem> {
        fun onLocalDelete(item: MusicItem)
        fun onUnfavorite(item: MusicItem)
        fun onRemove(item: MusicItem)
        fun onSelect(item: MusicItem)
        fun onFavorite(item: MusicItem)
    }
}
