/*
 * Shows the relation slots of one user, either the signed-in user or the one named in the intent,
 * and drives requesting, cancelling, naming and removing those relations through RelationApi calls
 * run in WeakAsyncTask tasks. The list is loaded only from onResume, and its result fills the
 * adapter, the card count, the rule URL and relationList, which later callbacks change in place
 * before handing the list back to the adapter. Four request methods share the requesting flag, so
 * while one of them is in flight the others return at once. Tapping a slot opens the invite picker
 * on the user's own page, or on another user's page runs a check, a card dialog and then either an
 * invite or the shop page. Choosing a name shows either a countdown dialog backed by a Timer or a
 * nickname picker that submits a change and records a local invite message.
 */
package com.app.hero.ui.me

import app.download2.AccountDbManager
import app.hero.adapter.RelationDetailAdapter
import app.hero.adapter.RelationNicklistAdapter
import app.ui.dialog.IosAlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model4.ChannelInfo
import app.model4.Chapter
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.webview.WebViewOfBrowseActivity
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import app.dialog.CardDeficiencyDialog
import app.image.ImageLoader
import model.RelationNicknameListInfo
import app.net.UrlConfig
import org.json.JSONObject
import app.relation.RelationApi
import app.talent.model.ProfileInfo
import app.task.WeakAsyncTask
import app.util2.PrefsHelper
import app.util2.ToastDialogHelper
import util.argbColor
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern
import app.util2.optStringValue

class RelationDetailInfoActivity : SwipeBackActivity() {
    /**
     * Single RelationApi instance used by the list load, the checks, the invites, the removals,
     * the nickname calls and the local message writes, including those made from nested dialog
     * callbacks.
     */
    private val relationRepository = RelationApi()

    /**
     * Set once in onCreate from the "userId" extra, falling back to the current account when
     * absent or empty, and compared with the current account id to choose own-page behavior.
     */
    private var userId: String? = null
    /**
     * Set before and cleared in the done callback of sendRelationRequest, removeRelationItem,
     * loadRelationList and applyRelation; a call made while it is true is dropped, not queued, so
     * for example an onResume reload during a pending removal is skipped.
     */
    private var requesting = false
    /**
     * Filled from "ruleUrl" by the first load that finds it null or empty and kept afterwards;
     * openRuleWeb does nothing until then.
     */
    private var ruleUrl: String? = null
    /**
     * Copied from the load result's "cardNum"; passed to CardDeficiencyDialog and to
     * SelInvitationUserActivity as "haveCardCount".
     */
    private var haveCardCount: Int = 0
    /**
     * Same list last given to the adapter; the invite, cancel and countdown-end callbacks flip
     * invited on its items and pass it to setData again to redraw.
     */
    private var relationList: ArrayList<ChannelInfo>? = null
    /**
     * Mirrored to the adapter by setEditMode, while the title text shows the opposite action.
     */
    private var editMode: Boolean = false

    /**
     * Looked up only on the signed-in user's own page, so on another user's page it stays null and
     * every visibility change on it does nothing.
     */
    private var topRightLayout: View? = null
    private var topRightTV: TextView? = null
    private var relationAdapter: RelationDetailAdapter? = null

