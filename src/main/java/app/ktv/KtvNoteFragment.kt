/*
 * Hosts a horizontal drawer of note items that slides in from the right screen edge and leaves a
 * 45dp handle on screen when collapsed. onCreate reads the note list from the fragment arguments.
 * onViewCreated sizes the drawer from the note count and binds its views, then populateNotes
 * builds one item view per note. A background thread then fetches counts that switch each item's
 * new badge on or off. Touches on the drawer and arrow, plus those that item views forward through
 * the callback interface, drive dragging, tapping and flinging, and all of these share the
 * expanded and animating flags with expand, collapse and the animator's end listener.
 */
package app.ktv

import android.animation.Animator
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.image.ImageLoader
import app.message2.MessageManager
import app.model4.CountStats
import app.util2.AppLog
import app.util2.AppUtils
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter

class KtvNoteFragment : Fragment(), View.OnTouchListener, KtvNoteTouchCallback {
    private var rootView: View? = null
    private var noteLayout: LinearLayout? = null
    private var noteGroup: LinearLayout? = null
    private var arrowView: ImageView? = null
    private var noteList: ArrayList<KtvNote>? = null

    /**
     * The state the drawer is in or heading to; it flips as soon as a slide starts, not when the
     * slide ends.
     */
    private var expanded = true
    /**
     * True from the start of a slide until the animator ends or is cancelled; while set, onTouch
     * ignores events and expand and collapse do nothing.
     */
    private var animating = false
    private var dragged = false
    /**
     * minX is the drawer's x when fully open and maxX its x when only the handle shows; slideBy
     * clamps drags into this range.
     */
    private var minX = 0f
    private var maxX = 0f
    private var downX = 0f
    private var lastX = 0f

    /**
     * All sizes are converted from dp once, at construction, so they hold pixel values from here
     * on.
     */
    private val handleWidth = AppUtils.dpToPx(45f)
    private val tapSlop = AppUtils.dpToPx(5f)
    private val flingThreshold = AppUtils.dpToPx(10f)
    private val itemWidth = AppUtils.dpToPx(68f)
    private val itemHeight = AppUtils.dpToPx(65f)
    private val maxGroupWidth = AppUtils.dpToPx(272f)
    private var slideAnimator: ViewPropertyAnimator? = null

    private val noteViews = ArrayList<KtvNoteItemView>()
    private val noteRepository = KtvNoteRepository()

    init {
        // Set here because it depends only on the screen width; minX waits for updateNoteGroup
        // because it also needs the note count.
        maxX = (ScreenAdapter.screenWidth - handleWidth).toFloat()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // Only a Serializable ArrayList is accepted; any other value leaves noteList null,
            // which hides the drawer.
            val list = args.getSerializable("note_list")
            if (list is ArrayList<*>) {
                @Suppress("UNCHECKED_CAST")
                noteList = list as ArrayList<KtvNote>
            } else {
                noteList = null
            }
        }
        AppLog.logKlog("ktv note --->>> onCreate noteList:$noteList")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the layout's root parameters are not resolved against
        // the container.
        return LayoutInflater.from(activity).inflate(
                R.layout.fragment_live_ktv_note_layout,
                null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view
        expanded = true

        noteLayout = view.findViewById<View>(R.id.ktv_note_layout) as LinearLayout?
        noteGroup = view.findViewById<View>(R.id.ktv_note_group) as LinearLayout?
        arrowView = view.findViewById<View>(R.id.ktv_note_arrow_view) as ImageView?
        AppLog.logKlog(
                "ktv note --->>> onViewCreated SW:" + ScreenAdapter.screenWidth
                        + ", mw:" + handleWidth + ", max_x:" + maxX
        )

        // updateNoteGroup runs first so the group width, minX and the animator exist before items
        // are added.
        updateNoteGroup()
        populateNotes()
    }

