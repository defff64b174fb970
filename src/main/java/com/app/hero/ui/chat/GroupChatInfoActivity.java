/*
 * Shows a group chat's settings screen: it loads one page of members and the group's two
 * notification flags off the main thread, lets the user flip either flag, clear the chat's
 * messages, or open the background and full-member screens. Each background job ends in a Message
 * whose what code handleResult dispatches, whether it arrives through a WeakAsyncTask done
 * callback or through handler. pendingMode is shared between the tap handler, the save request and
 * the result handler, so only one flag save runs at a time and the success branch knows which flag
 * to flip locally. Closing the screen reports RESULT_OK once messages have been cleared.
 */
package com.app.hero.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.SetupChatBackgroundActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.MyGridView;
import com.app.hero.ui.family.FamilyMemberActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.chat.ChatManager;
import app.chat.note.MemberGridAdapter;
import app.data.model.Attachment;
import app.data.model.AttachmentList;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.room.callback.MemberClickListener;
import app.task.WeakAsyncTask;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import api.FamilyApi;

public class GroupChatInfoActivity extends SwipeBackActivity implements MemberClickListener, OnClickListener {
	/**
	 * pageNo is never advanced, so only the first 15 members are requested.
	 */
	private final int PAGE_SIZE = 15;
	//消息类型
	private final int MSG_LOADED = 0;
	/**
	 * These what codes are the only values handleResult switches on; MSG_SKIPPED marks a save the
	 * server accepted with "0".
	 */
	private final int MSG_NO_DATA = 1;
	private final int MSG_REQUEST_FAILED = 2;
	private final int MSG_SKIPPED = 3;
	private final int MSG_UPDATE_FAILED = 4;
	private final int MSG_CLEARED = 5;
	
	private LinearLayout rootLayout = null;
	private TextView errorTV = null;
	private LinearLayout progressLayout = null;
	private TextView memberCountTV = null;
	private android.widget.ImageView shieldMsgButton = null;
	private android.widget.ImageView noTipsButton = null;
	/**
	 * Holds the last loaded page; its sortType and viewType back the shield and tips toggles,
	 * where 0 is drawn as on.
	 */
	private AttachmentList groupInfo = null;
	private ArrayList<Attachment> members = null;

	private FamilyApi chatApi = null;
	private String familyId = null;
	private String userId = null;
	private int memberCount = 0;
	private int pageNo = 1;

	private MyGridView memberGridView = null;
	private MemberGridAdapter memberAdapter = null;
	
	//模式，1屏蔽消息，2取消气泡提示
	private final int MODE_SHIELD_MSG = 1;
	private final int MODE_NO_TIPS = 2;
	/**
	 * -1 means no save is in flight; onClick ignores both toggles until onSaveComplete sets it
	 * back to -1.
	 */
	private int pendingMode = -1;
	
	//是否清除过消息，关闭时据此返回结果
	private boolean settingsChanged = false;
	
	/**
	 * Runs on the worker thread and maps each outcome to a code: a page with a non-null attachment
	 * list gives MSG_LOADED; a null page, a null list or a DataFetchException gives MSG_NO_DATA; a
	 * NetworkException gives MSG_REQUEST_FAILED and leaves groupInfo unassigned.
	 */
	private Message loadGroupInfo() {
		Message m = Message.obtain();
		try {
			AttachmentList l = chatApi.getUserPage(familyId, userId, pageNo, PAGE_SIZE);
			groupInfo = l;
			if(l!=null){
				members = l.getAttachments();
				if (members != null){
					m.what = MSG_LOADED;
				}else{
					m.what = MSG_NO_DATA;
				}
			}else{
				m.what = MSG_NO_DATA;
			}
		} catch (NetworkException e) {
			m.what = MSG_REQUEST_FAILED;
			e.printStackTrace();
		} catch (DataFetchException e) {
			m.what = MSG_NO_DATA;
		}
		return m;
	}

	/**
	 * Sends both flags with only the one chosen by pendingMode inverted, e.g. sortType 0 and
	 * viewType 1 under MODE_SHIELD_MSG send (1, 1). It reads the flags from groupInfo, so it
	 * relies on a completed load, and it leaves groupInfo unchanged; a reply other than "0"
	 * travels in obj as the error text.
	 */
	private Message saveNotificationSetting(){
		Message m = Message.obtain();
		try {
			int sortType = groupInfo.sortType;
			int viewType = groupInfo.viewType;
			if(pendingMode==MODE_SHIELD_MSG){
				sortType = (sortType==0?1:0);
			}else{
				viewType = (viewType==0?1:0);
			}
			String value = chatApi.setFamilyMsgConfig(userId, familyId, sortType, viewType);
			if("0".equals(value)){
				m.what = MSG_SKIPPED;
			}else{
				m.what = MSG_UPDATE_FAILED;
				m.obj = value;
			}
		} catch (NetworkException e) {
			m.what = MSG_REQUEST_FAILED;
		} catch (DataFetchException e) {
			m.what = MSG_UPDATE_FAILED;
		}		
		return m;
	}
	
