/*
 * Shows a list of relation groups, one row per ChannelInfo, and draws each row in one of two ways.
 * When a group's pageSize is 1, the row fills a single relation cell from the group's first item;
 * otherwise it fills a nested horizontal RecyclerView driven by a new RelationDetailMiniAdapter.
 * setData replaces the whole list, and setEditMode only stores a flag that is read on the next
 * bind. Clicks on the apply, delete and choose-name controls, from both row kinds, reach the one
 * RelationActionListener. Comparing userId with the current account id decides whether the viewer
 * is looking at their own relations.
 */
package app.hero.adapter

import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download2.AccountDbManager
import app.image.ImageLoader
import app.model4.ChannelInfo
import app.util2.AppLog
import util.argbColor
import app.util2.measureTextWidth
import util.setHidden
import util.withAlpha
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.BaseRecyclerView
import com.app.hero.ui.customview.RoundAngleImageView
import com.app.hero.ui.talentspace.UserSpaceInfoActivity
import com.app.hero.ui.tools.CustomCardView

/**
 * activity is used to inflate rows, load images, launch a user's space, convert dp and toggle
 * swipe-back; userId is matched against the logged-in account to tell whether these relations are
 * the viewer's own.
 */
class RelationDetailAdapter(private var activity: Activity?, private var userId: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared by every bound row: each global layout listener adds one on its first callback. Once
     * any row has had its layout pass, later binds stop forcing requestLayout.
     */
    private var layoutPassCount = 0
    /**
     * Adapter-owned copy, filled only by setData, so later changes to the caller's list do not
     * show until setData is called again.
     */
    private val dataList = ArrayList<ChannelInfo>()
    private var listener: RelationActionListener? = null
    /**
     * Read at bind time and passed to each nested mini adapter, so rows already on screen change
     * only when they are bound again.
     */
    private var editMode = false

    /** 是否有已绑定用户 */
    fun hasBoundUser(): Boolean {
        // 仅在查看自己的关系时检查
        if (userId != AccountDbManager.getInstance().currentUserId) return false
        // True if any group has a bound user. For single groups only the first item is checked;
        // for other groups any item counts. For example, uids "", "0" and "15" in a multi-item
        // group give true. first() throws on an empty items list, and toInt throws
        // NumberFormatException for a non-numeric uid.
        return dataList.any { dItem ->
            if (dItem.pageSize == 1) {
                dItem.items.first().let { item ->
                    !item.uid.isNullOrEmpty() && item.uid.toInt() > 0
                }
            } else {
                dItem.items.any { item ->
                    !item.uid.isNullOrEmpty() && item.uid.toInt() > 0
                }
            }
        }
    }

    /**
     * Clears before adding so the list never holds stale groups, then redraws every row with a
     * full notifyDataSetChanged.
     */
    fun setData(list: ArrayList<ChannelInfo>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }
    /**
     * Always reports position -1; used by the single cell's button and by the nested list's
     * request callback.
     */
    private fun notifyRelationClick(dItem: ChannelInfo) {
        listener?.onRelationItemClick(dItem, -1)
    }

    fun setListener(listener: RelationActionListener) {
        this.listener = listener
    }
     /**
      * Does not notify, so the caller must rebind (for example through setData) for the delete
      * buttons to appear or hide.
      */
     fun setEditMode(edit: Boolean) {
         editMode = edit
     }
    /**
     * pos is 0 for single cells and the nested list's own position for mini items;
     * onRelationItemClick always receives -1 from this adapter.
     */
    interface RelationActionListener {
        fun onRelationItemClick(relationInfo: ChannelInfo?, pos: Int)
        /** 删除按钮点击（单列表项与小列表项均会触发） */
        fun onRelationDelete(relationInfo: ChannelInfo?, pos: Int)
        fun onNameChoose(relationInfo: ChannelInfo?, pos: Int)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Every row inflates the same layout, which holds both the single cell and the nested list;
     * bind toggles which one is visible.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layout: View = LayoutInflater.from(activity).inflate(R.layout.relation_detail_cell_layout, parent, false)
        return RelationViewHolder(layout)
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as RelationViewHolder
        val dItem = dataList[position]
        // 设置标题
        holder.titleText?.text = dItem.desc
        ImageLoader.loadUrl(holder.titleIcon, dItem.name)
        // pageSize decides the row kind; any value other than 1 uses the nested list.
        if (dItem.pageSize == 1) {
            // 单条关系视图
            holder.otherLayout?.visibility = View.GONE
            holder.cellView?.visibility = View.VISIBLE
            ImageLoader.loadUrl(holder.iconFrame, dItem.iconUrl)
            // first() throws NoSuchElementException if a single group has no items.
            val item = dItem.items.first()
            AppLog.logChunked("RelationDetailInfoAdapter", "dItem.dataList   "+ dItem.items.size)

            // 删除按钮（编辑态 + 存在绑定用户）
            if (editMode && !item.uid.isNullOrEmpty() && item.uid.toInt() > 0) {
                holder.delConstraintView?.visibility = View.VISIBLE
                // The click handler is set again on every bind so a recycled holder deletes its
                // current group, not the one it showed before.
                holder.delConstraintView?.findViewById<View>(R.id.delRelationBtn)?.setOnClickListener {
                    listener?.onRelationDelete(dItem, 0)
                }
            } else {
                holder.delConstraintView?.visibility = View.GONE
            }
            // type 1 shows the content text with the apply button, type 3 shows a user with
            // avatar, name and intimacy, and any other type shows only the content text.
            when (item.type) {
                1 -> {
                    holder.tripNameText?.setHidden(false)
                    holder.tripNameText?.text = item.content
                    holder.relationBtn?.visibility = View.VISIBLE
                    holder.userNameText?.setHidden(true)
                    // 单列表头像恢复为默认样式
                    holder.icon?.setImageResource(R.drawable.user_def_icon2)
                    holder.icon?.setOnClickListener(null)
                    holder.nameLevelLayout?.setHidden(true)
                    holder.chooseNameTips?.setHidden(true)
                }

                3 -> {
                    // 头像+姓名
                    holder.userNameText?.setHidden(false)
                    holder.relationBtn?.visibility = View.GONE

                    holder.chooseNameTips?.setHidden(true)
                    // The choose-name tip appears only when the viewer owns these relations and
                    // the item is invited; its text depends on whether a nickname request is
                    // pending.
                    if (userId == AccountDbManager.getInstance()?.currentUserId) {
                        if (item.invited) {
                            holder.chooseNameTips?.setHidden(false)
                            holder.chooseNameTips?.text = if (item.hasPendingNicknameApply) "修改称呼申请中>" else "选择对TA的称呼>"
                            holder.chooseNameTips?.setOnClickListener {
                                listener?.onNameChoose(dItem, 0)
                            }
                        }
                    }
                    // 用户头像
                    ImageLoader.loadUrlWithPlaceholder(holder.icon, item.avatar, R.drawable.user_def_icon2)
                    holder.userNameText?.text = item.name


                    // 关系行
                    holder.nameLevelLayout?.setHidden(true)
                    holder.tripNameText?.visibility = View.VISIBLE
                    // Joins the detail message and the intimacy level with two spaces, for example
                    // "Friends" and "Lv3" give "Friends  Lv3".
                    holder.tripNameText?.text = item.detailMessage + "  " + item.intimacyLevel

                    // 无称呼时隐藏称呼及其背景，亲密度卡片改用浅色
                    val relationNameEmpty = item.nicknameLabel.isNullOrEmpty()
                    holder.relationBgIcon?.visibility = if (relationNameEmpty) View.INVISIBLE else View.VISIBLE
                    holder.relationNameText?.setHidden(relationNameEmpty)
                    holder.relationNameText?.text = item.nicknameLabel
                    // The intimacy badge shows only when intimacy is above 0; otherwise
                    // nameLevelLayout stays hidden from the step above.
                    if (item.intimacy > 0) {
                        holder.nameLevelLayout?.setHidden(false)
                        holder.relationIcon?.setImageResource(R.drawable.intimacy_def_tag)
                        // The default tag drawable is set first so it shows until the URL from
                        // dItem.name loads.
                        ImageLoader.loadUrl(holder.relationIcon, dItem.name)
                        holder.levelText?.text = "" + item.intimacy
                        // dItem.total picks the background drawable, level text color and card
                        // gradient. For example, total 2 with a nickname gives a gradient from
                        // (67,163,247) to (110,207,245), and without one a flat (209,226,253).
                        // Totals outside 1 to 6 set none of these three.
                        when (dItem.total) {
                            1 -> {
                                holder.relationBgIcon?.setImageResource(R.drawable.intimacy_grade_bg_cp)
                                holder.levelText?.setTextColor(0xC14D16.withAlpha(1.0f))
                                if(!relationNameEmpty){
                                    holder.colorsCard?.setGradientColors(intArrayOf(argbColor(252, 77, 143, 1.0f), argbColor(252, 161, 113, 1.0f)))
                                }else{
                                    holder.colorsCard?.setGradientColors(intArrayOf(argbColor(254, 225, 183, 1.0f), argbColor(254, 225, 183, 1.0f)))
                                }
                            }

                            2 -> {
                                holder.relationBgIcon?.setImageResource(R.drawable.intimacy_grade_bg_teacher)
                                holder.levelText?.setTextColor(0x4B96D8.withAlpha(1.0f))
                                if(!relationNameEmpty){
                                    holder.colorsCard?.setGradientColors(intArrayOf(argbColor(67, 163, 247, 1.0f), argbColor(110, 207, 245, 1.0f)))
                                }else{
                                    holder.colorsCard?.setGradientColors(intArrayOf(argbColor(209, 226, 253, 1.0f), argbColor(209, 226, 253, 1.0f)))
                                }
                            }

                            3 -> {
                                holder.relationBgIcon?.setImageResource(R.drawable.intimacy_grade_bg_student)
                                holder.levelText?.setTextColor(0x8965F1.withAlpha(1.0f))
                                if(!relationNameEmpty){
                                    holder.colorsCard?.setGradientColors(intArrayOf(argbColor(141, 105, 251, 1.0f), argbColor(131, 166, 252, 1.0f)))
                                }else{
                                    holder.colorsCard?.setGradientColors(intArrayOf(argbColor(198, 218, 252, 1.0f), argbColor(198, 218, 252, 1.0f)))
                                }
                            }

                            4 -> {
                                holder.relationBgIcon?.setImageResource(R.drawable.intimacy_grade_bg_brother)
                                holder.levelText?.setTextColor(0x2FB7C8.withAlpha(1.0f))
                                if(!relationNameEmpty){
                                    holder.colorsCard?.setGradientColors(intArrayOf(argbColor(43, 210, 230, 1.0f), argbColor(76, 240, 203, 1.0f)))
                                }else{
                                    holder.colorsCard?.setGradientColors(intArrayOf(argbColor(177, 254, 236, 1.0f), argbColor(177, 254, 236, 1.0f)))
                                }
                            }

                            5 -> {
                                holder.relationBgIcon?.setImageResource(R.drawable.intimacy_grade_bg_sister)
                                holder.levelText?.setTextColor(0xC14D16.withAlpha(1.0f))
                                if(!relationNameEmpty){
                                    holder.colorsCard?.setGradientColors(intArrayOf(argbColor(252, 144, 44, 1.0f), argbColor(253, 223, 148, 1.0f)))
                                }else{
                                    holder.colorsCard?.setGradientColors(intArrayOf(argbColor(254, 236, 208, 1.0f), argbColor(254, 236, 208, 1.0f)))
                                }
                            }

                            6 -> {
                                holder.relationBgIcon?.setImageResource(R.drawable.intimacy_grade_bg_guardian)
                                holder.levelText?.setTextColor(0xED6274.withAlpha(1.0f))
                                if (!relationNameEmpty) {
                                    holder.colorsCard?.setGradientColors(intArrayOf(argbColor(250, 104, 127, 1.0f), argbColor(253, 142, 172, 1.0f)))
                                }else{
                                    holder.colorsCard?.setGradientColors(intArrayOf(argbColor(251, 216, 236, 1.0f), argbColor(251, 216, 236, 1.0f)))
                                }
                            }
                        }
                    }

                    // 用户头像点击跳转
                    holder.icon?.setOnClickListener {
                        UserSpaceInfoActivity.launch(activity, item.uid)
                    }
                    // The margin step needs all three views and the activity; if any is missing
                    // the name row keeps its layout params.
                    if (holder.newRelationLayout != null && holder.relationNameLayout != null && holder.chooseNameTips != null && activity != null) {
                        val newRelationLiner = holder.newRelationLayout!!
                        val relationNameLiner = holder.relationNameLayout!!
                        val chooseNameTips = holder.chooseNameTips!!
                        val vt: ViewTreeObserver = newRelationLiner.viewTreeObserver
                        // A new listener is added on every bind and removes itself on its first
                        // callback, so each one measures once after the row has real widths.
                        vt.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                layoutPassCount += 1
                                newRelationLiner.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                val act = activity!!
                                val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, act.resources.displayMetrics).toInt()
                                // Example with density 2: name width 120, margin 22, tips width
                                // 100 and container width 300 give 120 + 44 + 100 - 150 = 114. The
                                // left margin is then 150 - 114 = 36.
                                val targetMargin = relationNameLiner.width + margin * 2 + chooseNameTips.measureTextWidth(act) - newRelationLiner.width / 2
                                val layoutParams = RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                                )

                                // Posted so the new params are applied after the current layout
                                // pass rather than during it; if targetMargin is 0 or less, params
                                // with zero margins are used.
                                relationNameLiner.post {
                                    if (targetMargin > 0) {
                                        layoutParams.setMargins(newRelationLiner.width / 2 - targetMargin, 0, 0, 0)
                                    }
                                    relationNameLiner.layoutParams = layoutParams
                                }
                            }
                        })

                        // Only before any listener has fired does the bind force a layout pass, so
                        // that the newly added listener gets a callback.
                        if (vt.isAlive && layoutPassCount == 0) {
                            AppLog.logKlog("dispatchOnGlobalLayout")
                            newRelationLiner.requestLayout()
                        }
                    }
                }

                else -> {
                    holder.relationBtn?.visibility = View.GONE
                    holder.tripNameText?.setHidden(false)
                    holder.tripNameText?.text = item.content
                    holder.nameLevelLayout?.setHidden(true)
                    holder.userNameText?.setHidden(true)
                    holder.icon?.setOnClickListener(null)
                    holder.icon?.setImageResource(R.drawable.user_def_icon2)
                    holder.chooseNameTips?.setHidden(true)
                }
            }

            // The button text is set only when viewing another user's relations, with total 6
            // getting its own label; for one's own relations the text is not set here.
            if (userId != AccountDbManager.getInstance().currentUserId) {
                if (dItem.total == 6) {
                    holder.relationBtn?.text = "守护Ta"
                } else {
                    holder.relationBtn?.text = "发送申请"

                }
            }

            // 点击发起申请
            holder.relationBtn?.setOnClickListener {
                notifyRelationClick(dItem)
            }

        } else {
            // 额外部分展示
            holder.otherLayout?.visibility = View.VISIBLE
            holder.cellView?.visibility = View.GONE

            // A new layout manager and mini adapter are created on each bind, so nothing from the
            // previous group carries over into a recycled nested list.
            holder.otherLayout?.layoutManager = LinearLayoutManager(activity).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }

            val relationAdapter = RelationDetailMiniAdapter(activity, dItem, userId)
            relationAdapter.setEditMode(editMode)
            // Delete reports the outer group with the inner position, request reports the inner
            // relation and is skipped when it is null, and choose-name reports the inner relation
            // and position.
            relationAdapter.setListener(object : RelationDetailMiniAdapter.OnRelationActionListener {
                override fun onDeleteRelation(relationInfo: ChannelInfo?, pos: Int) {
                   listener?.onRelationDelete(dItem, pos)
                }

                override fun onRequest(relationInfo: ChannelInfo?, pos: Int) {
                    if (relationInfo != null) {
                        notifyRelationClick(relationInfo)
                    }
                }

                override fun onChooseName(relationInfo: ChannelInfo?, pos: Int) {
                    listener?.onNameChoose(relationInfo, pos)
                }
            })

            holder.otherLayout?.adapter = relationAdapter
            // While a finger is down on the nested list, swipe-back is turned off so horizontal
            // scrolling is not taken as a back gesture; it is turned back on at ACTION_UP or
            // ACTION_CANCEL.
            if (activity is SwipeBackActivity) { // 如果该页面是BaseSwipeBackActivity，子列表监听触摸事件
                holder.otherLayout?.dispatchTouchConsumer = { ev ->
                    if (ev.action == MotionEvent.ACTION_DOWN) {
                        // 手指按下时，禁用侧滑返回手势
                        (activity as SwipeBackActivity).setSwipeEnabled(false)
                    } else if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP) {
                        // 手指抬起时，重新启用侧滑返回手势
                        (activity as SwipeBackActivity).setSwipeEnabled(true)
                    }
                }
            }
        }
    }

    /*** 单条关系数据的视图对象 */
    private inner class RelationViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        /**
         *  单条关系
         */
        val cellView = itemView.findViewById<View>(R.id.singleCell)
        val titleIcon = itemView.findViewById<ImageView>(R.id.titleIcon)
        val titleText = itemView.findViewById<TextView>(R.id.relationTitleTxt)
        /**
         * These views are looked up inside cellView, so all of them are null when the layout has
         * no singleCell.
         */
        val icon = cellView?.findViewById<ImageView>(R.id.icon)
        val iconFrame = cellView?.findViewById<ImageView>(R.id.iconFrame)
        val userNameText = cellView?.findViewById<TextView>(R.id.relationUserName)
        val relationBtn = cellView?.findViewById<Button>(R.id.relationBtn)
        val tripNameText = cellView?.findViewById<TextView>(R.id.relationTripName)
        val otherLayout = itemView.findViewById<BaseRecyclerView>(R.id.other_layout)
        val delConstraintView = itemView.findViewById<View>(R.id.delConstraint)
        /**
         * The views from here down are looked up on the whole row and declared nullable; bind
         * reaches them only through safe calls or after null checks.
         */
        val chooseNameTips = itemView.findViewById<TextView?>(R.id.choose_name_tips)

        val nameLevelLayout = itemView.findViewById<FrameLayout?>(R.id.relation_name_level)
        val relationIcon = itemView.findViewById<RoundAngleImageView?>(R.id.relation_icon)
        val relationNameText = itemView.findViewById<TextView?>(R.id.relation_name_text)
        val relationBgIcon = itemView.findViewById<ImageView?>(R.id.relation_bg_icon)
        val levelText = itemView.findViewById<TextView?>(R.id.relation_level_text)
        val colorsCard       = itemView.findViewById<CustomCardView>(R.id.relation_colors_card)
        val newRelationLayout = itemView.findViewById<RelativeLayout?>(R.id.new_relation_liner)
        val relationNameLayout = itemView.findViewById<LinearLayout?>(R.id.relation_name_liner)


    }
}
