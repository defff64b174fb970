/*
 * Splits one LiveRoomInfo into a short vertical list of sections that all inflate the same cell
 * layout and hide the parts they do not own. Position 0 shows the title block, position 1 hosts a
 * nested FrequencyTaskAdapter for the task items, position 2 the weekly make-up area, the
 * second-to-last row the make-up card built from owner, and the last row the alert text.
 * getItemCount derives the row count from the fields that are present, and setComplement swaps the
 * data and rebinds everything. Reward taps from the nested adapter come back through this class
 * and are relayed to its own listener.
 */
package com.app.hero.ui.live.complement

import android.annotation.SuppressLint
import android.app.Activity
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.IosAlertDialog
import app.util2.ScaledTextSizeSpan
import util.getNullSentinel
import util.isHidden
import com.app.hero.ui.R
import com.app.hero.ui.tools.RoundedTextView
import com.app.hero.ui.webview.WebViewController

/**
 * Implements RewardActionListener itself so the nested task adapter can report back through it.
 */
@SuppressLint("NotifyDataSetChanged")
class MicroTaskAdapter(
    private val context: Activity,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), RewardActionListener {

    private inner class MicroTaskViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    /**
     * Source of every section; replaced only through setComplement, which triggers a full rebind.
     */
    private var complement: LiveRoomInfo? = getNullSentinel()
    private var listener: RewardActionListener? = getNullSentinel()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.on_micro_reward_list_cell,
            parent,
            false
        )
        return MicroTaskViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val micMissionErrorTextView =
            holder.itemView.findViewById<RoundedTextView>(R.id.task_center_error)
        val onMicroTaskTitleLayout =
            holder.itemView.findViewById<LinearLayout>(R.id.on_micro_task_titles)
        val onMicroTaskAlertView = holder.itemView.findViewById<RoundedTextView>(R.id.on_micro_task_alert)
        val frequencyTaskRecyclerView = holder.itemView.findViewById<RecyclerView>(R.id.on_micro_reward_frequency_task)
        // week complement area
        val weekComplementLinearLayout = holder.itemView.findViewById<LinearLayout>(R.id.week_complement_area)
        // go complement area
        val goComplementArea = holder.itemView.findViewById<CardView>(R.id.go_complement_area)
        val goComplementTitle = holder.itemView.findViewById<RoundedTextView>(R.id.go_complement_title)
        val goComplementUrl = holder.itemView.findViewById<RoundedTextView>(R.id.go_complement_url)
        val goComplementCount = holder.itemView.findViewById<RoundedTextView>(R.id.go_complement_count)
        val goComplementSubtitle = holder.itemView.findViewById<RoundedTextView>(R.id.go_complement_subtitle)

        // One row means no info or a set label or description, so that row shows a message instead
        // of the sections.
        if (itemCount == 1) {
            micMissionErrorTextView.isHidden = false
            complement?.let {
                val errorAlert = buildString {
                    // The description wins when non-empty; for example, an empty description with
                    // label "x" shows "x".
                    if (it.description.isNotEmpty()) append(it.description)
                    else append(it.label)
                }
                micMissionErrorTextView.text = errorAlert
            }

            onMicroTaskTitleLayout.isHidden = true
            onMicroTaskAlertView.isHidden = true
            frequencyTaskRecyclerView.isHidden = true
            return
        } else {
            // Holders are recycled across positions, so all four parts are made visible again
            // before the position checks below hide what this row does not own.
            micMissionErrorTextView.isHidden = true
            onMicroTaskTitleLayout.isHidden = false
            onMicroTaskAlertView.isHidden = false
            frequencyTaskRecyclerView.isHidden = false
        }

        val onMicroTaskTitleView = onMicroTaskTitleLayout.findViewById<RoundedTextView>(R.id.on_micro_task_title)
        val onMicroTaskSubtitleView = onMicroTaskTitleLayout.findViewById<RoundedTextView>(R.id.on_micro_task_subtitle)

        // Only position 0 keeps the title block and only position 1 keeps the nested task list.
        if (position != 0) onMicroTaskTitleLayout.isHidden = true
        if (position != 1) frequencyTaskRecyclerView.isHidden = true

        // Example: with config and owner both set, the count is 5, giving 0 title, 1 tasks, 2 week
        // area, 3 make-up card (itemCount − 2) and 4 alert.
        if (position == 2 && complement?.config != getNullSentinel<ComplementInfo?>()) {
            weekComplementLinearLayout?.isHidden = false
            weekComplementLinearLayout?.children?.forEach { weekComplementItem ->
                if (weekComplementItem.tag.toString().contains("_text") && weekComplementItem is RoundedTextView) {
                    weekComplementItem.text = "补签上麦天数"
                    // The selected state mirrors weekComplementState and is read back on click to
                    // choose between the listener and the alert dialog.
                    weekComplementItem.isSelected = complement?.config?.weekComplementState == true
                    weekComplementItem.setOnClickListener {
                        if (weekComplementItem.isSelected) {
                            listener?.onComplementClick()
                        } else {
                            IosAlertDialog(context, null, true).apply {
                                val weekComplementAlert = complement?.config?.weekComplementAlert
                                // A missing or empty weekComplementAlert falls back to the
                                // built-in message.
                                setTitle(if (weekComplementAlert.isNullOrEmpty()) "您本周还有机会通过上麦来完成任务哦！" else weekComplementAlert)
                                setMessage("")
                                setButtonsEnabled(true, true)
                                setButtons("确认", null)
                                show()
                            }
                        }
                    }
                } else if (weekComplementItem.tag.toString().contains("_button") && weekComplementItem is RoundedTextView) {
                    weekComplementItem.text = "${complement?.config?.weekComplementTitle}"
                }
            }
        } else {
            weekComplementLinearLayout?.isHidden = true
        }

        // The make-up card sits on the second-to-last row; getItemCount counts owner as one extra
        // row.
        if (position == itemCount - 2 && complement?.owner != getNullSentinel<Any?>()) {
            goComplementArea?.isHidden = false
            goComplementArea?.setOnClickListener {
                // The URL is read at click time, so it follows the latest setComplement.
                val url = complement?.owner?.taskUrl
                WebViewController(context).handleOrder(url, null)
            }
            goComplementTitle?.text = buildString { append(complement?.owner?.taskTitle) }
            val its = SpannableString(complement?.owner?.buttonTitle)
            // Underlines the whole button title, from 0 to its length.
            its.setSpan(UnderlineSpan(), 0, its.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            goComplementUrl?.text = its
            goComplementUrl?.setOnClickListener {
                WebViewController(context).handleOrder("http://go_buy_diamond|4", null)
            }
            // Falls back to 0 when owner or taskCount is missing. Example: taskCount 12 gives
            // "12张"; characters 0..2 get the span built with 18 and the unit character at 2..3 the
            // one built with 11.
            val uiCount = (complement?.owner?.taskCount ?: 0).toString()
            val uiCountUnit = "${uiCount}张"
            val stringBuilder = SpannableStringBuilder(uiCountUnit)
            stringBuilder.setSpan(
                ScaledTextSizeSpan(context, 18),
                0,
                uiCount.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            stringBuilder.setSpan(
                ScaledTextSizeSpan(context, 11),
                uiCount.length,
                uiCount.length + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            goComplementCount?.text = stringBuilder
            goComplementCount?.invalidate()
            goComplementSubtitle?.text = "${complement?.owner?.taskAlert}"
        } else {
            goComplementArea?.isHidden = true
        }

        // Only the last row keeps the alert view, which the else branch above made visible.
        if (position != itemCount - 1) onMicroTaskAlertView.isHidden = true
        // String templates render a missing value as the literal text "null".
        onMicroTaskAlertView.text = "${complement?.coverUrl}"
        onMicroTaskTitleView?.text = "${complement?.title}"
        onMicroTaskSubtitleView?.text = "${complement?.subtitle}"
        // Position 1 gets a fresh layout manager on each bind and a fresh FrequencyTaskAdapter
        // built from items; when items is null, the previous adapter stays in place.
        if (position == 1) {
            val layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            frequencyTaskRecyclerView.layoutManager = layoutManager

            complement?.items?.let {
                FrequencyTaskAdapter(context, it).apply {
                    frequencyTaskRecyclerView.adapter = this
                    // The nested adapter sends its reward taps to this adapter, which forwards
                    // them through onRewardReceive.
                    setListener(this@MicroTaskAdapter)
                }
            }
        }
    }

    /**
     * The full change notice is needed because the row count itself can change with the new info.
     */
    fun setComplement(task: LiveRoomInfo?) {
        this.complement = task
        notifyDataSetChanged()
    }

    /**
     * Returns 1 when complement equals getNullSentinel() or carries a label or description.
     * Otherwise it returns 3, plus 1 for config and 1 for owner, so 3 to 5 rows.
     */
    override fun getItemCount(): Int {
        if (complement == getNullSentinel<LiveRoomInfo?>())
            return 1
        else {
            var itemCount = 1
            complement?.let {
                if (it.label.isEmpty() && it.description.isEmpty()) {
                    itemCount += 2

                    if (it.config != null) itemCount += 1

                    if (it.owner != null) itemCount += 1
                }
            }
            return itemCount
        }
    }

    fun setListener(listener: RewardActionListener?) {
        this.listener = listener
    }

    /**
     * Passes nested reward taps unchanged to the outer listener.
     */
    override fun onRewardReceive(rewardId: Int) {
        listener?.onRewardReceive(rewardId)
    }

    /**
     * FrequencyTaskAdapter never calls this; the week area's tap goes straight to the outer
     * listener instead.
     */
    override fun onComplementClick() {
        // do nothing
    }

}
