/*
 * Shows a paged music list for the host, and shapes its buttons, tabs and messages by the view
 * model's category class (`clazz.id`), which is read once in onViewCreated.
 * `viewModel.viewStateFlow` drives everything: its `items` paging flow fills the adapter,
 * `categories` become rows of radio buttons, `cateSel` controls the second button, and
 * `compereState` feeds the loop-mode label. Button clicks, tab changes, list callbacks from
 * MusicListAdapter.Listener and the audio picker result all become HostAction intents for
 * `viewModel.handleIntent`, many of them only after a confirm dialog. The tag on `button1` is
 * shared state: it holds a LoopMode in one branch and the last shown item count in another.
 */
package app.hero.flow

import android.content.res.Resources
import android.graphics.drawable.LevelListDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updateMargins
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.paging.LoadState
import app.crypto.launchRepeatOnLifecycle
import app.hero.util.setIntrinsicTextDrawables
import app.live.databinding.FragmentHostMusicBinding
import app.ui.dialog.IosAlertDialog
import app.util2.ToastDialogHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.page.live.ContainerActivity
import com.app.hero.ui.page.live.collectUiState
import com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel
import com.app.hero.ui.page.live.utils.LoopMode
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapNotNull
import loadmore.FooterAdapter
import app.flow3.dpToPx
import com.app.hero.ui.page.live.ContainerActivity.ContainerLauncher.startContainerActivity

/**
 * Acts as the list's listener and as the checked-change listener of every category row, so all row
 * and item events come back here.
 */