    private fun updateNoteGroup() {
        // With no notes the drawer is hidden and its listeners removed, and minX and the animator
        // stay unset, so expand and collapse return early.
        val noteCount = if (noteList != null) noteList!!.size else 0
        if (noteCount < 1) {
            if (noteLayout != null) {
                noteLayout!!.visibility = View.GONE
            }
            noteLayout!!.setOnTouchListener(null)
            rootView!!.findViewById<View>(R.id.ktv_note_arrow_view).setOnTouchListener(null)
            return
        }

        noteLayout!!.setOnTouchListener(this)
        rootView!!.findViewById<View>(R.id.ktv_note_arrow_view).setOnTouchListener(this)
        // Example: five notes give 5 × 68dp = 340dp, capped to 272dp, so minX is screen width −
        // 45dp − 272dp and the whole drawer is 317dp wide.
        var groupWidth = itemWidth * noteCount
        if (groupWidth > maxGroupWidth) {
            groupWidth = maxGroupWidth
        }
        minX = (ScreenAdapter.screenWidth - handleWidth - groupWidth).toFloat()

        val groupParas = noteGroup?.layoutParams
        if (groupParas != null) {
            groupParas.width = groupWidth
        }

        noteGroup?.layoutParams = groupParas
        val layoutParams = noteLayout!!.layoutParams
        layoutParams.width = groupWidth + handleWidth
        noteLayout!!.layoutParams = layoutParams
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            noteLayout!!.elevation = 10f
            noteLayout!!.translationZ = 5f
        }

