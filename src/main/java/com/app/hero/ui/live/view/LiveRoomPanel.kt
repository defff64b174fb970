/*
 * Drives a live-room panel that lists room packages and runs the createRoom, upgradeRoom,
 * continueRoom, getUpgradeRooms and getContinueRooms calls of RoomApi. Loading goes through
 * runTask: LoadStep first shows any cached first page, ProduceStep builds a Message from the cache
 * or RoomApi, and ConsumeStep routes that Message to handleLoadResult for list pages or to
 * dispatchMessage for room actions. Room actions share state set by the LoadCallback methods and
 * button clicks: pendingAction picks which RoomApi call buildActionMessage makes, and roomId,
 * payBoxId, boxId, diamond and costType supply its arguments, so they must be set before
 * runTask(2, 0). A handler also receives a background refresh of an expired cache file.
 */
package com.app.hero.ui.live.view

import app.download2.AccountDbManager
import app.live.lottery.PackageListAdapter
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import api.RoomApi
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.live.LiveMainActivity
import app.dialog2.RoomUpgradeDialog
import app.listener.LoadCallback
import app.account.binding.LoginLauncher
import app.message2.MessageManager
import app.emoji.bean.SongDetail
import app.task.WeakAsyncTask
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.util2.EditTextUtil
import app.util2.ToastDialogHelper

/**
 * The non-null assertion on context means a null Context throws as soon as the panel is
 * constructed, before initViews runs.
 */
class LiveRoomPanel(context: Context?) : LiveRoomBaseView(context!!), View.OnClickListener, LoadCallback {

    // Widgets
    private var searchEdit: EditText? = null
    /**
     * Button layouts wired to onClick; enterRoomBtn leads to onLoadFinish, updateRoomBtn to
     * onRetry and keepRoomBtn to onLoadStart.
     */
    private var enterRoomLayout: RelativeLayout? = null
    private var updateRoomLayout: RelativeLayout? = null
    private var keepRoomLayout: RelativeLayout? = null
    /**
     * Created in initViews with this panel as its click listener; it starts empty and rows arrive
     * only through setAdapter.
     */
    private var adapter: PackageListAdapter? = null
    /**
     * Inflated in initFooter but attached to the adapter only when the first page fails and no
     * cache exists.
     */
    private var footerView: View? = null          // 加载更多
    private var moreLayout: LinearLayout? = null
    private var moreTxt: TextView? = null
    private var loadFinishTxt: TextView? = null // 没有更多
    private var roomUpgradeDialog: RoomUpgradeDialog? = null

    // Data parameter
    private var roomList: ArrayList<SongDetail>? = null
    /**
     * Current account id, refreshed by refreshUserId before the gold checks in onLoadSuccess and
     * onLoadFailed.
     */
    private var userId: String? = null
    /**
     * Room id used by upgradeRoom, continueRoom, getUpgradeRooms and getContinueRooms; it is set
     * from the search box in onLoadStart and onRetry, or from the callback arguments in
     * onLoadSuccess and onLoadFailed.
     */
    private var roomId: String? = null
    /**
     * Box id passed with roomId to upgradeRoom and continueRoom.
     */
    private var payBoxId: String? = null
    /**
     * boxId, diamond and costType are set together in onLoadCancelled and are used by the
     * createRoom call; diamond is also the price in the pay prompt and in its gold check.
     */
    private var boxId: String? = null
    private var diamond: String? = null
    private var costType: String? = null
    private var inputMethodManager: InputMethodManager? = null

    /**
     * Last loaded list page: reset to 1 on a first-page success and incremented on each load-more
     * success; refreshCacheFile posts only while it is still 1.
     */
    private var page = 1
    private var hasMore = 1

    /**
     * 1 createRoom, 2 upgradeRoom, 3 continueRoom, 4 getUpgradeRooms, 5 getContinueRooms; any
     * other value makes buildActionMessage return what unchanged at -1000, which dispatchMessage
     * ignores.
     */
    private var pendingAction = -1   // 当前等待确认的操作类型

