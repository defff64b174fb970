package app.audio.volume

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.bottomsheet.LiveBottomSheetDialog
import app.crypto.launchRepeatOnLifecycle
import app.core.CurrentUser
import app.hero.util.AvatarLoader
import app.hero.util.CustomDialogFragment
import app.hero.util.createAlertDialog
import app.hero.util.LmItemDecoration
import app.hero.util.fragmentGlide
import app.hero.util.inflater
import app.live.databinding.LiveCpLmRequestBinding
import app.live.databinding.LiveListBinding
import app.paging2.ItemViewHolder
import app.util2.PermissionUtils
import com.app.hero.model.ExtendedSong
import com.app.hero.model.UidUser
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.utils.ConnectRole
import com.app.hero.ui.page.live.utils.isInitiator
import com.app.hero.ui.page.live.utils.isParticipator
import com.app.hero.ui.page.live.utils.isRequester
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transformLatest
import loadmore.BindingViewHolder
import app.flow3.dpToPx

/**
 * Bottom-sheet content for connected-mic ("lm") state: a seat list for everyone, plus a
 * pending-request list for the initiator, or a footer button whose label and tag follow the
 * viewer's own role.
 */
class LiveMicFragment : LiveBottomSheetDialog.ContentFragment(),View.OnClickListener{
    /**
     * Set in onCreateView; lmExit and the state collector both read it, so they must only run
     * after the view exists.
     */
    private lateinit var binding: LiveListBinding

    private val liveViewModel by activityViewModels<LiveViewModel>()

    private val glide by fragmentGlide()

    // The current user leaving while participating has to confirm first
    private fun lmExit(uid: Long){
        val onConfirmed: () -> Unit = { liveViewModel.handleIntent(LiveEvent.LmExit(uid)) }
        // Leaving goes through at once for another user's uid, or when the footer tag is not
        // Participator; because || short-circuits, the tag is only read when uid is the current
        // user.
        if (!CurrentUser.isSelf(uid) || !(binding.button.tag as ConnectRole).isParticipator()) {
            onConfirmed()
        } else {
            // Only the positive button is given onConfirmed, so the exit event is sent only after
            // the user agrees.
            CustomDialogFragment { context ->
                context.createAlertDialog(messageRes = R.string.live_room_stop_lm_tip, positiveBtnRes = R.string.dia_ok_str, doOnPositive = onConfirmed, negativeBtnRes = R.string.dia_cancel_str)
            }.show(childFragmentManager, null)
        }
    }

