/*
 * Shows ProfileInfo entries in a RecyclerView, with a single placeholder row when the list is
 * empty whose text depends on the loading flag. Callers fill the list with addData and update the
 * placeholder with setLoading, then refresh the view themselves, because neither method notifies
 * the adapter. Tapping a row's content opens UserSpaceInfoActivity with item.city. Tapping its
 * invite button passes the item to the registered InviteListener.
 */
package app.hero.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.talent.model.ProfileInfo
import app.util2.TextUtil
import com.app.hero.ui.R
import com.app.hero.ui.talentspace.UserSpaceInfoActivity

/**
 * 邀请列表
 **/
class InviteListAdapter(private val activity: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for the real rows. When it is empty, getItemCount still reports 1, so position
     * 0 binds the placeholder.
     */
    private val dataList: ArrayList<ProfileInfo> = arrayListOf()

    private var listener: InviteListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(activity)
                .inflate(R.layout.sel_invitation_list_cell_layout, parent, false)
        )
    }

    /**
     * A position inside dataList binds a profile row, and any other position binds the
     * placeholder. Recycled holders may have shown either kind before, so both visibilities are
     * set on every bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        if (position < dataList.size) {
            holder.infoText?.visibility = View.GONE
            holder.contentView?.visibility = View.VISIBLE
            val item = dataList[position]
            // The avatar is loaded from item.signature, and the texts below come from item.region,
            // item.phone and item.school.
            ImageLoader.loadUrl(holder.avatarView, item.signature)
            holder.nameText?.text = item.region
            holder.userIdText?.text = TextUtil.concat("ID:", item.phone)
            holder.descText?.text = item.school
            // Listeners are set again on each bind so that a recycled holder captures its current
            // item, not the one it showed before.
            holder.contentView?.setOnClickListener { view -> openUserSpace(item, view) }
            holder.inviteButton?.setOnClickListener { view -> notifyInvite(item, view) }
        } else {
            holder.infoText?.visibility = View.VISIBLE
            holder.contentView?.visibility = View.GONE
            // loading starts as true, so the placeholder reads the loading text until
            // setLoading(false) is called.
            if (loading) {
                holder.infoText?.text = "正在加载..."
            } else {
                holder.infoText?.text = "未发现内容"
            }
        }
    }

    /**
     * The count is never below 1. For example, 0 items gives 1 row (the placeholder), and 3 items
     * give 3 rows.
     */
    override fun getItemCount(): Int {
        if (dataList.size == 0) {
            return 1
        }
        return dataList.size
    }

    /**
     * With isClean true the new data replaces the old, and with false it is appended. No notify
     * call is made here.
     */
    fun addData(newData: ArrayList<ProfileInfo>, isClean: Boolean) {
        if (isClean) {
            dataList.clear()
        }
        dataList.addAll(newData)
    }

    private fun openUserSpace(item: ProfileInfo, view: View?) {
        UserSpaceInfoActivity.launch(activity, item.city)
    }

    private fun notifyInvite(item: ProfileInfo, view: View?) {
        listener?.onInvite(item)
    }

    /**
     * Reports whether there is real data, unlike getItemCount, which returns 1 for an empty list.
     */
    fun isEmpty(): Boolean {
        return dataList.size == 0
    }

    fun setListener(listener: InviteListener) {
        this.listener = listener
    }

    /**
     * Views are nullable, and binding reaches them only through safe calls, so an id missing from
     * the layout leaves that field unset.
     */
    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentView: View? =
            itemView.findViewById(R.id.cellContentConstraint)
        val infoText: TextView? =
            itemView.findViewById(R.id.other_info_txt)
        val avatarView: ImageView? =
            itemView.findViewById(R.id.iconView)
        val levelIconView: ImageView? =
            itemView.findViewById(R.id.lvIconView)
        val nameText: TextView? =
            itemView.findViewById(R.id.nameTxt)
        val userIdText: TextView? =
            itemView.findViewById(R.id.userIDTxt)
        val descText: TextView? =
            itemView.findViewById(R.id.userDesTxt)
        val inviteButton: Button? =
            itemView.findViewById(R.id.invitationBtn)
    }

    /**
     * onInvite is called only when a listener has been set through setListener.
     */
    interface InviteListener {
        fun onInvite(item: ProfileInfo?)
    }

    private var loading: Boolean = true

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }
}
