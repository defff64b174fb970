/*
 * Lets the user choose which room members the KTV scoreboard scores, using a vertical user list
 * filtered by a search box and a horizontal strip of chosen seats; seat counts, saving and
 * restoring go through the shared Scoreboard.instance. Confirming, or leaving with changes, runs
 * confirmSelection. It restores seats when the scoreboard is Closed, finishes when nothing
 * changed, or otherwise posts the saved seat ids through RoomApi on a WeakAsyncTask and applies
 * the JSON reply. The activity is also the user adapter's callback, opening a UserInfoDialog whose
 * mention, message and gift actions lead back toward LiveMainActivity.
 */
package com.app.hero.ui.live.kt.scoreboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.dialog2.MessageCallback
import app.dialog2.UserInfoDialog
import app.gift2.SongInfo2
import app.gift2.UserInfo2
import app.ktv.scoreboard.ScoreboardChooseUserAdapter
import app.ktv.scoreboard.ScoreboardSeatAdapter
import app.ktv.scoreboard.SoftKeyboardObserver
import app.live2.LiveRoomManager
import app.scoreboard.Scoreboard
import app.scoreboard.ScoreboardState
import app.task.WeakAsyncTask
import app.user.UserInfoListener
import app.util2.AppLog
import app.util2.ToastDialogHelper
import api.NotifyManager
import api.RoomApi
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.TopBarView
import com.app.hero.ui.live.LiveGiftTypeActivity
import com.app.hero.ui.live.LiveMainActivity
import org.json.JSONObject

/**
 * 计分界面，选择计分对象
 */
class KtvScoreboardChooseUserActivity : SwipeBackActivity(), MessageCallback, UserInfoListener {

    private var userRecyclerView: RecyclerView? = null
    private var userAdapter: ScoreboardChooseUserAdapter? = null
    private var topBar: TopBarView? = null

