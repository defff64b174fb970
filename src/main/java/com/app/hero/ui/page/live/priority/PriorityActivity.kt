/*
 * Shows a paged list of users with a count in the title, both taken from PriorityViewModel's view
 * state. While the activity is started it collects that state, hands each page to
 * PriorityUserAdapter and writes the count into the title. Window insets move the close button
 * below the status bar and pad the list above the navigation bar. Row actions come back through
 * the callback methods, which open a user info dialog, a gift screen, a private chat or a mention,
 * and onUserShown forwards the id to the view model as a UserSelected intent.
 */
package com.app.hero.ui.page.live.priority

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import com.app.hero.model.ExtendedSong
import com.app.hero.ui.live.LiveGiftTypeActivity
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.audience.PriorityUserAdapter
import com.app.hero.ui.page.live.audience.AudienceCallback
import com.app.hero.ui.page.live.bindBackgrounds
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.live.databinding.DialogTitleBinding
import app.live.databinding.LiveActivityPriortyBinding
import app.dialog2.MessageCallback
import app.flow3.createScaledContext
import app.gift2.UserInfo2
import app.crypto.launchRepeatOnLifecycle
import app.live2.LiveRoomManager
import app.audio.volume.UserInfoDialogs
import app.hero.util.activityGlide
import app.hero.util.getInsetsStatusBarHeight
import app.hero.util.getNavigationBarHeight

@AndroidEntryPoint
class PriorityActivity : PriorityHiltActivity<LiveActivityPriortyBinding>(), AudienceCallback,
    MessageCallback {

    private val viewModel by viewModels<PriorityViewModel>()
    private val glideManager by activityGlide

    /**
     * Built on first use, when it is set on the list, with this activity as the row callback.
     */
    private val adapter by lazy {
        PriorityUserAdapter(glideManager, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LiveActivityPriortyBinding.inflate(layoutInflater)
        // Binds the included title views from the same root, so this only works once binding
        // holds the inflated layout.
        val binding2 = DialogTitleBinding.bind(binding.root)
        setContentView(binding.root)

        // The insets are returned as received, so child views still get them after these
        // adjustments.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            // 获取系统栏的 Insets (包括状态栏)
            binding2.closeButton.let {
                val lp = it.layoutParams as ViewGroup.MarginLayoutParams
                lp.topMargin = windowInsets.getInsetsStatusBarHeight()
                // The layout params are assigned back so that the new top margin takes effect.
                it.layoutParams = lp
            }
            binding.list.apply {
                val navigationBarHeight = windowInsets.getNavigationBarHeight()
                // Only the bottom padding changes, to the navigation bar height; the other sides
                // keep their current values.
                setPadding(paddingLeft, paddingTop, paddingRight, navigationBarHeight)
            }
            windowInsets
        }
        binding2.closeButton.setOnClickListener{
            onBackPressedDispatcher.onBackPressed()
        }
        binding.list.adapter = adapter

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // collectLatest cancels the previous state's scope, together with both collectors,
            // when a new state arrives, so only the newest list and count are followed.
            viewModel.viewStateFlow.collectLatest { viewState -> coroutineScope {

                // Each flow gets its own launch so that one collector never waits on the other.
                launch {
                    viewState.priorityList.collect {
                        adapter.submitData(it)
                    }
                }
                launch {
                    viewState.priorityCount.collect {
                        // With a count of 12 the title becomes the honor string followed by
                        // "(12)".
                        binding2.titleText.text = getString(com.app.hero.ui.R.string.honor) + "($it)"
                    }
                }
            } }
        }
        bindBackgrounds(binding.root)
    }


    override fun attachBaseContext(newBase: Context) {
        // The wrapped context is passed to super, so the activity's resources are resolved through
        // the context returned by createScaledContext.
        super.attachBaseContext(newBase.createScaledContext())
    }

    override fun onUserClick(user: ExtendedSong) {
        with(UserInfoDialogs) {
            showUserInfoFromActivity(
                user,
                this@PriorityActivity
            )
        }
    }

    override fun onRecord(
        userId: String?,
        userName: String?,
        songKeyId: Long
    ) {
        // Without a user id nothing opens.
        userId?:return
        // A song key looks up that queued song, without one the user's song; the lookup may find
        // nothing, and that is passed on as is.
        val songInfo = if (songKeyId != 0L) LiveRoomManager.getInstance().findSeatById(songKeyId)
            else LiveRoomManager.getInstance().findSongById(userId)
        // If no room detail is present, no screen opens even when a song was found.
        val roomInfo = LiveRoomManager.getInstance().currentRoomDetail?:return
        Intent(this, LiveGiftTypeActivity::class.java)
            .apply {
                putExtra("INTENT_USER_ID", userId)
                putExtra("INTENT_USER_NAME", userName)
                putExtra("INTENT_ROOM_INFO", roomInfo)
                putExtra("INTENT_LIVE_SONGINFO", songInfo)
                // Here this is the Intent, which is started from the activity with no options
                // bundle.
                startActivity(this, null)
            }

    }

    override fun onCancel(userId: String?) {
    }

    override fun onTextReceived(chatId: String?) {

    }

    override fun onMentionUser(path: String?) {
    }

    override fun onAtUser(userName: String?) {
        // A null name is ignored.
        userName?: return
        LiveActivity.tagUser(this, userName)
    }

    override fun onUserShown(
        userId: Long
    ) {
        // Goes through handleIntent like every other PriorityIntent.
        viewModel.handleIntent(PriorityIntent.UserSelected(userId))
    }

    override fun onMessageFrom(
        userInfo: UserInfo2?,
        userName: String?
    ) {
        // Both values are passed on unchecked, even when null.
        LiveActivity.openPrivateChat(
            this,
            userInfo,
            userName
        )
    }

}
