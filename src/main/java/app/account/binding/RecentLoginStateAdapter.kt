/*
 * Renders the recent-accounts login list with one cell layout whose content depends on the item:
 * an empty string gives a blank separator, a non-empty string gives the "log in with another
 * account" button, and an AccountInfo2 gives an account row. setUserList builds the list as
 * separator, then accounts, then that label. setEditMode removes or restores the trailing label
 * and switches rows between the arrow and last-used tag and a delete control. Row and delete taps
 * each run a WeakAsyncTask on the activity: a loading dialog, then a Message built by the
 * activity, then a result callback that checks the adapter's activity is still alive.
 */
package app.account.binding

import android.annotation.SuppressLint
import android.content.Context
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.emoji.bean.AccountInfo2
import app.image.ImageLoader
import app.task.WeakAsyncTask
import app.util2.AppLog
import app.util2.DataCacheUtil
import util.setHidden
import com.app.hero.ui.R
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.account.RecentLoginStateActivity
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.customview.MyCircleImageView

@SuppressLint("NotifyDataSetChanged")
class RecentLoginStateAdapter(
    private val context: Context,
    private val activity: RecentLoginStateActivity,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Mixed list of String markers and AccountInfo2 rows; onBindViewHolder tells them apart with
     * safe casts, so an item of any other type runs neither branch.
     */
    private val items = ArrayList<Any>()
    /**
     * When true, row taps are ignored and the delete control replaces the arrow and last-used tag;
     * it changes only through setEditMode.
     */
    private var editMode = false
    /**
     * A row shows the last-used tag only when its userId equals this value.
     */
    private var accountId: String? = null

    /**
     * Every position inflates the same cell, and onBindViewHolder toggles its sections per item
     * type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.recent_login_state_cell, parent, false)
        return ItemViewHolder(itemView)
    }

    /**
     * Views are recycled, so each branch sets the visibility of every section it uses and
     * reassigns click listeners on every bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val activity_item = holder.itemView
        // 空白分割
        val blackSpace = activity_item.findViewById<View>(R.id.black_space)
        // 近期登陆账号列表
        val recentAccountCell = activity_item.findViewById<LinearLayout>(R.id.recent_account_cell)
        // 更多账号登录
        val moreAccountButton = activity_item.findViewById<RelativeLayout>(R.id.more_account_button)
        // 更多账号登录
        moreAccountButton.setOnClickListener {
            val curActivity = ActivityStackManager.getInstance().getTopActivity()
            // A tap while LoginShowDialogActivity is already the top activity does nothing.
            if (curActivity.javaClass != LoginShowDialogActivity::class.java) {
                val launcher = LoginLauncher(activity)
                launcher.putExtra("dst_activity_name", activity.javaClass.getName())
                launcher.putExtra("start_activity_state", true)
                launcher.startForResult(true, 200)
            }
        }

        // Object type ,Obtained from the account list
        val type = items[position] as? String
        // For lists built by setUserList, exactly one of type and userBean is non-null.
        val userBean = items[position] as? AccountInfo2
        if (null != type) {
            // 隐藏掉ListView区域
            recentAccountCell.setVisibility(View.GONE)
            // The empty string is the separator at index 0; any non-empty string is the trailing
            // label added by setUserList or setEditMode.
            if (type.isEmpty()) {
                // Blank separator
                blackSpace.visibility = View.VISIBLE
                moreAccountButton.visibility = View.GONE
            } else {
                blackSpace.visibility = View.GONE
                moreAccountButton.visibility = View.VISIBLE
            }
        }
        if (null != userBean) {
            val top_line = recentAccountCell.findViewById<LinearLayout>(R.id.top_line)
            val bottom_line = recentAccountCell.findViewById<LinearLayout>(R.id.bottom_line)
            // 显示ListView区域
            recentAccountCell.visibility = View.VISIBLE
            recentAccountCell.setOnClickListener(View.OnClickListener {
                if (editMode) return@OnClickListener
                // A fresh builder is made per tap, and the pre-execute step receives this same
                // builder so the loading dialog can cancel it. The async step asks the activity
                // for a login Message for this account, and DeleteResultHandler passes it to
                // handleMessage.
                val builder: WeakAsyncTask.AsyncBuilder<RecentLoginStateActivity, Message> = WeakAsyncTask.AsyncFactory.create(activity)
                builder.setPreExecute(DeleteBuilderRunner(builder))
                    .setAsyncExec(DeleteMessageCreator(userBean))
                    .setDoneCallback(DeleteResultHandler())
                    .start()
            })
            // Index 0 is always the separator, so position 1 is the first account row and the only
            // one that draws the top line.
            if (position == 1) {
                top_line.visibility = View.VISIBLE
            } else {
                top_line.visibility = View.GONE
            }
            // 隐藏掉更多
            blackSpace.visibility = View.GONE
            moreAccountButton.visibility = View.GONE

            val smallAvater = recentAccountCell.findViewById<MyCircleImageView>(R.id.user_icon)
            val userName = recentAccountCell.findViewById<TextView>(R.id.user_name)
            val userLoginType = recentAccountCell.findViewById<TextView>(R.id.user_login_type)
            val account_arr = recentAccountCell.findViewById<ImageView>(R.id.account_arr)
            val last_use_tag = recentAccountCell.findViewById<TextView>(R.id.last_use_tag)
            val delete_account = recentAccountCell.findViewById<TextView>(R.id.delete_account)
            delete_account.setOnClickListener(View.OnClickListener {
                // Clears cached images before starting the task that asks the activity to remove
                // this userId; SwitchResultHandler then reloads the accounts.
                DataCacheUtil.clearImageCache()
                val builder: WeakAsyncTask.AsyncBuilder<RecentLoginStateActivity, Message> = WeakAsyncTask.AsyncFactory.create(activity)
                builder.setPreExecute(SwitchBuilderRunner(builder))
                    .setAsyncExec(SwitchMessageCreator(userBean))
                    .setDoneCallback(SwitchResultHandler())
                    .start()
            })
            if (editMode) {
                // 列表项编辑状态
                last_use_tag.visibility = View.GONE
                account_arr.visibility = View.GONE
                delete_account.visibility = View.VISIBLE
            } else {
                delete_account.visibility = View.GONE
                // Outside edit mode the tag shows only on the row whose userId equals accountId.
                last_use_tag.setHidden(accountId != userBean.userId)
                account_arr.visibility = View.VISIBLE
            }
            val imagePath = DataCacheUtil.getAppImagePath(userBean.headUrl)
            // 给ListView赋值
            userName.text = userBean.nickName
            userLoginType.visibility = View.VISIBLE
            // A null accountType falls back to "0", which reaches the last branch and shows kgId
            // or contact.
            val login_type = userBean.accountType ?: "0"
            if (login_type == "1") {
                userLoginType.text = context.getString(R.string.qq_login_str)
            } else if (login_type == "2") {
                userLoginType.text = context.getString(R.string.facebook_login_str)
            } else if (login_type == "3" || login_type == "4") {
                userLoginType.text = context.getString(R.string.weixin_login_str)
            } else if (login_type == "5") {
                // Phone logins prefix the country code: countryCode "44" and contact "7700"
                // display as "+44 7700".
                if (null != userBean.countryCode && null != userBean.contact) {
                    var str = "+" + userBean.countryCode
                    str = str + " " + userBean.contact
                    userLoginType.text = str
                } else {
                    userLoginType.text = userBean.contact
                }
            } else if (login_type.contains("0")) {
                val allType = login_type.split("|")
                if (allType.size > 1) {
                    val subType = allType[1]
                    if (subType == "ID") {
                        if (null != userBean.kgId && userBean.kgId.isNotEmpty()) {
                            userLoginType.text = "ID:" + userBean.kgId
                        } else {
                            userLoginType.visibility = View.GONE
                        }
                    } else if (subType == "Email") {
                        if (null != userBean.contact) {
                            userLoginType.text = userBean.contact
                        } else {
                            userLoginType.visibility = View.GONE
                        }
                    }
                } else {
                    if (null != userBean.kgId && userBean.kgId.isNotEmpty()) {
                        userLoginType.text = "ID:" + userBean.kgId
                    } else if (null != userBean.contact) {
                        userLoginType.text = userBean.contact
                    } else {
                        userLoginType.visibility = View.GONE
                    }
                }
            }
            // Loads avatarUrl into the circle view with the default user icon as placeholder, also
            // passing the cache path derived from headUrl.
            ImageLoader.loadWithPlaceholder(smallAvater, userBean.avatarUrl, imagePath, R.drawable.user_default_icon)
        }
    }

    override fun getItemCount(): Int {
        // Logs the size on every call.
        AppLog.logKlog("userList.size    " + items.size)
        return items.size
    }

    /**
     * Rebuilds the list as the "" separator, the accounts in the given order, then the non-empty
     * label; a null list yields just the separator and the label. The label is added whatever the
     * current editMode is.
     */
    fun setUserList(userList: ArrayList<AccountInfo2>?) {
        AppLog.logKlog("RecentLoginStateAdapter     list  " + (null == userList))
        items.clear()
        items.add("")
        if (null != userList) {
            AppLog.logKlog("RecentLoginStateAdapter  userList   init")
            items.addAll(userList)
            val currentId: String? = null
            AppLog.logKlog("RecentLoginStateAdapter  userList init end   count   " + items.size)
        }
        items.add("使用其他账户登录>>")
        notifyDataSetChanged()
    }

    /**
     * Entering edit mode drops a trailing label and returns early, so ["", a, b, label] becomes
     * ["", a, b]. Leaving it appends the label when the last item is an account or "", so ["", a,
     * b] and [""] both regain it, while a list already ending in the label is left alone.
     */
    fun setEditMode(isEditMode: Boolean) {
        editMode = isEditMode
        if (items.size > 0) {
            if (editMode) {
                if (items.last() is String
                    &&  (items.last() as String).isNotEmpty()) {
                    items.removeLast()
                    notifyDataSetChanged()
                    return
                }
            }
            // Leaving edit mode puts the "more accounts" row back when the last item is the ""
            // separator or the cast of the last item equals null.
            if (!editMode) {
                // 如果当前最后一个是''，添加更多登录
                if (items.last() as? String is String && (items.last() as? String)!!.isEmpty()) {
                    items.add("使用其他账户登录>>")
                } else if (items.last() as? String == null) {
                    items.add("使用其他账户登录>>")
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Only stores the id, with no notify call, so rows pick it up on their next bind.
     */
    public fun setAccountId(accountId: String?) {
        this.accountId = accountId
    }

    private class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class DeleteBuilderRunner(
        private val builder: WeakAsyncTask.AsyncBuilder<RecentLoginStateActivity, Message>,
    ) : Consumer<RecentLoginStateActivity> {
        public override fun accept(activity: RecentLoginStateActivity) {
            // Shows the loading dialog; backing out of it cancels the task.
            activity.showLoadingDialog { builder.cancel() }
        }
    }

    /**
     * Async step of the row-tap task: asks the activity for the login Message of the captured
     * account.
     */
    private inner class DeleteMessageCreator(
        private val userBean: AccountInfo2,
    ) : Transformer<RecentLoginStateActivity, Message> {
        public override fun apply(activity: RecentLoginStateActivity): Message {
            return activity.buildLoginMessage(userBean)
        }
    }

    private inner class DeleteResultHandler : BiCallback<RecentLoginStateActivity, Message> {
        /**
         * Done step of the row-tap task: dismisses the dialog and hands the message to the
         * target's handleMessage.
         */
        public override fun accept(target: RecentLoginStateActivity, msg: Message) {
            // 以适配器持有的 Activity 判断页面是否仍可用
            if (activity.isFinishing || activity.destroyed) return
            target.dismissLoadingDialog()
            target.handleMessage(msg)
        }
    }

    /**
     * Pre-execute step of the delete-control task, with the same cancel-on-dismiss dialog as
     * DeleteBuilderRunner.
     */
    private inner class SwitchBuilderRunner(
        private val builder: WeakAsyncTask.AsyncBuilder<RecentLoginStateActivity, Message>,
    ) : Consumer<RecentLoginStateActivity> {
        public override fun accept(activity: RecentLoginStateActivity) {
            activity.showLoadingDialog { builder.cancel() }
        }
    }

    private inner class SwitchMessageCreator(
        private val userBean: AccountInfo2,
    ) : Transformer<RecentLoginStateActivity, Message> {
        /**
         * Async step of the delete-control task: builds the removal Message from the account's
         * userId only.
         */
        public override fun apply(activity: RecentLoginStateActivity): Message {
            return activity.buildRemoveAccountMessage(userBean.userId)
        }
    }

    private inner class SwitchResultHandler : BiCallback<RecentLoginStateActivity, Message> {
        /**
         * Done step of the delete-control task: ignores msg and acts on the adapter's activity
         * rather than target, dismissing the dialog and calling reloadAccounts(true).
         */
        public override fun accept(target: RecentLoginStateActivity, msg: Message) {
            if (activity.isFinishing || activity.destroyed) return
            activity.dismissLoadingDialog()
            activity.reloadAccounts(true)
        }
    }
}
