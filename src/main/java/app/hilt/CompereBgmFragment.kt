/*
 * Shows a host's background-music panel: a row of icon radio buttons, loop and playback buttons,
 * and a list of tracks read from hostBgMusicManager. Clicks become CompereIntent values sent to a
 * CompereViewModel shared with the parent fragment. The fragment then draws that view model's
 * playerState back onto the radio group, loop icon, play button and list. While the player reports
 * playing, a background loop asks for a progress refresh every second, and position updates rebind
 * only the selected row's time. A NotifyManager listener, added in onCreateView and removed in
 * onDestroy, reloads the track list when it is notified.
 */
package app.hilt

import android.annotation.SuppressLint
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import api.NotifyManager
import app.crypto.launchRepeatOnLifecycle
import app.hero.util.layoutInflater
import app.live.databinding.LiveCpCompereBgmItemBinding
import app.live.databinding.LiveCpCompereBinding
import app.live2.LiveRoomManager
import app.model2.MediaItem
import app.paging2.ItemViewHolder
import app.util2.TimeUtils
import com.app.hero.ui.R
import com.app.hero.ui.page.live.ContainerActivity
import com.app.hero.ui.page.live.compere.CompereViewModel
import com.app.hero.ui.page.live.utils.LoopMode
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.isActive
import loadmore.BindingViewHolder
import app.flow3.ToastHelper
import app.flow3.dpToPx
import com.app.hero.ui.page.live.ContainerActivity.ContainerLauncher.startContainerActivity

@AndroidEntryPoint
internal class CompereBgmFragment : HiltFragmentBase() {

    /**
     * Set in onCreateView and read by every click handler and flow collector, so none of them may
     * run before the view is inflated.
     */
    private lateinit var binding: LiveCpCompereBinding

    // viewModelOwner = requireParentFragment()
    private val viewModelOwner: Fragment by lazy(LazyThreadSafetyMode.NONE) {
        requireParentFragment()
    }
    /**
     * The store comes from the parent fragment, so this fragment and its parent get the same
     * CompereViewModel instance. The factory is the parent's default factory when it has one,
     * otherwise this fragment's own.
     */
    private val viewModelLazy: Lazy<CompereViewModel> = createViewModelLazy(
            viewModelClass = CompereViewModel::class, // viewModelClass = CompereViewModel::class
            storeProducer = { viewModelOwner.viewModelStore },
            factoryProducer = { // factoryProducer
                (viewModelOwner as? HasDefaultViewModelProviderFactory)
                    ?.defaultViewModelProviderFactory ?: defaultViewModelProviderFactory
            },
    )
    private val viewModel by viewModelLazy

    /**
     * Each id becomes a RadioButton view id, and the same value comes back as a checked id. The
     * ids run 1 to 10, so all of them pass the `it > 0` filter in onViewCreated.
     */
    enum class AmtioneIcon(@IdRes val id: Int, @DrawableRes val drawableRes: Int) {
        ICON_01(1, R.drawable.live_host_amtione_01),
        ICON_02(2, R.drawable.live_host_amtione_02),
        ICON_03(3, R.drawable.live_host_amtione_03),
        ICON_04(4, R.drawable.live_host_amtione_04),
        ICON_05(5, R.drawable.live_host_amtione_05),
        ICON_06(6, R.drawable.live_host_amtione_06),
        ICON_07(7, R.drawable.live_host_amtione_07),
        ICON_08(8, R.drawable.live_host_amtione_08),
        ICON_09(9, R.drawable.live_host_amtione_09),
        ICON_10(10, R.drawable.live_host_amtione_10),
        ;
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The local binding is stored in the field at once because the flows and listeners set up
        // afterwards read the field.
        val binding = LiveCpCompereBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.radioGroup.apply {
            AmtioneIcon.values().forEachIndexed { index, amtione ->
                val radioButton = RadioButton(context).apply {
                    id = amtione.id
                    setButtonDrawable(amtione.drawableRes)
                }
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply {
                    // Only the buttons after the first get a 6dp start margin, so the spacing
                    // falls between buttons and not before the first one.
                    marginStart = if (index > 0) {
                        context.dpToPx(6f)
                    } else 0
                }
                addView(radioButton, layoutParams)
            }
        }

        binding.loopIcon.setOnClickListener(::onLoopModeClick)
        binding.musicEdit.setOnClickListener(::onPickBgmClick)

        // Note the pairing: previous goes to replay, next goes to mute, and play goes to the
        // volume intent.
        binding.previousButton.setOnClickListener(::onReplayClick)
        binding.nextButton.setOnClickListener(::onMuteClick)
        binding.playButton.setOnClickListener(::onVolumeClick)

        binding.list.adapter = BgmAdapter(::onPlayBgm)
        // The adapter must already be attached, because refreshBgmState casts binding.list.adapter
        // to BgmAdapter.
        refreshBgmState()

