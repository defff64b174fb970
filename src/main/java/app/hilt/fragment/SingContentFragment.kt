/*
 * Shows a song whose content carries a video player. It watches the live view model's state for
 * changes in sing content, writes a waiting message that highlights the singer's name, and moves
 * the shared player view into its frame. It then follows the player's state to show the progress,
 * the message and a debug toggle. Each new song content cancels the previous content's work,
 * including its player-state collection, because both run under one collectLatest block.
 */
package app.hilt.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.app.hero.model.UserInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.singContent.AbstractLiveSingFragment
import com.app.hero.ui.page.live.singContent.SingContentBaseFragment
import config.FeatureFlags
import app.live.databinding.FourButtonsBinding
import app.live.databinding.LiveSingContentYoutubeBinding
import app.live.databinding.SongBarBinding
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterIsInstance
import app.crypto.detachFromParent
import app.crypto.launchInLifecycleScope
import app.crypto.launchRepeatOnLifecycle
import youtube.player.YouTubePlayerView2
import youtube.player.YouTubePlayer
import youtube.player.isPlaying

/**
 * The song content of a song with a video player (content.ytPlayer set): the video shows above the
 * four buttons and the song bar.
 */
class PlayerSingContentFragment : AbstractLiveSingFragment() {

    /**
     * Set in onCreateView before onViewCreated reads it. controls and singInfo are bound onto this
     * same root, so their views are found inside this layout.
     */
    private lateinit var binding: LiveSingContentYoutubeBinding
    override lateinit var controls: FourButtonsBinding
    override lateinit var singInfo: SongBarBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = LiveSingContentYoutubeBinding.inflate(inflater, container, false)
        controls = FourButtonsBinding.bind(binding.root)
        singInfo = SongBarBinding.bind(binding.root)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        launchInLifecycleScope {
            // Keying distinctness on singContent means view-state changes elsewhere do not restart
            // collectLatest below, so the player is not re-attached and its state collection is
            // not relaunched.
            val contentSource = SingContentBaseFragment.liveViewModelOf(this@PlayerSingContentFragment)
                .viewStateFlow
                .distinctUntilChangedBy(ToSingContent.instance)
            SingContentMapper(contentSource)
                .filterIsInstance<LiveSingContent.SongContent>()
                .collectLatest { data ->
                    val userInfo: UserInfo? = data.liveSong.value
                    // A null user gives an empty name, so the highlight span below covers zero
                    // characters.
                    val name = userInfo?.userName ?: ""
                    val message = binding.message
                    // Highlight the singer's name, which starts at offset 3 of the formatted text
                    val sequence = SpannableStringBuilder().run {
                        append(getString(R.string.waiting_for_buffering, name))
                        setSpan(ForegroundColorSpan(Color.YELLOW), 3, 3 + name.length, 0)
                        SpannedString(this)
                    }
                    message.text = sequence
                    // The message is set even when there is no player; without one, nothing else
                    // runs for this content.
                    val ytPlayer = data.ytPlayer ?: return@collectLatest
                    // Checked so that a player already in this frame is not removed and re-added
                    // on each content emission. Any other parent is left first, since a view can
                    // have only one parent.
                    if (ytPlayer.parent != binding.widgetFrame) {
                        ytPlayer.detachFromParent()
                        binding.widgetFrame.addView(
                            ytPlayer,
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        )
                    }

                    // Player state is collected only while STARTED and resumes on each restart; the
                    // next content cancels it with this content's collecting job.
                    launchRepeatOnLifecycle(Lifecycle.State.STARTED, currentCoroutineContext().job) {
                        ytPlayer.playerState.collectLatest { next ->
                            val playing = next.isPlaying()
                            // Progress shows only while not playing and the tag is not true, and
                            // the message only while not playing and the tag is true, so at most
                            // one is visible.
                            binding.progress.visibility = if(!playing && ytPlayer.tag != true) View.VISIBLE else View.GONE
                            binding.message.visibility = if(!next.isPlaying() && ytPlayer.tag == true) View.VISIBLE else View.GONE
                            if(FeatureFlags.isDebug()) {
                                binding.toggle.apply {
                                    visibility = View.VISIBLE
                                    // Only PLAYING or PAUSED enable the toggle; any other state
                                    // leaves it shown but disabled.
                                    isEnabled = next == YouTubePlayer.PlayerState.PLAYING ||
                                            next == YouTubePlayer.PlayerState.PAUSED
                                    text = if(next.isPlaying()) "pause" else "resume"
                                    // The listener is replaced on each state, so a click acts on
                                    // the latest state seen.
                                    setOnClickListener {
                                        onToggleClick(next, ytPlayer, it)
                                    }
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * Decides by the state captured when the listener was set, not by querying the player at click
     * time.
     */
    private fun onToggleClick(next: YouTubePlayer.PlayerState, player: YouTubePlayerView2, view : View) {
        if(next.isPlaying()) {
            player.pauseVideo()
        } else {
            player.playVideo()
        }
    }
}
