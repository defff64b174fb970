/*
 * Shows a bottom sheet dialog for setting up, starting, ending and switching the mode of the
 * live-room scoreboard held in Scoreboard.instance. The dialog builds its views once in init and
 * registers with NotifyManager, which reaches it by method name; close drops those registrations
 * and dismisses. Button handlers read the shared scoreboard state to pick a branch: local edits
 * while the board is closed, or a confirmation followed by a server call while it runs. Each
 * server call runs through WeakAsyncTask with a loading dialog shown around it. The result is
 * parsed in a handler that updates Scoreboard only when the response's "o" field is 0.
 */
package app.ktv.scoreboard

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.live2.LiveRoomManager
import app.scoreboard.Scoreboard
import app.scoreboard.ScoreboardState
import app.scoreboard.ScoreMode
import app.task.WeakAsyncTask
import app.util2.AppLog
import app.util2.ToastDialogHelper
import api.NotifyManager
import api.RoomApi
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.live.kt.scoreboard.KtvScoreboardChooseUserActivity
import com.app.hero.ui.webview.WebViewOfBrowseActivity
import org.json.JSONObject

/**
 * The constructor does all the setup, so each instance is a ready dialog that still needs
 * showDialog to appear; listeners registered in init stay until close runs.
 */
class LiveScoreboardDialog(private val context: Context) {

    private val contentView: View = LayoutInflater.from(context).inflate(R.layout.live_scoreboard_start_dialog_layout, null)
    private val dialog = Dialog(context, R.style.GiftDialogTranslucentBgStyle)

    /**
     * All lateinit views are assigned in init before refreshTypeViews runs there, so that call and
     * later clicks never see an uninitialised field.
     */
    private lateinit var alwaysLayout: LinearLayout
    private lateinit var alwaysTitle: TextView
    private lateinit var alwaysSubtitle: TextView
    private lateinit var micOnLayout: LinearLayout
    private lateinit var micOnTitle: TextView
    private lateinit var micOnSubtitle: TextView
    private lateinit var tipsView: TextView
    private lateinit var seatAdapter: LiveScoreboardSeatAdapter

    init {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(contentView)

        var window = dialog.getWindow()
        // The window sits at the bottom-left and is sized to the full screen width and the content
        // height, with the background dimmed to 0.3.
        window?.setGravity(Gravity.BOTTOM or Gravity.LEFT)
        window?.setDimAmount(0.3f)

        var p = window?.getAttributes()
        p?.width = ScreenAdapter.screenWidth
        p?.height = ScreenAdapter.getContentHeight()
        window?.setAttributes(p)

        contentView.findViewById<Button>(R.id.scoreboard_exit)?.setOnClickListener { onExitClick(it) }
        contentView.findViewById<TextView>(R.id.scoreboard_start_setting_btn)?.setOnClickListener { onSettingClick(it) }
        val btn = contentView.findViewById<TextView>(R.id.scoreboard_start_btn)
        // The label is chosen once from the state at construction and is not updated here when the
        // state later changes.
        btn.setText(if (Scoreboard.instance.state == ScoreboardState.Closed) "开始计分" else "结束计分")
        btn.setOnClickListener { onStartButtonClick(it) }
        alwaysLayout = contentView.findViewById(R.id.scoreboard_type_always) as LinearLayout
        alwaysTitle = contentView.findViewById(R.id.scoreboard_type_always_title) as TextView
        alwaysSubtitle = contentView.findViewById(R.id.scoreboard_type_always_subtitle) as TextView
        micOnLayout = contentView.findViewById(R.id.scoreboard_type_micOn) as LinearLayout
        micOnTitle = contentView.findViewById(R.id.scoreboard_type_micOn_title) as TextView
        micOnSubtitle = contentView.findViewById(R.id.scoreboard_type_micOn_subtitle) as TextView
        tipsView = contentView.findViewById(R.id.scoreboard_start_tips) as TextView
        // The tips text can be longer than its view, so a scrolling movement method lets it
        // scroll.
        tipsView.setMovementMethod(ScrollingMovementMethod.getInstance())
        alwaysLayout.setOnClickListener { onAlwaysClick(it) }
        micOnLayout.setOnClickListener { onMicOnClick(it) }

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.scoreboard_start_recycler_view)
        val layoutManager = LinearLayoutManager(context)
        // Seats are laid out in a single horizontal row; the adapter reads its data on its own,
        // and this dialog only asks it to redraw.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL)
        recyclerView.setLayoutManager(layoutManager)
        seatAdapter = LiveScoreboardSeatAdapter(context)
        recyclerView.setAdapter(seatAdapter)