        NotifyManager.getInstance().addListener(this, "onHostSingChangeBgMusic", "HostSingChangeBgMusicNotification")
        return binding.root
    }

    override fun onDestroy() {
        NotifyManager.getInstance().removeListener("HostSingChangeBgMusicNotification", this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // RadioGroup reports -1 when the check is cleared, and the `> 0` filter drops that.
        // distinctUntilChanged stops repeats when the state collector below checks the same id
        // again.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            binding.radioGroup.checkedIdFlow()
                .distinctUntilChanged()
                .filter { it > 0 }
                .collectLatest { viewModel.dispatchIntent(CompereIntent.SetLoopMode(it)) }
        }

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // flatMapLatest switches to the newest inner player-state flow whenever the view state
            // replaces it.
            viewModel.viewStateFlow.mapNotNull { it.playerState }
                .flatMapLatest { it }
                .collectLatest { playerState ->
                    binding.radioGroup.apply {
                        // A null amationId clears the check. That emits -1, which the first flow
                        // filters out.
                        if (playerState.amationId == null) {
                            clearCheck()
                        } else {
                            check(playerState.amationId)
                        }
                    }
                    // The tag holds the current LoopMode for onLoopModeClick. setImageLevel uses
                    // the mode's value to pick the level of the loop icon's drawable.
                    binding.loopIcon.tag = playerState.loopMode
                    binding.loopIcon.setImageLevel(playerState.loopMode.value)
                    binding.hintText.isVisible = playerState.loopMode.isRepeatOne

                    val playing = playerState.isPlaying
                    binding.playButton.isSelected = playing
                    // Play stays disabled until a duration above zero is known.
                    binding.playButton.isEnabled = playerState.bgmDuration > 0

                    val adapter = binding.list.adapter as BgmAdapter
                    val position = adapter.selectById(playerState.bgmId, playerState.bgmDuration)
                    if (position != null) {
                        binding.list.scrollToPosition(position)
                    }
                }
        }

