/*
 * Shows a fixed row of ten effect icons and keeps track of one selected effect id. Tapping an icon
 * stores that item's id, rebinds every row so only the matching item shows its focus drawable, and
 * asks the LiveRoomManager singleton to play that effect. setSelectedId moves the highlight from
 * outside without starting playback. A selectedId of 0 matches no entry, so no icon is highlighted
 * at first.
 */
package app.live.lottery

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.live2.LiveRoomManager
import com.app.hero.ui.R

class EffectAdapter(private val activity: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Filled once in init and never changed afterwards, so getItemCount always returns 10 and
     * position n always holds id n+1.
     */
    private val effects = ArrayList<EffectItem>()

    /**
     * Compared against EffectItem.id in onBindViewHolder, so any value outside 1..10 leaves every
     * icon in its default drawable.
     */
    private var selectedId = 0

    /**
     * defaultRes is drawn while the item is not selected; focusRes is drawn when its id equals
     * selectedId.
     */
    private inner class EffectItem(
        val id: Int, val defaultRes: Int,
        val focusRes: Int
    )

    private inner class EffectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable lookup: if the inflated layout lacks this view, binding skips both the image
         * and the click listener.
         */
        val icon: ImageView? = itemView.findViewById(R.id.amtione_icon)
    }

    /**
     * Insertion order sets both the display order and the position-to-id mapping that
     * onEffectSelected relies on; for example, position 0 maps to id 1.
     */
    init {
        effects.add(
            EffectItem(
                1,
                R.drawable.live_host_amtione_huanxiao_d,
                R.drawable.live_host_amtione_huanxiao_f
            )
        )
        effects.add(
            EffectItem(
                2,
                R.drawable.live_host_amtione_jilieguzhang_d,
                R.drawable.live_host_amtione_jilieguzhang_f
            )
        )
        effects.add(
            EffectItem(
                3,
                R.drawable.live_host_amtione_tanhuang_d,
                R.drawable.live_host_amtione_tanhuang_f
            )
        )
        effects.add(
            EffectItem(
                4,
                R.drawable.live_host_amtione_xiangwen_d,
                R.drawable.live_host_amtione_xiangwen_f
            )
        )
        effects.add(
            EffectItem(
                5,
                R.drawable.live_host_amtione_taopao_d,
                R.drawable.live_host_amtione_taopao_f
            )
        )
        effects.add(
            EffectItem(
                6,
                R.drawable.live_host_amtione_waou_d,
                R.drawable.live_host_amtione_waou_f
            )
        )
        effects.add(
            EffectItem(
                7,
                R.drawable.live_host_amtione_aou_d,
                R.drawable.live_host_amtione_aou_f
            )
        )
        effects.add(
            EffectItem(
                8,
                R.drawable.live_host_amtione_en_d,
                R.drawable.live_host_amtione_en_f
            )
        )
        effects.add(
            EffectItem(
                9,
                R.drawable.live_host_amtione_shanshanliang_d,
                R.drawable.live_host_amtione_shanshanliang_f
            )
        )
        effects.add(
            EffectItem(
                10,
                R.drawable.live_host_amtione_yundao_d,
                R.drawable.live_host_amtione_yundao_f
            )
        )
    }

    /**
     * Tapping position 3 sets selectedId to 4. The full rebind returns the previously focused icon
     * to defaultRes before playback starts. Tapping the already selected item plays it again.
     */
    private fun onEffectSelected(position: Int) {
        selectedId = effects.get(position).id
        notifyDataSetChanged()
        LiveRoomManager.getInstance().playPresenterEffect(selectedId)
    }

    /**
     * A new click listener is set on every bind and replaces the one from the holder's previous
     * binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = effects.get(position)
        val viewHolder = holder as EffectViewHolder
        if (item.id == selectedId) {
            viewHolder.icon?.setImageResource(item.focusRes)
        } else {
            viewHolder.icon?.setImageResource(item.defaultRes)
        }
        viewHolder.icon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onEffectSelected(position)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.live_host_amine_layout, parent, false)
        val holder: EffectViewHolder = EffectViewHolder(view)
        return holder
    }

    /**
     * Only moves the highlight; unlike onEffectSelected, it does not call playPresenterEffect.
     */
    fun setSelectedId(atId: Int) {
        selectedId = atId
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return effects.size
    }
}
