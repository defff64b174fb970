/*
 * Lets the user rename, delete and add groups, then sends the edits through GroupManager. onCreate
 * loads the groups on a WeakAsyncTask, and handleResult builds rootLayout from them: one row per
 * group plus an add button, falling back to the locally cached list when loading fails. Rows added
 * on this screen live in localGroups, while each loaded UserSelection keeps its edit state in its
 * count field (1 renamed, 2 deleted, and 0 treated as unedited by hasChanges), set by
 * bindNameWatcher and removeGroupRow. submit validates the names, gathers the entries into two
 * lists and saves them on a second WeakAsyncTask, whose result also goes through handleResult.
 */
package com.app.hero.ui.talentspace;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import com.app.hero.ui.R;
import app.emoji.bean.ScanOptions;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;

import api.GroupManager;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import app.task.WeakAsyncTask;

import app.order.UserSelection;

import java.util.ArrayList;

/**
 * 人才空间，编辑分组的页面
 *
 */
public class UserSpaceEditGroupActivity extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * Result codes carried in Message.what from loadGroups and saveGroups to handleResult, which
	 * switches on them.
	 */
	private final int stateLoaded=0;
	private final int stateSaved=1;
	private final int stateFailed=2;
	private final int stateNetError=3;
	private final int stateLoadFailed=5;
	/**
	 * Points at the EditText of the most recently inflated row; submit uses only its window token
	 * to hide the soft keyboard.
	 */
	private EditText currentNameEdit=null;
	private TextView fullInfoTv=null;
	private LinearLayout rootLayout = null;
	private LinearLayout progressLayout = null;
	private ScrollView infoScroll = null;
	private View topRightLayout = null;
	/**
	 * Rows created with the add button during this session, in creation order; created lazily by
	 * the first addGroupRow call.
	 */
	private ArrayList<GroupNameItem> localGroups=null;
	/**
	 * Groups from the server, or from the local cache after a failed load; each element is edited
	 * in place by the name watcher and the delete button, so it doubles as the edit record.
	 */
	private ArrayList<UserSelection> remoteGroups=null;
	/**
	 * Filled during submit with the entries to cache locally once the save succeeds; deleted
	 * groups are left out of it, unlike the list sent to the server.
	 */
	private ArrayList<UserSelection> changedGroups=null;
	
	/**
	 * Set by hasReservedName to the reserved name that matched, so submit can quote it in the
	 * warning.
	 */
	private String conflictName=null;
	private InputMethodManager inputMethodManager=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.app.hero.ui.R.layout.user_space_edit_group);
		rootLayout=(LinearLayout)(findViewById(R.id.lyRoot));
		fullInfoTv=(TextView)(findViewById(R.id.groupFullInfoTv));
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		infoScroll = (ScrollView)findViewById(R.id.svGroupInfo);
		initTitleBar();
		// The callbacks get the activity passed in as caller rather than capturing it; onLoadDone
		// checks that it is still alive before touching views.
		WeakAsyncTask.Companion.<UserSpaceEditGroupActivity, Message>with(this)
		.doInBackground(UserSpaceEditGroupActivity::loadInBackground)
		.onResult(UserSpaceEditGroupActivity::onLoadDone)
		.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and goes through the same unsaved-changes prompt as the
		// title bar's left button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exitOrConfirm();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * 检查名称输入是否合法
	 * @return true 合法
	 */
	private boolean validateInput(){
		// Remote names are checked first, so when both checks would fail, only the remote-check
		// warning is shown.
		if(!checkRemoteNames()){
			return false;
		}
		if(!checkLocalNames()){
			return false;
		}
		return true;
		
	}

	/**
	 * Static adapter so the background step reaches the activity only through the caller argument.
	 */
	private static Message loadInBackground(UserSpaceEditGroupActivity caller){
		return caller.loadGroups();
	}

	/**
	 * Installed as the save task's pre-execute step, so the loading dialog is showing before
	 * saveGroups runs.
	 */
	private static void startTask(WeakAsyncTask.AsyncBuilder builder,UserSpaceEditGroupActivity caller){
		// Cancelling the loading dialog cancels the save.
		caller.showLoadingDialog(()-> runCommit(builder));
	}

	/**
	 * Cancels the save task held by builder; startTask registers it as the loading dialog's cancel
	 * callback.
	 */
	private static void runCommit(WeakAsyncTask.AsyncBuilder builder){
		builder.cancel();
	}

	/**
	 * Runs off the UI thread with the list built in submit; the result is delivered to onSaveDone.
	 */
	private static Message saveInBackground(ArrayList changedGroups,UserSpaceEditGroupActivity caller){
		return caller.saveGroups(changedGroups);
	}

	/**
	 * 添加分组的Item类
	 *
	 */
	private class GroupNameItem{
		/**
		 * view is the inflated row, which removeGroupRow takes off the layout; name mirrors the
		 * row's EditText through bindNameWatcher.
		 */
		private View view=null;
		private String name=null;
		
		public GroupNameItem(View view,String name){
			this.view=view;
			this.name=name;
		}
		
		public String getName(){
			return name;
		}
		
		public View getView(){
			return view;
		}
		public void setName(String name){
			this.name=name;
		}
	}
	
	/**
	 * 添加新的分组item
	 */
	private void addGroupRow(final UserSelection selectGroup) {
		// Example: 9 rows plus the add button make 10 children, so a click adds a 10th row; the
		// next click sees 11 children and removes the button instead.
		int groupItemCount = rootLayout.getChildCount();
		// For a new row the child count includes the add button, so more than 10 children means
		// the list is full: the last child (the add button) is removed, the "full" notice is shown,
		// and no row is added.
		if (selectGroup==null && groupItemCount>10) {
			rootLayout.removeViewAt(rootLayout.getChildCount()-1);
			fullInfoTv.setVisibility(View.VISIBLE);
			return;
		}
		final View view = LayoutInflater.from(this).inflate(
				com.app.hero.ui.R.layout.user_space_edit_group_item, null);
		currentNameEdit = (EditText) view
				.findViewById(R.id.etGroupName);
		// A loaded group with a null or blank name, and every new row, starts with the no-name
		// placeholder text.
		if(selectGroup!=null && selectGroup.getGroupName()!=null && selectGroup.getGroupName().trim().length()>0){
			currentNameEdit.setText(selectGroup.getGroupName());
		}else{
			currentNameEdit.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.no_name));
		}
		ImageView deleteImage = (ImageView) view
				.findViewById(R.id.ivGroupDelete);
		deleteImage.setBackgroundResource(com.app.hero.ui.R.drawable.talent_space_editgroup_item_delete);
		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectGroup!=null){
					removeGroupRow(view, selectGroup);
				}else{
					removeGroupRow(view,null);
				}
			}
		});
		if(localGroups==null){
			localGroups=new ArrayList<GroupNameItem>();
		}
		// The watcher is attached only after setText above, so filling in the initial text does
		// not mark a loaded group as renamed.
		if(selectGroup==null){
			GroupNameItem groupItem=new GroupNameItem(view,currentNameEdit.getText().toString());
			bindNameWatcher(currentNameEdit,groupItem,null);
			localGroups.add(groupItem);
		}else{
			bindNameWatcher(currentNameEdit,null,selectGroup);
		}
		// Rows go in just before the last child when it is the add button, else at the end; that
		// is why handleResult adds the button before the remote rows.
		rootLayout.addView(view,rootLayout.getChildCount()>0 && !isAddButtonHidden() ? rootLayout.getChildCount() - 1 : rootLayout.getChildCount());
	}
	
	/**
	 * 收集新增的分组名
	 * @param changedGroups 待提交的分组列表
	 */
	private void collectNewGroups(ArrayList<UserSelection> changedGroups){
		// Only local rows with a non-blank name are sent; each is added to both the server list
		// and the field list.
		if(localGroups!=null && localGroups.size()>0){
			for(int i=0;i<localGroups.size();i++){
				if(localGroups.get(i).getName().trim().length()>0){
					UserSelection groupItem = new UserSelection();
					groupItem.setGroupName(localGroups.get(i).getName());
					// New entries carry group id "-1" and count 3, which is also the count
					// collectRemoteChanges gives unedited loaded groups.
					groupItem.setGroupId("-1");
					groupItem.setCount(3);
					changedGroups.add(groupItem);
					this.changedGroups.add(groupItem);
				}
			}
		}
	}
	
	/**
	 * 名称是否有保留字
	 * @return true:存在保留字,false:不存在保留字
	 */
	private boolean hasReservedName(){
		// Compares every trimmed local and loaded name with four reserved names from string
		// resources, stopping at the first match.
		if(localGroups!=null && localGroups.size()>0){
			for(int i=0;i<localGroups.size();i++){
				if(localGroups.get(i).getName().trim().equals(AppUtils.getStringRes(com.app.hero.ui.R.string.all_str))){
					conflictName = AppUtils.getStringRes(com.app.hero.ui.R.string.all_str);
					return true;
				}else if(localGroups.get(i).getName().trim().equals(AppUtils.getStringRes(com.app.hero.ui.R.string.my_system))){
					conflictName = AppUtils.getStringRes(com.app.hero.ui.R.string.my_system);
					return true;
				}else if(localGroups.get(i).getName().trim().equals(AppUtils.getStringRes(com.app.hero.ui.R.string.my_attent))){
					conflictName = AppUtils.getStringRes(com.app.hero.ui.R.string.my_attent);
					return true;
				}else if(localGroups.get(i).getName().trim().equals(AppUtils.getStringRes(com.app.hero.ui.R.string.my_share))){
					conflictName = AppUtils.getStringRes(com.app.hero.ui.R.string.my_share);
					return true;
				}
			}
		}
		
		if(remoteGroups!=null && remoteGroups.size()>0){
			for(int i=0;i<remoteGroups.size();i++){
				if(remoteGroups.get(i).getGroupName().trim().equals(AppUtils.getStringRes(com.app.hero.ui.R.string.all_str))){
					conflictName = AppUtils.getStringRes(com.app.hero.ui.R.string.all_str);
					return true;
				}else if(remoteGroups.get(i).getGroupName().trim().equals(AppUtils.getStringRes(com.app.hero.ui.R.string.my_system))){
					conflictName = AppUtils.getStringRes(com.app.hero.ui.R.string.my_system);
					return true;
				}else if(remoteGroups.get(i).getGroupName().trim().equals(AppUtils.getStringRes(com.app.hero.ui.R.string.my_attent))){
					conflictName = AppUtils.getStringRes(com.app.hero.ui.R.string.my_attent);
					return true;
				}else if(remoteGroups.get(i).getGroupName().trim().equals(AppUtils.getStringRes(com.app.hero.ui.R.string.my_share))){
					conflictName = AppUtils.getStringRes(com.app.hero.ui.R.string.my_share);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 检查名称是否为空
	 * @return true 为空
	 */
	private boolean hasEmptyName(){
		// Loaded names cannot go blank through the watcher, which keeps the old name, so in
		// practice this mostly catches local rows cleared by the user.
		if(localGroups!=null && localGroups.size()>0){
			for(int i=0;i<localGroups.size();i++){
				String txt = localGroups.get(i).getName().trim();
				if(txt.length()<=0){
					return true;
				}
			}
		}
		
		if(remoteGroups!=null && remoteGroups.size()>0){
			for(int i=0;i<remoteGroups.size();i++){
				String txt = remoteGroups.get(i).getGroupName().trim();
				if(txt.length()<=0){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 检查本地分组名是否合法
	 * @return true 合法
	 */
	private boolean checkLocalNames(){
		if(localGroups!=null && localGroups.size()>0){
			for(int i=0;i<localGroups.size();i++){
				try{
					// Names are limited to 16 bytes in GBK: 8 Chinese characters (2 bytes each)
					// pass and 9 fail, while 16 ASCII letters pass.
					byte[] inputNameNum = localGroups.get(i).getName().trim().getBytes("gbk");
					if (inputNameNum.length>16 ) {
						ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.enter_group_name_str));
						return false;
					}
					
					// 只与排在前面的分组比较
					for(int j=0;j<localGroups.size() && j!=i;j++){
						// Because the loop stops when j reaches i, names A, B, A are flagged at
						// i=2 when j=0 matches; blank names never count as duplicates.
						if(localGroups.get(i).getName().trim().length()>0 && 
							localGroups.get(j).getName().trim().equals(localGroups.get(i).getName().trim())){
							ToastDialogHelper.showWarningToast(getResources()
									.getString(com.app.hero.ui.R.string.group_name_same));
							return false;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}
		
		return true;
	}
	
	/**
	 * 检查系统分组名是否合法
	 * @return true 合法
	 */
	private boolean checkRemoteNames(){
		if(remoteGroups!=null && remoteGroups.size()>0){
			for(int i=0;i<remoteGroups.size();i++){
				// Only groups still at count 0 or 1 are checked, so deleted groups (2) and those
				// already set to 3 by an earlier submit are skipped.
				if(remoteGroups.get(i).getCount()!=1 &&
					remoteGroups.get(i).getCount()!=0){
					continue;
				}
				try{
					byte[] inputNameNum = remoteGroups.get(i).getGroupName().trim().getBytes("gbk");
					if (inputNameNum.length>16 ) {
						ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.enter_group_name_str));
						return false;
					}
					
					// Each loaded name is compared against every non-blank local name; loaded
					// names are not compared with each other here.
					if(localGroups!=null && localGroups.size()>0){
						for(int j=0;j<localGroups.size();j++){
							if(localGroups.get(j).getName().trim().length()>0 && 
								localGroups.get(j).getName().trim().equals(remoteGroups.get(i).getGroupName().trim())){
								ToastDialogHelper.showWarningToast(getResources()
										.getString(com.app.hero.ui.R.string.group_name_same));
								return false;
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}
		return true;
	}
	
	
	/**  
	 * 移除分组
	 */
	private void removeGroupRow(final View view,UserSelection group) {
		// With one child or none the click is ignored and nothing is removed.
		if (rootLayout.getChildCount() <= 1) {
			return;
		} else if (rootLayout.getChildCount() == 10) {
			fullInfoTv.setVisibility(View.GONE);
			boolean hidden = isAddButtonHidden();
			if (hidden) {
				addAddButton();
			}
		}
		EditText editText = (EditText) view
				.findViewById(R.id.etGroupName);
		String removeName = editText.getText().toString();
		if(group==null){
			// Searches from the end for a local entry with the same trimmed name and removes that
			// entry's own view, so with duplicate names the last match goes, not necessarily the
			// clicked row.
			for(int i=localGroups.size()-1;i>=0;i--){
				if(localGroups.get(i).getName().trim().equals(removeName.trim())){
					rootLayout.removeView(localGroups.get(i).getView());
					localGroups.remove(i);
					break;
				}
			}
		}else{
			// The group name follows the edit text through the watcher, or keeps the last name when
			// the text is cleared; then the group is marked deleted (state 2) and its row removed.
			if(removeName.trim().length()<=0 || group.getGroupName().trim().equals(removeName.trim())){
				group.setCount(2);
				rootLayout.removeView(view);
			}
		}
		
	}

	/**
	 * 后台加载组列表
	 * @return 异步加载结果
	 */
	private Message loadGroups(){
		// Every path that returns replaces the initial what with stateLoaded or stateLoadFailed.
		Message msg=Message.obtain();
		msg.what=-1000;
		try {
			// A successful fetch also refreshes the local cache, which handleResult reads when a
			// later load fails.
			remoteGroups = GroupManager.getInstance().fetchGroups();
			GroupManager.getInstance().saveLocalGroups(remoteGroups);
			msg.what=stateLoaded;

		} catch (NetworkException e) {
			msg.what=stateLoadFailed;
			e.printStackTrace();
		} catch (DataFetchException e) {
			msg.what=stateLoadFailed;
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * 后台保存分组信息
	 * @return Message 异步保存结果
	 */
	private Message saveGroups(ArrayList<UserSelection> array){
		Message msg=Message.obtain();
		msg.what=-1000;
		try{
			// A false return from updateGroups and any non-network exception are both reported as
			// stateFailed.
			boolean ret = GroupManager.getInstance().updateGroups(array);
			if(ret){
				msg.what=stateSaved;
			}else{
				msg.what=stateFailed;
			}
		}catch(NetworkException e){
			msg.what=stateNetError;
		}catch(Exception e){
			msg.what=stateFailed;
		}
		return msg;
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		((TextView) findViewById(R.id.titleTV)).setText(com.app.hero.ui.R.string.edit_group);

		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitOrConfirm();
			}
		});
		// The right title button acts as the completion button and runs submit through onClick.
		topRightLayout = findViewById(R.id.topRightLayout);
		topRightLayout.setVisibility(View.VISIBLE);
		topRightLayout.setOnClickListener(this);
		TextView submitTV = (TextView) findViewById(R.id.topRightTV);
		submitTV.setVisibility(View.VISIBLE);
		submitTV.setText(com.app.hero.ui.R.string.complete_str);
	}

	private boolean isAddButtonHidden(){
		// Looks at the last child's tvAdd view; only the add button makes it visible, so GONE
		// means the last child is an ordinary row.
		return rootLayout.getChildAt(rootLayout.getChildCount() - 1).findViewById(R.id.tvAdd).getVisibility() == View.GONE;
	}

	/**
	 * Any surviving local row counts as a change. Since collectRemoteChanges turns count 0 into 3,
	 * after one submit attempt every loaded group counts as changed.
	 */
	private boolean hasChanges(){
		boolean hasChanged = false;
		// 看看是否有新添加的
		if(localGroups!=null && localGroups.size()>0){
			hasChanged=true;
		}
		// 看看远端的组是否有编辑更改
		if(remoteGroups!=null && remoteGroups.size()>0){
			for(int i=0;i<remoteGroups.size();i++){
				if(remoteGroups.get(i).getCount()!=0){
					hasChanged=true;
					break;
				}
			}
		}
		return hasChanged;
	}

	private static void onSaveDone(UserSpaceEditGroupActivity caller, Message msg){
		// Results that arrive after the activity started finishing or was destroyed are dropped,
		// and the loading dialog is left alone.
		if (!caller.isFinishing() && !caller.destroyed) {
			caller.dismissLoadingDialog();
			caller.handleResult(msg);
		}
	}

	private static void onLoadDone(UserSpaceEditGroupActivity caller, Message msg){
		if (!caller.isFinishing() && !caller.destroyed) {
			caller.handleResult(msg);
		}
	}
	/**
	 * 处理异步返回信息
	 * @param msg
	 */
	private void handleResult(Message msg){
		if(msg==null){
			return;
		}
		ArrayList<UserSelection> lgroup = null;
		switch(msg.what){
		case stateLoaded:
			topRightLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			infoScroll.setVisibility(View.VISIBLE);
			// The add button is added only when fewer than 10 groups exist; with exactly 10 the
			// list opens full and has no button.
			if(remoteGroups==null || (remoteGroups!=null && remoteGroups.size()<10)){
				addAddButton();
			}
			if(remoteGroups!=null && remoteGroups.size()>0){
				addRemoteRows();
			}
			break;
		case stateLoadFailed:
			topRightLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			infoScroll.setVisibility(View.VISIBLE);
			// Falls back to the cached groups and builds the same rows as a successful load; a
			// null cache still gets the add button.
			lgroup = GroupManager.getInstance().getLocalGroups();
			remoteGroups = lgroup;
			if(remoteGroups==null || (remoteGroups!=null && remoteGroups.size()<10)){
				addAddButton();
			}
			if(remoteGroups!=null && remoteGroups.size()>0){
				addRemoteRows();
			}
			break;
		case stateSaved:
			// Caches the surviving groups, which leave out deletions, before finishing.
			GroupManager.getInstance().saveLocalGroups(changedGroups);
			ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(com.app.hero.ui.R.string.update_group_succ));
			AppUtils.taskRunning=true;
			finish();
			break;
		case stateNetError:
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
			break;
		case stateFailed:
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(com.app.hero.ui.R.string.update_group_fail));
			break;
		}
	}
	
	/**
	 * 弹出菜单
	 */
	private void showMenu(){
		IndexSelectListener listener=new IndexSelectListener() {
			
			@Override
			public void onIndexSelected(int index) {
				// Index 0 saves through submit, index 1 leaves without saving; any other index
				// does nothing.
				switch(index){
				case 0://保存
					submit();
					break;
				case 1://不保存直接退出
					finish();
					break;
				}
			}
		};
		IosListDialog dialog = new IosListDialog(this,listener);
		ArrayList<ScanOptions> menuArray=new ArrayList<ScanOptions>();
		String menu[]=AppUtils.getStringArray2(com.app.hero.ui.R.array.USEG_edit_menu);
		for(int i=0;i<menu.length;i++){
			menuArray.add(new ScanOptions(i, menu[i]));
		}
		dialog.setItems(menuArray);
		dialog.show();
	}
	
	/**
	 * 退出此界面
	 */
	private void exitOrConfirm(){
		// Leaves at once when nothing changed, otherwise asks through the menu whether to save.
		if(hasChanges()){
			showMenu();
		}else{
			finish();
		}
	}
	private void addAddButton() {
		// Reuses the row layout with the EditText hidden and tvAdd shown; this visible tvAdd is
		// what isAddButtonHidden checks.
		final View addTView = LayoutInflater.from(this).inflate(com.app.hero.ui.R.layout.user_space_edit_group_item, null);
		((EditText) addTView.findViewById(R.id.etGroupName)).setVisibility(View.GONE);
		TextView tvAdd = (TextView) addTView.findViewById(R.id.tvAdd);
		tvAdd.setVisibility(View.VISIBLE);
		tvAdd.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.create_group_name_str));
		tvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addGroupRow(null);
			}
		});
		ImageView deleteImage = (ImageView) addTView.findViewById(R.id.ivGroupDelete);
		deleteImage.setBackgroundResource(com.app.hero.ui.R.drawable.talent_space_editgroup_item_add);
		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addGroupRow(null);
			}
		});
		rootLayout.addView(addTView);
	}

	private void addRemoteRows(){
		// Each row goes in before the add button when one was added, so the rows keep the list's
		// order.
		for(int i=0;i<remoteGroups.size();i++){
			addGroupRow(remoteGroups.get(i));
		}
	}

	private void collectRemoteChanges(ArrayList<UserSelection> changedGroups){
		if(remoteGroups!=null && remoteGroups.size()>0){
			for(int i=0;i<remoteGroups.size();i++){
				// Unedited groups get count 3 in place, which changes how hasChanges and
				// checkRemoteNames see them afterwards.
				if(remoteGroups.get(i).getCount()==0){
					remoteGroups.get(i).setCount(3);
				}

				// The server list receives every loaded group, deletions (count 2) included, while
				// the cached field list keeps only the others.
				if(remoteGroups.get(i).getCount()!=2){
					this.changedGroups.add(remoteGroups.get(i));
				}
			}
			changedGroups.addAll(remoteGroups);
		}
	}

	private void submit(){
		// Empty names are rejected first, then reserved names, then an unchanged screen closes
		// with a success toast and no save.
		if(hasEmptyName()){
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.US_group_name_is_null_prompt));
			return;
		}

		// 校验分组名称是否包含关键字
		if(hasReservedName()){
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.US_group_name_prompt) + "\""+conflictName+"\"");
			return;
		}

		if(!hasChanges()){
			ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(com.app.hero.ui.R.string.update_group_succ));
			finish();
			return;
		}

		if(inputMethodManager==null){
			inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		}
		// Hides the keyboard before validation shows any warning toast.
		inputMethodManager.hideSoftInputFromWindow(currentNameEdit.getWindowToken(), 0);

		if (validateInput()) {
			// The local list goes to the server; the field list is cleared and refilled on every
			// submit so retries don't pile up entries.
			ArrayList<UserSelection> changedGroups=new ArrayList<UserSelection>();
			if(this.changedGroups==null){
				this.changedGroups=new ArrayList<UserSelection>();
			}
			this.changedGroups.clear();
			collectRemoteChanges(changedGroups);
			collectNewGroups(changedGroups);
			// The save task starts only when at least one entry was collected.
			if(changedGroups.size()>0){
				WeakAsyncTask.AsyncBuilder<UserSpaceEditGroupActivity, Message> builder= WeakAsyncTask.Companion.with(this);
				builder.setPreExecute(caller->startTask(builder,caller))
						.doInBackground(caller->saveInBackground(changedGroups,caller))
						.onResult((caller, message)->onSaveDone(caller,message))
				.start();
			}
		}
	}

	private void bindNameWatcher(final EditText nameEdit,final GroupNameItem item, final UserSelection selectGroup){
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A local row's name follows the text exactly, untrimmed, so blank names are
				// caught later by hasEmptyName.
				if(selectGroup==null){
					item.setName(s.toString());
				}else{
					String oldName= selectGroup.getGroupName();
					String newName=s.toString();
					// Example: renaming "Work" to "Work2" sets the name and count 1; clearing the
					// text then keeps "Work2" but sets count 2, marking the group deleted while
					// its row stays, and typing again sets it back to 1.
					if(newName!=null && newName.trim().length()>0){
						selectGroup.setGroupName(newName);
						selectGroup.setCount(1);
					}else{
						selectGroup.setGroupName(oldName);
						selectGroup.setCount(2);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	};

	@Override
	public void onClick(View v) {
		// Only the title bar's right button registers this listener, so a click always means
		// submit.
		submit();
	}
}