        // collectLatest cancels the running loop when isPlaying changes. When the value turns
        // false, a new block starts whose while condition fails at once, so polling stops.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED, Dispatchers.IO) {
            viewModel.viewStateFlow.mapNotNull { it.playerState }
                .flatMapLatest { it }
                .map { it.isPlaying }
                .distinctUntilChanged()
                .collectLatest { playing ->
                    while (playing && isActive) {
                        viewModel.dispatchIntent(CompereIntent.RefreshProgress)
                        delay(1_000)
                    }
                }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // The inner bgmPosition flow is followed for the current player state only. Each
            // emitted value triggers a payload rebind of the selected row.
            viewModel.viewStateFlow.mapNotNull { it.playerState }
                .flatMapLatest { it }
                .flatMapLatest { it.bgmPosition }
                .collectLatest {
                    (binding.list.adapter as BgmAdapter).setBgmPosition(it)
                }
        }
    }

    private fun refreshBgmState() {
        binding.emptyText.also { emptyText ->
            val adapter = binding.list.adapter as BgmAdapter
            // setItems keeps the selection by path across the new list. It returns that row's new
            // index to scroll to, or null if the track is gone.
            val position = adapter.setItems(LiveRoomManager.getInstance().hostBgMusicManager.getBgMusicList())
            if (position != null) {
                binding.list.scrollToPosition(position)
            }
            emptyText.isVisible = adapter.itemCount == 0
        }
    }

    private fun onLoopModeClick(view: View) {
        viewModel.dispatchIntent(CompereIntent.LoopModeClick)
        // Until the first player state sets the tag, the intent is still sent but no toast
        // appears.
        val loopMode = binding.loopIcon.tag as? LoopMode ?: return
        val nextMode = loopMode.next()
        // The string array is indexed by the mode's value minus one. For example, value 2 reads
        // index 1. The toast is skipped when the index falls outside the array.
        val tip = resources.getStringArray(R.array.compere_bgm_loop_mode).getOrNull(nextMode.value - 1) ?: return
        with(ToastHelper) {
            requireContext().showToastText(tip)
        }
    }

    private fun onMuteClick(view: View) {
        viewModel.dispatchIntent(CompereIntent.MuteClick)
    }

    private fun onVolumeClick(view: View) {
        viewModel.dispatchIntent(CompereIntent.VolumeClick)
    }

    private fun onReplayClick(view: View) {
        viewModel.dispatchIntent(CompereIntent.ReplayClick)
    }

    private fun RadioGroup.checkedIdFlow() = callbackFlow {
        // trySendBlocking runs on the UI thread inside the listener. awaitClose removes the
        // listener when the collector is cancelled, so the group does not keep a dead channel.
        setOnCheckedChangeListener { group, checkedId ->
            trySendBlocking(checkedId)
        }
        awaitClose {
            setOnCheckedChangeListener(null)
        }
    }

    private fun onPickBgmClick(view: View) {
        startContainerActivity(ContainerActivity.Content.LIVE_HOST_MUSIC_EDIT)
    }

    // Looked up by name when "HostSingChangeBgMusicNotification" is posted
    fun onHostSingChangeBgMusic() {
        // post makes refreshBgmState run on the main thread, through the list's queue, after the
        // notification returns.
        binding.list.post {
            refreshBgmState()
        }
    }

    private fun onPlayBgm(path: String) {
        viewModel.dispatchIntent(CompereIntent.SelectBgm(path))
    }

    /**
     * Row state comes from selectedIndex, bgmPosition and duration. Full changes use
     * notifyDataSetChanged, and position ticks use a payload rebind of one row.
     */
    @SuppressLint("NotifyDataSetChanged")
    private class BgmAdapter(private val onPlayBGM: (String) -> Unit) :
        RecyclerView.Adapter<BindingViewHolder<LiveCpCompereBgmItemBinding>>(),
        ItemViewHolder.ItemClickListener {

        private val items = ArrayList<MediaItem>()
        /**
         * -1 means no row is selected. getOrNull then returns null.
         */
        private var selectedIndex = -1
        private var bgmPosition = 0
        private var duration: Int = 0

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindingViewHolder<LiveCpCompereBgmItemBinding> {
            val binding = LiveCpCompereBgmItemBinding.inflate(
                parent.layoutInflater,
                parent,
                false
            )
            val viewHolder = BindingViewHolder(binding, this)
            binding.root.setOnClickListener(viewHolder)
            return viewHolder
        }

        override fun onBindViewHolder(
            holder: BindingViewHolder<LiveCpCompereBgmItemBinding>,
            position: Int
        ) {
            val item = items[position]
            holder.binding.also { binding ->
                binding.header.text = item.album
                // Only the selected row shows its subtitle and starts its wave animation. With a
                // duration, it shows elapsed and total time; without one, it shows the preparing
                // text.
                val hasSelect = position == selectedIndex
                binding.group.isVisible = hasSelect && duration > 0
                binding.subtitle.isVisible = hasSelect;
                if (hasSelect) {
                    (binding.songWave.drawable as Animatable).start()
                    if (duration > 0) {
                        binding.title.text = TimeUtils.formatDuration(bgmPosition)
                        binding.subtitle.text = TimeUtils.formatDuration(duration)
                    } else  {
                        binding.subtitle.setText(R.string.live_prepare_sing)
                    }
                }
            }
        }

        override fun onBindViewHolder(
            holder: BindingViewHolder<LiveCpCompereBgmItemBinding>,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // With no payload this falls back to the full two-argument bind. Any payload rewrites
            // only the elapsed-time title, and only on the selected row.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads)
            } else if (selectedIndex == position) {
                holder.binding.title.text = TimeUtils.formatDuration(bgmPosition)
            }
        }

        fun setItems(items: List<MediaItem>): Int? {
            // The local selectedIndex holds the previous selection's path, not an index. For
            // example, if old [a,b] has b selected and the new list is [b,x], the new index is 0.
            // An unknown path gives -1.
            val selectedIndex = this.items.getOrNull(selectedIndex)?.path
            this.items.clear()
            this.items.addAll(items)

            this.selectedIndex = items.indexOfFirst {
                it.path == selectedIndex
            }
            notifyDataSetChanged()
            return if (this.selectedIndex >= 0) this.selectedIndex else null
        }

        fun selectById(id: String?, duration: Int): Int? {
            // The rebind is skipped when both the path and the duration are unchanged, because
            // player states arrive often. A changed duration alone still rebinds, so a track that
            // finishes loading switches from the preparing text to times.
            if (items.getOrNull(selectedIndex)?.path == id && this.duration == duration) {
                // 防止重复刷新
                return null;
            }
            // The return value is the index of the first item whose path equals id. For example,
            // paths [a,b,c] with id b give 1. A null id matches an item with a null path.
            selectedIndex = items.indexOfFirst {
                it.path == id
            }
            this.duration = duration
            notifyDataSetChanged()
            return if (selectedIndex >= 0) selectedIndex else null
        }

        fun setBgmPosition(position: Int) {
            // With no selection, the position is dropped rather than stored.
            if (selectedIndex < 0) return
            bgmPosition = position
            notifyItemChanged(selectedIndex, "bgmPosition")
        }

        override fun onItemClick(view: View, position: Int) {
            // Items without a path are ignored on click. Otherwise the path goes through onPlayBgm
            // as a SelectBgm intent.
            items[position].path?.let(onPlayBGM)
        }

    }
}
