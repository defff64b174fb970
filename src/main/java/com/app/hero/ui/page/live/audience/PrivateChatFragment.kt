/*
 * Shows a song list from LegacyViewModel in a drawer RecyclerView with an empty-state label, and
 * opens a private chat screen for a selected row. The adapter is built lazily from binding, so
 * binding must exist, as it does after onCreateView, before anything uses the adapter.
 * onViewCreated collects the song flow while the view is at least STARTED and pushes each list
 * into the adapter. Row selection combines the adapter item with the current room snapshot from
 * LiveViewModel, and name taps open a user info dialog.
 */
package com.app.hero.ui.page.live.audience

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import app.audio.volume.UserInfoDialogs
import app.crypto.launchRepeatOnLifecycle
import app.gift2.GiftMessage
import app.live.adapter.PrivateChatAdapter
import app.live.databinding.LiveDrawerListBinding
import app.room.callback.GestureListener
import com.app.hero.ui.live.LivePrivateChatActivity
import com.app.hero.ui.page.live.LegacyViewModel
import com.app.hero.ui.page.live.LiveViewModel
import kotlinx.coroutines.flow.collectLatest

class PrivateChatFragment : BaseAudienceFragment(), GestureListener {

    /**
     * Lazy because it reads binding.recyclerView, so it must not be touched before onCreateView assigns
     * binding.
     */
    private val adapter: PrivateChatAdapter by lazy {
        PrivateChatAdapter(requireActivity(), binding.recyclerView, null, this)
    }

    private lateinit var binding: LiveDrawerListBinding

    private val legacyViewModel: LegacyViewModel by activityViewModels()
    private val liveViewModel: LiveViewModel by activityViewModels()

    override fun onNameChanged(userId: String?, info: GiftMessage) {
        // A null userId returns before the dialog helper is called, so no dialog is shown.
        with(UserInfoDialogs) { showUserInfoById(userId ?: return) }
    }

    override fun onMessageTouch(event: MotionEvent) {

    }

    override fun onTitleChanged(title: String?) {

    }

    override fun onPageChanged(pos: Int) {

    }

    override fun onIndexChanged(pos: Int) {
        // A position with no item, for example one past the end after the list shrank, yields null
        // and nothing is launched.
        val item = adapter.getItemAt(pos) ?: return
        // Reads the current value of the room flow once, so the activity gets the room state at
        // tap time and later changes are not passed on.
        val value = liveViewModel.roomInfoFlow.value
        LivePrivateChatActivity.start(
            requireActivity(),
            value.isAllowed,
            value.userName,
            value.curRoomLevel,
            item.songId,
            item.imageUrl,
            item.name,
            item.count
        )
    }

    override fun applyBottomInset(navigationBarsBottom: Int, insetsCompat: WindowInsetsCompat) {
        // Only the bottom padding is replaced with the navigation bar inset, so rows can scroll
        // above the bar while the other paddings stay as laid out.
        binding.recyclerView.setPadding(
            binding.recyclerView.paddingLeft,
            binding.recyclerView.paddingTop,
            binding.recyclerView.paddingRight,
            navigationBarsBottom
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LiveDrawerListBinding.inflate(inflater, container, false)
        binding.recyclerView.adapter = adapter
        // The label starts visible and stays so until the first flow emission proves the list is
        // non-empty.
        binding.emptyText.visibility = View.VISIBLE
        return binding.root
    }

    override fun onSeatSelected(msgInfo: GiftMessage, position: Int) {

    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection stops below STARTED and restarts when the view returns to STARTED, so the
        // latest list is applied again after returning to the screen.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            legacyViewModel.getSongFlow().collectLatest {
                binding.emptyText.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                adapter.setItems(it)
                // setItems swaps the whole list, so a full refresh is used instead of item-level
                // change events.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
