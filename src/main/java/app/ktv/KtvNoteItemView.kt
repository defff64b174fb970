/*
 * Builds one note item view from a KtvNote. Construction inflates the layout, shows either the
 * SVGA view for kind 3 or the ImageView otherwise, hands the asset to ImageLoader and registers
 * itself as the root's touch listener. Down and move events on the root are passed to the
 * KtvNoteTouchCallback. An up event that counts as a tap, when listener.wasDragged() returns true,
 * opens the note's extra through WebViewController; any other up event is passed to the callback
 * instead.
 */
package app.ktv

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import app.image.ImageLoader
import app.util2.AppLog
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.webview.WebViewController
import com.opensource.svgaplayer.SVGAImageView

class KtvNoteItemView(context: Context, info: KtvNote, listener: KtvNoteTouchCallback) :
    View.OnTouchListener {
    private val rootView: View
    private val noteInfo: KtvNote
    private val listener: KtvNoteTouchCallback
    private val noteIdText: String
    private val newBadgeView: ImageView
    /**
     * Raw x of the previous down or move event, so each move is measured against the last step
     * rather than the first touch.
     */
    private var lastRawX = 0f
    /**
     * Set once any single move step exceeds 5 px and cleared only by the next down, so it stays
     * true through the rest of that gesture.
     */
    private var moved = false

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so layout params depend on whichever container later adds
        // getRootView().
        rootView = inflater.inflate(R.layout.fragment_live_ktv_note_item, null)
        newBadgeView =
            rootView.findViewById(R.id.ktv_note_item_new_iv) as ImageView
        val iv =
            rootView.findViewById(R.id.ktv_note_item_iv) as ImageView?
        val svga =
            rootView.findViewById(R.id.ktv_note_item_svga) as SVGAImageView?
        iv!!.setVisibility(if (info.getKind() == 3) View.GONE else View.VISIBLE)
        svga!!.setVisibility(if (info.getKind() == 3) View.VISIBLE else View.GONE)
        noteInfo = info
        this.listener = listener
        // The index in decimal, for example "-1" for a note whose index was never set.
        noteIdText = Integer.toString(info.getIndex())
        AppLog.logKlog("ktv note--->>> KtvNoteItemView, info:" + info.getIndex()
            .toString() + ", type:" + info.getKind().toString() + ", url:" + info.getUrl())
        if (info.getKind() == 3) {
            ImageLoader.Companion.getInstance().loadSvga(
                info.getUrl(),
                info.getIndex(), info.getLyric(), svga
            )
        } else {
            // The last argument is true only for kind 2.
            ImageLoader.Companion.getInstance().loadImage(
                info.getUrl(), info.getIndex(),
                info.getLyric(), iv, info.getKind() == 2
            )
        }
        rootView.setOnTouchListener(this)
        // The badge starts hidden; only setNewBadgeVisibility or openLink change it afterwards.
        newBadgeView.setVisibility(View.GONE)
    }

    private fun openLink() {
        AppLog.logKlog("ktv note --->>> note item openLink")
        newBadgeView.setVisibility(View.GONE)
        val act = ActivityStackManager.getInstance().getTopActivity()
        // The note's extra string is handed to a controller built on the current top activity.
        WebViewController(act).handleOrder(noteInfo.getExtra(), null)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        AppLog.logKlog("ktv note --->>> note item onTouch:$v")
        // Touches on any other view fall through and return false.
        if (rootView == v) {
            val x = event.rawX
            val y = event.rawY
            AppLog.logKlog(
                "ktv note --->>> note item onTouch,x=" + x + ", y=" + y + ", action:" + event.action + ", clickable:" + listener.wasDragged()
            )
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    moved = false
                    lastRawX = x
                    listener.handleTouchEvent(event)
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    // The 5 px threshold applies per step, so a slow drag of 4 px per event, 20 px
                    // in total, never sets moved.
                    if (Math.abs(x - lastRawX) > 5f) {
                        moved = true
                    }
                    lastRawX = x
                    listener.handleTouchEvent(event)
                    return true
                }

                MotionEvent.ACTION_UP -> {
                    // For example, a down at x=100 followed by an up at x=103 with no large step
                    // counts as a tap; an up at x=106 does not.
                    if (Math.abs(x - lastRawX) < 5f && !moved &&
                        listener.wasDragged()
                    ) {
                        openLink()
                        return true
                    }
                    // A non-tap up is passed on but still returns false.
                    listener.handleTouchEvent(event)
                }

                else -> {}
            }
        }
        return false
    }

    fun getRootView(): View {
        return rootView
    }

    fun getNoteIdText(): String {
        return noteIdText
    }

    fun setNewBadgeVisibility(visible: Int) {
        newBadgeView.setVisibility(visible)
    }
}
