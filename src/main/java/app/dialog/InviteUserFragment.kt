/*
 * Shows a paged list of the current user's followers or fans and lets the user invite one of them
 * into a relation of the intimacy type given in the host activity's intent. onResume loads the
 * first page when the adapter is empty. Scrolling to the bottom while load-more is enabled fetches
 * the next page of 25 rows on a WeakAsyncTask, and the done callback adds the rows and advances
 * pageIndex. Tapping a row runs judgeRelation; a what of 0 opens CardDeficiencyDialog, whose
 * confirm either opens a shop page or sends the invite through inviteRelation. Page loads and
 * invite requests share one loading flag, so none of them starts while another is in flight.
 */
package app.dialog

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.download2.AccountDbManager
import app.hero.adapter.InviteListAdapter
import app.http.UserSpaceService
import app.net.UrlConfig
import app.relation.RelationApi
import app.task.WeakAsyncTask
import app.talent.model.ProfileInfo
import app.util2.AppLog
import app.util2.PrefsHelper
import app.util2.ToastDialogHelper
import com.aspsine.swipetoloadlayout.OnLoadMoreListener
import com.app.hero.ui.R
import com.app.hero.ui.context.BaseFragment
import com.app.hero.ui.webview.WebViewOfBrowseActivity
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout

/**
 * pageType picks the list: 1 loads the follow list, 2 loads the fan list, and any other value
 * makes loadPage do nothing.
 */
class InviteUserFragment(private val pageType: Int) : BaseFragment(), OnLoadMoreListener {

    private var swipeLayout: SwipeToLoadLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: InviteListAdapter? = null

    /**
     * Set when a page load or an invite request starts and cleared in its done callback. While it
     * is true, loadPage, sendInvite and sendInviteMessage return at once.
     */
    private var loading = false
    /**
     * Counts the pages already loaded. Each request asks for pageIndex + 1, so after the first
     * page succeeds pageIndex is 1 and the next request asks for page 2. A reload resets it to 0.
     */
    private var pageIndex = 0

    /**
     * Both values come from the host activity's intent extras and default to 0. haveCardCount is
     * only passed to CardDeficiencyDialog, while intimacyType is sent with both relation calls.
     */
    private var haveCardCount = 0
    private var intimacyType = 0

    private val repository = UserSpaceService()
    private val inviteManager = RelationApi()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        activity?.let {
            haveCardCount = it.intent.getIntExtra("haveCardCount", 0)
            intimacyType = it.intent.getIntExtra("intimacyType", 0)
        }

        val view = inflater.inflate(
            R.layout.activity_sel_inviation_user_page,
            container,
            false
        )

        swipeLayout = view.findViewById(R.id.listViewLayout)
        recyclerView = view.findViewById(R.id.swipe_target)

        // The adapter stays null when the fragment has no activity. The listener forwards each
        // tapped profile and asserts it non-null.
        adapter = activity?.let { act ->
            InviteListAdapter(act).apply {
                setListener(object : InviteListAdapter.InviteListener {
                    override fun onInvite(p: ProfileInfo?) = onItemClick(this@InviteUserFragment, p!!)
                })
            }
        }

        val layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter

        swipeLayout?.setTargetView(recyclerView)

        val footer = LayoutInflater.from(activity).inflate(
            R.layout.layout_classic_footer, swipeLayout, false
        )
        swipeLayout?.setLoadMoreFooterView(footer)


