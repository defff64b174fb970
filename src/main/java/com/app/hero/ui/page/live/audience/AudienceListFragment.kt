/*
 * Shows a live room's song queue above its audience list in one RecyclerView, feeding both
 * adapters from paging flows of audienceViewModel. A shared userCount state holds the user list
 * back until the song list has been submitted once. Tapping a song builds an action menu from the
 * viewer's role and the song's position and owner, then shows it in an IosListDialog. The picked
 * string id goes back to the view model as an AudienceAction. Tapping a user, or a song with no
 * actions, opens the profile.
 */
package com.app.hero.ui.page.live.audience

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ConcatAdapter
import app.emoji.bean.ScanOptions
import com.app.hero.model.ExtendedSong
import com.app.hero.ui.page.live.audience.AudienceMenuItem.MSG_DEL_CURR_SONG_MUSIC
import com.app.hero.ui.page.live.audience.AudienceMenuItem.MSG_DEL_SONG
import com.app.hero.ui.page.live.audience.AudienceMenuItem.MSG_DEL_USER
import com.app.hero.ui.page.live.audience.AudienceMenuItem.MSG_PRIORITY
import com.app.hero.ui.page.live.audience.AudienceMenuItem.MSG_PRIORITY_DOWN
import com.app.hero.ui.page.live.audience.AudienceMenuItem.MSG_PRIORITY_LAST
import com.app.hero.ui.page.live.audience.AudienceMenuItem.MSG_PRIORITY_UP
import com.app.hero.ui.page.live.audience.AudienceMenuItem.MSG_SEE_INFO
import com.app.hero.ui.page.live.collectUiState
import com.app.hero.ui.page.live.priority.PriorityActivity
import com.app.hero.ui.page.live.utils.ChatChannel
import com.app.hero.ui.page.live.utils.LiveRole
import app.core.isSelf
import app.crypto.launchRepeatOnLifecycle
import app.live.databinding.LiveDrawerListBinding
import app.ui.dialog.IosListDialog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.update

class AudienceListFragment : BaseAudienceFragment(), UserListAdapter.Listener, LiveUserSongAdapter.Listener {

  private lateinit var binding: LiveDrawerListBinding
  private val songAdapter by lazy { LiveUserSongAdapter(glideManager, this) }
  private val userAdapter by lazy { UserListAdapter(glideManager, this) }

  override fun applyBottomInset(bottomInset: Int, insets: WindowInsetsCompat) {
    binding.recyclerView.run { updatePadding(bottom = bottomInset) }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = LiveDrawerListBinding.inflate(inflater, container, false)
    // Adapter order sets the layout, so every song row comes before any user row.
    binding.recyclerView.adapter = ConcatAdapter(songAdapter, userAdapter)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Stays null until the song list has been submitted; the user list waits for it.
    val userCount = MutableStateFlow<Any?>(null)
    launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
      // A new paging flow is followed only when the songList reference changes, and flatMapLatest
      // drops the previous one.
      audienceViewModel.viewStateFlow
        .distinctUntilChangedBy { uiState -> uiState.songList }
        .flatMapLatest { it.songList }
        .collectLatest {
          songAdapter.submitData(it)
          // Runs after submitData returns and moves userCount from null to 0. Later calls set the
          // same 0, which a StateFlow does not re-emit.
          userCount.update { 0 }
        }
    }
    launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
      audienceViewModel.viewStateFlow.distinctUntilChangedBy { it.userList }.flatMapLatest { it.userList }
        .combine(userCount.filterNotNull()) { t1, t2 -> t1 }.collectLatest {
          userAdapter.submitData(it)
        }
    }
    collectUiState(audienceViewModel)
  }

  override fun onUserShown(userId: Long) {
    audienceViewModel.handleIntent(AudienceAction.UserSelected(userId))
  }

  override fun onUserClick(user: ExtendedSong) {
    user.openUserProfile()
  }

  private fun onMenuSelected(
    song: ExtendedSong,
    menus: Array<AudienceMenuItem>,
    index: Int,
    lastIndex: Int,
    item: Int
  ) {
    // item is the string resource id picked in the dialog, as set by setItems in onSongClick.
    when (item) {
      // No action for this item id.
      6168 -> {}
      MSG_SEE_INFO.textRes -> onUserClick(song)
      else -> {
        // The id is looked up among all AudienceMenuItem values, not only those shown, and an
        // unmatched id does nothing.
        val menu = menus.find { it.textRes == item }
        if (menu != null) {
          audienceViewModel.handleIntent(AudienceAction.ShowMenu(menu, song, index, lastIndex))
        }
      }
    }
  }

  override fun onSongHonorClick(iid: Long) {
    startActivity(Intent(requireContext(), PriorityActivity::class.java).apply {
      putExtra("iid", iid)
    })
  }

  override fun onSongClick(song: ExtendedSong, index: Int, lastIndex: Int) {
    val menus = mutableListOf<AudienceMenuItem>()
    // With no session info, the viewer is treated as a plain member.
    val role = ChatChannel.getSessionInfo() ?: LiveRole.Member
    if (song is LiveUserSong && (role.isNotMember() || song.isSelf)) {
      if (index != 0) {
        if (role.isNotMember()) {
          // Moving up needs an index above 1 because index 0 stays fixed. For example, with
          // lastIndex 3, index 1 gets down, last and delete, while index 3 gets priority, up and
          // delete.
          if (index > 1) {
            menus.add(MSG_PRIORITY)
            menus.add(MSG_PRIORITY_UP)
          }
          if (index < lastIndex) {
            menus.add(MSG_PRIORITY_DOWN)
            menus.add(MSG_PRIORITY_LAST)
          }
        }
        menus.add(MSG_DEL_SONG)
      } else {
        menus.add(MSG_DEL_CURR_SONG_MUSIC)
      }
    }
    // Removing a user needs a non-member viewer and someone else's row that is not an offline
    // LiveUserSong. The target must also be a member.
    if (role.isNotMember() && !song.isSelf && !(song is LiveUserSong && song.isOffline)) {
      if (!ChatChannel.getUserInfo(song.userId).isNotMember()) {
        menus.add(MSG_DEL_USER)
      }
    }
    // The info entry is added only next to another action. An empty menu skips the dialog and
    // opens the profile directly.
    if (menus.isNotEmpty()) {
      menus.add(MSG_SEE_INFO)
    }
    if (menus.isEmpty()) {
      onUserClick(song)
    } else {
      val items = AudienceMenuItem.values()
      IosListDialog(requireContext()) {
        onMenuSelected(song, items, index, lastIndex, it)
      }.apply {
        // Each entry carries its string resource id, which comes back as the selected item.
        setItems(menus.map { ScanOptions(it.textRes, getString(it.textRes)) })
        show()
      }
    }
  }
}