    // Asynchronous requests
    private val enterRoomOk = 5
    /**
     * With enterRoomOk above, these ok/fail pairs are the what codes that buildActionMessage
     * produces and dispatchMessage routes: ok codes go to handleRoomInfo and fail codes to
     * showErrorMessage.
     */
    private val enterRoomFail = 6
    private val renewOk = 7
    private val renewFail = 8
    private val upgradeOk = 9
    private val upgradeFail = 10
    private val buyOk = 11
    private val buyFail = 12
    private val keepOk = 13
    private val keepFail = 14

    /**
     * Handler() with no looper argument binds to the thread that constructs the panel; in this
     * class it only receives the LOAD_DATA_SUCC messages posted from refreshCacheFile's thread.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Drops results that arrive after the panel reports it is finished.
            if (fragmentFinish) return
            handleLoadResult(msg)
        }
    }

    /**
     * initViews runs after every property initializer above, so the handler and the code constants
     * already exist by then.
     */
    init {
        initViews()
    }

    // ====================================================================
    // 供 WeakAsyncTask Transformer/Consumer 调用
    // ====================================================================

    private fun buildFirstPageMessage(): Message {
        // Prefers the cached file over the network: page 1 is fetched only when fristPageFromCach
        // yields null or an empty list, and a null, empty or throwing fetch becomes
        // LOAD_DATA_FAIL.
        val msg = Message.obtain()
        msg.what = -1000
        val cacheData = fristPageFromCach
        if (cacheData != null && cacheData.isNotEmpty()) {
            msg.what = LOAD_DATA_SUCC
            msg.obj = cacheData
        } else {
            try {
                AppLog.getInstance().logDebug("没拿到缓存访问网络")
                val data = fetchPage(1)
                if (data != null && data.isNotEmpty()) {
                    msg.what = LOAD_DATA_SUCC
                    msg.obj = data
                } else {
                    msg.what = LOAD_DATA_FAIL
                }
            } catch (e: Exception) {
                msg.what = LOAD_DATA_FAIL
            }
        }
        return msg
    }

    /**
     * Reports LOAD_MORE_DATA_SUCC even for a null page, with no obj set, so handleLoadResult
     * returns early for it; only an exception yields LOAD_MORE_DATA_FAIL.
     */
    private fun buildLoadMoreMessage(targetPage: Int): Message {
        val msg = Message.obtain()
        msg.what = -1000
        try {
            val data = fetchPage(targetPage)
            if (data == null) {
                msg.what = LOAD_MORE_DATA_SUCC
                hasMore = 0
            } else {
                msg.what = LOAD_MORE_DATA_SUCC
                if (data.size < AppUtils.textSizeSmall) hasMore = 0
                msg.obj = data
            }
        } catch (e: Exception) {
            msg.what = LOAD_MORE_DATA_FAIL
        } finally {
            // Resets the flag that loadMore cleared, whether the fetch succeeded or threw.
            requestDataing = true
        }
        return msg
    }

