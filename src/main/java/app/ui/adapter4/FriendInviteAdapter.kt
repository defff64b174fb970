/*
 * Binds a list of ProfileInfo rows into a ListView, filling an avatar and three text fields per
 * row, and shows an invite button when the launching Activity's intent asks for it. The launching
 * intent is read once, at construction, for the invite settings. Tapping invite runs two steps.
 * inviteFriend asks RelationApi.judgeRelation, and a result with what 0 opens
 * CardDeficiencyDialog. Confirming that dialog either opens a shop web page (arg1 7) or calls
 * sendInviteMessage. That calls inviteRelation and, on success, marks the profile verified and
 * stores the relation message. A shared requesting flag blocks a second request until the running
 * one's done callback clears it.
 */
package app.ui.adapter4

import android.app.Activity
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.app.hero.ui.R
import com.app.hero.ui.webview.WebViewOfBrowseActivity

import app.dialog.CardDeficiencyDialog
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.task.WeakAsyncTask
import app.util2.DataCacheUtil
import app.util2.PrefsHelper
import app.util2.ToastDialogHelper
import app.net.UrlConfig
import app.image.ImageLoader
import app.relation.RelationApi
import app.talent.model.ProfileInfo
import android.widget.AbsListView
import com.bumptech.glide.Glide

