/*
 * Shows a paged list of users in a drawer, fed from the audience view model's view state, and
 * shows or hides an empty text once a refresh settles. onCreateView sets up the binding and
 * adapter; onViewCreated then starts two collectors under Lifecycle.State.STARTED, one feeding
 * paging data to the adapter and one watching its load states. The adapter calls back here when
 * users are shown or clicked.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import com.app.hero.model.ExtendedSong
import app.live.databinding.LiveDrawerListBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import app.crypto.launchRepeatOnLifecycle
import app.flow3.dpToPx
import androidx.paging.LoadState

class HonorListFragment : BaseAudienceFragment(), AudienceCallback {
    private lateinit var binding: LiveDrawerListBinding
    /**
     * The Lazy is kept in its own field apart from the delegate below; the adapter itself is built
     * on first access, which is in onCreateView.
     */
    private val adapterLazy = lazy { PriorityUserAdapter(glideManager, this) }
    private val adapter: PriorityUserAdapter by adapterLazy

    override fun applyBottomInset(navigationBarsBottom: Int, insetsCompat: WindowInsetsCompat) {
        binding.recyclerView.updatePadding(bottom = navigationBarsBottom)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        binding = LiveDrawerListBinding.inflate(inflater, container, false)

        // The top padding is kept as it is, while left, right and bottom get 5dp.
        val padding = dpToPx(5f)
        binding.root.setPadding(padding, binding.root.paddingTop, padding, padding)

        binding.recyclerView.adapter = adapter
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // A new view state restarts paging only when its priorityList changes; flatMapLatest
            // drops the old flow, and collectLatest cancels an unfinished submitData.
            audienceViewModel.viewStateFlow
                .distinctUntilChangedBy { it.priorityList }
                .flatMapLatest { it.priorityList }
                .collectLatest { adapter.submitData(it) }
        }

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // distinctUntilChangedBy lets each change of source.refresh reach the filter once, so the
            // empty view is updated once per state.
            adapter.loadStateFlow
                .distinctUntilChangedBy { it.source.refresh }
                // Only react once the refresh has finished loading
                .filter { it.source.refresh is LoadState.NotLoading }
                .collect {
                    // A count of 0 shows the empty text, and any item hides it.
                    binding.emptyText.isGone = adapter.itemCount != 0
                }
        }
    }

    /**
     * A shown user's id is passed on to the view model as a UserSelected action.
     */
    override fun onUserShown(id: Long) {
        audienceViewModel.handleIntent(AudienceAction.UserSelected(id))
    }

    override fun onUserClick(user: ExtendedSong) {
        user.openUserProfile()
    }
}
