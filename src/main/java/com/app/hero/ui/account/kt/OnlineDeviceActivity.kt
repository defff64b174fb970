/*
 * Shows a paged list of the devices recently logged in to the current account and lets the user
 * force one of them offline. onStart resets the page to 1 and calls loadDevices, whose done
 * callback either replaces the cached deviceList or shows the empty view for page 1, and merges
 * later pages into it. Scrolling to the bottom, or the swipe footer, calls onLoadMore, which
 * advances the page unless a request is already running. Tapping an item opens a confirmation
 * dialog, and a confirmed choice runs offlineDevice, which drops the item locally on success. The
 * page, the request flag and deviceList are shared by all these callbacks.
 */
package com.app.hero.ui.account.kt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.TopBarView
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout

import app.device.online.DeviceItemListener
import app.device.online.OnlineDeviceAdapter
import app.live.model.ItemData
import app.live.model.ItemList
import api.AccountApi
import app.download2.AccountDbManager
import app.task.WeakAsyncTask
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.util2.ToastDialogHelper
import com.aspsine.swipetoloadlayout.OnLoadMoreListener

/**
 * The adapter reports taps through DeviceItemListener, and the swipe layout's footer calls back
 * through OnLoadMoreListener.
 */
class OnlineDeviceActivity : SwipeBackActivity(), DeviceItemListener, OnLoadMoreListener {

