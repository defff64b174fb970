/*
 * Shows the current user's collected rooms in a two-column grid and lets the user remove one after
 * a confirmation dialog. Loading runs through requestData: its async step calls fetchFirstPage or
 * fetchNextPage, and its done callback hands the resulting Message to handleLoadResult. Removal
 * follows the same pattern with removeCollectedRoom and handleRemoveResult. loadMore clears the
 * inherited requestDataing flag and handleLoadResult sets it back, so only one next-page request
 * starts at a time. roomList, page and hasMore are shared by these paths, and the footer switches
 * between loading, retry and empty-state text based on them; setupRecyclerView must run first,
 * because the adapter and footer views it builds are later dereferenced with !!.
 */
package com.app.hero.ui.live.view

import app.download2.AccountDbManager
import app.live.lottery.RoomListAdapter
import android.content.Context
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import api.RoomApi
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter
import app.ui.dialog.RecordDialog
import app.error.NetworkException
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.gift2.RoomDetail
import app.emoji.bean.SearchResult
import app.task.WeakAsyncTask
import app.util2.AppUtils
import app.util2.ToastDialogHelper
import app.talent.widget.GridSpacingDecoration

class CollectedRoomView(context: Context?) : LiveRoomBaseView(context!!), View.OnClickListener,
    RoomListAdapter.RoomClickListener {
    private var adapter: RoomListAdapter? = null
    private var footerView: View? = null
    private var moreLayout: LinearLayout? = null
    private var moreTxt: TextView? = null
    private var loadFinishTxt: TextView? = null
    /**
     * Items shown by the adapter: a first-page load replaces them, a next-page load appends to
     * them, and a confirmed removal drops one.
     */
    private var roomList: ArrayList<RoomDetail>? = null
    private var userId :String? = null
    private var confirmDialog: RecordDialog? = null
    /**
     * Index into roomList of the last clicked room, set in onRoomClick and used by
     * handleRemoveResult to drop that item once the server confirms the removal.
     */
    private var selectedPosition = 0
    /**
     * Removal outcome codes, kept apart from the inherited load codes so handleRemoveResult can
     * tell success, a server refusal and a network failure apart.
     */
    private val REMOVE_SUCCESS_CODE = 110
    private val REMOVE_FAIL_CODE = 111
    private val NET_ERROR_CODE = 112

    // 1 while further pages may be loaded, 0 once the server reports no more
    private var hasMore = 1
    /**
     * Last page merged into roomList. A first-page load or an empty state resets it to 1, and it
     * rises only when a next page brought items, so fetchNextPage always asks for page + 1.
     */
    private var page = 1

    init {
        setupRecyclerView()
    }

    /**
     * Calls the API and encodes the outcome in a Message. A reply of "0" is success, any other
     * non-null reply is a failure whose text rides in obj, a null reply is a failure without text,
     * and a NetworkException becomes NET_ERROR_CODE. Other exceptions are not caught here. The API
     * object is created lazily because a removal can start before any load has.
     */
    private fun removeCollectedRoom(userId: String?, roomIds: String?): Message {
        val msg = Message.obtain()
        msg.what = -1000
        if (manager == null) {
            manager = RoomApi()
        }
        try {
            val res = manager!!.cancelCollectRooms(userId, roomIds)
            if (res != null) {
                if ("0" == res) {
                    msg.what = REMOVE_SUCCESS_CODE
                } else {
                    msg.obj = res
                    msg.what = REMOVE_FAIL_CODE
                }
            } else {
                msg.what = REMOVE_FAIL_CODE
            }
        } catch (e: NetworkException) {
            msg.what = NET_ERROR_CODE
        }
        return msg
    }

    /**
     * Requests page 1. A reply with success false still counts as loaded data but sets hasMore to
     * 0, while success true sets it back to 1. A null reply or any exception yields
     * LOAD_DATA_FAIL. It relies on requestData's pre-execute step having created manager.
     */
    private fun fetchFirstPage(): Message {
        val msg = Message.obtain()
        msg.what = -1000
        try {
            val result: SearchResult? = manager!!.getCollectionRooms(userId, 1)
            if (result != null) {
                if (!result.success) {
                    hasMore = 0
                } else {
                    hasMore = 1
                }
                msg.what = LOAD_DATA_SUCC
                msg.obj = result.artists
            } else {
                msg.what = LOAD_DATA_FAIL
            }
        } catch (e: Exception) {
            msg.what = LOAD_DATA_FAIL
        }
        return msg
    }

    /**
     * Works like fetchFirstPage for page + 1, but it only ever clears hasMore and never sets it
     * back to 1, so only a first-page load can re-enable paging.
     */
    private fun fetchNextPage(): Message {
        val msg = Message.obtain()
        msg.what = -1000
        try {
            val result: SearchResult? = manager!!.getCollectionRooms(userId, page + 1)
            if (result != null) {
                if (!result.success) {
                    hasMore = 0
                }
                msg.what = LOAD_MORE_DATA_SUCC
                msg.obj = result.artists
            } else {
                msg.what = LOAD_MORE_DATA_FAIL
            }
        } catch (e: Exception) {
            msg.what = LOAD_MORE_DATA_FAIL
        }
        return msg
    }

    private fun setupRecyclerView() {
        // Without the inherited root layout nothing is set up, and adapter and the footer views
        // stay null.
        val root = rootLayout ?: return
        userId = AccountDbManager.getInstance().getCurrentUserId()
        root.findViewById<RelativeLayout>(R.id.otherLayout).visibility =
            View.GONE
        val context = this.context
        val gridLayoutManager = GridLayoutManager(context, 2)
        val offset = AppUtils.dpToPxWithContext(context, 20f)
        // Gap between the two columns: the screen width minus two 157dp cells and the 20dp edge
        // offset, split four ways. On a 1080px screen at density 3 this is (1080 - 942 - 60) / 4,
        // that is 78 / 4. Narrower screens give a negative value, which is clamped to 0.
        var screenWidth = (ScreenAdapter.screenWidth - AppUtils.dpToPxWithContext(
            context,
            157f
        ) * 2 - offset) / 4
        if (screenWidth <= 0) {
            screenWidth = 0
        }
        val space = screenWidth
        mRecyclerView!!.addItemDecoration(GridSpacingDecoration(space, offset))

        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Header and footer fill both columns of the two-span grid; each room cell takes
                // one column.
                if (adapter!!.isFooter(position) || adapter!!.isHeader(position)) {
                    return 2
                }
                return 1
            }
        })
        gridLayoutManager.spanSizeLookup.invalidateSpanIndexCache()
        mRecyclerView!!.setLayoutManager(gridLayoutManager)
        adapter = RoomListAdapter(context)
        adapter!!.setClickListener(this)
        // The adapter must exist before setupFooterView runs, because that method attaches the
        // footer to it.
        setupFooterView()
        mRecyclerView!!.setAdapter(adapter)
    }

    private fun setupFooterView() {
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_more_view, null)
        moreLayout = footerView!!.findViewById<View>(R.id.moreLayout) as LinearLayout
        moreLayout!!.visibility = View.VISIBLE
        moreTxt = footerView!!.findViewById<View>(R.id.moreTxt) as TextView
        loadFinishTxt = footerView!!.findViewById<View>(R.id.loadFinish) as TextView
        moreTxt!!.setOnClickListener(this)
        adapter!!.setFootView(footerView)
    }

    /**
     * Builds a task bound to this view. The pre-execute step makes sure manager exists for a
     * first-page load, the async step picks the fetch by isMore, and the done callback drops the
     * result if the fragment has finished, otherwise it passes the result to handleLoadResult.
     */
    private fun requestData(isMore: Boolean) {
        val builder = WeakAsyncTask.AsyncFactory.create<CollectedRoomView, Message>(this)
        builder.setPreExecute(object : Consumer<CollectedRoomView> {
            override fun accept(t: CollectedRoomView) {
                if (!isMore) {
                    if (t.manager == null) {
                        t.manager = RoomApi()
                    }
                }
            }
        }).setAsyncExec(object : Transformer<CollectedRoomView, Message> {
            override fun apply(t: CollectedRoomView): Message {
                return if (isMore) {
                    t.fetchNextPage()
                } else t.fetchFirstPage()
            }
        }).setDoneCallback(object : BiCallback<CollectedRoomView, Message?> {
            override fun accept(v: CollectedRoomView, result: Message?) {
                if (v.fragmentFinish) {
                    return
                }
                v.handleLoadResult(result)
            }
        }).start()
    }

    private fun loadMore() {
        // Returns while requestDataing is false, which is the case while a previous next-page
        // request is pending; handleLoadResult sets the flag back even when the result is null.
        if (!requestDataing) {
            return
        }
        requestDataing = false
        requestData(true)
    }

    private fun handleLoadResult(msg: Message?) {
        // The flag is reopened before the null check so that every finished task allows the next
        // load, even one that returned no Message.
        requestDataing = true
        if (msg == null) {
            return
        }
        val what = msg.what
        if (what == LOAD_DATA_SUCC) {
            // A first-page result replaces the list and resets page to 1. An empty or null list
            // shows the empty-state text in the footer instead of cards.
            val result = msg.obj as ArrayList<RoomDetail>?
            page = 1
            roomList = result
            if (result != null && result.size > 0) {
                updateAdapter()
            } else {
                adapter?.setRoomInfos(roomList)
                adapter?.notifyDataSetChanged()
                footerView!!.visibility = View.VISIBLE
                moreLayout!!.visibility = View.GONE
                moreTxt!!.visibility = View.GONE
                loadFinishTxt!!.visibility = View.VISIBLE
                loadFinishTxt!!.setText("空空如也~")
            }
            // When the server reports nothing more, the whole footer is hidden if items are
            // present; if none are, the empty-state text is shown.
            if (hasMore == 0 && footerView != null) {
                if (roomList != null && roomList!!.size > 0) {
                    if (footerView!!.visibility != View.GONE) {
                        footerView!!.visibility = View.GONE
                        moreLayout!!.visibility = View.GONE
                        moreTxt!!.visibility = View.GONE
                        loadFinishTxt!!.visibility = View.GONE
                    }
                    return
                }
                footerView!!.visibility = View.VISIBLE
                moreLayout!!.visibility = View.GONE
                moreTxt!!.visibility = View.GONE
                loadFinishTxt!!.visibility = View.VISIBLE
                loadFinishTxt!!.setText("空空如也~")
            }
        } else if (what == LOAD_DATA_FAIL) {
            // A failed first-page load keeps any list already shown and offers the retry text only
            // when there is nothing to show.
            if (roomList != null && roomList!!.size > 0) {
                return
            }
            moreTxt!!.visibility = View.VISIBLE
            moreLayout!!.visibility = View.GONE
        } else if (what == LOAD_MORE_DATA_SUCC) {
            // An empty next page changes nothing, not even page, and leaves the footer as it was.
            val result = msg.obj as ArrayList<RoomDetail>?
            if (result == null || result.size <= 0) {
                return
            }
            if (roomList == null) {
                roomList = ArrayList<RoomDetail>()
            }
            // Items are appended and page advances only when data arrived, so a retry asks for the
            // same page again.
            roomList?.addAll(result)
            page++
            updateAdapter()
        } else if (what == LOAD_MORE_DATA_FAIL) {
            moreTxt!!.visibility = View.VISIBLE
            moreLayout!!.visibility = View.GONE
        }
    }

    private fun showDeleteConfirm(roomId: String) {
        object : RecordDialog.RecordDialogListener {
            /**
             * Confirm dismisses the dialog and starts removal of the room captured for this
             * prompt; cancel only dismisses.
             */
            override fun onConfirm() {
                confirmDialog!!.dismiss()
                removeRoom(roomId)
            }

            override fun onCancel(isNeverTips: Boolean) {
                confirmDialog!!.dismiss()
            }
        }.also {
            // Dialog is built for each prompt so it holds this room's listener.
            confirmDialog = RecordDialog(
                context, it,
                1
            )
            confirmDialog!!.setEnsureText("确定")
            confirmDialog!!.setTipText("您确定要删除所选的K歌房吗？")
            confirmDialog!!.show()
        }
    }

    /**
     * The done callback dismisses the progress dialog before the fragment-finished and null
     * checks, so the dialog closes however the task ends.
     */
    private fun removeRoom(roomIds: String) {
        val builder = WeakAsyncTask.AsyncFactory.create<CollectedRoomView, Message>(this)
        builder.setPreExecute(object : Consumer<CollectedRoomView> {
            override fun accept(t: CollectedRoomView) {
                // Cancelling the loading dialog cancels the removal task.
                ToastDialogHelper.showLoadingDialog(t.activity) {
                    builder.cancel()
                }
            }
        }).setAsyncExec(object : Transformer<CollectedRoomView, Message> {
            override fun apply(t: CollectedRoomView): Message {
                return t.removeCollectedRoom(
                    t.userId!!,
                    roomIds
                )
            }
        }).setDoneCallback(object : BiCallback<CollectedRoomView, Message?> {
            override fun accept(v: CollectedRoomView, result: Message?) {
                ToastDialogHelper.dismissProgressDialog()
                if (v.fragmentFinish) {
                    return
                }
                if (result == null) {
                    return
                }
                v.handleRemoveResult(result)
            }
        }).start()
    }

    /**
     * On success the item at selectedPosition is dropped locally instead of reloading the list. If
     * that empties the list, if the index no longer fits, or if there was no list, the footer
     * switches to the empty-state text and page goes back to 1. The success toast shows in every
     * success case.
     */
    private fun handleRemoveResult(result: Message) {
        val what = result.what
        if (what == REMOVE_SUCCESS_CODE) {
            if (roomList != null && roomList!!.size > 0) {
                if (selectedPosition < roomList!!.size) {
                    roomList!!.removeAt(selectedPosition)
                    if (roomList!!.size > 0) {
                        updateAdapter()
                    } else {
                        if (adapter != null) {
                            roomList?.clear()
                            adapter!!.setRoomInfos(roomList)
                            adapter!!.notifyDataSetChanged()
                        }
                        page = 1
                        footerView!!.visibility = View.VISIBLE
                        moreLayout!!.visibility = View.GONE
                        moreTxt!!.visibility = View.GONE
                        loadFinishTxt!!.visibility = View.VISIBLE
                        loadFinishTxt!!.setText("空空如也~")
                    }
                } else {
                    page = 1
                    footerView!!.visibility = View.VISIBLE
                    moreLayout!!.visibility = View.GONE
                    moreTxt!!.visibility = View.GONE
                    loadFinishTxt!!.visibility = View.VISIBLE
                    loadFinishTxt!!.setText("空空如也~")
                }
            } else {
                page = 1
                footerView!!.visibility = View.VISIBLE
                moreLayout!!.visibility = View.GONE
                moreTxt!!.visibility = View.GONE
                loadFinishTxt!!.visibility = View.VISIBLE
                loadFinishTxt!!.setText("空空如也~")
            }
            ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.live_room_cancel_colection_room_suc))
        } else if (what == REMOVE_FAIL_CODE) {
            // A missing or blank server message falls back to a fixed failure text.
            var msg = result.obj as String? ?: ""
            msg = if (msg.trim { it <= ' ' }.length == 0) "取消收藏K歌房失败" else msg
            ToastDialogHelper.showFailToast(msg)
        } else if (what == NET_ERROR_CODE) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error))
        }
    }

    /**
     * Runs after the base view's load end. While hasMore is 1, it shows the loading layout and
     * asks for the next page. Otherwise it hides the footer when items exist, or shows the
     * empty-state text when there are none.
     */
    fun refreshData() {
        if (hasMore == 1) {
            moreLayout!!.visibility = View.VISIBLE
            moreTxt!!.visibility = View.GONE
            loadMore()
        } else if (footerView != null) {
            if (roomList != null && roomList!!.size > 0) {
                if (footerView!!.visibility != View.GONE) {
                    footerView!!.visibility = View.GONE
                    moreLayout!!.visibility = View.GONE
                    moreTxt!!.visibility = View.GONE
                    loadFinishTxt!!.visibility = View.GONE
                    adapter!!.notifyDataSetChanged()
                }
                return
            }
            page = 1
            footerView!!.visibility = View.VISIBLE
            moreLayout!!.visibility = View.GONE
            moreTxt!!.visibility = View.GONE
            loadFinishTxt!!.visibility = View.VISIBLE
            loadFinishTxt!!.setText("空空如也~")
        }
    }

    /**
     * userId is replaced only when both the old and new ids are known and differ. No reload
     * starts, so the list keeps the previous user's rooms until the next first-page load.
     */
    fun checkUserChanged() {
        val curUserId = AccountDbManager.getInstance().getCurrentUserId()
        if (userId != null && curUserId != null && userId != curUserId) {
            userId = curUserId
        }
    }

    /**
     * Does nothing for a null or empty list, so callers that empty the list update the adapter
     * themselves.
     */
    fun updateAdapter() {
        if (roomList == null || roomList!!.size <= 0) {
            return
        }
        if (adapter != null) {
            adapter!!.setRoomInfos(roomList)
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onRoomClick(info: RoomDetail, position: Int) {
        val roomId = info.sourceKey
        // Rooms with a blank key are ignored. The keys of the clicked item and the stored item are
        // compared, so the confirmation opens only when the adapter position matches roomList.
        if (roomId == null || roomId.trim().length <= 0) {
            return
        }
        selectedPosition = position
        if (roomList != null && roomList!![position].sourceKey == info.sourceKey) {
            showDeleteConfirm(info.sourceKey)
        }
    }

    override fun onPageShow(position: Int) {
        super.onPageShow(position)
        if (fragmentFinish || !requestDataing) {
            return
        }
        // The first-page load is posted to the main thread 250 ms later, and it is skipped when
        // the fragment has finished or requestDataing is false.
        HeroApplication.postDelayedToMainThread({ requestData(false) }, 250L)
    }

    override fun onLoadEnd(position: Int) {
        super.onLoadEnd(position)
        refreshData()
    }

    override fun onRefresh() {
        super.onRefresh()
        if (fragmentFinish || !requestDataing) {
            return
        }
        // Uses the same delayed first-page load and guards as onPageShow, so a pull to refresh
        // replaces the list and resets page.
        HeroApplication.postDelayedToMainThread({ requestData(false) }, 250L)
    }

    override fun onClick(v: View?) {
        // Tapping the retry text hides it and asks for the next page again through loadMore's
        // guard.
        if (v!!.id == R.id.moreTxt) {
            moreTxt!!.visibility = View.GONE
            if (roomList != null) {
                roomList!!.size
            }
            loadMore()
        }
    }
}
