/*
 * Shows each TaskItem as a row with a title, a subtitle and a state button whose colors follow the
 * item's RewardState. A tap on the row's extra button area is passed to the registered
 * RewardActionListener as the task's id, but only while that task is in WaitReceive. The listener
 * is not a constructor argument and must be set through setListener. MicroTaskAdapter creates this
 * adapter for its nested task list and registers itself there.
 */
package com.app.hero.ui.live.complement

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import util.getNullSentinel
import com.app.hero.ui.R
import com.app.hero.ui.tools.RoundedTextView

class FrequencyTaskAdapter(
    private val context: Context,
    private val dataList: List<TaskItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private inner class FrequencyTaskViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val cellView: View = itemView
    }

    /**
     * Holds whatever getNullSentinel() returns until setListener replaces it; clicks call it
     * through a safe call, so a null listener drops them.
     */
    private var listener: RewardActionListener? = getNullSentinel()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.task_show_cell_layout, parent, false)
        return FrequencyTaskViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // The views are looked up on every bind from the inflated cell; the holder keeps no
        // references to them.
        val dailyTaskTitleView = holder.itemView.findViewById<RoundedTextView>(R.id.frequency_task_cell_title)
        val dailyTaskSubtitleView = holder.itemView.findViewById<RoundedTextView>(R.id.frequency_task_cell_subtitle)
        val dailyTaskButtonView = holder.itemView.findViewById<RoundedTextView>(R.id.frequency_task_cell_button)
        val exButtonLayoutView = holder.itemView.findViewById<RelativeLayout>(R.id.frequency_task_cell_ex_button)
        val item = dataList[position]

        // The lambda captures this position's item, so a recycled cell reports the item it was
        // last bound to; the state is checked at click time.
        exButtonLayoutView.setOnClickListener {
            if (item.tState == RewardState.WaitReceive) listener?.onRewardReceive(item.tID)
        }

        dailyTaskTitleView.text = item.tTitle
        dailyTaskSubtitleView.text = item.tSubTitle
        dailyTaskButtonView.text = item.tStateTitle

        // NotReward and Received get identical colors; only WaitReceive differs, the one state the
        // click handler acts on. The hex literals exceed Int range, so toInt() folds them into the
        // ARGB Int the view takes.
        when (item.tState) {
            RewardState.NotReward -> {
                dailyTaskButtonView.setTextColor(0xFF979797.toInt())
                dailyTaskButtonView.true_backgroundColor = 0xFFE6E6E6.toInt()
            }

            RewardState.WaitReceive -> {
                dailyTaskButtonView.setTextColor(0xFFFFFFFF.toInt())
                dailyTaskButtonView.true_backgroundColor = 0xFFFA5A76.toInt()
            }

            RewardState.Received -> {
                dailyTaskButtonView.setTextColor(0xFF979797.toInt())
                dailyTaskButtonView.true_backgroundColor = 0xFFE6E6E6.toInt()
            }
        }
    }

    /**
     * Click lambdas read this field when clicked, so cells bound before this call also use the new
     * listener.
     */
    fun setListener(listener: RewardActionListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

}