    private lateinit var topBar: TopBarView
    private var recyclerView: RecyclerView? = null
    private var loadingView: LinearLayout? = null
    private var swipeLayout: SwipeToLoadLayout? = null
    private var noDataView: TextView? = null
    private var adapter: OnlineDeviceAdapter? = null
    /**
     * Page number passed to getRecentLoginList. It is reset to 1 in onStart and by the empty-view
     * retry, and incremented only in onLoadMore.
     */
    private var page = 1
    /**
     * Set before each list request and cleared in its done callback, so onLoadMore cannot start a
     * second page while one is pending; offline requests leave it alone.
     */
    private var pageRequestRunning = false
    /**
     * Kept across onStart calls so the adapter can show the previous items while page 1 reloads.
     */
    private val deviceList = ItemList()
    private val deviceModel = AccountApi()
    /**
     * Nickname of the current user, read once in onCreate and shown in the offline confirmation
     * message.
     */
    private var loginId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_device_list)
        setSwipeEnabled(true)
        loginId = AccountDbManager.getInstance().getNickName(AccountDbManager.getInstance().currentUserId)
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the foreground, rebinding the cached items and then reloading
        // from the first page.
        adapter?.setData(deviceList.items)
        page = 1
        loadDevices()
    }

    private fun initViews() {
        topBar = findViewById(R.id.online_device_top)
        topBar.setTitle("在线设备")
        topBar.findViewById<LinearLayout>(R.id.topLeftLayout).setOnClickListener {
            onBackClick(it)
        }

        loadingView = findViewById(R.id.online_device_loading)
        noDataView = findViewById(R.id.online_device_no_data)
        recyclerView = findViewById(R.id.online_device_recycler)
        // Receives this activity for both constructor arguments.
        adapter = OnlineDeviceAdapter(this, this)

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.adapter = adapter

        swipeLayout = findViewById(R.id.online_device_swipe)
        swipeLayout?.setTargetView(recyclerView)

        val footer = LayoutInflater.from(this).inflate(R.layout.layout_classic_footer, swipeLayout, false)
        swipeLayout?.setLoadMoreFooterView(footer)
        swipeLayout?.setOnLoadMoreListener(this)
        // Load more starts disabled and is switched on only by a page response.
        swipeLayout?.setLoadMoreEnabled(false)

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling settles with load more enabled, a non-empty list and no room to
                // scroll further down, the next page is requested; with zero items nothing
                // happens.
                val loadMoreEnabled = swipeLayout?.isLoadMoreEnabled!!
                if (loadMoreEnabled && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val totalItemCount = recyclerView.layoutManager?.itemCount!!
                    if (totalItemCount > 0 && !recyclerView.canScrollVertically(1)) {
                        onLoadMore()
                    }
                }
            }
        })

        loadingView?.setOnClickListener {
            onLoadingClick(it)
        }
    }

    private fun loadDevices() {
        pageRequestRunning = true
        // Failures in the fetch are turned into null, so the done callback handles an error the
        // same way as an empty page.
        WeakAsyncTask.AsyncFactory.create<OnlineDeviceActivity, ItemList?>(this)
            .setPreExecute(ShowLoadingCallback())
            .setAsyncExec(object : Transformer<OnlineDeviceActivity, ItemList?> { override fun apply(target: OnlineDeviceActivity): ItemList? {
                try {
                    return deviceModel.getRecentLoginList(page)
                } catch (e: Exception) {
                    return null
                }
            } })
            .setDoneCallback(object : BiCallback<OnlineDeviceActivity, ItemList?> { override fun accept(target: OnlineDeviceActivity, list: ItemList?) {
                loadingView?.visibility = View.GONE
                pageRequestRunning = false

                // The overlay and the request flag are reset before this check, so they are
                // cleared even when the activity is gone.
                if (target.destroyed || target.isFinishing) return

                // Page 1 replaces the cache (flag true); later pages go through replaceItems with
                // false. An empty later page keeps the existing items and only disables further
                // loading.
                if (page == 1) {
                    if (list != null && list.hasItems()) {
                        noDataView?.visibility = View.GONE
                        deviceList.replaceItems(list.items, true)
                        deviceList.isMultiSelect = list.isMultiSelect
                        adapter?.setData(deviceList.items)
                    } else {
                        deviceList.clearItems()
                        deviceList.isMultiSelect = false
                        // The empty view doubles as a retry button that reloads from page 1.
                        noDataView?.apply {
                            visibility = View.VISIBLE
                            setOnClickListener {
                                page = 1
                                loadDevices()
                            }
                        }
                    }
                } else {
                    if (list != null && list.hasItems()) {
                        deviceList.replaceItems(list.items, false)
                        deviceList.isMultiSelect = list.isMultiSelect
                    } else {
                        deviceList.isMultiSelect = false
                    }
                    adapter?.setData(deviceList.items)
                }

                swipeLayout?.setLoadingMore(false)
                // The response's isMultiSelect decides whether more pages are fetched; for
                // example, if page 3 returns false, scrolling no longer calls onLoadMore.
                swipeLayout?.setLoadMoreEnabled(deviceList.isMultiSelect)
            } })
            .start()
    }

    /**
     * Shows the overlay, asks the API to take the item offline, and updates the list in place
     * instead of reloading.
     */
    private fun offlineDevice(itemData: ItemData) {
        WeakAsyncTask.AsyncFactory.create<OnlineDeviceActivity, Boolean>(this)
            .setPreExecute(object : Consumer<OnlineDeviceActivity> { override fun accept(target: OnlineDeviceActivity) {
                loadingView?.visibility = View.VISIBLE
            } })
            .setAsyncExec(object : Transformer<OnlineDeviceActivity, Boolean> { override fun apply(target: OnlineDeviceActivity): Boolean {
                try {
                    // An exception counts as a failed request and leads to the failure toast.
                    return deviceModel.offlineDevice(itemData.itemId)
                } catch (e: Exception) {
                    return false
                }
            } })
            .setDoneCallback(object : BiCallback<OnlineDeviceActivity, Boolean?> { override fun accept(target: OnlineDeviceActivity, b: Boolean?) {
                loadingView?.visibility = View.GONE

                if (target.isFinishing || target.destroyed) return

                // Only an explicit true counts as success; null or false both show the failure
                // toast.
                if (b == true) {
                    ToastDialogHelper.showSuccessToast("下线该设备成功")
                    deviceList.removeItem(itemData)
                    adapter?.setData(deviceList.items)
                    // Removing the last device switches to the empty view without a new request.
                    if (!deviceList.hasItems()) {
                        noDataView?.visibility = View.VISIBLE
                    }
                } else {
                    ToastDialogHelper.showFailToast("下线该设备失败")
                }
            } })
            .start()
    }

    /**
     * Closes the screen directly rather than deferring to the superclass.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onItemSelected(item: ItemData) {
        // The reply comes back as an integer code through the trailing lambda.
        ToastDialogHelper.showMessageDialog(
            this,
            "",
            "您确定对${item.description}设备上登录的$loginId" + "下线吗?",
            "确定",
            "取消"
        ) { result -> onOfflineConfirm(item, result) }
    }

    override fun onLoadMore() {
        // Ignored while a page request is in flight, so page is not advanced twice for one
        // response.
        if (pageRequestRunning) return
        page++
        loadDevices()
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    // Empty on purpose: the loading overlay only swallows touches.
    private fun onLoadingClick(view: View) {}

    private fun onOfflineConfirm(item: ItemData, result: Int) {
        // Only a result of 1 starts the offline request; any other value does nothing.
        if (result == 1) {
            offlineDevice(item)
        }
    }

    /**
     * Nested rather than inner, so it reaches the overlay through the target passed in rather than
     * holding an outer reference.
     */
    private class ShowLoadingCallback : Consumer<OnlineDeviceActivity> {
        override fun accept(target: OnlineDeviceActivity) {
            target.loadingView?.visibility = View.VISIBLE
        }
    }
}