    private var selectedRecyclerView: RecyclerView? = null
    private var selectedAdapter: ScoreboardSeatAdapter? = null
    private var confirmButton: TextView? = null
    private var searchEdit: EditText? = null
    private var searchCancel: TextView? = null
    /**
     * At most one dialog is kept; onUserInfo dismisses the previous one before creating another,
     * and onDestroy dismisses whatever is left.
     */
    private var userInfoDialog: UserInfoDialog? = null
    /**
     * Fetched lazily on the first hideKeyboard call and reused afterwards.
     */
    private var inputMethodManager: InputMethodManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_scoreboard_choose_user_layout)
        initViews()
        // Registered under a key that onDestroy removes, so pushes to this key only reach the
        // activity while it is alive.
        NotifyManager.getInstance()
            .addListener(this, "updateSelectedSeats", "update_scoreboard_selected_seats")
        SoftKeyboardObserver.attach(
            this,
            object : SoftKeyboardObserver.OnSoftKeyBoardChangeListener {
                // The cancel label is hidden while the keyboard is up and shown again when it
                // closes; its own click handler also hides it.
                override fun onKeyboardShown(height: Int) {
                    val cancel: TextView? = searchCancel
                    cancel?.setVisibility(View.GONE)
                }

                override fun onKeyboardHidden(height: Int) {
                    val cancel: TextView? = searchCancel
                    cancel?.setVisibility(View.VISIBLE)
                }
            })
        // With swipe-back off, leaving goes through handleBack from the back key or the top bar's
        // left layout, both of which check for unsaved changes.
        setSwipeEnabled(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        userInfoDialog?.dismissDialog()
        userInfoDialog = null
        // Releases the user adapter's update registration alongside the dialog and notify key, so
        // nothing keeps calling into a destroyed activity.
        userAdapter?.unregisterUpdates()
        NotifyManager.getInstance().removeKey("update_scoreboard_selected_seats")
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        AppLog.getInstance().logDebug("onKeyDown")
        // 4 is KeyEvent.KEYCODE_BACK; the event is consumed so the default finish never runs and
        // handleBack decides instead.
        return if (event.getKeyCode() == 4) {
            handleBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private fun handleBack() {
        AppLog.logChunked("scoreboard", "点击返回")
        // Only a changed selection triggers the prompt; with a null adapter or no change the
        // activity simply closes.
        if (userAdapter != null && userAdapter!!.isSelectionChanged) {
            showUnsavedDialog()
        } else {
            finish()
        }
    }

    private fun showUnsavedDialog() {
        ToastDialogHelper.showMessageDialog(
            this,
            "温馨提示", "更改的计分对象尚未保存!", "保存", "不保存"
        ) { selection -> onExitDialogResult(selection) }
    }

    private fun onExitDialogResult(selection: Int) {
        // Selection 1 submits through confirmSelection(false), which skips the at-least-one check;
        // any other value calls saveSeats and closes without a request.
        if (selection == 1) {
            confirmSelection(false)
        } else {
            Scoreboard.instance.saveSeats()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the current search text when returning, because the list may have changed
        // while away; empty text clears the filter instead.
        if (searchEdit!!.getText().length == 0) {
            userAdapter?.clearFilter()
        } else if (userAdapter != null) {
            val filter: Filter? = userAdapter!!.filter
            filter?.filter(searchEdit!!.getText())
        }
        // Refreshes the strip and confirm label in case seats changed while the activity was
        // paused.
        updateSelectedSeats()
    }

    private fun hideKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        }
        inputMethodManager?.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0)
    }

    private fun confirmSelection(checkCount: Boolean) {
        // The order of checks matters: with checkCount true and 0 non-self seats the toast shows
        // and the activity stays open, even if the scoreboard is Closed. A Closed scoreboard then
        // only restores seats locally, and a network request is sent only for a changed selection.
        if (checkCount && Scoreboard.instance.countNonSelfSeats() < 1) {
            ToastDialogHelper.showFailToast("请至少选择一位计分对象!")
        } else if (Scoreboard.instance.state === ScoreboardState.Closed) {
            Scoreboard.instance.restoreSeats()
            finish()
        } else if (userAdapter != null && userAdapter!!.isSelectionChanged) {
            sendSeatsRequest()
        } else {
            finish()
        }
    }

    private fun initViews() {
        topBar = findViewById(R.id.scoreboard_choose_user_top_bar) as TopBarView?
        topBar!!.setTitle("选择计分对象")
        topBar!!.findViewById<LinearLayout>(R.id.topLeftLayout)
            .setOnClickListener { handleBack() }
        userRecyclerView =
            findViewById(R.id.scoreboard_choose_user_recycler_view) as RecyclerView?
        val userLayoutManager = LinearLayoutManager(this)
        userLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        userRecyclerView!!.setLayoutManager(userLayoutManager)
        userAdapter = ScoreboardChooseUserAdapter(this, this)
        userRecyclerView!!.setAdapter(userAdapter)
        userRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            public override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

            public override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // 1 is RecyclerView.SCROLL_STATE_DRAGGING: once the user starts dragging the list,
                // the search box loses focus and the keyboard is hidden.
                if (newState == 1) {
                    searchEdit?.clearFocus()
                    hideKeyboard()
                }
            }
        })
        selectedRecyclerView =
            findViewById(R.id.scoreboard_choose_selected_user_recycler_view) as RecyclerView?
        val selectedLayoutManager = LinearLayoutManager(this)
        // Selected seats form a horizontal strip.
        selectedLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        selectedRecyclerView!!.setLayoutManager(selectedLayoutManager)
        selectedAdapter = ScoreboardSeatAdapter(this)
        selectedRecyclerView!!.setAdapter(selectedAdapter)
        confirmButton = findViewById(R.id.scoreboard_choose_confirm_btn) as TextView?
        confirmButton?.setOnClickListener { confirmSelection(true) }
        searchEdit = findViewById(R.id.scoreboard_choose_user_search_et) as EditText?
        searchEdit!!.addTextChangedListener(object : TextWatcher {
            public override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            // Each keystroke refilters the user list with the full current text.
            public override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (userAdapter != null) {
                    val filter: Filter? = userAdapter!!.filter
                    filter?.filter(s)
                }
            }

            public override fun afterTextChanged(s: Editable?) {
            }
        })
        searchEdit!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            public override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 6 is EditorInfo.IME_ACTION_DONE; returning true consumes it so the keyboard
                // closes without other handling.
                if (actionId == 6) {
                    hideKeyboard()
                    return true
                }
                return false
            }
        })
        searchCancel = findViewById(R.id.scoreboard_choose_user_search_cancel) as TextView?
        searchCancel!!.setOnClickListener {
            searchEdit?.setText(null as CharSequence?)
            // Resets the list directly so it shows every user again after the text is emptied.
            userAdapter?.clearFilter()
            searchCancel?.setVisibility(View.GONE)
            hideKeyboard()
        }
    }

    private fun sendSeatsRequest() {
        WeakAsyncTask.AsyncFactory.create<KtvScoreboardChooseUserActivity, String>(this)
            .setPreExecute(object : Consumer<KtvScoreboardChooseUserActivity> {
                override fun accept(activity: KtvScoreboardChooseUserActivity) {
                    activity.showLoadingDialog(null)
                }
            })
            .setAsyncExec(object : Transformer<KtvScoreboardChooseUserActivity, String> {
                // Runs off the main thread; any exception becomes a null result, which
                // onSubmitResult treats as a failure.
                override fun apply(activity: KtvScoreboardChooseUserActivity): String? {
                    return try {
                        val roomApi = RoomApi()
                        val singerId: String = LiveRoomManager.getInstance().getCurrentSingerId()
                        val scoreboard: Scoreboard = Scoreboard.instance
                        roomApi.updateKtvScoreboard(singerId, scoreboard.taskId, scoreboard.joinSavedSeatIds())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            })
            .setDoneCallback(object : BiCallback<KtvScoreboardChooseUserActivity, String?> {
                override fun accept(activity: KtvScoreboardChooseUserActivity, res: String?) {
                    // The loading dialog is dismissed in every case, but the result is handled
                    // only if the activity is neither destroyed nor finishing.
                    activity.dismissLoadingDialog()
                    if (!activity.destroyed && !activity.isFinishing()) {
                        activity.onSubmitResult(res)
                    }
                }
            })
            .start()
    }

    private fun onSubmitResult(res: String?) {
        var success = false
        if (res != null) {
            try {
                val json = JSONObject(res)
                // Both a malformed reply and an error thrown while applying it land in the catch
                // and count as failure. Listeners on update_scoreboard_seats are notified only
                // after the update succeeded.
                Scoreboard.instance.updateScoreboard(json)
                NotifyManager.getInstance().notifyKey("update_scoreboard_seats", null)
                success = true
            } catch (e: Exception) {
                success = false
            }
        }
        if (success) {
            finish()
        } else {
            // On failure the activity stays open so the user can retry confirming.
            ToastDialogHelper.showFailToast("更换计分对象失败！\n请稍后再试...")
        }
    }

    override fun onTextReceived(userId: String?) {
    }

    override fun onUserInfo(userId: String, headUrl: String, userName: String) {
        // A callback arriving after destruction is ignored, so no dialog is attached to a dead
        // activity.
        if (destroyed) return
        if (userInfoDialog != null) {
            userInfoDialog!!.dismissDialog()
            userInfoDialog = null
        }
        userInfoDialog = UserInfoDialog()
        userInfoDialog!!.setActivity(this)
        userInfoDialog!!.setUserData(
            headUrl,
            userId,
            userName,
            LiveRoomManager.getInstance().getCurrentSingerId(),
            0L
        )
        userInfoDialog!!.setListener(this)
        userInfoDialog!!.showDialog()
    }

    override fun onCancel(userId: String?) {
    }

    override fun onMentionUser(userName: String?) {
        val intent = Intent()
        // Result type 1 carries just the user name; the scoreboard view is closed and every
        // activity above LiveMainActivity is finished.
        intent.putExtra("RESULT_TYPE", 1)
        intent.putExtra("RESULT_USER_NAME", userName)
        setResult(RESULT_OK, intent)
        NotifyManager.getInstance().notifyKey("closeScoreboardView", null)
        ActivityStackManager.getInstance().finishActivitiesUntil(LiveMainActivity::class.java, false)
    }

    override fun onMessageFrom(info: UserInfo2?, userName: String?) {
        val intent = Intent()
        intent.putExtra("RESULT_TYPE", 2)
        intent.putExtra("RESULT_USER_NAME", userName)
        intent.putExtra("RESULT_USER_INFO", info)
        val activity: LiveMainActivity? =
            ActivityStackManager.getInstance().getLiveMainActivity()
        // Result type 2 is delivered by calling LiveMainActivity.onActivityResult directly with
        // request code 2, since this activity is not finished and its own result would not arrive
        // yet.
        activity?.onActivityResult(2, RESULT_OK, intent)
    }

    override fun onRecord(userId: String?, userName: String?, songKeyId: Long) {
        var songInfo: SongInfo2? = null
        // A nonzero songKeyId looks the song up as a seat; 0 falls back to looking it up by user
        // id. Either lookup may give null, which is passed on as is.
        if (songKeyId != 0L) {
            songInfo = LiveRoomManager.getInstance().findSeatById(songKeyId)
        } else {
            songInfo = LiveRoomManager.getInstance().findSongById(userId)
        }
        LiveGiftTypeActivity.start(
            this,
            userId,
            userName,
            LiveRoomManager.getInstance().getCurrentRoomDetail(),
            songInfo,
            null,
            1
        )
    }

    fun updateSelectedSeats() {
        AppLog.logChunked("scoreboard", "updateSelectedSeats")
        selectedAdapter?.notifyDataSetChanged()
        // Without a confirm button, the label update is skipped after the strip has been
        // refreshed.
        val button: TextView = confirmButton ?: return
        // With 3 non-self seats chosen the label reads 确定(3); with none it is plain 确定.
        button.setText(
            if (Scoreboard.instance.countNonSelfSeats() > 0)
                ("确定(" + Scoreboard.instance.countNonSelfSeats() + ")")
            else "确定"
        )
    }
}