        // One animator is reused for every slide; its listener sends both end and cancel to
        // completeSlide so animating gets cleared either way.
        slideAnimator = noteLayout!!.animate()
        slideAnimator!!.setListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
                onSlideAnimationEnd(this@KtvNoteFragment)
            }

            override fun onAnimationEnd(animation: Animator) {
                onSlideAnimationEnd(this@KtvNoteFragment)
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })

        updateArrowIcon()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLog.logKlog("ktv note --->>> LiveKtvNoteFragment onDestroy ")
        noteViews.clear()
    }

    override fun onResume() {
        super.onResume()
        AppLog.logKlog("ktv note --->>> LiveKtvNoteFragment onResume")
    }

    override fun onStart() {
        super.onStart()
        AppLog.logKlog("ktv note --->>> LiveKtvNoteFragment onStart ")
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        AppLog.logKlog(
                "ktv note --->>> onTouch view=" + view + "  isExpanded=" + expanded + ", ar:" + animating
        )
        // Events are consumed even while animating, so a drag cannot begin in the middle of a
        // slide.
        if (!animating) {
            handleTouchEvent(event)
        }
        return true
    }

    /**
     * Down records the start x, move drags the drawer with the finger, and up or cancel picks the
     * final state and animates to its edge.
     */
    override fun handleTouchEvent(event: MotionEvent) {
        var transX: Float
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                downX = event.rawX
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                animating = true
                var nextExpanded = expanded
                val distanceX = Math.abs(event.rawX - downX)
                var shouldAnimate: Boolean
                // Released while moving towards the current state's edge: toggle on a fling or a tap
                if (nextExpanded && event.rawX >= downX || !nextExpanded && event.rawX <= downX) {
                    shouldAnimate = true
                    if (distanceX > flingThreshold
                            || distanceX < tapSlop
                    ) {
                        nextExpanded = !nextExpanded
                    }
                } else {
                    // A release against the toggle direction never changes state; it animates back
                    // only if the finger moved, otherwise animating is cleared here because no end
                    // callback will follow.
                    shouldAnimate = distanceX > 0.0f
                }

                expanded = nextExpanded
                if (shouldAnimate) {
                    val targetX = if (expanded) minX else maxX
                    // Translation is measured from the layout's left, so subtracting left turns
                    // the target x into a translation; slideBy sets x, which is left plus
                    // translationX, so both work in the same frame.
                    transX = targetX - noteLayout!!.left
                    AppLog.logKlog("ktv note --->>> onTouchNoteItem transX:" + transX + " ")
                    slideAnimator!!.translationX(transX).setDuration(300)
                            .setInterpolator(
                                    AccelerateDecelerateInterpolator()
                            )
                } else {
                    animating = false
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val moveX = event.rawX
                // dragged is cleared once a single move step exceeds 5 pixels.
                if (Math.abs(moveX - lastX) > 5.0f) {
                    dragged = false
                }
                // Each delta is taken from the previous event, not downX, so the drawer follows
                // the finger step by step and stays clamped.
                slideBy(moveX - lastX)
                lastX = event.rawX
            }

            else -> {}
        }
    }

    /**
     * Reached from the animator listener once a slide ends or is cancelled; clearing animating
     * lets touches through again.
     */
    private fun completeSlide() {
        updateArrowIcon()
        animating = false
        AppLog.logKlog(
                "ktv note --->>> animationCompleted max:" + maxX + ", min:"
                        + minX + ", x:" + noteLayout!!.x + ",l:" + noteLayout!!.left
        )
    }

    override fun wasDragged(): Boolean {
        return dragged
    }

    private fun updateArrowIcon() {
        // dragged is set to match expanded, and the arrow shows the close line when expanded and
        // the open line when collapsed.
        dragged = expanded
        val arrowId = if (dragged) {
            R.drawable.ktv_note_line_close
        } else {
            R.drawable.ktv_note_line_open
        }

        val imageLoader = ImageLoader.Companion
        imageLoader.loadResource(arrowId, arrowView!!)
    }

    private fun slideBy(distanceX: Float) {
        var x = noteLayout!!.x + distanceX
        if (x < minX) {
            x = minX
        } else if (x > maxX) {
            x = maxX
        }
        noteLayout!!.x = x
    }

    /**
     * Opens the drawer from code; returns early when not set up, already open or mid-slide. The
     * flag is flipped before animating and flipped back if starting the animation throws.
     */
    fun expand() {
        AppLog.logKlog("ktv note --->>> expanded isExpanded:$expanded ")
        if (noteLayout == null || slideAnimator == null) {
            return
        }
        if (!animating && !expanded) {
            try {
                animating = true
                expanded = !expanded
                val transX = minX - noteLayout!!.left
                slideAnimator!!.translationX(transX).setDuration(300).setInterpolator(
                        AccelerateDecelerateInterpolator()
                )
            } catch (ignored: Exception) {
                animating = false
                expanded = !expanded
            }
        }
    }

    /**
     * Mirrors expand, sliding to maxX so only the handle stays on screen.
     */
    fun collapse() {
        if (noteLayout == null || slideAnimator == null) {
            return
        }
        if (!animating && expanded) {
            try {
                animating = true
                expanded = !expanded
                val transX = maxX - noteLayout!!.left
                slideAnimator!!.translationX(transX).setDuration(300).setInterpolator(
                        AccelerateDecelerateInterpolator()
                )
            } catch (ignored: Exception) {
                animating = false
                expanded = !expanded
            }
        }
    }

    /**
     * Needs an attached activity and the views from onViewCreated; it removes all items first, so
     * calling it again replaces items rather than appending.
     */
    fun populateNotes() {
        AppLog.logKlog("ktv note --->>> updateNotes, activity:" + activity)
        val activity = activity
        if (activity == null) {
            return
        }
        if (noteGroup != null) {
            noteGroup!!.removeAllViews()
        }

        AppLog.logKlog("ktv note --->>> updateNotes removeAllViews()")
        if (noteLayout != null && !noteList.isNullOrEmpty()) {
            noteLayout!!.visibility = View.VISIBLE
        }

        val itemParams = LinearLayout.LayoutParams(itemWidth, itemHeight)
        noteViews.clear()
        for (note in noteList.orEmpty()) {
            val noteView = KtvNoteItemView(activity, note, this)
            noteGroup!!.addView(noteView.getRootView(), itemParams)
            noteViews.add(noteView)
        }

        val fragment = this
        // Each call starts a new thread for the count fetch, keeping that work off the main
        // thread.
        Thread(
                Runnable { postNoteStates(fragment) }
        ).start()
    }

    companion object {
        @JvmStatic
        fun onSlideAnimationEnd(fragment: KtvNoteFragment) {
            fragment.completeSlide()
        }

        // Runs off the main thread; badge visibility is applied back on the main thread
        private fun postNoteStates(fragment: KtvNoteFragment) {
            try {
                // A null result or any exception leaves every badge unchanged.
                val countStats = MessageManager.getInstance().fetchNewMsgCount()
                if (countStats != null) {
                    HeroApplication.postToMainThread(
                            Runnable { applyNoteVisibility(fragment, countStats) }
                    )
                }
            } catch (ignored: Exception) {
                return
            }

        }

        /**
         * Shows the badge on each item whose note id text is named in the stats and hides it on
         * the rest.
         */
        private fun applyNoteVisibility(fragment: KtvNoteFragment, countStats: CountStats) {
            try {
                for (noteView in fragment.noteViews) {
                    if (countStats.containsName(noteView.getNoteIdText())) {
                        noteView.setNewBadgeVisibility(View.VISIBLE)
                    } else {
                        noteView.setNewBadgeVisibility(View.GONE)
                    }
                }
            } catch (ignored: Exception) {
                return
            }
        }
    }
}
