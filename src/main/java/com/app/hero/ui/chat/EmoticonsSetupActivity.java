/*
 * Lists the emoji packs EmojiManager holds as cached for the current user and lets the user drop
 * them or open their details. onCreate starts a WeakAsyncTask that shows a loading dialog, reads
 * the list off the UI thread and then calls refreshList, which shows either the list or an
 * empty-state prompt. The adapter runs in delete mode and reports its button through
 * onDownloadClick, which calls saveEmoji and removes the item locally. Tapping a row opens
 * EmoticonsDetailActivity with that item as the extra.
 */
package com.app.hero.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.EmojiManager;
import app.chat.note.EmoticonAdapter;
import app.download2.AccountDbManager;
import app.emoji.entity.DownloadItem;
import app.task.WeakAsyncTask;

import com.app.hero.ui.R;

import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

public class EmoticonsSetupActivity extends SwipeBackActivity implements EmoticonAdapter.DownloadListener,AdapterView.OnItemClickListener {
	private static final int MSG_LOAD_LIST = 1;
	private TextView emptyView = null;
	private ListView listView = null;
	private EmoticonAdapter adapter = null;
	private ArrayList<DownloadItem> emoticonList = null;
    private String userId = null;

	/**
	 * Runs on the background thread and assigns emoticonList there; handleLoadResult checks the
	 * message code before refreshing.
	 */
	private Message buildLoadResult() {
		Message message = Message.obtain();
		message.what = MSG_LOAD_LIST;
		emoticonList = EmojiManager.getInstance().getCachedItems(userId);
		return message;
	}

	/**
	 * The adapter is created once around emoticonList; later calls only notify it, which shows
	 * changes made to that same list.
	 */
	private void refreshList() {
		if(this.emoticonList != null && this.emoticonList.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			if(adapter == null) {
				adapter = new EmoticonAdapter(this, this, emoticonList);
				adapter.setDeleteMode(true);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			listView.setVisibility(View.GONE);
			//展示提示下载的信息
			emptyView.setText("快去下载表情包吧！");
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void initTitleBar() {
		((TextView)findViewById(R.id.titleTV)).setText("我的表情");
		View topLeftView = findViewById(R.id.topLeftLayout);
		topLeftView.setVisibility(View.VISIBLE);
		topLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		initTitleBar();
		emptyView = (TextView)findViewById(R.id.errorTV);
		listView = (ListView)findViewById(R.id.emoji_list_lv);
		listView.setOnItemClickListener(this);
	}

	private static void prepareLoad(EmoticonsSetupActivity param) {
		param.showLoadingDialog(null);
	}

	private static Message getLoadResult(EmoticonsSetupActivity param) {
		return param.buildLoadResult();
	}

	/**
	 * Does nothing once the activity is finishing or destroyed; otherwise it closes the dialog
	 * opened by prepareLoad.
	 */
	private static void handleLoadResult(EmoticonsSetupActivity param, Message res) {
		if(param.isFinishing() || param.destroyed) return;
		param.dismissLoadingDialog();
		if(res != null && res.what == MSG_LOAD_LIST) {
			param.refreshList();
		}
	}


	/**
	 * Removes only the first entry whose id equals the item's; an item with a null id removes
	 * nothing. When the list becomes empty, the prompt replaces it.
	 */
	private void removeEmoticon(DownloadItem item){
		if(emoticonList != null && emoticonList.size()>0){
			for(int i=0;i<emoticonList.size();i++){
				DownloadItem object = emoticonList.get(i);
				if(item.id !=null && object != null && item.id.equals(object.id)){
					emoticonList.remove(emoticonList.get(i));
					break;
				}
			}
			if(emoticonList.size() <= 0){
				listView.setVisibility(View.GONE);
				//展示提示下载的信息
				emptyView.setText("快去下载表情包吧！");
				emptyView.setVisibility(View.VISIBLE);
			}
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	}


	@Override
	public void onDownloadClick(DownloadItem item) {
		if(item == null){
			return;
		}
		EmojiManager.getInstance().saveEmoji(userId, item.id);
		removeEmoticon(item);
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emoji_activity_layout);
		userId = AccountDbManager.getInstance().getCurrentUserId();
		initViews();
		WeakAsyncTask
			.factory
			.<EmoticonsSetupActivity, Message>start(this)
			.preExecute(res -> EmoticonsSetupActivity.prepareLoad(res))
			.background(res -> EmoticonsSetupActivity.getLoadResult(res))
			.done((res, param) -> EmoticonsSetupActivity.handleLoadResult(res, param))
			.launch();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		DownloadItem item = emoticonList.get(position);
		if(item != null){
			Intent intent = new Intent(EmoticonsSetupActivity.this,EmoticonsDetailActivity.class);
			intent.putExtra("emojiListInfo", item);
			EmoticonsSetupActivity.this.startActivity(intent);
		}
	}
}
