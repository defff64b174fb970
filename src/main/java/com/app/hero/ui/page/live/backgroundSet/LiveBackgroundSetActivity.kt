/*
 * Shows a live-room preview where the user swipes through background images and confirms one. The
 * room header is filled from LiveInfoViewModel state. Each view state from
 * LiveBackgroundSetViewModel rebuilds the pager adapter, jumps to the initial page and binds the
 * public message. It also starts child collectors for the user count, song count and avatar row.
 * Pressing the button sends the pager's current index to the view model together with a callback
 * that opens LiveActivity.
 */
package com.app.hero.ui.page.live.backgroundSet

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.crypto.launchRepeatOnLifecycle
import com.bumptech.glide.Glide
import app.image.MaskTransformation
import image.ViewBackgroundTarget
import app.live.databinding.LiveActivityBackgroundSetBinding
import app.live.databinding.RoomInfoHeaderBinding
import app.live.databinding.RoomUserPreviewBinding
import app.paging2.PlaceholderViewHolder
import app.hero.util.getActivityGlide
import app.hero.util.getInsetsStatusBarHeight
import app.hero.util.getNavigationBarHeight
import com.app.hero.model.UrlResolver
import com.app.hero.model.hasRoom
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.audience.bindData
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class LiveBackgroundSetActivity : LiveBackgroundSetActivityBase<LiveActivityBackgroundSetBinding>() {

    /**
     * Both view models are scoped to this activity, so they outlive configuration changes and keep
     * the loaded state.
     */
    private val backgroundSetViewModel: LiveBackgroundSetViewModel by viewModels()
    private val liveInfoViewModel by viewModels<LiveInfoViewModel>()

    /**
     * Assigned in onCreate before either collector starts; the count and avatar collectors write
     * into it.
     */
    private lateinit var userBinding: RoomUserPreviewBinding
    private val requestManager by getActivityGlide

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LiveActivityBackgroundSetBinding.inflate(layoutInflater)
        // Binds onto the hierarchy already inflated for binding, so both bindings point at the
        // same views and this must follow the inflate.
        userBinding = RoomUserPreviewBinding.bind(binding.root)
        val root = binding.root
        setContentView(root)
        val roomInfoHeaderBinding = RoomInfoHeaderBinding.bind(root)
        // Runs on each insets dispatch, moving the close button below the status bar and the
        // bottom bar above the navigation bar; returning the insets unchanged passes them on.
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, windowInsets ->
            roomInfoHeaderBinding.closeButton.updateLayoutParams<MarginLayoutParams> {
                topMargin = windowInsets.getInsetsStatusBarHeight()
            }
            binding.bottomAppBar.root.updateLayoutParams<MarginLayoutParams> {
                bottomMargin = windowInsets.getNavigationBarHeight()
            }
            windowInsets
        }
        roomInfoHeaderBinding.closeButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        binding.button.setOnClickListener {
            backgroundSetViewModel.handleIntent(
                LiveBackgroundSetIntent.SelectBackgroundIntent(binding.backgroundPager.currentItem) {
                    LiveActivity.start(this)
                }
            )
        }
        // 20% opacity
        binding.layer1.background.alpha = 255 * 20 / 100

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // filterNotNull skips states until room info exists, so the header keeps its layout
            // defaults until then.
            liveInfoViewModel.uiState.filterNotNull().collect { liveInfo ->
                requestManager.load(liveInfo.icon)
                    .placeholder(R.drawable.user_def_icon2)
                    .error(R.drawable.user_def_icon2)
                    .transform(CircleCrop())
                    .into(roomInfoHeaderBinding.roomIcon)

                roomInfoHeaderBinding.roomName.text = liveInfo.name
                roomInfoHeaderBinding.roomName.isSelected = true
                // Without a room the id text is not cleared, so any earlier value stays on screen.
                if (liveInfo.hasRoom) {
                    roomInfoHeaderBinding.roomId.text = getString(R.string.room_id_format_1, liveInfo.roomId)
                }
            }
        }

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // collectLatest cancels the work for the previous state when a new one arrives.
            // coroutineScope keeps that work alive until its launched children end, so they are
            // cancelled together.
            backgroundSetViewModel.viewStateFlow.collectLatest { viewState -> coroutineScope {
                val backgroundList = viewState.decorateBg.list
                val prizeList = viewState.decorateBg.prefix
                // An empty list clears the pager. Otherwise a new adapter captures this state's
                // list and prefix.
                binding.backgroundPager.adapter = if (backgroundList.isEmpty()) null else object : RecyclerView.Adapter<PlaceholderViewHolder>() {
                    override fun getItemCount(): Int {
                        return backgroundList.size
                    }

                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): PlaceholderViewHolder {
                        // Each page is a bare full-size View, and the image is drawn as its
                        // background.
                        val view = View(parent.context)
                        view.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        return PlaceholderViewHolder(view)
                    }

                    override fun onBindViewHolder(holder: PlaceholderViewHolder, position: Int) {
                        val background = backgroundList[position]
                        // The URL is built from the shared prefix plus the item's url. The mask is
                        // black with the item's own alpha, darkening the image by that amount. The
                        // same drawable serves as placeholder and error.
                        Glide.with(this@LiveBackgroundSetActivity).load(
                            UrlResolver.resolveUrl(
                                prizeList,
                                background.url
                            )
                        )
                            .placeholder(R.drawable.decorate_preview_background)
                            .error(R.drawable.decorate_preview_background)
                            .transform(MaskTransformation(Color.argb(background.alpha, 0, 0, 0)))
                            .into(ViewBackgroundTarget(holder.itemView))
                    }


                }
                // Runs after the adapter is set, so the page exists, and it moves there without
                // animation.
                binding.backgroundPager.setCurrentItem(viewState.initialPage, false)

                binding.publicMessage.bindData(viewState.chatMsgItem, requestManager)

                // Child collectors run in a scope that is cancelled when the next view state arrives
                launch {
                    viewState.userCount.collect {
                        // The preview bar is hidden while the count is zero or below.
                        userBinding.userPreviewBarGroup.isVisible = it > 0
                        userBinding.userCount.text = it.toString()
                    }
                }
                launch {
                    viewState.songCount.collect {
                        userBinding.songCount.text = it.toString()
                    }
                }
                launch {
                    viewState.userPreview.collect {
                        // Only each user's avatar URL is passed on.
                        userBinding.roomUser.setAvatars(it.map { user -> user.userAvatar }, requestManager)
                    }
                }
            } }
        }
    }
}
