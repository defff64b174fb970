/*
 * Shows a ComplementList in a RecyclerView as a header row with the list title, one button row per
 * entry, and a cancel row last. Every position inflates the same cell layout. onBindViewHolder
 * first hides both the title area and the button area, then reveals the one that position needs.
 * Button rows show the entry's description and, when present, a subtitle whose {#...#} segments
 * become links that open the entry's URL. Row clicks go to the optional ComplementListener: the
 * cancel row calls onCancel, and an entry calls onItemClick.
 */
package com.app.hero.ui.live.complement

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.app.hero.ui.R
import com.app.hero.ui.tools.RoundedTextView
import app.hero.util.ClickableLinkSpan
import util.argbColor
import com.app.hero.ui.webview.WebViewController
import util.setHidden

class ComplementListAdapter(activity: Activity, listInfo: ComplementList) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val activity: Activity
    private val listInfo: ComplementList
    private var listener: ComplementListener? = null

    init {
        this.activity = activity
        this.listInfo = listInfo
    }

    private class ComplementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(this.activity).inflate(R.layout.complement_list_cell_layout, parent, false)
        return ComplementListAdapter.ComplementViewHolder(v)
    }

    fun setListener(listener: ComplementListener?) {
        this.listener = listener
    }

    /**
     * Link span that runs the given callback on click and draws its text underlined in the given
     * color, set after the parent's own draw-state changes.
     */
    private class ClickSpan(callbackEvent: () -> Unit, urlColor: Int) : ClickableLinkSpan() {
        private val callbackEvent: () -> Unit
        private val urlColor: Int

        init {
            this.callbackEvent = callbackEvent
            this.urlColor = urlColor
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.setColor(urlColor)
            ds.isUnderlineText = true
        }

        override fun onClick(v: View) {
            callbackEvent.invoke()
        }
    }

    // Strips the {# and #} markers and makes the enclosed text a clickable link.
    private fun buildClaickableText(text: String, callbackEvent: () -> Unit, color: Int): SpannableString {

        val span: SpannableStringBuilder = SpannableStringBuilder(text)
        var start: Int = text.indexOf("{#")
        var end: Int = text.indexOf("#}")

        // Each pass strips one marker pair and links the text between them, e.g. "ab{#cd#}e" gives
        // start 2 and end 6, becomes "abcde", and links "cd" at 2..4. The closing marker is
        // deleted first so start stays valid, and end then shifts left by 2. The loop stops once
        // either marker is missing, so an unpaired marker stays as plain text.
        while (start >= 0 && end >= 0) {
            val customClick: ClickSpan = ClickSpan(callbackEvent, color)
            span.delete(end, end + 2)
            span.delete(start, start + 2)
            end = end - 2
            span.setSpan(customClick, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = span.indexOf("{#", end)
            end = span.indexOf("#}", end)
        }

        return SpannableString(span)
    }

    private fun onNoopClick(view: View) {
    }

    private fun onTitleClick(adapter: ComplementListAdapter, view: View) {
        val safeAdapter: ComplementListAdapter = adapter
        safeAdapter.listener?.onCancel()
    }

    private fun onSubtitleClick(item: ComplementListItem?, adapter: ComplementListAdapter, view: View) {
        if (item != null) {
            if (item.item_state) {
                val safeItem: ComplementListItem = item
                val safeAdapter: ComplementListAdapter = adapter
                safeAdapter.listener?.onItemClick(safeItem.item_id, safeItem.item_des)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView: View = holder.itemView

        val title_area: RelativeLayout? = itemView.findViewById(R.id.cell_title_area)
        val button_area: LinearLayout? = itemView.findViewById(R.id.cell_button_area)

        // Cells are recycled across header, item and cancel positions, so both areas are reset to
        // hidden before the right one is shown.
        title_area?.let { it.setHidden(true) }
        button_area?.let { it.setHidden(true) }

        // Position 0 is the header and the last position is the cancel row. With an empty list the
        // count is 2, so these are the only two rows.
        if (position == 0 || position == this.getItemCount() - 1) {
            title_area?.let { it.setHidden(false) }
            title_area?.findViewWithTag<View>("title_line")?.let { it.setHidden(false) }

            val cell_title: RoundedTextView? = title_area?.findViewById(R.id.cell_title)
            if (position == 0) {
                cell_title?.setText(listInfo.title)
                // Clears any cancel listener left over from a recycled cancel-row cell.
                title_area?.setOnClickListener(null)
            } else {
                title_area?.findViewWithTag<View>("title_line")?.let { it.setHidden(true) }
                cell_title?.setText("取消")
                title_area?.setOnClickListener { onTitleClick(this, it) }
            }
        }

        // Middle positions map to entries at position - 1, e.g. with 3 entries the count is 5 and
        // positions 1..3 show entries 0..2.
        if (1 <= position && position < this.getItemCount() - 1) {
            val item: ComplementListItem? = listInfo.list.getOrNull(position - 1)

            button_area?.let { it.setHidden(false) }

            val button_title: RoundedTextView? = button_area?.findViewById(R.id.button_title)
            val button_subtitle: RoundedTextView? = button_area?.findViewById(R.id.button_subtitle)

            button_subtitle?.let { it.setHidden(true) }

            if (!item?.item_sub_des.isNullOrEmpty()) {
                button_subtitle?.let { it.setHidden(false) }
                // Giving the subtitle its own listener makes it consume taps, so tapping outside a
                // link does not fire the row's item click.
                button_subtitle?.setOnClickListener { onNoopClick(it) }

                var color: Int = 0
                run {
                    val red: Int = 41
                    val green: Int = 166
                    val blue: Int = 255
                    val alpha: Float = 1.0F
                    color = argbColor(red, green, blue, alpha)
                }

                // The link callback passes this entry's URL to a new WebViewController.
                button_subtitle?.setText(buildClaickableText("" + item?.item_sub_des, {
                    WebViewController(activity).handleOrder(item?.item_url, null)
                }, color))

                // The links only respond to taps with LinkMovementMethod set.
                button_subtitle?.setMovementMethod(LinkMovementMethod.getInstance())
            }

            button_title?.let { it.setHidden(false) }
            button_title?.setText("" + item?.item_des)

            // onSubtitleClick forwards the click only when item.item_state is true.
            button_area?.setOnClickListener { onSubtitleClick(item, this, it) }
        }
    }

    /**
     * Two extra rows: the header and the cancel row.
     */
    override fun getItemCount(): Int {
        return listInfo.list.size + 2
    }
}