    /**
     * Only handles the android.R.id.button1 id, branching on the ConnectRole that the collector
     * stored in the view's tag.
     */
    override fun onClick(v: View) {
        when(v.id) {
            android.R.id.button1 -> {
                when(v.tag){
                    ConnectRole.None -> {
                        // A None role means the user is not connected yet; onStopLmConfirmed is
                        // passed as the dialog listener, and it sends LmStart whatever button or
                        // dialog it gets.
                        PermissionUtils.requestAudioWithStorage(PermissionUtils.PermissionScene.KLive_AddSong, true,DialogInterface.OnClickListener{ di, i -> onStopLmConfirmed(di,i) })
                    }
                    ConnectRole.Requester,ConnectRole.Participator -> {
                        // The footer button leaves through lmExit, which asks a participator
                        // to confirm first.
                        lmExit(CurrentUser.userIdLong)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LiveListBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection runs only while the fragment is at least STARTED, and the whole chain below
        // restarts each time it comes back.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Re-subscribes only when singContent changes, keeps only SongContent's lmState flow,
            // and transformLatest drops the previous song's flow, so the UI follows one song at a
            // time; collectLatest cancels an unfinished update when a newer state arrives.
            liveViewModel.viewStateFlow
                .distinctUntilChangedBy { it.singContent }
                .mapNotNull { (it.singContent as? LiveSingContent.SongContent)?.lmState }
                .transformLatest { emitAll(it) }
                .collectLatest { lmState->
                    val role = lmState.lmRole
                    // The seat adapter and its decoration are made together on the first state
                    // only, so later emissions don't stack extra 10dp decorations.
                    if (binding.contentList.adapter == null) {
                        binding.contentList.addItemDecoration(LmItemDecoration(dpToPx(10f)))
                        binding.contentList.adapter = MicSeatAdapter(glide, lmState, this@LiveMicFragment::lmExit) { }
                    }
                    (binding.contentList.adapter as MicSeatAdapter).apply {
                        // lmState is set before submitItems so rebound seats, and the request
                        // adapter's lmFull lambda, read the newest state.
                        this.lmState = lmState
                        submitItems(lmState.lmUser)
                    }
                    if (role.isInitiator()){
                        binding.secondText.isVisible = true
                        // With requestUserCount 0 the empty text shows and the list hides; with 3
                        // the list shows and gets the new requests. While hidden, the list keeps
                        // its old items.
                        binding.emptyText.isVisible = lmState.requestUserCount == 0
                        binding.list.isVisible = lmState.requestUserCount > 0
                        if (binding.list.isVisible) {
                            if (binding.list.adapter == null){
                                // lmFull reads the seat adapter's current lmState on each call,
                                // not the state captured here; rejecting a request sends that
                                // user's uid to lmExit, which exits at once because it is not the
                                // current user.
                                binding.list.adapter = LmRequestAdapter(
                                    glide,
                                    { (binding.contentList.adapter as MicSeatAdapter).lmState.isFull },
                                    this@LiveMicFragment::lmExit
                                ) { uid -> liveViewModel.handleIntent(LiveEvent.LmAccept(uid)) }
                            }
                            with(binding.list.adapter as LmRequestAdapter) {
                                submitItems(lmState.lmRequestUser)
                            }
                        }
                    }else {
                        // Only a Requester sees the waiting text, built from the song owner's
                        // userName.
                        binding.firstText.isVisible = role.isRequester()
                        if (binding.firstText.isVisible){
                            binding.firstText.text = getString(R.string.link_microphone_waiting_accept_format,lmState.lmSong.userName)
                        }
                        binding.button.isVisible = true
                        binding.button.setText(
                            when(role){
                                ConnectRole.Requester -> R.string.link_microphone_cancel_apply
                                ConnectRole.Participator -> R.string.live_room_cancel_mic
                                else -> R.string.link_microphone_apply
                            }
                        )
                        // This tag is the role that onClick and lmExit read later.
                        binding.button.tag = role
                        binding.button.setOnClickListener (this@LiveMicFragment)
                    }
                }
        }
    }

    /**
     * Both parameters are ignored; any call starts the connect request.
     */
    private fun onStopLmConfirmed(di: DialogInterface, i:Int) {
        liveViewModel.handleIntent(LiveEvent.LmStart)
    }

    /**
     * Shows pending requests to the initiator; each ExtendedSong is used as a UidUser so its uid
     * can be passed to the accept and exit callbacks.
     */
    class LmRequestAdapter(
        private val glide: RequestManager,
        private val lmFull:()->Boolean,
        private val onLmExit:(Long)->Unit,
        private val onLmAccept:(Long)->Unit
    ): RecyclerView.Adapter<BindingViewHolder<LiveCpLmRequestBinding>>(),
        ItemViewHolder.ItemClickListener {

        /**
         * Replaced as a whole on every submit; positions in onChildClick index into this list.
         */
        private var items: List<ExtendedSong> = emptyList()

        @SuppressLint("NotifyDataSetChanged")
        fun submitItems(items: List<ExtendedSong>) {
            this.items = items
            // Every submit redraws all rows, which also re-runs the lmFull check in
            // onBindViewHolder.
            notifyDataSetChanged()
        }

        override fun onChildClick(view: View, position: Int) {
            // position must still be valid for items; a click after the list shrank would index
            // past its end.
            val uidUser: UidUser = items[position]
            when(view.id){
                // android.R.id.button1 accepts and android.R.id.button2 rejects, each with the
                // row's uid.
                android.R.id.button1 -> { onLmAccept(uidUser.uid) }
                android.R.id.button2 -> { onLmExit(uidUser.uid) }
            }
        }

        /**
         * Clicks on the row itself do nothing.
         */
        override fun onItemClick(view: View, position: Int) {

        }

        override fun onBindViewHolder(
            holder: BindingViewHolder<LiveCpLmRequestBinding>,
            position: Int
        ) {
            items[position].run {
                with(holder.binding){
                    name.text = userName
                    AvatarLoader.loadAvatar(this@run, glide, avatar)
                    AvatarLoader.loadLevel(this@run, glide, level)
                    // Accept is disabled while the seats are full; this is decided at bind time,
                    // so it only changes on the next submitItems.
                    positiveButton.isEnabled = !lmFull()
                }
            }
        }

        override fun getItemCount(): Int  = items.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindingViewHolder<LiveCpLmRequestBinding> {
            val binding = LiveCpLmRequestBinding.inflate(parent.inflater(), parent, false)
            // The holder, built with this adapter as its listener, handles clicks on both buttons.
            return BindingViewHolder(binding, this).also { holder->
                with(binding) {
                    positiveButton.setOnClickListener(holder)
                    negativeButton.setOnClickListener(holder)
                }
            }
        }
    }
}