class FriendInviteAdapter(
    context: Activity?,
    list: ArrayList<ProfileInfo>?,
    listView: ListView?,
    listener: ItemCallback?,
) : BaseAdapter() {
    /**
     * Null is shown as an empty list by getCount.
     */
    private var userList: ArrayList<ProfileInfo>? = null
    private var context: Activity? = null
    /**
     * Set when either request method starts and cleared in its done callback. While it is true,
     * both request methods return at once, so repeated taps start nothing.
     */
    private var requesting = false
    /**
     * One instance per adapter, used by both background steps and by the message insert after a
     * successful send.
     */
    private val inviteManager: RelationApi =
        RelationApi()
    private var listener: ItemCallback? = null
    private var listView: ListView? = null
    /**
     * Read once in init from the intent extras and passed to both RelationApi calls and to the
     * dialog. Later intent changes are not seen.
     */
    private var intimacyType = 0
    private var isInvitationUser = false
    /**
     * Used only as an argument to CardDeficiencyDialog.
     */
    private var haveCardCount = 0

    init {
        this.context = context
        this.userList = list
        this.listView = listView
        this.listener = listener
        // The Activity must be non-null here, or the !! throws NullPointerException. Missing
        // extras fall back to 0 or false.
        val intent = context!!.intent
        intimacyType = intent.getIntExtra("intimacyType", 0)
        isInvitationUser = intent.getBooleanExtra("isInviationUser", false)
        haveCardCount = intent.getIntExtra("haveCardCount", 0)
    }

    /**
     * Holds the given list by reference and calls no notifyDataSetChanged, so the caller has to
     * trigger the redraw.
     */
    fun setData(list: ArrayList<ProfileInfo>?) {
        userList = list
    }

    /** Avatar loads wait while the list flings and go on once it slows or stops. */
    fun setScrollState(scrollState: Int) {
        // Without an Activity there is nothing to scope Glide to, so the call does nothing.
        val host = context ?: return
        // Only SCROLL_STATE_FLING pauses. Both idle and touch-scroll resume.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            Glide.with(host).pauseRequests()
        } else {
            Glide.with(host).resumeRequests()
        }
    }

    override fun getCount(): Int {
        return if (userList == null) {
            0
        } else {
            userList!!.size
        }
    }

    override fun getItem(index: Int): Any? {
        // Unlike getCount there is no null check, so callers may only ask for indexes below
        // getCount.
        return userList!![index]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so they shift whenever the list changes.
        return position.toLong()
    }

    override fun getView(index: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        val holder: SongItemView
        // A recycled view carries its holder in its tag. A new one is inflated with no parent and
        // gets a fresh holder as its tag, so the findViewById lookups run once per view.
        if (null != view?.tag) {
            holder = view.tag as SongItemView
        } else {
            holder = SongItemView()
            view = LayoutInflater.from(
                context!!
            ).inflate(R.layout.talent_findfriends_list_item, null)
            holder.avatarView = view.findViewById<View>(R.id.songIcon) as ImageView
            holder.titleView = view.findViewById<View>(R.id.title) as TextView
            holder.singerView = view.findViewById<View>(R.id.singer) as TextView
            holder.songLayout = view.findViewById<View>(R.id.songLayout) as RelativeLayout
            holder.idView = view.findViewById<View>(R.id.idNum) as TextView
            holder.imgTagView = view.findViewById(R.id.imgTag)
            holder.invitationLayout = view.findViewById(R.id.invitationBtnLayout)
            view.tag = holder
        }

        // From each profile, region, school and phone fill the three texts, signature is the
        // avatar source, and city serves as the id for clicks and invites.
        val profile = userList?.get(index)
        // Passes the signature and DataCacheUtil's image path for it, with user_default_icon as
        // the placeholder.
        ImageLoader.loadWithPlaceholder(
            holder.avatarView,
            profile?.signature, (DataCacheUtil.getAppImagePath(
                profile?.signature
            )), R.drawable.user_default_icon
        )
        holder.titleView?.text = profile?.region

        holder.singerView?.text = profile?.school

        holder.idView?.text = profile?.phone
        // listener is set only in init, so either every row gets these click handlers or none
        // does.
        if (listener != null) {
            holder.avatarView?.setOnClickListener {
                listener?.onItemSelected(profile?.city)
            }

            holder.songLayout?.setOnClickListener {
                listener?.onItemAction(profile?.city, profile?.region, profile?.signature)
            }
        }
        // isInvitationUser is fixed at construction, so every row takes the same branch: the
        // invite area shown and the tag image hidden, or the reverse.
        if (this.isInvitationUser) {
            holder.imgTagView?.visibility = View.GONE
            holder.invitationLayout?.visibility = View.VISIBLE
            // A verified profile gets a dimmed invite area, and its button drops the click handler
            // that a recycled row may carry. Throws if profile or verified is null.
            if (profile?.verified!!) {
                holder.invitationLayout?.alpha = 0.5f
                holder.invitationLayout?.findViewById<Button>(R.id.invitationBtn)?.setOnClickListener(null)
            } else {
                holder.invitationLayout?.alpha = 1f
                val btn = holder.invitationLayout?.findViewById<Button>(R.id.invitationBtn)
                // The listener is replaced on every bind, so a recycled row always invites the
                // profile it is showing now.
                btn?.setOnClickListener {
                    inviteFriend(profile)
                }
            }
        } else {
            holder.imgTagView?.visibility = View.VISIBLE
            holder.invitationLayout?.visibility = View.GONE
                }
        return view
    }

    /**
     * First step of the invite flow.
     */
    private fun inviteFriend(profile: ProfileInfo?) {
        if (requesting) {
            return
        }
        this.requesting = true

        // city is the profile id. If it is null the background step returns null, and the done
        // callback shows the failure toast.
        val profileId = profile?.city

        // The chain runs the loading dialog in pre-execute, the RelationApi call in the async step
        // and the result handling in the done callback, and starts once start() is called.
        WeakAsyncTask.AsyncFactory.create<FriendInviteAdapter, Message?>(this).setPreExecute(object : Consumer<FriendInviteAdapter> {
            override fun accept(target: FriendInviteAdapter) {
                ToastDialogHelper.showLoadingDialog(
                    context,
                    null)
            }
        }).setAsyncExec(object : Transformer<FriendInviteAdapter, Message?> {
            override fun apply(target: FriendInviteAdapter): Message? {
                try {
                    if (profileId != null) {
                        return inviteManager.judgeRelation(
                            profileId,
                            intimacyType, 2
                        )
                    }
                } catch (e: Exception) {
                    // Any exception becomes a null result, so the user gets the failure toast
                    // instead of a crash.
                    e.printStackTrace()
                }
                return null
            }
        }
        ).setDoneCallback(object : BiCallback<FriendInviteAdapter, Message?> {
            override fun accept(target: FriendInviteAdapter, result: Message?) {
                ToastDialogHelper.dismissProgressDialog()
                // Cleared before any dialog opens, so the confirm path can start
                // sendInviteMessage.
                requesting = false
                if (result != null) {
                    // obj must be a String in both branches, or this cast throws.
                    val message = result.obj as String
                    // With what 0 the message goes into the card dialog, and with any other value
                    // it is shown as a success toast.
                    if (result.what == 0) {
                        val dialog = CardDeficiencyDialog(
                            context!!,
                            intimacyType,
                            true, 0, haveCardCount, message
                        )
                        // The callback keeps the whole Message so that arg1 and its data bundle
                        // can pick the confirm action later.
                        dialog.setListener(ShopRedirectCallback(result, this@FriendInviteAdapter,
                            profile))
                        dialog.show()
                    } else {
                        ToastDialogHelper.showSuccessToast(message)
                    }
                } else {
                    ToastDialogHelper.showFailToast("邀请失败")
                }
            }
        }).start()
    }

    /**
     * Cancelling the dialog does nothing.
     */
    private class ShopRedirectCallback(
        private val message: Message,
        private val adapter: FriendInviteAdapter,
        private val profile: ProfileInfo?
    ) : CardDeficiencyDialog.ChoiceListener {
        override fun onChoice(isCancel: Boolean) {
            if (!isCancel) {
                // With arg1 7 the shop address comes from the message's data bundle under
                // "shopAddress".
                if (message.arg1 == 7) {
                    var shopAddress: String? = message.data.getString("shopAddress")
                    // Falls back to the stored pref, which defaults to UrlConfig.getShopUrl(). If that
                    // is also empty, nothing opens.
                    if (shopAddress.isNullOrEmpty()) {
                        shopAddress = PrefsHelper.getStringPref("KUROK_OK_SHOP_URL", UrlConfig.getShopUrl())
                    }
                    if (!shopAddress.isNullOrEmpty()) {
                        val kuroKIntent = shopAddress
                        WebViewOfBrowseActivity.openWebViewOrLogin(kuroKIntent)
                    }
                } else {
                    // Any arg1 other than 7 goes on to send the invite.
                    adapter.sendInviteMessage(profile)
                }
            }
        }
    }


    /**
     * Second step, reached only by confirming the card dialog.
     */
    private fun sendInviteMessage(profile: ProfileInfo?) {
        if (requesting) {
            return
        }
        this.requesting = true
        val profileId = profile?.city

        WeakAsyncTask.AsyncFactory.create<FriendInviteAdapter, Message?>(this).setPreExecute((object : Consumer<FriendInviteAdapter> {
            override fun accept(target: FriendInviteAdapter) {
                ToastDialogHelper.showLoadingDialog(
                    context,
                    null)
            }
        }))

            .setAsyncExec(
                (object : Transformer<FriendInviteAdapter, Message?> {
                    override fun apply(target: FriendInviteAdapter): Message? {
                        try {
                            if (profileId != null) {
                                return inviteManager.inviteRelation(
                                    intimacyType,
                                    profileId,
                                    2
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return null
                    }
                })
            )
            .setDoneCallback((object : BiCallback<FriendInviteAdapter, Message?> {
                override fun accept(target: FriendInviteAdapter, result: Message?) {
                    ToastDialogHelper.dismissProgressDialog()
                    requesting = false
                    if (result != null) {
                        if (result.what == 0) {
                            ToastDialogHelper.showSuccessToast(
                                "邀请发送成功"
                            )
                            // getView reads this flag to dim the row. No notifyDataSetChanged is
                            // called, so the row changes on its next redraw.
                            profile?.verified = true
                            // Unchecked cast. A key that is missing becomes an empty string.
                            val ids = result.obj as Map<String, String>
                            val inviteId = ids["inviteId"] ?: ""
                            val messageId = ids["messageId"] ?: ""
                            val inviteDate = ids["inviteDate"] ?: ""
                            inviteManager.insertRelationMessage(
                                inviteId,
                                messageId,
                                inviteDate,
                                profile!!,
                                null
                            )
                        } else {
                            // On a non-zero what, obj must be a String message, or this cast
                            // throws.
                            ToastDialogHelper.showFailToast(
                                result.obj as String
                            )
                        }
                    } else {
                        ToastDialogHelper.showFailToast("邀请失败")
                    }
                }
            }))
            .start()
    }

    /**
     * Row view holder, stored in each row's tag by getView.
     */
    private class SongItemView {
        var avatarView: ImageView? = null
        var titleView: TextView? = null
        var singerView: TextView? = null
        var idView: TextView? = null
        var songLayout: RelativeLayout? = null
        var imgTagView: View? = null
        var invitationLayout: View? = null
    }

    fun setUserList(datas: ArrayList<ProfileInfo>?) {
        // Does the same as setData and likewise leaves the redraw to the caller.
        this.userList = datas
    }

    fun release() {
    }

    fun onScrollStateChanged(scrollState: Int) {
    }
}