    //申请某一项关系前先校验，通过后弹框提示
    private fun sendRelationRequest(relationInfo: ChannelInfo?) {
        if (requesting) return
        requesting = true
        // The pre-step shows the loading dialog, the async block calls judgeRelation and turns any
        // exception into a null result, and the done callback treats null as failure; a null
        // userId or relationInfo also yields null.
        val asyncTask = WeakAsyncTask.AsyncFactory.create<RelationDetailInfoActivity, Message>(this@RelationDetailInfoActivity)
        asyncTask.setPreExecute {
            showLoadingDialog(null)
        }.setAsyncExec {
            var message: Message? = null
            try {
                message = userId?.let { relationInfo?.let { it1 -> relationRepository.judgeRelation(it, it1.total, 1) } }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            message
        }.setDoneCallback { target, message ->
            if (target.destroyed) return@setDoneCallback
            dismissLoadingDialog()
            requesting = false
            // obj is cast to String for both outcomes: on what 0 it becomes the card dialog's
            // text, otherwise it is shown as a failure toast.
            if (message != null) {
                val resultMsg = message.obj as String
                if (message.what == 0) {
                    // Confirming the card dialog either opens the shop page or calls applyRelation
                    // for the same slot, which can take the requesting flag because it was cleared
                    // above.
                    val isMine = userId == AccountDbManager.getInstance().currentUserId
                    val dialog = relationInfo?.let {
                        CardDeficiencyDialog(target, it.total, isMine, it.index, haveCardCount, resultMsg)
                    }
                    dialog?.setListener(object : CardDeficiencyDialog.ChoiceListener {
                        override fun onChoice(isCancel: Boolean) {
                            if (!isCancel) {
                                //arg1 为 7 时跳转商城页
                                if (message.arg1 == 7) {
                                    // The shop address falls back from the message's data bundle
                                    // to the stored preference, whose own default is
                                    // UrlConfig.getShopUrl(); if both are empty nothing opens.
                                    var shopAddress: String? = message.data.getString("shopAddress")
                                    if (shopAddress.isNullOrEmpty()) {
                                        shopAddress = PrefsHelper.getStringPref("KUROK_OK_SHOP_URL", UrlConfig.getShopUrl())
                                    }
                                    if (!shopAddress.isNullOrEmpty()) {
                                        WebViewOfBrowseActivity.openWebViewOrLogin(shopAddress)
                                    }
                                } else {
                                    applyRelation(relationInfo)
                                }
                            }
                        }
                    })
                    dialog?.show()
                } else {
                    ToastDialogHelper.showFailToast(resultMsg)
                }
            } else {
                ToastDialogHelper.showFailToast("申请失败")
            }
        }.start()
    }

    //根据适配器数据显示或隐藏右上角编辑入口
    private fun syncEditVisibility(): Boolean {
        // Returns whether the adapter reports a bound user and shows the edit entry only then, so
        // after the last bound slot is removed the entry hides and false tells removeRelationItem
        // to leave edit mode.
        return if (relationAdapter?.hasBoundUser() == true) {
            topRightLayout?.visibility = View.VISIBLE
            true
        } else {
            topRightLayout?.visibility = View.GONE
            false
        }
    }

    //解除关系，成功后只剩一项时清空该项，否则移除该项
    private fun removeRelationItem(relationInfo: ChannelInfo, chapter: Chapter) {
        if (requesting) return
        var deteleUserId: String? = null
        requesting = true
        // uid of the slot being removed; when it is null the async block yields null and the
        // failure toast shows.
        deteleUserId = chapter.uid
        val asyncTask = WeakAsyncTask.AsyncFactory.create<RelationDetailInfoActivity, Message>(this@RelationDetailInfoActivity)
        asyncTask.setPreExecute {
            showLoadingDialog(null)
        }.setAsyncExec {
            var msg: Message? = null
            try {
                // relieveRelation gets the relation type from total and the other user's uid.
                msg = deteleUserId?.let { relationInfo.total?.let { it1 -> relationRepository.relieveRelation(it1, it) } }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            msg
        }.setDoneCallback { _, msg ->
            dismissLoadingDialog()
            requesting = false
            if (msg != null) {
                val resultMsg = msg.obj as String
                if (msg.what == 0) {
                    // A relation with one slot keeps that slot and blanks its user fields, setting
                    // type to 1, so the row stays on screen; with more slots the chapter is
                    // removed, for example three slots become two.
                    if (relationInfo.items.size == 1) {
                        chapter.uid = null
                        chapter.name = null
                        chapter.avatar = null
                        chapter.remark = null
                        chapter.type = 1
                    } else {
                        relationInfo.items.remove(chapter)
                    }
                    // When no bound user remains, edit mode is forced off and the title text reset
                    // so the list does not stay in edit mode with nothing left to edit.
                    if (!syncEditVisibility()){
                        editMode = false
                        if (editMode) {
                            topRightTV?.text = "完成"
                        } else {
                            topRightTV?.text = "编辑"
                        }
                    }
                    // The mode is pushed and the whole list redrawn in both cases, because the
                    // chapter objects were changed in place rather than through the adapter.
                    relationAdapter?.setEditMode(editMode)
                    relationAdapter?.notifyDataSetChanged()
                    ToastDialogHelper.showSuccessToast(resultMsg)
                } else {
                    ToastDialogHelper.showFailToast(resultMsg)
                }

            } else {
                ToastDialogHelper.showFailToast("解除失败")
            }
        }.start()
    }

    //加载关系列表
    private fun loadRelationList() {
        if (requesting) return
        requesting = true
        // The result is a map: an "error" entry means failure, otherwise "ruleUrl", "cardNum" and
        // "list" are read.
        val asyncTask = WeakAsyncTask.AsyncFactory.create<RelationDetailInfoActivity, Map<String, Any>>(this@RelationDetailInfoActivity)
        asyncTask.setPreExecute {
            showLoadingDialog { }
        }.setAsyncExec {
            var userInfo: Map<String, Any>? = null
            try {
                userInfo = relationRepository.getUserRelationInfo(userId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            userInfo
        }.setDoneCallback { target, message ->
            if (target.destroyed) return@setDoneCallback
            dismissLoadingDialog()
            requesting = false
            // The edit entry is hidden before parsing and shown again only by syncEditVisibility
            // after a list arrives, so a failed load leaves it hidden.
            topRightLayout?.visibility = View.GONE
            if (message != null) {
                if (message["error"] != null) {
                    val resultMsg = message["error"] as String
                    ToastDialogHelper.showFailToast(resultMsg)
                } else {
                    if (ruleUrl.isNullOrEmpty()) {
                        ruleUrl = message["ruleUrl"] as String?
                    }
                    haveCardCount = message["cardNum"] as Int
                    // A safe cast: a missing or differently typed list gives null, which clears
                    // relationList but leaves the adapter's previous rows on screen.
                    val list = message["list"] as? ArrayList<ChannelInfo>
                    relationList = list
                    if (list != null) {
                        relationAdapter?.setData(list)
                        syncEditVisibility()
                    }
                }
            } else {
                ToastDialogHelper.showFailToast("获取数据失败")
            }
        }.start()
    }

    //发出关系邀请
    private fun applyRelation(relationInfo: ChannelInfo?) {
        if (requesting) return
        requesting = true
        val asyncTask = WeakAsyncTask.AsyncFactory.create<RelationDetailInfoActivity, Message>(this@RelationDetailInfoActivity)
        asyncTask.setPreExecute {
            showLoadingDialog(null)
        }.setAsyncExec {
            var message: Message? = null
            try {
                // inviteRelation gets the relation type from total, the shown user's id and 1.
                message = userId?.let { relationInfo!!.total?.let { it1 -> relationRepository.inviteRelation(it1, it, 1) } }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            message
        }.setDoneCallback { _, message ->
            dismissLoadingDialog()
            requesting = false
            if (message != null) {
                if (message.what == 0) {
                    // total 6 gets its own success toast and no local message; every other type
                    // reads obj as a map of invite ids, turning missing keys into empty strings.
                    if (relationInfo!!.total == 6){
                        ToastDialogHelper.showSuccessToast("您已成功开通了对Ta的守护")
                    }else{
                        //申请发出
                        ToastDialogHelper.showSuccessToast("申请发送成功")
                        val map: Map<String, String> = message.obj as Map<String, String>
                        val inviteId = map["inviteId"] ?: ""
                        val messageId = map["messageId"] ?: ""
                        val inviteDate = map["inviteDate"] ?: ""
                        // The local invite message needs the "userInfo" ProfileInfo extra; without
                        // it the invite is still sent but nothing is written locally.
                        if (intent.getSerializableExtra("userInfo") != null) {
                            val userInfo = intent.getSerializableExtra("userInfo") as ProfileInfo
                            relationRepository.insertRelationMessage(inviteId, messageId, inviteDate, userInfo, null)
                        }
                    }
                } else {
                    val resultMsg = message.obj as String
                    ToastDialogHelper.showFailToast(resultMsg)
                }
            } else {
                ToastDialogHelper.showFailToast("申请失败")
            }
        }.start()
    }

    private fun initRecyclerView() {
        // SwipeToLoadLayout is pointed at the RecyclerView that carries its swipe_target id.
        val swipeToLoadLayout = findViewById<SwipeToLoadLayout>(R.id.relationListViewLayout)
        val recyclerView: RecyclerView = findViewById(R.id.swipe_target)
        swipeToLoadLayout.setTargetView(recyclerView)
        val layoutManager = LinearLayoutManager(this@RelationDetailInfoActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        // The adapter gets userId, and its callbacks below route taps into the request methods of
        // this activity.
        relationAdapter = RelationDetailAdapter(this@RelationDetailInfoActivity, userId)
        relationAdapter?.setEditMode(editMode)
        relationAdapter?.setListener(object : RelationDetailAdapter.RelationActionListener {
            //点击某一个关系
            override fun onRelationItemClick(relationInfo: ChannelInfo?, relationItemPos: Int) {
                //自己的主页跳转选择邀请用户，否则直接申请
                if (userId == AccountDbManager.getInstance().currentUserId){
                    // On the own page the card count and relation type go to the invite picker;
                    // the list reloads in onResume on return.
                    val intent = Intent(this@RelationDetailInfoActivity, SelInvitationUserActivity::class.java)
                    intent.putExtra("haveCardCount",haveCardCount)
                    intent.putExtra("intimacyType",relationInfo?.total)
                    startActivity(intent)
                }else{
                    sendRelationRequest(relationInfo)
                }
            }

            override fun onNameChoose(relationInfo: ChannelInfo?, relationItemPos: Int) {
                if (relationInfo == null)return
                val items = relationInfo.items ?: return
                // The tapped item's user is the one whose nickname list is queried.
                val uItem = items.getOrNull(relationItemPos) ?: return
                // This task does not take the requesting flag, and closing the loading dialog
                // cancels it.
                val asyncTask = WeakAsyncTask.AsyncFactory.create<RelationDetailInfoActivity, Message>(this@RelationDetailInfoActivity)
                asyncTask.setPreExecute {
                    showLoadingDialog {
                        asyncTask.cancel()
                    }
                }.setAsyncExec {
                    //查询关系昵称列表
                    relationRepository.getNicknameList(
                        AccountDbManager.getInstance().currentUserId ?: "", uItem.uid!!, relationInfo.total
                    )
                }.setDoneCallback { target, msg ->
                    if (target.destroyed || msg == null) return@setDoneCallback
                    dismissLoadingDialog()
                    // Only what 0 with a RelationNicknameListInfo in obj is acted on; any other
                    // result just closes the loading dialog.
                    if (msg.what == 0) {
                        val info: Any? = msg.obj
                        if (info is RelationNicknameListInfo) {
                            // needCountdown chooses between a countdown notice that offers
                            // cancelling a pending request and the nickname picker.
                            if (info.needCountdown) {
                                //弹框的刷新显示倒计时
                                cardSeconds = formatCountdownText(info.text).first
                                // Declared before the dialog so the dialog's listener, which
                                // captures the variable, can cancel the Timer that is assigned
                                // further down.
                                var timer : Timer? = null
                                val dialog = IosAlertDialog(target) { which ->
                                    //关闭弹框时停止计时
                                    timer?.cancel()
                                    // Listener value 3 sends changeRelationNickname with -1 for
                                    // the same user and type; on success the slot at
                                    // relationItemPos in every relation with the same total is
                                    // marked not invited and the adapter refilled.
                                    if (which == 3) {
                                        //取消申请
                                        val asyncTask = WeakAsyncTask.AsyncFactory.create<RelationDetailInfoActivity, Message>(this@RelationDetailInfoActivity)
                                        asyncTask.setPreExecute {
                                            showLoadingDialog {
                                                asyncTask.cancel()
                                            }
                                        }.setAsyncExec {
                                            relationRepository.changeRelationNickname(
                                                AccountDbManager.getInstance().currentUserId
                                                    ?: "", uItem.uid!!, relationInfo.total, -1
                                            )
                                        }.setDoneCallback { target_, msg_ ->
                                            if(target_.destroyed || msg_ == null)return@setDoneCallback
                                            target_.dismissLoadingDialog()
                                            if (msg_.what == 0) {
                                                ToastDialogHelper.showSuccessToast("取消申请成功")
                                                relationList?.forEach {
                                                    if(it.total == relationInfo.total){
                                                        it.items.getOrNull(relationItemPos)?.let {child ->
                                                            child.invited = false
                                                        }
                                                    }
                                                }
                                                relationList?.let{relationAdapter?.setData(it)}
                                            } else {
                                                // A failure shows obj as text, or a network-error
                                                // fallback when obj is not a String.
                                                val dialog_ = IosAlertDialog(target_, null)
                                                dialog_.setTitle("温馨提示")
                                                dialog_.setMessage(
                                                    (msg_.obj as? String)
                                                        ?: "网络异常"
                                                )
                                                dialog_.setButtonsEnabled(true, false)
                                                dialog_.setButtons("确认", null)
                                                dialog_.show()
                                            }
                                        }.start()
                                    }
                                }
                                // The first text uses formatCountdownText, which formats each
                                // placeholder's own number; later ticks switch to formatRuleText
                                // with the shared cardSeconds.
                                dialog.setTitle("温馨提示")
                                dialog.setMessage(
                                    formatCountdownText(info.text).second
                                )
                                // Back press and outside touch are blocked, so the dialog closes
                                // only through its buttons or the countdown end, and both of these
                                // paths cancel the timer.
                                dialog.setCancelable(false)
                                dialog.setCanceledOnTouchOutside(false)
                                dialog.setButtons(
                                    "确定", "取消申请"
                                )
                                dialog.show()

                                timer = Timer()
                                // Kept in the field so onDestroy can cancel it; only the most
                                // recent Timer is kept.
                                countdownTimer = timer
                                // Delay 0 means the first tick runs at once and decrements, so a
                                // seed of 90 is shown as 00:01:30 by setMessage above and then
                                // straight away as 00:01:29. Ticks run on the timer thread, so
                                // each text update is posted back with app.util2.runOnUiThread.
                                timer.schedule(object: TimerTask(){
                                    override fun run() {
                                        // cardSeconds is the shared field: a seed of 3 shows 2,
                                        // then 1, and the next tick reaches 0 and takes the
                                        // closing branch.
                                        cardSeconds--
                                        if (cardSeconds > 0) {
                                            //主线程刷新倒计时文字
                                            app.util2.runOnUiThread{
                                                dialog.setMessage(formatRuleText(info.text))
                                            }
                                        } else {
                                            //计时结束，关闭弹框并重置申请状态
                                            app.util2.runOnUiThread{
                                                // At the end the dialog closes and the slot's
                                                // invited flag is cleared the same way as after a
                                                // successful cancel.
                                                dialog.dismiss()
                                                relationList?.forEach {
                                                    if(it.total == relationInfo.total){
                                                        it.items.getOrNull(relationItemPos)?.let {child ->
                                                            child.invited = false
                                                        }
                                                    }
                                                }
                                                relationList?.let{relationAdapter?.setData(it)}
                                            }
                                            // Cancelling from inside its own task stops any later
                                            // ticks.
                                            timer?.cancel()
                                        }
                                    }
                                }, 0, 1000)
                            } else {
                                //弹框选择亲密关系名称
                                showNicknameDialog(info, relationInfo, relationItemPos)
                            }
                        }
                    }
                }.start()
            }

            //解除关系前弹框确认
            override fun onRelationDelete(relationInfo: ChannelInfo?, relationItemPos: Int) {
                // Only listener value 1 leads to removeRelationItem for the tapped slot.
                val dialog = IosAlertDialog(this@RelationDetailInfoActivity) { which ->
                    if (which == 1) {
                        val deleteItemInfo = relationInfo!!.items!![relationItemPos]
                        removeRelationItem(relationInfo, deleteItemInfo)
                    }
                }
                val deleteItemType = relationInfo?.total
                // Text is chosen by total: 2 and 3 share one text, and any value outside 1 to 6,
                // including null, gets the generic text.
                val textStr: String = if (deleteItemType == 1 ) {
                    "是否解除CP关系？"
                } else if (deleteItemType == 2 || deleteItemType == 3) {
                    "是否解除师徒关系？"
                } else if (deleteItemType == 4) {
                    "是否解除基友关系？"
                } else if (deleteItemType == 5) {
                    "是否解除闺蜜关系？"
                } else if (deleteItemType == 6){
                    "是否解除守护关系？"
                } else {
                    "是否解除当前关系？"
                }
                dialog.setTitle("温馨提示")
                dialog.setMessage(textStr)
                dialog.setButtons("确定", "取消")
                dialog.show()
            }
        })
        recyclerView.adapter = relationAdapter
    }

    private fun initTitleBar() {
        val titleTV = findViewById<TextView>(R.id.titleTV)
        // Both the title and the edit entry depend on whether userId is the current account.
        if (userId == AccountDbManager.getInstance().currentUserId) {
            titleTV.text = "我的密友"
        } else {
            titleTV.text = "Ta的密友"
        }
        val topLeftLayout = findViewById<View>(R.id.topLeftLayout)
        topLeftLayout.visibility = View.VISIBLE
        topLeftLayout.setOnClickListener {
            closePage(it)
        }
        topRightTV = findViewById(R.id.topRightTV);
        if (userId == AccountDbManager.getInstance().currentUserId) {
            topRightTV?.text = "编辑"
            topRightTV?.visibility = View.VISIBLE
            // Stays hidden until a load finds a bound user; tapping it toggles edit mode.
            topRightLayout = findViewById(R.id.topRightLayout)
            topRightLayout?.visibility = View.GONE
            topRightLayout?.setOnClickListener {
                toggleEditMode(it)
            }
        }
    }

    private fun closePage(view: View?) {
        finish()
    }

    private fun toggleEditMode(view: View?) {
        // Flips the mode, updates the title text and redraws the whole list so every row picks up
        // the new mode.
        editMode = !editMode
        if (editMode) {
            topRightTV?.text = "完成"
        } else {
            topRightTV?.text = "编辑"
        }
        // 同步list
        relationAdapter?.setEditMode(editMode)
        relationAdapter?.notifyDataSetChanged()
    }

    private fun openRuleWeb(view: View?) {
        // ruleUrl comes from loadRelationList, so a tap before the first load finishes does
        // nothing.
        if(!ruleUrl.isNullOrEmpty()){
            WebViewOfBrowseActivity.openWebView(this, ruleUrl, 6)
        }
    }


    // 格式化倒计时（如：01:30:00）
    private fun formatSeconds(seconds: Int): String {
        // Splits seconds into hours, minutes and seconds, each padded to two digits: 5400 gives
        // 01:30:00 and 90 gives 00:01:30; hours above 99 print all their digits.
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        return String.format("%02d:%02d:%02d", h, m, s)
    }

    /**
     * Remaining seconds shared by the countdown seed, the timer ticks and formatRuleText; a newer
     * countdown overwrites it.
     */
    private var cardSeconds  = 0

    private var countdownTimer: Timer? = null

    //格式化弹框文字 倒计时，同时返回最后一个秒数
    private fun formatCountdownText(input: String): Pair<Int,String>{
        // Replaces each {{n}} with formatSeconds(n) and returns the last n with the text, for
        // example "wait {{90}}" gives (90, "wait 00:01:30"); text with no placeholder comes back
        // unchanged with 0, so the countdown's first tick drops to -1 and closes the dialog.
        val p = Pattern.compile("\\{\\{(\\d+)\\}\\}")
        val m = p.matcher(input)
        val sb = StringBuilder()
        var pos = 0
        var lastSecond = 0

        while (m.find()) {
            val key = m.group(1) ?: continue
            // A digit run too large for Int is skipped without moving pos, so that placeholder
            // stays in the output as written.
            val second: Int = key.toIntOrNull() ?: continue
            lastSecond = second
            val str = formatSeconds(second)
            // pos marks the end of the last replaced match, so text between matches is copied
            // through untouched.
            sb.append(input.substring(pos, m.start()))
            sb.append(str)
            pos = m.end()
        }
        sb.append(input.substring(pos))
        return Pair(lastSecond,sb.toString())
    }

    //格式化弹框文字 倒计时，使用当前剩余秒数
    private fun formatRuleText(input: String): String {
        // Same scan as formatCountdownText, but every placeholder, whatever its number, shows the
        // current cardSeconds, so two placeholders display the same remaining time.
        val p = Pattern.compile("\\{\\{(\\d+)\\}\\}")
        val m = p.matcher(input)
        val sb = StringBuilder()
        var pos = 0

        while (m.find()) {
            val key = m.group(1) ?: continue
            key.toIntOrNull() ?: continue
            val str = formatSeconds(cardSeconds)
            sb.append(input.substring(pos, m.start()))
            sb.append(str)
            pos = m.end()
        }
        sb.append(input.substring(pos))
        return sb.toString()
    }


    private fun showNicknameDialog(nicknameInfo: RelationNicknameListInfo,selRelationInfo: ChannelInfo?,selRelationItemPos: Int){
        // The translucent fullscreen theme plus the window settings below let the picker layout
        // cover the whole screen, cutout area included.
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        // 设置布局
        dialog.setContentView(R.layout.relation_select_nickname_layout)

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT

        // 适配刘海屏（Android 9+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        val window = dialog.window?.apply {
            attributes = layoutParams
        }

// 设置背景透明度
        window?.setBackgroundDrawable(ColorDrawable(argbColor(0, 0, 0, 0.4f)))

// 全屏显示（兼容 Android 11+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window?.setDecorFitsSystemWindows(false)
            window?.insetsController?.hide(WindowInsets.Type.statusBars())
            window?.insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } 
        val firstHeader = dialog.findViewById<ImageView>(R.id.relation_first_user)
        val secondHeader = dialog.findViewById<ImageView>(R.id.relation_second_user)
        val relationIcon = dialog.findViewById<ImageView>(R.id.relation_select_icon)
        val nicknameGv = dialog.findViewById<RecyclerView>(R.id.select_nickname_list)
        val nicknameConfirm = dialog.findViewById<ImageView>(R.id.relation_name_confirm)
        val nicknameCancel = dialog.findViewById<ImageView>(R.id.relation_select_close)
        val firstName = dialog.findViewById<TextView>(R.id.first_user_Name)
        val secondName = dialog.findViewById<TextView>(R.id.second_user_Name)
        val imageLoader = ImageLoader
        // The left avatar is the signed-in user, the right avatar and name come from the selected
        // slot, and the relation icon loads the relation's name field as its URL.
        imageLoader.loadUrl(firstHeader,AccountDbManager.getInstance().currentHeadUrl)
        imageLoader.loadUrl(relationIcon,selRelationInfo?.name)
        imageLoader.loadUrl(secondHeader,selRelationInfo?.items?.getOrNull(selRelationItemPos)?.avatar)

        firstName.setText(AccountDbManager.getInstance().currentNickName)

        secondName.setText(selRelationInfo?.items?.getOrNull(selRelationItemPos)?.name ?: "" )

        // Three-column grid of nickname choices.
        val layout = GridLayoutManager(this@RelationDetailInfoActivity, 3)
        layout.orientation = LinearLayoutManager.VERTICAL
        nicknameGv.layoutManager = layout
        val nicknameAdapter = RelationNicklistAdapter(this@RelationDetailInfoActivity)
        nicknameAdapter.setItems(nicknameInfo.nicknames)
        // Selection is enabled only when the info has a default nickname; the confirm handler
        // reads the same flag as permission to submit with nothing selected.
        nicknameAdapter.setSelectable(nicknameInfo.defaultNickname != null)
        nicknameGv.adapter = nicknameAdapter

        val host = this@RelationDetailInfoActivity
        dialog.show()

        nicknameConfirm.setOnClickListener {
            // The picker closes first, so a confirm that ends up sending nothing still closes it.
            dialog.dismiss()
            val allowEmpty = nicknameAdapter.isSelectable()
            val selected = nicknameAdapter.selectedIndex
            //选中的昵称与当前昵称不同，或未选中但允许为空时才提交
            val canChange = if (selected >= 0) nicknameInfo.nicknames[selected].id != nicknameInfo.currentId else allowEmpty
            if (!canChange){
                return@setOnClickListener
            }
            if (selRelationInfo == null) return@setOnClickListener
            val child = selRelationInfo.items.getOrNull(selRelationItemPos) ?: return@setOnClickListener
            // Also outside the requesting flag; closing the loading dialog cancels the task.
            val asyncTask = WeakAsyncTask.AsyncFactory.create<RelationDetailInfoActivity, Message>(host)
            asyncTask.setPreExecute {
                host.showLoadingDialog { asyncTask.cancel() }
            }.setAsyncExec {
                // No selection (-1) sends id 0. Any selected entry sends its own id.
                val id = if (selected >= 0) nicknameInfo.nicknames[selected].id else 0
                //发出申请，返回值
                host.relationRepository.changeRelationNickname(
                    AccountDbManager.getInstance().currentUserId ?: "", child.uid!!,
                    selRelationInfo.total, id
                )
            }.setDoneCallback { target, msg ->
                if(target.destroyed || msg == null) return@setDoneCallback
                target.dismissLoadingDialog()
                if (msg.what == 0) {
                    // The confirmation, the local invite message and the invited mark follow only
                    // a selection. A success with no selection just closes the loading dialog.
                    if (selected >= 0){
                        val dialog = IosAlertDialog(target, null)
                        dialog.setTitle("温馨提示")
                        dialog.setMessage("申请已发出，等待对方同意")
                        dialog.setListener {
                            //本地写入邀请消息
                            val info = msg.obj
                            // The local message is written only when obj is a JSONObject, while
                            // the invited mark below is applied either way.
                            if (info is JSONObject) {
                                val dto = ProfileInfo()
                                // ProfileInfo fields carry the other user's data here: city
                                // holds the userId, region the nickname and signature the avatar
                                // URL.
                                dto.setCity(child.uid)
                                dto.setRegion(child.name)
                                dto.setSignature(child.avatar)
                                host.relationRepository.insertRelationMessage(info.optStringValue("inviteId"),info.optStringValue("messageId"),info.optStringValue("inviteDate"),dto, 1)
                            }
                            //标记为已邀请
                            target.relationList?.let { list ->
                                list.forEach {
                                    // The slot at the same position in every relation with the
                                    // same total is marked invited, then the list is redrawn.
                                    if (it.total == selRelationInfo.total) {
                                        it.items.getOrNull(selRelationItemPos)?.let { item ->
                                            item.invited = true
                                        }
                                    }
                                }
                                target.relationAdapter?.setData(list)
                            }
                        }
                        dialog.setButtonsEnabled(true, false)
                        dialog.setButtons("确认", null)
                        dialog.show()
                    }
                } else {
                    val dialog = IosAlertDialog(target, null)
                    dialog.setTitle("温馨提示")
                    dialog.setMessage((msg.obj as? String) ?: "网络异常")
                    dialog.setButtonsEnabled(true, false)
                    dialog.setButtons("确认", null)
                    dialog.show()
                }
            }.start()
        }
        nicknameCancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.relation_deatil_layout)
        // userId must be settled before initTitleBar and initRecyclerView, which compare it with
        // the current account and hand it to the adapter.
        userId = intent.getStringExtra("userId")
        if (userId == null || userId!!.isEmpty()) {
            userId = AccountDbManager.getInstance().currentUserId;
        }
        initTitleBar()
        initRecyclerView()
        // The rule button opens ruleUrl through openRuleWeb.
        findViewById<Button>(R.id.releationJJBtn).setOnClickListener {
            openRuleWeb(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the screen comes back, such as from the invite picker, unless another
        // request holds the requesting flag.
        loadRelationList()
    }

    override fun onDestroy() {
        // Stops the countdown so no further tick posts work to a dialog of a destroyed activity.
        countdownTimer?.cancel()
        super.onDestroy()
    }
}
