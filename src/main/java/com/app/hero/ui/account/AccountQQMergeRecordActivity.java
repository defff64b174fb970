/*
 * Shows past account merges. onCreate shows a progress layout, then a background task reads the
 * comma-joined ids that AccountQQMergeActivity saved and asks AccountApi.fetchMergeRecommend for
 * the matching records. The returned Message code is handled by dispatchMessage, which shows
 * either the list or one of three notices (empty, load failure, network error). All three notices
 * share one error TextView and hide the list layout.
 */
package com.app.hero.ui.account;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import app.ui.adapter2.MergeRecordAdapter;

import api.AccountApi;

import app.emoji.bean.AccountRecord;

import app.error.NetworkException;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;
import app.util2.PrefsHelper;

import java.util.ArrayList;

/***ID迁移记录****/
public class AccountQQMergeRecordActivity extends SwipeBackActivity {

	/**从安卓登入**/
	private final int STEP_ANDROID_TYPE = 0x1;
	/**从iphone登入**/
	private final int STEP_IPHONE_TYPE = 0x2;
	/**合并账号**/
	private final int STEP_MERGE_TYPE = 0x3;
	
	private ListView recordList = null;
	/**
	 * Holds the list from the last successful load.
	 */
	private ArrayList<AccountRecord> records = null;
	private MergeRecordAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_qq_merge_record_layout);
		initViews();
	}

	private void initViews(){
		initTitleBar();
		findListView();
		
		// This load, started from onCreate, is the only one in this class.
		WeakAsyncTask.factory.<AccountQQMergeRecordActivity, Message>create(this)
			.setPreExecute(activity -> showLoading(activity))
			.setAsyncExec(activity -> fetchRecords(activity))
			.setDoneCallback((activity,msg) -> onRecordsLoaded(activity,msg)).start();
	}
	
	private void initTitleBar() {
		TextView textView = (TextView) findViewById(R.id.titleTV);
		textView.setText(R.string.acc_qq_merge_record);

		View left = findViewById(R.id.topLeftLayout);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void findListView(){
		recordList = (ListView) findViewById(R.id.lvContent);
	}
	
	private static void showLoading(AccountQQMergeRecordActivity activity) {
		activity.showProgress();
	}

	private static Message fetchRecords(AccountQQMergeRecordActivity activity) {
		return activity.loadRecords();
	}

	private static void onRecordsLoaded(AccountQQMergeRecordActivity activity,Message msg) {
		// Once the activity is finishing or destroyed, the progress layout is left as it is.
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.hideProgress();
		activity.dispatchMessage(msg);
	}
	
	private Message loadRecords(){
		Message msg = Message.obtain();
		// A placeholder that every caught path overwrites.
		msg.what = -1000;

		AccountApi api = new AccountApi();
		try {
			// This is null when no merge has been saved yet, and it is passed to the API as is.
			String ids = PrefsHelper.getStringPref("KURO_OK_APP_MERGE_IDS", null);
			ArrayList<AccountRecord> recs = api.fetchMergeRecommend(ids);
			// Only a null list gives code 2. An empty list still gives code 3, and showRecords
			// then shows the empty notice.
			if(recs == null){
				msg.what = 2;
			}else{
				msg.what = 3;
				msg.obj = recs;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = 1;
		}
		return msg;
	}
	
	private void dispatchMessage(Message msg){
		if(msg == null){
			return;
		}
		// 3: records loaded, 2: load failed, 1: network error
		switch (msg.what) {
		case 3:
			records = (ArrayList<AccountRecord>)msg.obj;
			showRecords(records);
			break;
		case 2:
			showLoadFailed();
			break;
		case 1:
			showNetError();
			break;
		default:
			break;
		}
	}
	
	private void showRecords(ArrayList<AccountRecord> recs){
		if(recs == null || recs.size() <= 0){
			showEmpty();
		}else{
			// The adapter is built once from the first non-empty list and reused on later calls.
			if(adapter == null){
				adapter = new MergeRecordAdapter(this, recs);
			}
			recordList.setAdapter(adapter);
			findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);
		}
	}
	
	private void showLoadFailed(){
		TextView tv = (TextView) findViewById(R.id.tvError);
		tv.setVisibility(View.VISIBLE);
		tv.setText(AppUtils.getStringRes(R.string.get_data_fail));
		findViewById(R.id.listViewLayout).setVisibility(View.GONE);
	}
	
	private void showProgress(){
		// Only the list is hidden here; hideProgress hides just the progress layout, and each
		// result path then shows either the list or the error text.
		findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.listViewLayout).setVisibility(View.GONE);
	}
	
	private void hideProgress(){
		findViewById(R.id.progressLayout).setVisibility(View.GONE);
	}
	
	private void showNetError(){
		TextView tv = (TextView) findViewById(R.id.tvError);
		tv.setVisibility(View.VISIBLE);
		tv.setText(AppUtils.getStringRes(R.string.net_error));
		findViewById(R.id.listViewLayout).setVisibility(View.GONE);
	}
	
	private void showEmpty(){
		TextView tv = (TextView) findViewById(R.id.tvError);
		tv.setVisibility(View.VISIBLE);
		tv.setText(AppUtils.getStringRes(R.string.acc_qq_merge_no_record));
		findViewById(R.id.listViewLayout).setVisibility(View.GONE);
	}
}