        swipeLayout?.setOnLoadMoreListener(this)
        // Load-more starts disabled and is enabled only after a page arrives with a full 25 rows.
        swipeLayout?.setLoadMoreEnabled(false)
        // Triggers the next page once scrolling settles, load-more is enabled, the list has rows
        // and it cannot scroll further down. This means paging is driven by reaching the end of
        // the list.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                swipeLayout?.isLoadMoreEnabled()!!.also {
                    if (it && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        recyclerView.layoutManager?.getItemCount()!!.also { count ->
                            if (count > 0) {
                                if (!recyclerView.canScrollVertically(1)) {
                                    onLoadMore()
                                }
                            }
                        }
                    }
                }
            }
        })

        return view
    }

    override fun onResume() {
        super.onResume()
        // Loads only when nothing is shown, so coming back to the fragment keeps the rows and page
        // position already loaded.
        if (adapter?.isEmpty()!!) {
            reloadPage()
        }
    }

    override fun onLoadMore() {
        loadPage(true)
    }

    private fun loadPage(more: Boolean) {
        // Returns while any request is in flight, so repeated scroll-end events can't start
        // overlapping loads or skip pages.
        if (loading) return
        if (!more) {
            pageIndex = 0
        }
        // more=false comes only from reloadPage and restarts at the first page. more=true
        // continues from pageIndex.
        if (pageType == 1) {
            loadFollowers(more)
        } else if (pageType == 2) {
            loadFans(more)
        }
    }

    private fun loadFollowers(more: Boolean) {
        loading = true
        adapter?.setLoading(true)

        WeakAsyncTask.AsyncFactory.create<InviteUserFragment, Message>(this)
            .setAsyncExec(object : Transformer<InviteUserFragment, Message> {
                override fun apply(fragment: InviteUserFragment): Message {
                    // The message starts as a failure (what 1) and switches to what 0 only when
                    // the service returns a non-null list.
                    val result = Message().apply { what = 1 }
                    try {
                        val members = fragment.repository.getFollowList(
                            AccountDbManager.getInstance().currentUserId,
                            fragment.pageIndex + 1, 25
                        )

                        if (members != null) {
                            result.apply {
                                obj = members
                                what = 0
                            }
                        }

                        // Any null result gets the failure text as obj, so the done callback
                        // always finds a String to show.
                        if (result.what != 0 || members == null) {
                            result.apply {
                                obj = "关注列表加载失败"
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // If getFollowList throws, what is still 1, so the failure text is set
                        // here as well.
                        if (result.what != 0 || result.obj == null) {
                            result.apply {
                                obj = "关注列表加载失败"
                            }
                        }
                    }
                    return result
                }
            })
            .setDoneCallback(object : BiCallback<InviteUserFragment, Message?> {
                override fun accept(fragment: InviteUserFragment, message: Message?) {
                    // After the fragment is destroyed the callback does nothing, not even touching
                    // views or adapter.
                    if (fragment.destroyed) return

                    fragment.dismissLoading()
                    fragment.loading = false

                    fragment.swipeLayout?.setLoadingMore(false)
                    fragment.adapter?.setLoading(false)

                    // A success carries the list in obj; anything else carries a String.
                    if (message?.what == 0 && message.obj != null) {
                        val list = message.obj as ArrayList<ProfileInfo>
                        // The second argument is true only for a reload (more false), so the
                        // adapter is told whether this page starts a fresh list or follows the
                        // rows already shown.
                        fragment.adapter?.addData(list, !more)
                        fragment.adapter?.notifyDataSetChanged()
                        // A full page suggests more may follow. For example, 25 rows keep
                        // load-more on, while 12 rows turn it off and stop further paging.
                        fragment.swipeLayout?.setLoadMoreEnabled(list!!.size >= 25)
                        // pageIndex advances only on success, so a failed page is requested again
                        // with the same number.
                        fragment.pageIndex++
                    } else {
                        val msg = message?.obj as String
                        // An empty failure text is replaced by a generic one before the toast.
                        ToastDialogHelper.showFailToast(if (msg.isEmpty()) "获取数据失败" else msg)
                    }
                }
            })
            .start()
    }

    /**
     * Does the same as loadFollowers but calls getFanList and uses its own failure text. The
     * paging, the 25-row page size and the load-more rule are identical.
     */
    private fun loadFans(more: Boolean) {
        loading = true
        adapter?.setLoading(true)

        WeakAsyncTask.AsyncFactory.create<InviteUserFragment, Message>(this)
            .setAsyncExec(object : Transformer<InviteUserFragment, Message> {
                override fun apply(fragment: InviteUserFragment): Message {
                    val result = Message().apply { what = 1 }
                    try {
                        val members = fragment.repository.getFanList(
                            AccountDbManager.getInstance().currentUserId,
                            fragment.pageIndex + 1, 25
                        )

                        if (members != null) {
                            result.apply {
                                obj = members
                                what = 0
                            }
                        }

                        // As with the follow list, a null list leaves what at 1 and puts the
                        // failure text in obj.
                        if (result.what != 0 || members == null) {
                            result.apply {
                                obj = "粉丝列表加载失败"
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (result.what != 0 || result.obj == null) {
                            result.apply {
                                obj = "粉丝列表加载失败"
                            }
                        }
                    }
                    return result
                }
            })
            .setDoneCallback(object : BiCallback<InviteUserFragment, Message?> {
                override fun accept(fragment: InviteUserFragment, message: Message?) {
                    if (fragment.destroyed) return

                    fragment.dismissLoading()
                    fragment.loading = false

                    fragment.swipeLayout?.setLoadingMore(false)
                    fragment.adapter?.setLoading(false)

                    if (message?.what == 0 && message.obj != null) {
                        val list = message.obj as ArrayList<ProfileInfo>
                        fragment.adapter?.addData(list, !more)
                        fragment.adapter?.notifyDataSetChanged()
                        // As with the follow list, only a full page of 25 rows keeps load-more
                        // enabled.
                        fragment.swipeLayout?.setLoadMoreEnabled(list.size >= 25)
                        fragment.pageIndex++
                    } else {
                        val msg = message?.obj as String
                        ToastDialogHelper.showFailToast(if (msg.isEmpty()) "获取数据失败" else msg)
                    }
                }
            })
            .start()
    }

    /**
     * Receives the fragment explicitly and sends the invite through it.
     */
    private fun onItemClick(fragment: InviteUserFragment, profile: ProfileInfo) {
        fragment.sendInvite(profile)
    }

    private fun sendInvite(profile: ProfileInfo) {
        // Shares the page-load guard, so a tap during a page load is ignored.
        if (loading) return

        loading = true
        // The target user id is taken from the profile's city field. A null value makes the
        // background step return null, which ends in the failure toast.
        val toUserId = profile.city

        WeakAsyncTask.AsyncFactory.create<InviteUserFragment, Message>(this)
            .setPreExecute(object : Consumer<InviteUserFragment> {
                override fun accept(fragment: InviteUserFragment) {
                    fragment.showLoading(fragment.activity, null)
                }
            })
            .setAsyncExec(object : Transformer<InviteUserFragment, Message> {
                override fun apply(fragment: InviteUserFragment): Message? {
                    try {
                        return toUserId?.let {
                            // Checks the relation for the target id and intimacy type with a fixed
                            // 2. Any exception is logged and turned into a null result.
                            fragment.inviteManager.judgeRelation(
                                it,
                                fragment.intimacyType,
                                2
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }
            })
            .setDoneCallback(object : BiCallback<InviteUserFragment, Message?> {
                override fun accept(fragment: InviteUserFragment, message: Message?) {
                    if (fragment.destroyed) return

                    // loading is cleared before the dialog opens, so the follow-up
                    // sendInviteMessage passes its own guard.
                    fragment.dismissLoading()
                    fragment.loading = false

                    // A null message shows the failure toast. Otherwise obj is read as a String:
                    // with what 0 it becomes the dialog's text, and with any other what it is
                    // shown as a success toast.
                    message?.also {
                        val msg = it.obj as String
                        if (it.what == 0) {

                            CardDeficiencyDialog(
                                fragment.requireActivity(),
                                fragment.intimacyType,
                                true,
                                0,
                                fragment.haveCardCount,
                                msg
                            ).run {
                                setListener(object : CardDeficiencyDialog.ChoiceListener {
                                    override fun onChoice(isCancel: Boolean) {
                                        if (!isCancel) {
                                            // On confirm, arg1 7 sends the user to the shop and
                                            // any other arg1 sends the invite. Cancelling does
                                            // nothing.
                                            if (it.arg1 == 7) {
                                                // open the shop page, falling back to the stored shop URL
                                                var url = it.data.getString("shopAddress")
                                                // An empty shopAddress in the message data falls
                                                // back to the stored preference, which defaults to
                                                // UrlConfig's shop URL. If both are empty, no page
                                                // is opened.
                                                if (url.isNullOrEmpty()) {
                                                    url = PrefsHelper.getStringPref(
                                                        "KUROK_OK_SHOP_URL",
                                                        UrlConfig.getShopUrl()
                                                    )
                                                }
                                                if (!url.isNullOrEmpty()) {
                                                    WebViewOfBrowseActivity.openWebViewOrLogin(url)
                                                }
                                            } else {
                                                // Here the invite is actually sent for the same
                                                // profile that was checked.
                                                onMessageClick(fragment, profile)
                                            }
                                        }
                                    }
                                })
                                show()
                            }
                        } else {
                            ToastDialogHelper.showSuccessToast(msg)
                        }
                    } ?: ToastDialogHelper.showFailToast("邀请失败")
                }
            })
            .start()
    }

    private fun onMessageClick(fragment: InviteUserFragment, messageInfo: ProfileInfo) {
        fragment.sendInviteMessage(messageInfo)
    }

    private fun sendInviteMessage(messageInfo: ProfileInfo?) {
        if (loading) return

        loading = true
        // Logs the profile before sending, for tracing.
        AppLog.logKlog("MessageInfo  $messageInfo")
        // The target id comes from the city field again, and a null profile or null city ends in
        // the failure toast.
        val toUserId = messageInfo?.city

        WeakAsyncTask.AsyncFactory.create<InviteUserFragment, Message>(this)
            .setPreExecute(object : Consumer<InviteUserFragment> {
                override fun accept(fragment: InviteUserFragment) {
                    fragment.showLoading(fragment.activity, null)
                }
            })
            .setAsyncExec(object : Transformer<InviteUserFragment, Message> {
                override fun apply(fragment: InviteUserFragment): Message? {
                    try {
                        return toUserId?.let {
                            // inviteRelation takes the intimacy type first and the user id second,
                            // the reverse of judgeRelation's order.
                            fragment.inviteManager.inviteRelation(
                                fragment.intimacyType,
                                it,
                                2
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }
            })
            .setDoneCallback(object : BiCallback<InviteUserFragment, Message?> {
                override fun accept(fragment: InviteUserFragment, message: Message?) {
                    // Unlike the other callbacks, this one has no destroyed check before clearing
                    // loading and showing toasts.
                    fragment.dismissLoading()
                    fragment.loading = false

                    message?.also {
                        if (it.what == 0) {
                            ToastDialogHelper.showSuccessToast("邀请发送成功")
                            // Marks the invited profile object as verified on success.
                            messageInfo?.verified = true

                            it.obj.let { result ->
                                val map = result as Map<String, String>
                                // The success obj is read as a string map. Missing inviteId,
                                // messageId or inviteDate keys become empty strings before being
                                // passed, together with the profile, to insertRelationMessage.
                                fragment.inviteManager.insertRelationMessage(
                                    map["inviteId"] ?: "",
                                    map["messageId"] ?: "",
                                    map["inviteDate"] ?: "",
                                    messageInfo!!,
                                    null
                                )
                            }
                        } else {
                            // On failure, obj is expected to hold the failure text.
                            ToastDialogHelper.showFailToast(it.obj as String)
                        }
                    } ?: ToastDialogHelper.showFailToast("邀请失败")
                }
            })
            .start()
    }

    /**
     * Restarts from the first page through the shared loading guard, so it does nothing while
     * another request runs.
     */
    private fun reloadPage() {
        loadPage(false)
    }
}