	/**
	 * 显示组好友列表
	 */
	private void showMembers() {
		refreshToggleIcons();
		rootLayout.setVisibility(View.VISIBLE);
		if (memberAdapter == null) {
			// The adapter is built once, over the members list from the load; later calls only ask
			// it to redraw.
			memberAdapter = new MemberGridAdapter(members, this, memberGridView, "");
			memberGridView.setAdapter(memberAdapter);
		} else {
			memberAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Does nothing before a page has loaded, so the toggles keep their layout drawables.
	 */
	private void refreshToggleIcons(){
		if(groupInfo!=null){
			if(groupInfo.sortType==0) {
				shieldMsgButton.setBackgroundResource(R.drawable.online_player_on);
			}else{
				shieldMsgButton.setBackgroundResource(R.drawable.online_player_off);
			}
			if(groupInfo.viewType==0) {
				noTipsButton.setBackgroundResource(R.drawable.online_player_on);
			}else{
				noTipsButton.setBackgroundResource(R.drawable.online_player_off);
			}
		}		
	}

	/**
	 * 设置标题导航条
	 */
	private void setupTitleBar() {
		((TextView) findViewById(R.id.titleTV)).setText("聊天信息");
		View view = findViewById(R.id.topLeftLayout);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void bindViews(){
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		// The content stays hidden until showMembers runs after a successful load.
		rootLayout.setVisibility(View.GONE);
		errorTV = (TextView) findViewById(R.id.error_tv);
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		memberCountTV = (TextView) findViewById(R.id.member_count_tv);
		// A count of zero or less from the intent falls back to the stored preference, e.g. intent
		// 0 and preference 12 show "（12）".
		if (memberCount <= 0)
			memberCount = PrefsHelper.getIntPref("FAMILY_MENBER_NUM", 0);
		memberCountTV.setText("（" + memberCount + "）");
		
		shieldMsgButton = (ImageView)findViewById(R.id.shieldMsgBtn);
		noTipsButton = (ImageView)findViewById(R.id.noTipsBtn);
		shieldMsgButton.setOnClickListener(this);
		noTipsButton.setOnClickListener(this);
				

		memberGridView = (MyGridView) findViewById(R.id.family_member_gridview);
		
		findViewById(R.id.chat_background_layout).setOnClickListener(this);
		findViewById(R.id.all_member_rel).setOnClickListener(this);
		findViewById(R.id.rel_remove_all_msg).setOnClickListener(this);
	}
	
	private void clearAllMessages(){
		// Set before the worker starts, so the caller gets RESULT_OK even if the screen closes
		// before clearing finishes.
		settingsChanged = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChatManager.getInstance().clearMessages(userId, familyId);
				// Posting through handler brings the result back to the main thread, where
				// handleResult shows the success toast.
				handler.sendEmptyMessage(MSG_CLEARED);
			}
		}).start();
	}
	