        val historyBtn = contentView.findViewById<TextView>(R.id.scoreboard_start_history)
        // The history entry appears only when customTitle is non-null, because openHistory passes
        // customTitle as the page URL.
        if (Scoreboard.instance.customTitle != null) {
           historyBtn.setOnClickListener { onHistoryClick(it) }
           historyBtn.setVisibility(View.VISIBLE)
        } else {
            historyBtn.setVisibility(View.GONE)
        }

        // Must stay after the view lookups above, since it writes to those views.
        refreshTypeViews()

        // Listeners are invoked by method name
        NotifyManager.getInstance().addListener(this, "updateSeatList", "update_scoreboard_seats")
        // The registered names must match the public methods updateSeatList and close, so renaming
        // either method breaks these notifications.
        NotifyManager.getInstance().addListener(this, "close", "closeScoreboardView")
    }

    /**
     * Used both by the exit button and by the "closeScoreboardView" notification; it removes both
     * keys registered in init before dismissing, and the isShowing check makes a second call
     * harmless.
     */
    fun close() {
        NotifyManager.getInstance().removeKey("closeScoreboardView")
        NotifyManager.getInstance().removeKey("update_scoreboard_seats")
        if (dialog.isShowing()) {
            dialog.dismiss()
        }
    }

    /**
     * A closed scoreboard is reset before showing so setup starts fresh, while a running one keeps
     * its data; the seat list is refreshed after show.
     */
    fun showDialog() {
        val sb = Scoreboard.instance
        if (sb.state == ScoreboardState.Closed) {
            sb.reset()
        }
        dialog.show()
        updateSeatList()
    }

    private fun onExitClick(view: View) {
        close()
    }

    private fun onSettingClick(view: View) {
        chooseUser()
    }

    private fun onStartButtonClick(view: View) {
        onScoreboardButtonClick()
    }

    private fun onAlwaysClick(view: View) {
        onTypeSelected(ScoreMode.Always)
    }

    private fun onMicOnClick(view: View) {
        onTypeSelected(ScoreMode.MicOn)
    }

    private fun onHistoryClick(view: View) {
        openHistory()
    }

    /**
     * Running board: ask for confirmation before ending. Closed board: start only when at least
     * one seat other than the host's own is chosen. For example, a count of 0 shows a failure
     * toast and sends nothing.
     */
    private fun onScoreboardButtonClick() {
        val sb = Scoreboard.instance
        if (sb.state != ScoreboardState.Closed) {
            ToastDialogHelper.showMessageDialog(ActivityStackManager.getInstance().getLiveMainActivity(),
                    "温馨提示",
                    "结束计分板后，将清除本次的\n统计分数，是否确认关闭？",
                    "结束",
                    "暂时不要") { i -> onEndConfirmed(i) }
        } else {
            if (sb.countNonSelfSeats() < 1) {
                ToastDialogHelper.showFailToast("请至少选择一位计分对象!")
            } else {
                startScoreboard()
            }
        }
    }

    /**
     * While closed, the mode changes locally and at once. While running, a different mode needs
     * confirmation and a server call, and picking the current mode does nothing.
     */
    private fun onTypeSelected(type: ScoreMode) {
        val sb = Scoreboard.instance
        if (sb.state == ScoreboardState.Closed) {
            sb.mode = type
            refreshTypeViews()
        } else {
            if (sb.mode != type) {
                ToastDialogHelper.showMessageDialog(ActivityStackManager.getInstance().getLiveMainActivity(),
                        "",
                        "变更计分方式会导致统计的计分结果发生改变，确定要更改计分方式吗？",
                        "立即变更",
                        "暂时不要") { i -> onTypeChangeConfirmed(type, i) }
            }
        }
    }

    /**
     * The message dialog reports a button index; only 1 leads to ending the board, and any other
     * value leaves it running.
     */
    private fun onEndConfirmed(i1: Int) {
        if (i1 == 1) {
            endScoreboard()
        }
    }

    /**
     * As with ending, only index 1 sends the change; the local mode is not touched until the
     * server accepts it.
     */
    private fun onTypeChangeConfirmed(type: ScoreMode, i1: Int) {
        if (i1 == 1) {
            sendTypeChange(type)
        }
    }

    /**
     * The selected option gets the highlight background and black text, and the other option is
     * cleared and gets white text. Any mode other than MicOn highlights Always.
     */
    private fun refreshTypeViews() {
        val sb = Scoreboard.instance
        val isMicOn = sb.mode == ScoreMode.MicOn
        if (isMicOn) {
            micOnLayout.setBackgroundResource(R.drawable.scoreboard_type_btn_bg)
            micOnTitle.setTextColor(Color.BLACK)
            micOnSubtitle.setTextColor(Color.BLACK)
            alwaysLayout.setBackgroundResource(0)
            alwaysTitle.setTextColor(Color.WHITE)
            alwaysSubtitle.setTextColor(Color.WHITE)
        } else {
            alwaysLayout.setBackgroundResource(R.drawable.scoreboard_type_btn_bg)
            alwaysTitle.setTextColor(Color.BLACK)
            alwaysSubtitle.setTextColor(Color.BLACK)
            micOnLayout.setBackgroundResource(0)
            micOnTitle.setTextColor(Color.WHITE)
            micOnSubtitle.setTextColor(Color.WHITE)
        }
        tipsView.setText(sb.mode.describe())
    }

    /**
     * Posts to the main looper so the adapter is refreshed on the UI thread, whatever thread the
     * notification arrives on.
     */
    fun updateSeatList() {
        Handler(Looper.getMainLooper()).post {
            refreshSeatList()
        }
    }

    private fun refreshSeatList() {
        seatAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing when no live main activity exists. Seats are saved before the chooser opens,
     * and the chooser is started from that activity with request code 2, so its result goes there
     * and not to this dialog.
     */
    private fun chooseUser() {
        val liveMainActivity = ActivityStackManager.getInstance().getLiveMainActivity()
        if (liveMainActivity != null) {
            Scoreboard.instance.saveSeats()
            val intent = Intent(liveMainActivity, KtvScoreboardChooseUserActivity::class.java)
            liveMainActivity.startActivityForResult(intent, 2)
        }
    }

    /**
     * The loading dialog is shown before the request and hidden in the done callback, which then
     * hands the raw response to handleStartResponse on the dialog passed in as target.
     */
    private fun startScoreboard() {
        val activity = ActivityStackManager.getInstance().getLiveMainActivity()
        WeakAsyncTask.AsyncFactory
            .create<LiveScoreboardDialog, String?>(this)
            .setPreExecute(object : Consumer<LiveScoreboardDialog> {
                override fun accept(target: LiveScoreboardDialog) {
                    if (activity != null) {
                        activity.showLoadingDialog(null)
                    }
                }
            })
            .setAsyncExec(object : Transformer<LiveScoreboardDialog, String?> {
                // Sends the current singer, the task id and the ids of the joined seats. Any
                // exception is printed and turns into null, which handleStartResponse treats as
                // failure.
                override fun apply(target: LiveScoreboardDialog): String? {
                    try {
                        val api = RoomApi()
                        val lmm = LiveRoomManager.getInstance()
                        val singerId = lmm.getCurrentSingerId()
                        val sb = Scoreboard.instance
                        val taskId = sb.taskId
                        val joinSeatUserIds = sb.joinSeatUserIds()
                        return api.updateKtvScoreboard(singerId, taskId, joinSeatUserIds)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }
            })
            .setDoneCallback(object : BiCallback<LiveScoreboardDialog, String?> {
                override fun accept(target: LiveScoreboardDialog, res: String?) {
                    if (activity != null) {
                        activity.dismissLoadingDialog()
                    }
                    target.handleStartResponse(res)
                }
            })
            .start()
    }

    /**
     * Skips all work if the live activity is destroyed or finishing. Success needs a non-null,
     * parseable response whose "o" is 0; for example {"o":0,...} starts the board from the full
     * object, refreshes the activity and closes the dialog. A null response, bad JSON or any other
     * "o" shows a failure toast and leaves the dialog open.
     */
    private fun handleStartResponse(res: String?) {
        val activity = ActivityStackManager.getInstance().getLiveMainActivity()
        if (!activity.destroyed && !activity.isFinishing()) {
            var ok = false
            if (res != null) {
                try {
                    val obj = JSONObject(res)
                    if (!obj.isNull("o") && obj.getInt("o") == 0) {
                        Scoreboard.instance.startScoreboard(obj)
                        activity.onWcRefresh()
                        ok = true
                    }
                } catch (e: Exception) {
                }
            }
            if (ok) {
                close()
            } else {
                ToastDialogHelper.showFailToast("开启计分板失败！\n请稍后再试...")
            }
        }
    }

    /**
     * Same task pattern as startScoreboard, but it asks the server to close the current task and
     * sends its result to handleEndResponse.
     */
    private fun endScoreboard() {
        val activity = ActivityStackManager.getInstance().getLiveMainActivity()
        WeakAsyncTask.AsyncFactory
            .create<LiveScoreboardDialog, String?>(this)
            .setPreExecute(object : Consumer<LiveScoreboardDialog> {
                override fun accept(target: LiveScoreboardDialog) {
                    if (activity != null) {
                        activity.showLoadingDialog(null)
                    }
                }
            })
            .setAsyncExec(object : Transformer<LiveScoreboardDialog, String?> {
                override fun apply(target: LiveScoreboardDialog): String? {
                    try {
                        val api = RoomApi()
                        val lmm = LiveRoomManager.getInstance()
                        val singerId = lmm.getCurrentSingerId()
                        val sb = Scoreboard.instance
                        val taskId = sb.taskId
                        return api.closeKtvScoreboard(singerId, taskId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }
            })
            .setDoneCallback(object : BiCallback<LiveScoreboardDialog, String?> {
                override fun accept(target: LiveScoreboardDialog, res: String?) {
                    if (activity != null) {
                        activity.dismissLoadingDialog()
                    }
                    target.handleEndResponse(res)
                }
            })
            .start()
    }

    /**
     * ok starts true and is cleared for a null response, bad JSON or a non-zero "o"; only a clean
     * success ends the game and closes the dialog.
     */
    private fun handleEndResponse(res: String?) {
        val activity = ActivityStackManager.getInstance().getLiveMainActivity()
        if (!activity.destroyed && !activity.isFinishing()) {
            var ok = true
            if (res != null) {
                try {
                    val obj = JSONObject(res)
                    if (!obj.isNull("o") && obj.getInt("o") == 0) {
                        // optString returns an empty string for a missing key, so both branches
                        // below pass "" when "n" is absent or empty. For example,
                        // {"o":0,"n":"abc"} passes "abc" to endGame.
                        val n = obj.optString("n")
                        if (n != null && n.length > 0) {
                            Scoreboard.instance.endGame(n)
                        } else {
                            Scoreboard.instance.endGame("")
                        }
                    } else {
                        ok = false
                    }
                } catch (e: Exception) {
                    ok = false
                }
            } else {
                ok = false
            }
            if (ok) {
                close()
            } else {
                ToastDialogHelper.showFailToast("关闭计分板失败！\n请稍后再试...")
            }
        }
    }

    /**
     * Runs only after the user confirms a mode change on a running board; the local mode is
     * updated only from the done callback after success.
     */
    private fun sendTypeChange(type: ScoreMode) {
        val activity = ActivityStackManager.getInstance().getLiveMainActivity()
        WeakAsyncTask.AsyncFactory
            .create<LiveScoreboardDialog, String?>(this)
            .setPreExecute(object : Consumer<LiveScoreboardDialog> {
                override fun accept(target: LiveScoreboardDialog) {
                    if (activity != null) {
                        activity.showLoadingDialog(null)
                    }
                }
            })
            .setAsyncExec(object : Transformer<LiveScoreboardDialog, String?> {
                override fun apply(target: LiveScoreboardDialog): String? {
                    try {
                        val api = RoomApi()
                        val lmm = LiveRoomManager.getInstance()
                        val singerId = lmm.getCurrentSingerId()
                        val sb = Scoreboard.instance
                        val taskId = sb.taskId
                        // The mode is sent as the enum ordinal, so reordering the ScoreMode
                        // constants changes the value the server receives.
                        val mode = type.ordinal
                        return api.updateRoomScoreboardType(singerId, taskId, mode)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }
            })
            .setDoneCallback(object : BiCallback<LiveScoreboardDialog, String?> {
                override fun accept(target: LiveScoreboardDialog, res: String?) {
                    // The raw response is logged before any checks, including a null one.
                    AppLog.logChunked("scoreboard", "updateRoomScoreboardType res:" + res)
                    if (activity != null) {
                        activity.dismissLoadingDialog()
                    }
                    var ok = true
                    // When the activity is gone, nothing is applied and no toast is shown, even
                    // though the loading dialog was already dismissed above.
                    if (activity != null && !activity.destroyed && !activity.isFinishing()) {
                        if (res != null) {
                            try {
                                val obj = JSONObject(res)
                                if (!obj.isNull("o") && obj.getInt("o") == 0) {
                                    ok = true
                                } else {
                                    ok = false
                                }
                            } catch (e: Exception) {
                                ok = false
                            }
                        } else {
                            ok = false
                        }
                        // On success the local mode and the highlight are updated and the activity
                        // is refreshed. The response is then passed on only while the board is
                        // running; it is non-null here because ok stays true only for a parsed
                        // response.
                        if (ok) {
                            val sb = Scoreboard.instance
                            sb.mode = type
                            refreshTypeViews()
                            val liveMainActivity = ActivityStackManager.getInstance().getLiveMainActivity()
                            liveMainActivity?.onWcRefresh()
                            if (sb.state != ScoreboardState.Closed) {
                                val sb = Scoreboard.instance
                                sb.changeScoreboardType(res!!)
                            }
                        } else {
                            ToastDialogHelper.showFailToast("变更计分方式失败! \n请稍后再试...")
                        }
                    }
                }
            })
            .start()
    }

    /**
     * Opens the in-app browser on customTitle, which is only reachable when the history button was
     * made visible in init.
     */
    private fun openHistory() {
        val intent = Intent(ActivityStackManager.getInstance().getLiveMainActivity(), WebViewOfBrowseActivity::class.java)
        intent.putExtra("key_url", Scoreboard.instance.customTitle)
        intent.putExtra("key_ui_type", 0)
        ActivityStackManager.getInstance().getLiveMainActivity().startActivity(intent)
    }
}
