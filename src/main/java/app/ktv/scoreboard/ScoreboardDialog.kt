/*
 * Drives a scoreboard panel found inside the parent layout: the tag expands, collapses or toggles
 * the board, an owner-only button closes it, and a tips label appears once for five seconds. Board
 * state lives in Scoreboard.instance; click handlers change it first and then redraw from it via
 * refreshVisibility. release must be called to drop the pending tips callback on the main-thread
 * Handler.
 */
package app.ktv.scoreboard

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.scoreboard.Scoreboard
import app.scoreboard.ScoreboardState
import com.app.hero.ui.R

class ScoreboardDialog(private val context: Context, parent: FrameLayout) {
    private var contentView: RelativeLayout? = null
    private var contentLayout: RelativeLayout? = null
    private var tagView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ScoreboardDialogSeatAdapter? = null
    private var tipsView: TextView? = null
    private var handler: Handler? = null
    private var closeButton: LinearLayout? = null


    /**
     * The parent must contain these ids; if scoreboard_dialog is missing, the first !! access
     * throws.
     */
    init {
        contentView = parent.findViewById(R.id.scoreboard_dialog)
        contentLayout = contentView!!.findViewById(R.id.scoreboard_dialog_layout)
        tagView = contentView!!.findViewById(R.id.scoreboard_tag)
        handler = Handler(Looper.getMainLooper())

        tagView!!.setOnClickListener(View.OnClickListener { view -> onTagClick(view) })
        closeButton = contentView!!.findViewById(R.id.scoreboard_dialog_close)
        // Ownership is checked once at construction; a later change does not show or hide the
        // button.
        if (Scoreboard.instance.isOwner()) {
            closeButton!!.setVisibility(View.VISIBLE)
            closeButton!!.setOnClickListener(View.OnClickListener { view -> onCloseClick(view) })
        } else {
            closeButton!!.setVisibility(View.GONE)
        }
        recyclerView = contentView!!.findViewById(R.id.scoreboard_dialog_recycler_view)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        recyclerView!!.setLayoutManager(layoutManager)
        adapter = ScoreboardDialogSeatAdapter(context)
        recyclerView!!.setAdapter(adapter)

        tipsView = contentView!!.findViewById(R.id.scoreboard_tips)
    }

    private fun onTagClick(view: View) {
        // Three cases: Shown but collapsed only expands the panel; Shown and expanded hides the
        // board; not Shown makes it visible. The last two redraw through refreshVisibility.
        if (Scoreboard.instance.state === ScoreboardState.Shown && !this.isContentVisible) {
            setExpanded(true)
        } else {
            if (Scoreboard.instance.state === ScoreboardState.Shown) {
                Scoreboard.instance.setVisibility(false)
            } else {
                Scoreboard.instance.setVisibility(true)
            }
            refreshVisibility()
        }
    }

    private fun onCloseClick(view: View?) {
        if (Scoreboard.instance.state === ScoreboardState.Shown) {
            Scoreboard.instance.setVisibility(false)
        }

        refreshVisibility()
    }

    /**
     * Does nothing unless the board is Shown, so it cannot expand a hidden board; collapsing hides
     * only the content, not the tag.
     */
    fun setExpanded(expand: Boolean) {
        if (Scoreboard.instance.state === ScoreboardState.Shown) {
            if (expand) {
                contentLayout!!.setVisibility(View.VISIBLE)
                restoreRecyclerState()
                tagView!!.setText("收起")
            } else {
                contentLayout!!.setVisibility(View.INVISIBLE)
                tagView!!.setText("计分板")
            }
        }
    }

    fun reset() {
        contentLayout!!.setVisibility(View.INVISIBLE)
        contentView!!.setVisibility(View.VISIBLE)
        tagView!!.setText("计分板")
        tipsView!!.setVisibility(View.GONE)
    }


    /**
     * Shows the tips at most once per ready flag: markReady runs before display so later calls
     * return early, and a Closed board never shows them.
     */
    fun showTipsTemporarily() {
        if (Scoreboard.instance.state === ScoreboardState.Closed) {
            return
        }
        if (Scoreboard.instance.isReady()) {
            return
        }
        Scoreboard.instance.markReady()

        tipsView!!.setVisibility(View.VISIBLE)
        // Hidden after 5 * 1000 = 5000 ms unless release removes this callback first.
        handler!!.postDelayed(Runnable { this.hideTips() }, 5 * 1000)
    }

    /**
     * Saves the scroll position before notifyDataSetChanged and restores it after, so refreshing
     * the seats keeps the row where the user left it.
     */
    fun restoreRecyclerState() {
        val layoutManager = this.recyclerView!!.getLayoutManager()
        if (layoutManager != null) {
            //保存 recyclerview 的状态
            val state = layoutManager.onSaveInstanceState()

            adapter!!.notifyDataSetChanged()

            //恢复 recyclerview 的状态
            layoutManager.onRestoreInstanceState(state)
        }
    }

    fun refreshVisibility() {
        if (Scoreboard.instance.state === ScoreboardState.Shown) {
            contentLayout!!.setVisibility(View.VISIBLE)
            restoreRecyclerState()
            tagView!!.setText("收起")
        } else {
            contentLayout!!.setVisibility(View.INVISIBLE)
            tagView!!.setText("计分板")
        }
    }

    private fun hideTips() {
        tipsView!!.setVisibility(View.GONE)
    }

    fun release() {
        handler!!.removeCallbacksAndMessages(null)
    }

    /**
     * Reads the view's own visibility, which can differ from board state, e.g. Shown but
     * collapsed.
     */
    val isContentVisible: Boolean
        get() = contentLayout!!.getVisibility() == View.VISIBLE
}