    /** 执行包厢操作，结果通过 Message 传回 */
    private fun buildActionMessage(): Message {
        val msg = Message.obtain()
        msg.what = -1000
        // RoomApi is created lazily here, in fetchPage and in fristPageFromCach, whichever runs
        // first.
        if (manager == null) manager = RoomApi()
        try {
            when {
                pendingAction == 1 -> {
                    // 创建房间
                    val room = manager!!.createRoom(
                        AccountDbManager.getInstance().currentUserId, boxId, diamond, costType
                    )
                    if (room != null) {
                        // A created room counts as entered only when songId, artist and lyricsId
                        // are all non-null; otherwise the room is still attached as obj, so
                        // showErrorMessage can show its format text.
                        msg.what = if (room.songId != null && room.artist != null && room.lyricsId != null)
                            enterRoomOk else enterRoomFail
                        msg.obj = room
                    } else msg.what = enterRoomFail
                }

                pendingAction == 2 -> {
                    val result = manager!!.upgradeRoom(
                        AccountDbManager.getInstance().currentUserId, roomId, payBoxId
                    )
                    if (result != null) {
                        val extra = result.extra
                        // upgradeRoom and continueRoom succeed only when extra is non-blank, and
                        // handleRoomInfo then shows that extra; for example, an extra of "  "
                        // trims to empty and yields upgradeFail.
                        msg.what = if (extra != null && extra.trim().isNotEmpty()) upgradeOk else upgradeFail
                        msg.obj = result
                    } else msg.what = upgradeFail
                }

                pendingAction == 3 -> {
                    val keepResult = manager!!.continueRoom(
                        AccountDbManager.getInstance().currentUserId, roomId, payBoxId
                    )
                    if (keepResult != null) {
                        val extra = keepResult.extra
                        msg.what = if (extra != null && extra.trim().isNotEmpty()) keepOk else keepFail
                        msg.obj = keepResult
                    } else msg.what = keepFail
                }

                // Both list calls succeed only with a non-empty children list; the whole result
                // then becomes the dialog data in showRoomDialog.
                pendingAction == 4 -> {
                    // 拉取升级包厢列表
                    val result = manager!!.getUpgradeRooms(roomId)
                    if (result != null) {
                        val children = result.children
                        msg.what = if (children != null && children.isNotEmpty()) renewOk else renewFail
                        msg.obj = result
                    } else msg.what = renewFail
                }

                pendingAction == 5 -> {
                    // 拉取续费包厢列表
                    val result = manager!!.getContinueRooms(roomId)
                    if (result != null) {
                        val children = result.children
                        msg.what = if (children != null && children.isNotEmpty()) buyOk else buyFail
                        msg.obj = result
                    } else msg.what = buyFail
                }
            }
        } catch (e: Exception) {
            // 异常时按当前 pendingAction 返回对应失败码
            when (pendingAction) {
                // Each pendingAction maps to its own fail code, so a call that throws before obj
                // is set still reaches showErrorMessage and shows the generic failure string.
                1 -> msg.what = enterRoomFail
                2 -> msg.what = upgradeFail
                3 -> msg.what = keepFail
                4 -> msg.what = renewFail
                5 -> msg.what = buyFail
            }
        }
        return msg
    }

    /** 拉取指定页数据 */
    private fun fetchPage(pageNum: Int): ArrayList<SongDetail>? {
        // Returns getRoomTypes as is; each caller ends up ignoring both null and empty results.
        if (manager == null) manager = RoomApi()
        return manager!!.getRoomTypes(pageNum)
    }

    /** 分发包厢操作结果消息 */
    private fun dispatchMessage(msg: Message?) {
        // Codes outside the ten action codes, including the initial -1000, are ignored.
        if (msg == null) return
        when {
            msg.what == enterRoomOk -> handleRoomInfo(msg, enterRoomOk)
            msg.what == enterRoomFail -> showErrorMessage(msg)
            msg.what == keepOk -> handleRoomInfo(msg, keepOk)
            msg.what == keepFail -> showErrorMessage(msg)
            msg.what == upgradeOk -> handleRoomInfo(msg, upgradeOk)
            msg.what == upgradeFail -> showErrorMessage(msg)
            msg.what == buyOk -> handleRoomInfo(msg, buyOk)
            msg.what == buyFail -> showErrorMessage(msg)
            msg.what == renewOk -> handleRoomInfo(msg, renewOk)
            msg.what == renewFail -> showErrorMessage(msg)
        }
    }

    // ====================================================================
    // Private methods
    // ====================================================================

