/*
 * Lists the members of the live room queue so they can be picked for, or removed from, scoreboard
 * seats, with a nickname filter. UserNameFilter builds allUsers lazily from LiveRoomManager's
 * queue and publishes a list into filteredUsers, which is what onBindViewHolder reads. Binding
 * fills missing profile data from the room cache or queues a request, and updateUserInfo later
 * redraws the matching row. Seat-button taps change Scoreboard.instance and call
 * markSelectionChanged. Nothing is shown until the filter has run once, and the NotifyManager
 * listener added in init stays until unregisterUpdates is called.
 */
package app.ktv.scoreboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import api.NotifyManager
import app.gift2.UserInfo2
import app.image.ImageLoader
import app.live2.LiveRoomManager
import app.scoreboard.Scoreboard
import app.user.UserInfoListener
import app.util2.AppLog
import app.util2.DataCacheUtil
import app.util2.ToastDialogHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.customview.CircleImageView
import com.app.hero.ui.live.complement.UserInfoQueue
import com.app.hero.ui.live.complement.UserInfoTask
import com.app.hero.ui.live.kt.scoreboard.KtvScoreboardChooseUserActivity

class ScoreboardChooseUserAdapter(
    private val activity: KtvScoreboardChooseUserActivity,
    private val listener: UserInfoListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Queue snapshot used by the filter; null means it is rebuilt from the queue on the next
     * filter run, which is how clearFilter forces a refresh.
     */
    private var allUsers: ArrayList<UserInfo2>? = null
    /**
     * Rows actually displayed; it stays null until the first publishResults, so getItemCount
     * reports 0 before then.
     */
    private var filteredUsers: ArrayList<UserInfo2>? = null
    /**
     * Held while allUsers is built and while it is copied for an empty constraint, since
     * performFiltering runs off the main thread.
     */
    private val filterLock = Any()
    private var userFilter: UserNameFilter? = null
    /**
     * Only ever set to true here; callers read it through isSelectionChanged.
     */
    private var selectionChanged = false

    // map: userId -> viewHolder in display
    private val holdersByUserId = HashMap<String, ChooseUserViewHolder>()

    val isSelectionChanged: Boolean get() = selectionChanged

    // 标记选择状态有变化
    private fun markSelectionChanged() {
        selectionChanged = true
        NotifyManager.getInstance().notifyKey("update_scoreboard_selected_seats", null)
        // Redraws every row so each seat button reflects the new Scoreboard state, not just the
        // tapped row.
        notifyDataSetChanged()
    }

    /**
     * Only a dialog result of 1 clears the seat; any other result leaves Scoreboard and the list
     * unchanged.
     */
    private fun confirmRemoveUser(user: UserInfo2) {
        // 确认移除
        ToastDialogHelper.showMessageDialog(
            activity, "",
            "移除计分对象将删除本次计分的统计分数纪录，是否确定移除该计分对象？", "移除", "暂时不要"
        ) { confirmWhich: Int ->
            if (confirmWhich == 1) {
                AppLog.logChunked("scoreboard", "取消选择 【" + user.nickName + "】")
                Scoreboard.instance.clearUserSeat(user.userId)
                markSelectionChanged()
            }
        }
    }

    private fun showUserLeftToast() {
        // When OK is pressed, clearFilter rebuilds the list from the current queue so the departed
        // user drops out.
        ToastDialogHelper.showOkDialog(activity, "该用户已离开K歌房!") { which ->
            // 离开房间，清空重来
            clearFilter()
        }
    }

    fun clearFilter() {
        // Dropping the snapshot makes performFiltering rebuild it, and the empty constraint then
        // publishes the whole rebuilt set.
        allUsers = null
        filter.filter("")
    }

    fun unregisterUpdates() {
        NotifyManager.getInstance().removeListener("LIVEKTVUPDATEUSERINFONOCATION", this)
    }

    init {
        // The string "updateUserInfo:" matches the name of the method below; both must be kept in
        // step if either changes.
        NotifyManager.getInstance().addListener(
            this,
            "updateUserInfo:",
            "LIVEKTVUPDATEUSERINFONOCATION"
        )
    }

    //更新用户信息
    fun updateUserInfo(obj: Any?) {
        if (obj is UserInfoTask) {
            val task = obj
            // Only tasks whose otherStr contains UserInfoQueue.keys.getKey() are handled; that is
            // the same key onBindViewHolder passes as logType when it queues a request.
            if (task!!.otherStr == null || !task.otherStr.contains(UserInfoQueue.keys.getKey())) {
                return
            }
            // Rebinding works because onBindViewHolder sees the empty iconUrl and looks the user
            // up in the room cache again. If the cache is still empty, the row keeps its loading
            // text and no second request is made.
            val userInfo = task.userInfo
            if (userInfo != null) {
                // 在主线程更新
                HeroApplication.postToMainThread {
                    // 如果已可见，则重绘
                    val viewHolder = holdersByUserId[userInfo.userId]
                    // The holder may now be recycled and showing another user, so it is redrawn
                    // only while it is still bound to this userId.
                    if (viewHolder == null || viewHolder.user?.userId != userInfo.userId) {
                        return@postToMainThread
                    }

                    // 通过重绘取当前的用户数据
                    onBindViewHolder(viewHolder, viewHolder.boundPosition)
                }
            }
        }
    }

    /**
     * Hands the user's id, icon and nickname to the listener supplied by the activity.
     */
    private fun onAvatarClick(user: UserInfo2, adapter: ScoreboardChooseUserAdapter, view: View) {
        AppLog.logChunked("scoreboard", "点击 【" + user.nickName + "】头像")
        adapter.listener.onUserInfo(user.userId, user.iconUrl, user.nickName)
    }

    /**
     * Rows still loading (no icon or nickname) ignore taps. A user with a saved seat who also has
     * a seat gets a confirmation first. One with a saved seat but no seat is cleared at once.
     * Otherwise the user is seated only if a seat is free and they are still in the queue.
     */
    private fun onSeatClick(user: UserInfo2, adapter: ScoreboardChooseUserAdapter, view: View) {
        if (user.iconUrl == null || user.iconUrl!!.isEmpty()) {
            return
        }
        if (user.nickName == null || user.nickName!!.isEmpty()) {
            return
        }
        if (Scoreboard.instance.hasSavedSeat(user.userId)) {
            if (Scoreboard.instance.hasSeat(user.userId)) {
                // 确认移除
                adapter.confirmRemoveUser(user)
            } else {
                // 取消选择
                AppLog.logChunked("scoreboard", "取消选择 【" + user.nickName + "】")
                Scoreboard.instance.clearUserSeat(user.userId)
                adapter.markSelectionChanged()
            }
        } else {
            AppLog.logChunked("scoreboard", "选择 【" + user.nickName + "】")
            // 选择
            if (Scoreboard.instance.indexOfSelf() < 0) {
                ToastDialogHelper.showWarningToast("座席满啦！")
                return
            }
            if (!LiveRoomManager.getInstance().isUserInQueue(user.userId)) {
                // 已离开房间，提示用户
                adapter.showUserLeftToast()
                return
            }
            // Seating stores the nickname and icon read from the row, which is why both must be
            // non-empty above.
            Scoreboard.instance
                .updateSeatUser(user.userId, user.nickName, user.iconUrl)
            adapter.markSelectionChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var user: UserInfo2? = null

        // 借用UserInfo结构
        if (filteredUsers != null && filteredUsers!!.size > position) {
            val viewHolder = holder as ChooseUserViewHolder
            user = filteredUsers!![position]
            // Queue records start with a null iconUrl. The list copy is shallow, so fields copied
            // here from the room cache also update the record held in allUsers.
            if (user.iconUrl == null || user.iconUrl!!.isEmpty()) {
                // 取公共缓存
                val result = LiveRoomManager.getInstance().findRoomUser(user.userId, null)
                if (result != null) {
                    user.nickName = result.nickName
                    user.iconUrl = result.iconUrl
                    user.userLiveLevel = result.userLiveLevel
                    user.avatarFrame = result.avatarFrame
                    user.drivingCarId = result.drivingCarId
                    user.currentCarImgUrl = result.currentCarImgUrl
                    user.headDress = result.headDress
                    user.headDressType = result.headDressType
                    user.headDressUrl = result.headDressUrl
                } else if (user.iconUrl == null) {
                    // 加入请求队列
                    val logType = UserInfoQueue.keys.getKey()
                    LiveRoomManager.getInstance().reportSongStat(user.userId.toLong(), logType, false)
                    user.iconUrl = ""
                }
            }
            viewHolder.user = user
            viewHolder.boundPosition = position
            holdersByUserId[user.userId] = viewHolder
            viewHolder.nameView.text = user.nickName
            // Loading text replaces the nickname whenever no icon is known yet.
            if (user.iconUrl == null || user.iconUrl!!.isEmpty()) {
                viewHolder.nameView.text = "用户信息加载中..."
            }
            if (user.iconUrl != null && user.iconUrl!!.isNotEmpty()) {
                val localpath = DataCacheUtil.getAppImagePath(user.iconUrl)
                ImageLoader.loadWithPlaceholder(
                    viewHolder.headView,
                    user.iconUrl, localpath, R.drawable.user_def_icon2
                )
            } else {
                viewHolder.headView.setImageResource(R.drawable.user_def_icon2)
            }
            //点击头像查看用户信息
            val finalUser = user
            // Listeners are set again on every bind because holders are reused, and each closure
            // must capture this row's user.
            viewHolder.headView.setOnClickListener { v ->
                onAvatarClick(finalUser, this, v)
            }
            //在队列中
            if (LiveRoomManager.getInstance().isUserInQueue(user.userId)) {
                viewHolder.offlineView.visibility = View.GONE
                val headUrl = user.avatarFrame
                if (headUrl != null) {
                    if (!headUrl.isEmpty()) {
                        if (user.seatType == 0) {
                            user.seatType = LiveRoomManager.getInstance().getLevelOf(headUrl)
                        }
                        val localpath = DataCacheUtil.getGiftIconPath(headUrl)
                        ImageLoader.loadUrlOrPath(viewHolder.levelView, headUrl, localpath)
                        viewHolder.levelView.visibility = View.VISIBLE
                    } else {
                        viewHolder.levelView.visibility = View.GONE
                    }
                } else {
                    viewHolder.levelView.visibility = View.GONE
                }
            } else {
                viewHolder.levelView.visibility = View.GONE
                viewHolder.offlineView.visibility = View.VISIBLE
            }
            // A user with a saved seat gets the selected background and icon; anyone else gets the
            // default background and text.
            if (Scoreboard.instance.hasSavedSeat(user.userId)) {
                viewHolder.btnLayout.setBackgroundResource(R.drawable.scoreboard_choose_user_item_btn_selected_bg)
                viewHolder.btnIconView.visibility = View.VISIBLE
                viewHolder.btnTextView.visibility = View.GONE
            } else {
                viewHolder.btnLayout.setBackgroundResource(R.drawable.scoreboard_choose_user_item_btn_def_bg)
                viewHolder.btnIconView.visibility = View.GONE
                viewHolder.btnTextView.visibility = View.VISIBLE
            }

            // 设置/去除座位
            val finalUser1 = user
            viewHolder.btnLayout.setOnClickListener { v ->
                onSeatClick(finalUser1, this, v)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(activity)
            .inflate(R.layout.live_scoreboard_choose_user_item, parent, false)
        return ChooseUserViewHolder(itemView)
    }

    /**
     * One filter instance is created lazily and reused.
     */
    override fun getFilter(): Filter {
        if (userFilter == null) {
            userFilter = UserNameFilter()
        }
        return userFilter!!
    }

    override fun getItemCount(): Int {
        return filteredUsers?.size ?: 0
    }

    private inner class ChooseUserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var nameView: TextView
        var headView: CircleImageView
        var levelView: ImageView
        var offlineView: TextView
        var btnTextView: TextView
        var btnIconView: ImageView
        var btnLayout: RelativeLayout
        var user: UserInfo2? = null
        var boundPosition = 0

        init {
            nameView = view.findViewById<View>(R.id.scoreboard_choose_item_name) as TextView
            headView = view.findViewById<View>(R.id.scoreboard_choose_item_head) as CircleImageView
            levelView = view.findViewById<View>(R.id.scoreboard_choose_item_level_iv) as ImageView
            offlineView = view.findViewById<View>(R.id.scoreboard_choose_item_offline_tv) as TextView
            btnTextView = view.findViewById<View>(R.id.scoreboard_choose_item_btn_tv) as TextView
            btnIconView = view.findViewById<View>(R.id.scoreboard_choose_item_btn_iv) as ImageView
            btnLayout = view.findViewById<View>(R.id.scoreboard_choose_item_btn_layout) as RelativeLayout
        }
    }

    private inner class UserNameFilter : Filter() {
        /**
         * A null constraint is treated as empty, which returns a copy of the full set. Otherwise
         * nicknames are matched by case-sensitive substring: "an" matches "Dan" but not "Andy".
         * For records without a nickname, the room-cache object, not the queue record, is added to
         * the result.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            var constraint = constraint
            if (constraint == null) {
                constraint = ""
            }
            val results = FilterResults()
            if (allUsers == null) {
                // 第一次，取备份全集
                synchronized(filterLock) {
                    // Records carry only the userId; nickname and icon are filled in later during
                    // binding.
                    allUsers = ArrayList()
                    for (user in LiveRoomManager.getInstance().getQueueUsers()) {
                        val queueRec = UserInfo2()
                        queueRec.userId = user.userId.toString()
                        queueRec.iconUrl = null
                        allUsers!!.add(queueRec)
                    }
                }
            }
            if (constraint.isEmpty()) {
                // 无匹配条件，用全集
                synchronized(filterLock) {
                    val users = ArrayList(allUsers!!)
                    results.values = users
                    results.count = users.size
                }
            } else {
                val filterValues = ArrayList<UserInfo2>()
                for (rec in allUsers!!) {
                    if (rec.nickName != null) {
                        if (rec.nickName!!.contains(constraint)) {
                            filterValues.add(rec)
                        }
                    } else {
                        val user = LiveRoomManager.getInstance().findRoomUser(rec.userId, null)
                        if (user != null && user.nickName != null) {
                            if (user.nickName!!.contains(constraint)) {
                                filterValues.add(user)
                            }
                        }
                    }
                }
                results.values = filterValues
                results.count = filterValues.size
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Null results or zero matches publish an empty list rather than null, so after the
            // first run the list is never null.
            filteredUsers = if ((results != null) && (results.count > 0)) {
                results.values as ArrayList<UserInfo2>
            } else {
                ArrayList()
            }
            notifyDataSetChanged()
        }
    }
}