	@Override
	public void finish(){
		if(settingsChanged){
			// setResult must come before super.finish for the caller to receive it.
			setResult(Activity.RESULT_OK);		
		}
		super.finish();		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shieldMsgBtn:
			// A tap on either toggle while a save is still pending is dropped.
			if (pendingMode != -1)
				break;
			pendingMode = MODE_SHIELD_MSG;
			submitShieldSetting();
			break;
		case R.id.noTipsBtn:
			if (pendingMode != -1)
				break;
			pendingMode = MODE_NO_TIPS;
			submitShieldSetting();
			break;
		case R.id.chat_background_layout:
			// The background screen opens only for a non-empty familyId.
			if (familyId != null && familyId.length() > 0) {
				Intent intent = new Intent(this, SetupChatBackgroundActivity.class);
				intent.putExtra("background_type", 2);
				intent.putExtra("familyId", familyId);
				intent.putExtra("request_activity", 1);
				startActivity(intent);
			}
			break;
		case R.id.all_member_rel:
			FamilyMemberActivity.start(this, familyId,null);
			break;
		case R.id.rel_remove_all_msg:
			clearAllMessages();
			break;			
		}
	}
	
	/**
	 * Progress is shown first, the save runs on the worker, and the done callback reports the
	 * result; the static helpers take the activity that WeakAsyncTask passes in instead of
	 * referring to this.
	 */
	private void submitShieldSetting(){
		WeakAsyncTask.AsyncFactory.<GroupChatInfoActivity, Message>create(this)
		.setPreExecute((activity) -> { showSavingProgress(activity); })
		.setAsyncExec((activity) -> { return runSaveNotificationSetting(activity); })
		.setDoneCallback((activity,msg)->{ onSaveComplete(activity,msg); })
		.start();
	}

	
	private static void showSavingProgress(GroupChatInfoActivity md){
		md.progressLayout.setVisibility(View.VISIBLE);
	}
	
	private static Message runSaveNotificationSetting(GroupChatInfoActivity md){
		return md.saveNotificationSetting();
	}
	
	private static void onSaveComplete(GroupChatInfoActivity md,Message msg) {
		// When the screen is finishing or destroyed the result is dropped and pendingMode stays
		// set, so no further toggle taps are accepted.
		if (md.isFinishing() || md.destroyed)
			return;
		md.progressLayout.setVisibility(View.GONE);
		md.handleResult(msg);
		// Reset only after handleResult, because its MSG_SKIPPED branch reads pendingMode to
		// decide which flag to flip.
		md.pendingMode = -1;
	}

	private static void showLoadingProgress(GroupChatInfoActivity md){
		md.progressLayout.setVisibility(View.VISIBLE);
	}
	
	private static Message runLoadGroupInfo(GroupChatInfoActivity md){
		return md.loadGroupInfo();
	}
	
	private static void onLoadComplete(GroupChatInfoActivity md,Message msg) {
		if (md.isFinishing() || md.destroyed)
			return;
		md.progressLayout.setVisibility(View.GONE);
		md.handleResult(msg);
	}
	
	
	/**
	 * get() is called at once, so the Handler receives the callback itself; the Handler is created
	 * with the activity, which binds it to the main thread's looper.
	 */
	private Handler	handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			handleResult(msg);
			return false;
		}
	}).get());	
	
	/*
	 * 执行处理结果
	 */
	private void handleResult(final Message msg) {
		if (destroyed)
			return;
		if(msg==null){
			return;
		}
		switch (msg.what) {
		case MSG_LOADED:
			showMembers();
			break;
		case MSG_NO_DATA:
			errorTV.setVisibility(View.VISIBLE);
			break;
		case MSG_REQUEST_FAILED:
			// A null groupInfo means the initial load failed, so the error text is shown;
			// otherwise the failure came from a flag save and a toast is used.
			if(groupInfo==null){
				errorTV.setVisibility(View.VISIBLE);
			}else{
				ToastDialogHelper.showFailToast("修改屏蔽设置失败");
			}
			break;
		case MSG_UPDATE_FAILED:
			String value = (String)msg.obj;
			// A blank server reply is replaced by the default failure text.
			if(value==null||value.trim().length()==0){
				value = "修改屏蔽设置失败";
			}
			ToastDialogHelper.showFailToast(value);
			break;
		case MSG_CLEARED:
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					ToastDialogHelper.showSuccessToast("清除成功！");					
				}
				
			});
			break;
		case MSG_SKIPPED:
			// Applies locally the same inversion that saveNotificationSetting sent, then redraws
			// the icons.
			if(pendingMode==MODE_SHIELD_MSG){
				this.groupInfo.sortType = this.groupInfo.sortType==0?1:0;
			}else{
				this.groupInfo.viewType = this.groupInfo.viewType==0?1:0;
			}
			refreshToggleIcons();
			ToastDialogHelper.showSuccessToast("修改屏蔽设置成功！");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_info_activity_layout);
		Intent request = getIntent();
		familyId = request.getStringExtra("familyId");
		userId = request.getStringExtra("userId");
		// The ids and memberCount are read before bindViews and the load start, because both use
		// them.
		memberCount = request.getIntExtra("familyMemberNum", 0);
		chatApi = new FamilyApi();
		setupTitleBar();
		bindViews();

		WeakAsyncTask.AsyncFactory.<GroupChatInfoActivity, Message>create(this)
		.setPreExecute((activity) -> { showLoadingProgress(activity); })
		.setAsyncExec((activity) -> { return runLoadGroupInfo(activity); })
		.setDoneCallback((activity,msg)->{ onLoadComplete(activity,msg); })
		.start();

	}

	@Override
	public void onMemberClick(String receiverId,String name) {
		UserSpaceInfoActivity.launch(this,receiverId);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
