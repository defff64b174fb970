/*
 * Shows a paged list of online rooms and reacts to its load states, refresh timing and click
 * callbacks. initViews starts four collectors that run only while the fragment is STARTED. Adapter
 * load states drive the progress bar and the empty/error tip. Completed source refreshes scroll to
 * the top. View-model UI state shows loading and toasts. PagingData from viewStateFlow is
 * submitted to the adapter. onStart may ask the view model to refresh, onResume refreshes the
 * adapter at most once per interval, and the adapter callbacks open dialogs or a live room.
 */
package com.app.hero.ui.live.list

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import app.emoji.bean.SongDetail
import app.flow3.AlertEvent
import app.flow3.dpToPx
import app.ui.dialog.LiveFriendDialog
import app.ui.dialog.RecordDialog
import app.util2.PermissionUtils
import app.util2.ToastDialogHelper
import com.app.hero.ui.R
import com.app.hero.ui.live.LiveMainActivity
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import loadmore.FooterAdapter

class OnlineKtvFragment : BaseHiltFragment(), OnlineKtvAdapter.Listener {

    /** Minimum time between two refreshes triggered in onResume */
    private val refreshIntervalMs: Long by lazy {
        // A missing "position" argument counts as 0. Positions 0 and 1 wait 30 s between resume
        // refreshes and every other position waits 10 s.
        when (arguments?.getInt("position") ?: 0) {
            0, 1 -> 30_000L
            else -> 10_000L
        }
    }

    private val viewModel by viewModels<OnlineKTVViewModel>()
    private val listAdapter by lazy {
        OnlineKtvAdapter(Glide.with(this)).apply { setListener(this@OnlineKtvFragment) }
    }
    private lateinit var progressView: View

    private var lastResumeTime = 0L

    /**
     * The getter runs on every access and casts parentFragment with as. It throws if this fragment
     * is not hosted inside a KLiveRoomFragment.
     */
    private val parentConnectedFlow: StateFlow<Boolean>
        get() = (parentFragment as KLiveRoomFragment).isAdVisibleFlow


    override fun initViews(rootView: View) {
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val marginTop = requireContext().dpToPx(11.5f)

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // The first row gets no top gap. Every later row gets marginTop, and a view with
                // no adapter position (-1) gets none.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.set(0, marginTop, 0, 0)
                }
            }
        })

        // The footer shows append load states, and its retry button retries the failed load
        // through listAdapter.
        recyclerView.adapter = listAdapter.withLoadStateFooter(FooterAdapter { listAdapter.retry() })
        progressView = rootView.findViewById(R.id.progress)

        // progress bar and list tips
        val listTips = rootView.findViewById<TextView>(R.id.list_tips)
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                listAdapter.loadStateFlow.collectLatest { loadState ->
                    progressView.isVisible = (listAdapter.itemCount == 0) && loadState.mediator?.refresh is LoadState.Loading
                    val refreshState = loadState.refresh
                    // The tip shows only once loading has stopped and the list is still empty.
                    // NotLoading shows black empty text, while Error shows the network error in
                    // the accent colour and retries on tap.
                    listTips.isVisible = listAdapter.itemCount == 0 && refreshState !is LoadState.Loading
                    if (listTips.isVisible) {
                        listTips.setTextColor(if (refreshState is LoadState.NotLoading) Color.BLACK else 0xFFFB5976.toInt())
                        // The listener is cleared on non-error states, so an old retry handler
                        // does not stay on the empty tip.
                        listTips.setOnClickListener(if (refreshState is LoadState.Error) View.OnClickListener { listAdapter.retry() } else null)
                        listTips.setText(if (refreshState is LoadState.Error) R.string.net_error_str else R.string.list_empty_tips)
                    }
                }
            }
        }

        // scroll to top after load succeed
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Emits only when source.refresh changes state. The parent's flag is read at that
                // moment, so a finished refresh scrolls to the top only while that flag is true.
                listAdapter.loadStateFlow.distinctUntilChangedBy { it.source.refresh }.filter {
                    parentConnectedFlow.value && it.source.refresh is LoadState.NotLoading
                }.collect {
                    recyclerView.scrollToPosition(0)
                }
            }
        }

        // action events
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.observeUiState().collectLatest { event ->
                    progressView.isVisible = event.loading != null
                    val message = event.message
                    if (message is AlertEvent.ToastEvent) {
                        ToastDialogHelper.showShortToast(message.text)
                        // The toast's id is passed back to the view model after the toast is
                        // shown.
                        viewModel.onMessageShown(message.id)
                    }
                }
            }
        }

        // collect paging data
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectLatest cancels the previous submitData call when a new view state
                // arrives, so only the newest PagingData feeds the adapter.
                viewModel.viewStateFlow.collectLatest { state ->
                    state.items.collectLatest(listAdapter::submitData)
                }
            }
        }

        // scroll to top when the parent flow changes while this page is not resumed
        lifecycleScope.launchWhenStarted {
            parentConnectedFlow.collectLatest {
                // The StateFlow also emits its current value when collection starts. The scroll
                // happens only while the page is started but not resumed.
                if (lifecycle.currentState < Lifecycle.State.RESUMED) {
                    recyclerView.scrollToPosition(0)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val now = System.currentTimeMillis()
        // On the first resume lastResumeTime is 0, so only the time is recorded. At position 2, a
        // resume 12 s after the last recorded time refreshes the adapter, but one after 8 s does
        // nothing and leaves the timestamp unchanged.
        if (now - lastResumeTime > refreshIntervalMs) {
            if (lastResumeTime > 0L) {
                listAdapter.refresh()
            }
            lastResumeTime = now
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, before onResume, and only when PermissionUtils reports storage
        // permission.
        refreshIfLoggedIn()
    }

    private fun refreshIfLoggedIn() {
        if (PermissionUtils.hasStoragePermission()) {
            viewModel.handleIntent(ListAction.Refresh)
        }
    }

    override fun onItemBound(itemView: View, item: OnlineKTVUiModel, position: Int) {
        // Only Room models enter a live room, using their id as a string, and other models are
        // ignored.
        if (item is OnlineKTVUiModel.Room) {
            LiveMainActivity.enterLiveRoom(requireActivity(), item.id.toString())
        }
    }

    override fun onClearClick() {
        RecordDialog(requireActivity(), object : RecordDialog.RecordDialogListener {
            override fun onCancel(isNeverTips: Boolean) {
            }

            override fun onConfirm() {
                // History is dismissed only on confirm, and cancel does nothing whatever
                // isNeverTips is.
                viewModel.handleIntent(ListAction.Dismiss)
            }

        }, 1).apply {
            setEnsureText(getString(R.string.dia_ok_str))
            setTipText(getString(R.string.clear_history_tips))
        }.show()
    }

    override fun onRoomClick(item: RoomItem) {
        val activity = requireActivity()
        // The dialog receives the room's id, online count and name through SongDetail's songId,
        // album and artist fields.
        LiveFriendDialog(activity, SongDetail().apply {
            songId = item.id.toString()
            album = item.onlineCount.toString()
            artist = item.name
        }).show()
    }

    override fun getLayoutId(): Int = R.layout.fragment_online_ktv
}
