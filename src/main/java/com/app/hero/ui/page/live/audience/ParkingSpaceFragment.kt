/*
 * Shows a paged audience list for the live page and forwards row events from the adapter to the
 * shared audienceViewModel or to the tapped item. onCreateView inflates the layout and attaches
 * the adapter. onViewCreated then starts two collectors that run while the fragment is at least
 * STARTED. The first feeds the view model's vehicleList paging stream into the adapter. The second
 * watches the adapter's load state to toggle the empty-list text.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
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

class ParkingSpaceFragment(): BaseAudienceFragment(), AudienceAdapter.AudienceListener {
    private lateinit var binding: LiveDrawerListBinding


    /**
     * Built lazily on first access, which happens in onCreateView, with this fragment as the row
     * listener.
     */
    private val listAdapter: AudienceAdapter by lazy {
        AudienceAdapter(
            glideManager,
            this
        )
    }

    /**
     * Pads only the list, so the 5 dp side and bottom padding set on the root in onCreateView
     * stays in place.
     */
    override fun applyBottomInset(navigationBarsBottom: Int, insetsCompat: WindowInsetsCompat) {
        binding.recyclerView.updatePadding(bottom = navigationBarsBottom)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LiveDrawerListBinding.inflate(inflater, container, false).apply {
            val space = dpToPx(5f)
            root.updatePadding(left = space, right = space, bottom = space)
            recyclerView.adapter = listAdapter
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // distinctUntilChangedBy makes view-state updates that keep the same vehicleList pass
            // through without switching streams; flatMapLatest drops the old paging stream once a
            // new one arrives, and collectLatest cancels an unfinished submitData for a newer
            // value.
            audienceViewModel.viewStateFlow
                .distinctUntilChangedBy { it.vehicleList }
                .flatMapLatest { it.vehicleList }
                .collectLatest {
                    listAdapter.submitData(it)
                }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Only react once the refresh has finished loading
            listAdapter.loadStateFlow
                .distinctUntilChangedBy { it.source.refresh }
                .filter { it.source.refresh is LoadState.NotLoading }
                .collect {
                    binding.emptyText.isVisible = listAdapter.itemCount == 0
                }
        }
    }

    override fun onUserShown(uid: Long) {
        // The row's uid is wrapped as a UserSelected action for the view model.
        audienceViewModel.handleIntent(AudienceAction.UserSelected(uid))
    }

    override fun onVehicleClick(user: ExtendedSong) {
        user.onUserSelected()
    }

    override fun onUserClick(user: ExtendedSong) {
        user.openUserProfile()
    }

}