    private fun hideKeyboard() {
        // The service is fetched once and then kept; the decor view's window token is the window
        // passed to hideSoftInputFromWindow.
        if (inputMethodManager == null) inputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputMethodManager != null) inputMethodManager!!.hideSoftInputFromWindow(activity!!.window.decorView.windowToken, 0)
    }

    /** View 初始化 */
    private fun initViews() {
        // Without rootLayout, no views, listeners, adapter or footer are set up.
        if (rootLayout == null) return

        userId = AccountDbManager.getInstance().currentUserId
        rootLayout!!.findViewById<RelativeLayout>(R.id.otherLayout).visibility = View.GONE
        rootLayout!!.findViewById<RelativeLayout>(R.id.otherLayout).visibility = View.VISIBLE
        rootLayout!!.findViewById<RelativeLayout>(R.id.balconyLayout).visibility = View.VISIBLE
        rootLayout!!.findViewById<TextView>(R.id.clearHistoyBtn).visibility = View.GONE

        enterRoomLayout = rootLayout!!.findViewById(R.id.enterRoomBtn)
        updateRoomLayout = rootLayout!!.findViewById(R.id.updateRoomBtn)
        keepRoomLayout = rootLayout!!.findViewById(R.id.keepRoomBtn)

        // 点击空白区域隐藏输入法键盘
        rootLayout!!.setOnTouchListener { v, event -> hideKeyboard(); false }
        // The touch listener above returns false, so hiding the keyboard never consumes the touch.
        enterRoomLayout!!.setOnClickListener(this)
        updateRoomLayout!!.setOnClickListener(this)
        keepRoomLayout!!.setOnClickListener(this)

        // 初始化输入框
        initSearchBox()

        // 初始化列表
        val layoutManager = LinearLayoutManager(context)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        layoutManager.requestLayout()
        mRecyclerView!!.setLayoutManager(layoutManager)
        adapter = PackageListAdapter(context)
        adapter!!.setClickListener(this)

        // 初始化列表底部加载更多
        initFooter()

        // 设置列表填充器
        mRecyclerView!!.setAdapter(adapter)
    }

    /** 设置房间输入框 */
    private fun initSearchBox() {
        searchEdit = rootLayout!!.findViewById(R.id.queryEdit)
        searchEdit!!.setHint("请输入包厢房间号")
        searchEdit!!.setOnClickListener(null)
        searchEdit!!.setCursorVisible(true)

        // 输入框的过滤器
        EditTextUtil.setInputType(searchEdit, 2)
        // Input type and IME options are applied through EditTextUtil; onLoadStart, onRetry and
        // onLoadFinish read the search text directly.
        EditTextUtil.setImeOptions(searchEdit, 6)
    }

    /** 初始化列表底部查看更多控件 */
    private fun initFooter() {
        // Inflated with no parent; it stays detached until handleLoadResult hands it to the
        // adapter.
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_more_view, null)
        moreLayout = footerView!!.findViewById<View>(R.id.moreLayout) as LinearLayout
        moreLayout!!.visibility = View.VISIBLE
        moreTxt = footerView!!.findViewById<View>(R.id.moreTxt) as TextView
        loadFinishTxt = footerView!!.findViewById<View>(R.id.loadFinish) as TextView
        moreTxt!!.setOnClickListener(this)
    }

    /** 加载更多数据 */
    private fun loadMore(targetPage: Int) {
        // requestDataing serves as a ready flag here: true means no list request is pending, so a
        // second tap while loading is ignored.
        if (!requestDataing) return
        requestDataing = false
        runTask(1, targetPage)
    }

    /** 处理一般加载结果 */
    private fun handleLoadResult(msg: Message?) {
        // Every result, even a null one, marks the list as ready for another request.
        requestDataing = true
        if (msg == null) return

        // Only the children of the first returned element become the list, and a first-page
        // success also hides the footer.
        if (msg.what == LOAD_DATA_SUCC) {
            // 加载数据
            val data = msg.obj as ArrayList<SongDetail>
            page = 1
            roomList = data[0].children
            if (roomList != null && roomList!!.size >= 0) {
                hasMore = 0
                if (footerView != null) footerView!!.visibility = View.GONE
                setAdapter(roomList)
            }
        } else if (msg.what == LOAD_DATA_FAIL) {
            // 加载到缓存
            val cacheData = fristPageFromCach
            if (cacheData != null && cacheData.isNotEmpty()) {
                roomList = cacheData[0].children
                if (roomList != null && roomList!!.size >= 0) {
                    hasMore = 0
                    if (footerView != null) footerView!!.visibility = View.GONE
                    setAdapter(roomList)
                }
            } else {
                if (adapter != null) adapter!!.setFootView(footerView)
                if (footerView != null) footerView!!.visibility = View.VISIBLE
                moreTxt!!.visibility = View.VISIBLE
                moreLayout!!.visibility = View.GONE
            }
        } else if (msg.what == LOAD_MORE_DATA_SUCC) {
            // 加载更多数据
            val data = msg.obj as? ArrayList<SongDetail> ?: return
            if (data.size <= 0) return
            // A load-more page replaces roomList with its first element's children rather than
            // appending, then advances page; for example, page 1 plus a non-empty result gives
            // page 2.
            roomList = data[0].children
            page++
            setAdapter(roomList)
        } else if (msg.what == LOAD_MORE_DATA_FAIL) {
            // The retry text is shown again because onClick hid it before loading.
            moreTxt!!.visibility = View.VISIBLE
            moreLayout!!.visibility = View.GONE
        }
    }

    /** 直接进入包厢 */
    private fun enterRoom(roomId: String) {
        // A user who is not logged in is sent to login instead of entering the room.
        if (!checkLogin()) return
        LiveMainActivity.enterLiveRoom(activity, roomId)
    }

    /** 提示操作失败信息 */
    private fun showErrorMessage(msg: Message) {
        // A SongDetail result shows its own format text; anything else, including a message with
        // no obj, shows the operate_fail string.
        if (msg.obj != null && msg.obj is SongDetail) {
            val roomInfo = msg.obj as SongDetail
            showToast(roomInfo.format)
        } else {
            showToast(AppUtils.getStringRes(R.string.operate_fail))
        }
    }

    /** 房间信息处理 */
    private fun handleRoomInfo(msg: Message, requestType: Int) {
        // Results that are not SongDetail are dropped silently. renewOk (from getUpgradeRooms)
        // opens the dialog with type 1 and buyOk (from getContinueRooms) with type 2; both pass
        // the roomId read from the search box.
        if (msg.obj != null && msg.obj is SongDetail) {
            if (requestType == enterRoomOk) {
                // 设置是否设置密码
                showPasswordDialog((msg.obj as SongDetail).songId, (msg.obj as SongDetail).lyricsId)
            } else if (requestType == keepOk || requestType == upgradeOk) {
                // 提示
                showToast((msg.obj as SongDetail).extra)
            } else if (requestType == buyOk) {
                // 续费列表
                showRoomDialog(msg.obj as SongDetail, 2, roomId!!)
            } else if (requestType == renewOk) {
                // 包厢升级列表
                showRoomDialog(msg.obj as SongDetail, 1, roomId!!)
            }
        }
    }

    /** 创建房间确认 */
    private fun showPayConfirm() {
        // The prompt text is formatted with the diamond cost stored by onLoadCancelled.
        val title = AppUtils.getStringRes(R.string.dia_warm_prompt)
        val content = AppUtils.getStringRes(R.string.live_room_open_room_tip)
        val msg = String.format(content, diamond)
        ToastDialogHelper.showMessageDialog(activity, title, msg,
            HeroApplication.getInstance().resources.getString(R.string.dia_ok_str),
            HeroApplication.getInstance().resources.getString(R.string.dia_cancel_str)) { which ->
            if (which == 1) {
                pendingAction = 1
                // 确认开通包厢，检查金币
                val userId = AccountDbManager.getInstance().currentUserId
                val goldNum = MessageManager.getInstance().getStatus(userId)
                // Runs createRoom only when gold covers the price and is positive; for example,
                // gold 100 with a parsed price of 80 passes, but gold 0 fails even for a price of
                // 0, and the lack-of-gold dialog opens instead.
                if (goldNum >= AppUtils.parseIntSafe(diamond) && goldNum > 0) {
                    runTask(2, 0)
                } else {
                    MessageManager.getInstance().showConfirmDialog(
                        AppUtils.getStringRes(R.string.exch_gold_lack3), activity, userId, 7)
                }
            }
        }
    }

    /** 展示包厢密码，确认后进入包厢 */
    private fun showPasswordDialog(roomId: String, password: String) {
        // Shows a dialog with only an OK button; handleRoomInfo passes songId as the roomId to
        // enter and lyricsId as the displayed password.
        ToastDialogHelper.showMessageDialog(activity,
            AppUtils.getStringRes(R.string.dia_prompt_str), password,
            HeroApplication.getInstance().resources.getString(R.string.dia_ok_str), null) { which ->
            if (which == 1) enterRoom(roomId)
        }
    }

    /** 展示包厢续费或者升级列表 */
    private fun showRoomDialog(roomInfo: SongDetail, type: Int, packageId: String) {
        // One dialog is created and reused; setData replaces its data and passes this panel as a
        // LoadCallback.
        if (roomUpgradeDialog == null) roomUpgradeDialog = RoomUpgradeDialog(activity)
        roomUpgradeDialog!!.setData(roomInfo, type, this, packageId)
        roomUpgradeDialog!!.show()
    }

    /** taskType: 0 首页, 1 加载更多, 2 包厢操作 */
    private fun runTask(taskType: Int, targetPage: Int) {
        // The same taskType selects the pre step, the producing step and the result step, so types
        // 0, 1 and 2 stay paired; each step receives this panel as panel.
        WeakAsyncTask.AsyncFactory.create<LiveRoomPanel, Message?>(this)
            .setPreExecute(LoadStep(taskType))
            .setAsyncExec(ProduceStep(taskType, targetPage))
            .setDoneCallback(ConsumeStep(taskType))
            .start()
    }

    /** 本地保存的房间信息文件过期数据刷新处理 */
    private fun refreshCacheFile() {
        // Refreshes only when DataCacheUtil reports the room-types file as expired for DUE_MILL.
        val exceed = DataCacheUtil.isExpired(CacheKeys.AccountInfo.getRoomTypesPath(), DUE_MILL)
        if (!exceed) {
            AppLog.getInstance().logDebug("文件未过期直接返回")
            return
        }
        AppLog.getInstance().logDebug("更新缓存文件")
        Thread {
            try {
                val data = fetchPage(1)
                if (data != null && data.size > 0) {
                    // The fresh first page is posted only if no list request is pending and no
                    // further page has been loaded, so it does not replace a list that has been
                    // loaded further.
                    if (requestDataing && page == 1) {
                        val msg = Message.obtain()
                        msg.what = LOAD_DATA_SUCC
                        msg.obj = data
                        handler!!.sendMessage(msg)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /** 首页走缓存 */
    private val fristPageFromCach: ArrayList<SongDetail>?
        get() {
            // Returns null when the room-types file is absent; otherwise returns whatever
            // parseCachedRooms reads from it.
            if (manager == null) manager = RoomApi()
            var data: ArrayList<SongDetail>? = null
            if (DataCacheUtil.fileExists(CacheKeys.AccountInfo.getRoomTypesPath())) {
                data = manager!!.parseCachedRooms(CacheKeys.AccountInfo.getRoomTypesPath())
            }
            return data
        }

    /** 验证登录状态 */
    private fun checkLogin(): Boolean {
        // With no logged-in user, login is started with request code 200 when an activity exists,
        // and false is returned either way.
        if (!AccountDbManager.getInstance().hasLoginUser()) {
            val activity: Activity? = activity
            if (activity != null) {
                val loginLauncher = LoginLauncher(activity)
                AppLog.logKlog("checkLoginState  activity   $activity")
                loginLauncher.putExtra("start_activity_state", true)
                loginLauncher.startForResult(false, 200)
            }
            return false
        }
        return true
    }

    /** 刷新userId */
    fun refreshUserId() {
        // Called before the gold checks, so getStatus uses the current account rather than the one
        // read in initViews.
        val id = AccountDbManager.getInstance().currentUserId
        // Updates whenever a current id exists and differs from the stored one.
        if (id != null && userId != id) {
            userId = id
        }
    }

    /**
     * Final step of runTask: type 0 handles the first page and then checks whether the cache file
     * needs refreshing, type 1 handles a load-more page, and type 2 routes an action result.
     */
    private class ConsumeStep(private val type: Int) : BiCallback<LiveRoomPanel, Message?> {
        override fun accept(panel: LiveRoomPanel, result: Message?) {
            if (panel.fragmentFinish) return              // 请求返回时 ,要增加对象是否被销毁的判断！ 保持生命周期一致
            when (type) {
                0 -> run {
                    panel.handleLoadResult(result)
                    panel.refreshCacheFile()
                }
                1 -> panel.handleLoadResult(result)
                2 -> panel.dispatchMessage(result)
            }
        }
    }

    /**
     * First step of runTask; only the first-page task shows the cached page before the fetch.
     */
    private class LoadStep(private val type: Int) : Consumer<LiveRoomPanel> {
        override fun accept(panel: LiveRoomPanel) {
            if (type == 0) panel.loadCachedPage()
        }
    }

    /**
     * Middle step of runTask: builds the result Message for the task type, and any other type
     * yields null.
     */
    private class ProduceStep(private val type: Int, private val targetPage: Int) : Transformer<LiveRoomPanel, Message?> {
        override fun apply(panel: LiveRoomPanel): Message? {
            return when (type) {
                0 -> panel.buildFirstPageMessage()
                1 -> panel.buildLoadMoreMessage(targetPage)
                2 -> panel.buildActionMessage()
                else -> null
            }
        }
    }

// ====================================================================
    // LoadCallback
    // ====================================================================

    /** 续时包厢 */
    override fun onLoadStart() {
        // Keep button: reads the typed room id and fetches the continue list with
        // getContinueRooms; blank input such as "   " shows the hint instead.
        roomId = searchEdit!!.text.toString()
        if (roomId!!.trim { it <= ' ' }.length > 0) {
            if (!checkLogin()) return
            pendingAction = 5
            runTask(2, 0)
        } else {
            ToastDialogHelper.showFailToast("请输入包厢房间号")
        }
    }

    /**
     * Runs continueRoom (pendingAction 3) for the given box once gold covers payPrice; otherwise
     * the lack-of-gold dialog opens.
     */
    override fun onLoadSuccess(boxId: String, roomId: String, payPrice: String) {
        payBoxId = boxId
        this.roomId = roomId
        pendingAction = 3
        refreshUserId()
        val goldNum = MessageManager.getInstance().getStatus(userId)
        if (goldNum >= AppUtils.parseIntSafe(payPrice) && goldNum > 0) {
            runTask(2, 0)
        } else {
            MessageManager.getInstance().showConfirmDialog(AppUtils.getStringRes(R.string.exch_gold_lack3), activity, userId, 9)
        }
    }

    /**
     * Runs upgradeRoom (pendingAction 2) for the given box under the same gold rule as
     * onLoadSuccess.
     */
    override fun onLoadFailed(boxId: String, roomId: String, payPrice: String) {
        payBoxId = boxId
        this.roomId = roomId
        pendingAction = 2
        refreshUserId()
        val goldNum = MessageManager.getInstance().getStatus(userId)
        if (goldNum >= AppUtils.parseIntSafe(payPrice) && goldNum > 0) {
            runTask(2, 0)
        } else {
            MessageManager.getInstance().showConfirmDialog(AppUtils.getStringRes(R.string.exch_gold_lack3), activity, userId, 8)
        }
    }

    /**
     * Stores the create arguments before the login check, so they are kept even when login is
     * started; the pay prompt then sets pendingAction to 1.
     */
    override fun onLoadCancelled(boxId: String, diamond: String, costType: String) {
        this.boxId = boxId
        this.diamond = diamond
        this.costType = costType
        if (!checkLogin()) return
        showPayConfirm()
    }

    /**
     * Update button: fetches the upgrade list with getUpgradeRooms for the typed room id.
     */
    override fun onRetry() {
        roomId = searchEdit!!.text.toString()
        if (roomId!!.trim { it <= ' ' }.length > 0) {
            if (!checkLogin()) return
            pendingAction = 4
            runTask(2, 0)
        } else {
            ToastDialogHelper.showFailToast("请输入包厢房间号")
        }
    }

    /**
     * Enter button: enters the typed room id directly, without any RoomApi call.
     */
    override fun onLoadFinish() {
        val input = searchEdit!!.text.toString()
        if (input.trim { it <= ' ' }.length == 0) {
            ToastDialogHelper.showFailToast("请输入包厢房间号")
            return
        }
        enterRoom(input)
    }

    override fun onLoadEnd(value: Int) {
        super.onLoadEnd(value)
    }

    // ====================================================================
    // 翻页 / 点击
    // ====================================================================

    override fun onPageShow(value: Int) {
        super.onPageShow(value)
        // Loads the first page only when the panel is live, no list request is pending and the
        // list is still empty; the 200 ms post runs runTask on the main thread.
        if (fragmentFinish || !requestDataing) return
        if (roomList != null && roomList!!.size > 0) return
        HeroApplication.postDelayedToMainThread(Runnable { runTask(0, 0) }, 200)
    }

    override fun onClick(v: View?) {
        hideKeyboard()
        val id = v!!.id
        if (id == R.id.enterRoomBtn) {
            onLoadFinish()
            AppLog.getInstance().logDebug("进入包厢")
        } else if (id == R.id.moreTxt) {
            moreTxt!!.visibility = View.GONE
            // Retries the current page when nothing is listed yet and otherwise asks for the next
            // one; for example, page 1 with rows loads page 2, while an empty list reloads page 1.
            val nextPage = if (roomList != null && roomList!!.size > 0) page + 1 else page
            loadMore(nextPage)
        } else if (id == R.id.keepRoomBtn) {
            onLoadStart()
            AppLog.getInstance().logDebug("续时包厢")
        } else if (id == R.id.updateRoomBtn) {
            onRetry()
            AppLog.getInstance().logDebug("升级包厢")
        }
    }

    // ====================================================================
    // Helper
    // ====================================================================

    /** 设置适配器 */
    fun setAdapter(recordInfos: ArrayList<SongDetail>?) {
        // Null or empty lists leave the adapter's current rows in place.
        if (recordInfos != null && recordInfos.size > 0) {
            if (adapter != null) {
                adapter!!.setPackageInfos(recordInfos)
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Messages are shown as a warning dialog rather than a plain toast.
     */
    private fun showToast(res: String) {
        ToastDialogHelper.showWarningDialog(activity, res)
    }

    /** 本地房间信息文件读取 */
    private fun loadCachedPage() {
        // Runs before the fetch so cached rows appear at once; an absent or empty cache leaves the
        // list as it was.
        val cacheData = fristPageFromCach
        if (cacheData != null && cacheData.isNotEmpty()) {
            roomList = cacheData[0].children
            setAdapter(roomList)
        }
    }
}