open class HostMusicFragment : HiltBaseFragment(),
    RadioGroup.OnCheckedChangeListener,
    MusicListAdapter.Listener {

    protected val viewModel: HostMusicViewModel by viewModels()
    /**
     * Created lazily on first use, with this fragment set as its listener, so item callbacks reach
     * the Listener overrides below.
     */
    private val adapter: MusicListAdapter by lazy { MusicListAdapter().apply { setListener(this@HostMusicFragment) } }
    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: FragmentHostMusicBinding

    /**
     * Registered when the fragment is constructed, as the Activity Result API requires; the picked
     * Uri, or null on cancel, goes to onAudioPicked.
     */
    private val audioPickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { onAudioPicked(it) }

    /**
     * The id is a string resource id that also serves as the radio button view id and is compared
     * with `cateSel`; by default the title resolves that id through the application context.
     */
    interface Category {
        val id: Int
        val title: String get() = HeroApplication.getInstance().getString(id)

        data class LocalCategory(override val id: Int) : Category {
            override fun toString(): String = "Local(id=$id)"
        }

        /**
         * Overrides the title with the given string, so the title does not come from resolving the
         * id.
         */
        data class RemoteCategory(override val id: Int, override val title: String) : Category {
            override fun toString(): String = "Remote(id=$id, title=$title)"
        }

        data class ResourceCategory(override val id: Int) : Category {
            override fun toString(): String = "Class(id=$id)"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHostMusicBinding.inflate(inflater, container, false)
        // The footer shows the append load state, and its retry action calls `adapter.retry()`.
        binding.listView.adapter = adapter.withLoadStateFooter(FooterAdapter { adapter.retry() })
        binding.listView.itemAnimator = null
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        collectUiState(viewModel)
        // Read once, so the branches below fix the layout for this view even if `clazz` changes
        // later.
        val clazz = viewModel.viewStateFlow.value.clazz
        when (clazz.id) {
            // This class hides all three buttons, and the message view is also never shown for it
            // (see the visibility collector below).
            R.string.live_host_music_21 -> {
                binding.button1.isVisible = false
                binding.button2.isVisible = false
                binding.button3.isVisible = false
            }
            R.string.live_host_music_2 -> {
                binding.message.isVisible = false
                binding.message.setText(R.string.live_host_music_10)
                // Throws ClassCastException if the drawable is not a level-list; its level is
                // later set to the loop mode value to pick the matching image.
                val loopModeDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.live_host_loop_mode_3) as LevelListDrawable
                val firstText = binding.button1
                firstText.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    marginStart = requireContext().dpToPx(25f)
                }
                firstText.setCompoundDrawablesWithIntrinsicBounds(loopModeDrawable, null, null, null)
                firstText.setTextColor(-9934744)//#686868
                firstText.setTextSize(14f)
                firstText.setOnClickListener(this::onLoopModeClick)
                launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
                    // `compereState` is a flow of flows: nulls are skipped, flatMapLatest switches
                    // to the newest inner flow, and emissions with an unchanged `loopMode` are
                    // dropped.
                    viewModel.viewStateFlow
                        .mapNotNull { it.compereState }
                        .flatMapLatest { it }
                        .distinctUntilChangedBy { it.loopMode }
                        .collectLatest {
                            val button1 = binding.button1
                            // Stores the current LoopMode so onLoopModeClick can read it.
                            button1.tag = it.loopMode
                            button1.text = getLoopModeLabel(it.loopMode.value, button1.resources)
                            loopModeDrawable.level = it.loopMode.value
                        }
                }
            }
            else -> {
                launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
                    // Tabs are rebuilt only when the category list changes and is not empty, so an
                    // empty list leaves the existing tabs in place.
                    viewModel.viewStateFlow
                        .distinctUntilChangedBy { it.categories }
                        .filter { it.categories.isNotEmpty() }
                        .collect { renderCategories(it) }
                }
                binding.button1.setOnClickListener(this::onClearClick)
                launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
                    // Every load state change calls updateCount, which returns early itself when
                    // the count is unchanged.
                    adapter.loadStateFlow.collect { updateCount() }
                }
            }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // `items` is a flow of PagingData; collectLatest cancels the old inner collection when
            // a new items flow arrives, because submitData suspends.
            viewModel.viewStateFlow
                .distinctUntilChangedBy { it.items }
                .collectLatest { it.items.collectLatest(adapter::submitData) }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Runs only when the refresh state changes, and reads itemCount at that moment. For
            // example, a finished refresh with 0 items hides the progress and shows the message.
            adapter.loadStateFlow
                .distinctUntilChangedBy { it.refresh }
                .collectLatest { states ->
                    binding.progress.isVisible = adapter.itemCount == 0 && states.refresh is LoadState.Loading
                    binding.message.isVisible = clazz.id != R.string.live_host_music_21 && adapter.itemCount == 0 && states.refresh !is LoadState.Loading
                }
        }
        // Attaches the per-class button handlers; the loop-mode class reuses `button2` for
        // delete-all here.
        when (clazz.id) {
            R.string.live_host_music_4 -> {
                binding.button2.setOnClickListener(this::onActionClick)
                binding.button3.setOnClickListener(this::onAddAudioClick)
                launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
                    viewModel.viewStateFlow
                        .distinctUntilChangedBy { it.cateSel }
                        .collectLatest {
                            // The add-audio button appears only for the live_host_music_8 tab.
                            binding.button3.isVisible = it.cateSel == R.string.live_host_music_8
                            // The tag stores the selected tab so onActionClick can choose between
                            // clear and search.
                            binding.button2.tag = it.cateSel
                            when (it.cateSel) {
                                R.string.live_host_music_6 -> {
                                    binding.button2.isVisible = true
                                    binding.button2.text = getString(R.string.clear)
                                    binding.button2.setIntrinsicTextDrawables(
                                        AppCompatResources.getDrawable(
                                            requireContext(),
                                            R.drawable.ic_trash
                                        )
                                    )
                                }
                                R.string.live_host_music_7 -> {
                                    binding.button2.isVisible = true
                                    // A null text leaves only the search icon.
                                    binding.button2.text = null
                                    binding.button2.setIntrinsicTextDrawables(
                                        AppCompatResources.getDrawable(
                                            requireContext(),
                                            R.drawable.ic_search
                                        )
                                    )
                                }
                                else -> {
                                    binding.button2.isVisible = false
                                }
                            }
                        }
                }
                // Refresh events are collected only while resumed and only while the
                // live_host_music_6 category is selected.
                launchRepeatOnLifecycle(Lifecycle.State.RESUMED) {
                    // flatMapLatest cancels the refreshEvents subscription as soon as the
                    // selection moves away from that tab.
                    viewModel.viewStateFlow
                        .distinctUntilChangedBy { it.cateSel }
                        .flatMapLatest { if (it.cateSel == R.string.live_host_music_6) viewModel.refreshEvents() else emptyFlow() }
                        .collectLatest { adapter.refresh() }
                }
            }
            R.string.live_host_music_5 -> {
                binding.button2.isVisible = true
                binding.button2.setOnClickListener(this::onHelpClick)
            }
            R.string.live_host_music_2 -> {
                binding.button2.isVisible = true
                binding.button2.setOnClickListener(this::onDeleteAllClick)
            }
        }
    }

    private fun onActionClick(view: View) {
        // Any tag other than these two does nothing.
        when (view.tag) {
            R.string.live_host_music_7 -> {
                val content = ContainerActivity.Content.LIVE_HOST_MUSIC_SEARCH
                startContainerActivity(content)
            }
            R.string.live_host_music_6 -> {
                // The snapshot can hold nulls for placeholders; filterIsInstance drops them along
                // with items that are not favorites, so only loaded favorites are sent.
                val snapshot = adapter.snapshot().filterIsInstance<MusicItem.FavoriteItem>()
                if (snapshot.isEmpty()) return
                showConfirmDialog(getString(R.string.live_host_music_13)) { viewModel.handleIntent(HostAction.ReplaceItems(snapshot)) }
            }
        }
    }

    private fun onAddAudioClick(view: View) {
        // GetContent limits the picker to the "audio/mpeg" MIME type.
        audioPickerLauncher.launch("audio/mpeg")
    }

    private fun onHelpClick(view: View) {
        showConfirmDialog(getString(R.string.live_host_music_14)) { viewModel.handleIntent(HostAction.Retry) }
    }

    /**
     * Sends Refresh first, then shows a toast with the label of the next mode. The tag itself is
     * updated only when the view model emits a new loopMode; if no LoopMode has been stored yet,
     * only the intent is sent.
     */
    private fun onLoopModeClick(view: View) {
        viewModel.handleIntent(HostAction.Refresh)
        val loopMode = binding.button1.tag as? LoopMode ?: return
        val loopMode2 = loopMode.next()
        ToastDialogHelper.showShortToast(getLoopModeLabel(loopMode2.value, view.resources))
    }

    private fun onClearClick(view: View) {
        // `items` holds only loaded entries, without placeholders, so the count in the dialog is
        // the loaded count.
        val snapshot = adapter.snapshot().items
        if (snapshot.isEmpty()) return
        showConfirmDialog(getString(R.string.live_host_music_11, snapshot.size)) { viewModel.handleIntent(HostAction.SetItems(snapshot)) }
    }

    private fun onDeleteAllClick(view: View) {
        if (adapter.itemCount <= 0) return
        showConfirmDialog(getString(R.string.live_host_music_12)) { viewModel.handleIntent(HostAction.Back) }
    }

    private fun showConfirmDialog(
        title: CharSequence,
        onPositiveClick: () -> Unit
    ) {
        // The dialog callback receives an int, and only 1 runs the positive action; the buttons
        // are OK first, then cancel.
        val dialog = IosAlertDialog(
            requireActivity()
        ) { if (it == 1) onPositiveClick() }
        dialog.setMessage(title.toString())
        dialog.setTitle(getString(R.string.dia_warm_prompt))
        dialog.setButtons(getString(R.string.dia_ok_str), getString(R.string.dia_cancel_str))
        dialog.show()
    }

    /**
     * Rebuilds every tab row from scratch, five categories per row: 12 categories give rows of 5,
     * 5 and 2.
     */
    private fun renderCategories(s: HostMusicViewState){
        binding.tabhost.isVisible = true
        val host = binding.tabhost
        host.removeAllViews()

        s.categories.chunked(5).forEach { categories ->
            val radioGroup = RadioGroup(host.context)
            radioGroup.orientation = LinearLayout.HORIZONTAL
            radioGroup.gravity = Gravity.CENTER_HORIZONTAL
            categories.forEach { category ->
                val view = LayoutInflater.from(radioGroup.context).inflate(R.layout.layout_host_music_category, radioGroup, false)
                (view as RadioButton).let {
                    // Using the category id as the view id lets `check` and onCheckedChanged work
                    // directly with category ids, so the ids must be unique across all categories.
                    it.id = category.id
                    it.text = category.title
                    radioGroup.addView(view)
                }
            }
            // The check happens before the listener is attached, so the initial selection does not
            // send SelectCategory.
            radioGroup.check(s.cateSel)
            radioGroup.setOnCheckedChangeListener(this)
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val margin = host.context.dpToPx(5f)
            params.updateMargins(top = margin, bottom = margin)
            host.addView(radioGroup, params)
        }
    }

    private fun getLoopModeLabel(loopMode: Int, resources: Resources): String {
        val keys = resources.getStringArray(R.array.compere_bgm_loop_mode)
        // Loop mode values are 1-based: value 1 maps to index 0, and values out of range give an
        // empty label.
        return keys.getOrNull(loopMode - 1) ?: ""
    }

    private fun onAudioPicked(uri: Uri?){
        uri ?: return
        // Passes a callback that refreshes the list; when it runs is up to the view model.
        viewModel.handleIntent(HostAction.OpenUri(uri) {
            adapter.refresh()
        })
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // clearCheck on the other rows reports NO_ID, and it is ignored here so clearing does not
        // send an intent.
        if (checkedId == View.NO_ID) return
        with(binding.tabhost){
            // The rows act as one radio group: each other row is cleared with its listener
            // removed, so the clear does not re-enter this method.
            children.filterIsInstance<RadioGroup>().filter { it != group }.forEach {
                it.setOnCheckedChangeListener(null)
                it.clearCheck()
                it.setOnCheckedChangeListener(this@HostMusicFragment)
            }
            viewModel.handleIntent(HostAction.SelectCategory(checkedId))
        }
    }

    override fun onSelect(item: MusicItem) {
        viewModel.handleIntent(HostAction.PlayItem(item))
    }

    override fun onFavorite(item: MusicItem) {
        val click = fun() { viewModel.handleIntent(HostAction.RemoveItem(item)) }
        // For the live_host_music_2 class a confirm dialog comes first; every other class removes
        // the item right away.
        if (viewModel.viewStateFlow.value.clazz.id == R.string.live_host_music_2) showConfirmDialog(
            getString(R.string.live_host_music_16)
        ) { click.invoke() } else click.invoke()
    }

    override fun onRemove(item: MusicItem) {
        showConfirmDialog(getString(R.string.live_host_music_20)) { viewModel.handleIntent(HostAction.ReplaceItems(item)) }
    }

    override fun onItemBound(v: View, data: MusicItem, position: Int) {
        // Runs on each bind, so a BgmItem with a non-null path sends OpenItem every time it is
        // bound again.
        if (data is MusicItem.BgmItem) {
            data.music.path?.let { viewModel.handleIntent(HostAction.OpenItem(it)) }
        }
    }

    override fun onUnfavorite(data: MusicItem) {
        viewModel.handleIntent(HostAction.UpdateItems(data))
    }

    override fun onLocalDelete(item: MusicItem) {
        showConfirmDialog(getString(R.string.live_host_music_16)) { viewModel.handleIntent(HostAction.ItemAction(item) { adapter.refresh() }) }
    }

    private fun updateCount() {
        val itemCount = adapter.itemCount
        // The tag caches the last shown count, so repeated load state events with the same count
        // skip rebuilding the text.
        val prevCount = binding.button1.tag
        if (prevCount is Int && itemCount == prevCount) return
        binding.button1.tag = itemCount

        val text = SpannableStringBuilder().apply {
            // Title
            append(getString(R.string.all_player))
            append(" ")
            // Count
            val countText = "($itemCount)"
            append(countText)
            // Measured after the append. For example, a 3-character title plus a space and "(7)"
            // gives length 7, so the span covers 4 to 7.
            val countStart = length - countText.length
            val countEnd = length
            setSpan(ForegroundColorSpan(0xFF9B9B9B.toInt()), countStart, countEnd, 0)
            setSpan(RelativeSizeSpan(0.765f), countStart, countEnd, 0)
        }
        // SpannedString makes an immutable copy of the built text.
        binding.button1.text = SpannedString(text)
    }

}
