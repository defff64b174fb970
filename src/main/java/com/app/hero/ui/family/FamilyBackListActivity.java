/*
 * Lists a family's blacklist page by page in a RecyclerView and lets each entry be removed. Page
 * loads and removals run through WeakAsyncTask chains: a preExecute step shows progress, a
 * background step calls FamilyApi and packs the outcome into a Message, and a done step hands that
 * Message to handleResult. handleResult then updates the list, the footer and the toasts.
 * canLoadMore is cleared when a chain starts and set again in handleResult, so scroll-triggered
 * loads wait for the current task to finish. The family id comes in as an intent extra set by
 * start.
 */
package com.app.hero.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

import app.download2.AccountDbManager;
import app.family.FamilyRecyclerAdapter;
import api.FamilyApi;
import app.data.model.BlacklistItem;
import app.data.model.BlacklistPage;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.TextUtil;
import app.util2.ToastDialogHelper;

/**
 * 家谱黑名单
 */
public class FamilyBackListActivity extends SwipeBackActivity implements View.OnClickListener, FamilyRecyclerAdapter.ItemClickListener {
	/**
	 * What-codes returned by the background steps and dispatched in handleResult.
	 */
	private final int msgPageLoaded = 1;
	private final int msgPageFailed = 2;
	private final int msgRemoveFailed = 3;
	private final int msgRemoved = 4;

	private View progressLayout;
	private LinearLayout footerLayout;
	private View footerView = null;

	private TextView footerText;// 如果滑到底部，则显示‘更多’
	private RecyclerView recyclerView;
	private FamilyRecyclerAdapter blacklistAdapter;//RV adapter
	private FamilyApi blacklistService = null;
	private TextView loadFinishText;

	private String userId;
	private String familyId;
	/**
	 * Copied from the server page's hasMore flag; a failed request sets it to true so that tapping
	 * the footer text can retry.
	 */
	private boolean hasMore = false;

	//任务执行期间禁止滚动加载，以免删除还未完成就触发加载
	private boolean canLoadMore = true;
	/**
	 * Next page to request; it starts at 1 and goes up by one for every successful page result,
	 * even one that added no rows.
	 */
	private int pageIndex = 1;// 当前页数

	/**
	 * Replaced by page 1 and extended by later pages; the adapter is given this same list after
	 * each result.
	 */
	private ArrayList<BlacklistItem> blacklist = null;

	public static void start(Activity activity, String familyId){
		Intent intent = new Intent(activity, FamilyBackListActivity.class);
		intent.putExtra("familyId", familyId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_backlist_layout);

		initTopBar();
		initRecycler();
		// Called after initRecycler, which builds the footer views that handleResult later
		// changes.
		loadBlacklistPage(1);
	}


	private void initRecycler() {
		userId = AccountDbManager.getInstance().getCurrentUserId();

		familyId = getIntent().getStringExtra("familyId");
		blacklistService = new FamilyApi();

		progressLayout = findViewById(R.id.progressLayout);
		recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);


		blacklistAdapter = new FamilyRecyclerAdapter(this,this);
		recyclerView.setAdapter(blacklistAdapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// 判断是否划到最底部
				if (newState == RecyclerView.SCROLL_STATE_IDLE && !FamilyBackListActivity.this.recyclerView.canScrollVertically(1)) {
					if (footerLayout != null && footerLayout.getVisibility() == View.VISIBLE) {
						// 加载线程未完成时，应屏蔽滚动（往往线程中在操作数据，底下已经触发再操作数据）
						if (canLoadMore) {
							loadMore();
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		// Must run after the adapter is created, because the footer is attached through
		// setFooterView.
		initFooter();
	}

	private void initTopBar() {
		RelativeLayout topLayout = findViewById(R.id.topLayout);

		// 顶部留出状态栏的高度
		int margin = DeviceInfo.getStatusBarHeight(this);
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
		layoutParams.setMargins(0, margin, 0, 0);
		topLayout.setLayoutParams(layoutParams);

		ImmersionBar.with(this).statusBarDarkFont(true).init();
		findViewById(R.id.leftBoBtn).setOnClickListener(v -> onBackClicked(v));
	}

	private void onBackClicked(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.moreTxt) {
			loadMore();
		}
	}

	private void removeBlacklistMember(int uid) {
		//屏蔽下拉，以免操作更新出现异步错误
		canLoadMore = false;
		// The chain lambdas use only the activity they are passed and the uid, and call the static
		// helpers below instead of instance members.
		WeakAsyncTask.TaskChain.<FamilyBackListActivity, Message>with(this)
				.preExecute((activity) -> showProgress(activity))
				.background((activity) -> runRemoveRequest(uid, activity))
				.done((activity, result) -> onRemoveDone(activity, result))
				.execute();
	}

	private static void showProgress(FamilyBackListActivity activity) {
		activity.progressLayout.setVisibility(View.VISIBLE);
	}

	private static Message runRemoveRequest(int uid, FamilyBackListActivity activity) {
		return activity.requestRemove(uid);
	}

	private static void onRemoveDone(FamilyBackListActivity activity, Message result) {
		// The result is dropped when the screen is finishing or destroyed, so no views are
		// touched.
		if (activity.isFinishing() || activity.destroyed) return;
		activity.progressLayout.setVisibility(View.GONE);
		activity.handleResult(result);
	}

	/**
	 * The parameter hides the pageIndex field; callers pass 1 for the first load, or the field's
	 * current value from loadMore.
	 */
	private void loadBlacklistPage(int pageIndex) {
		//屏蔽滚动加载，以免操作更新出现异步错误
		canLoadMore = false;
		WeakAsyncTask.TaskChain.<FamilyBackListActivity, Message>with(this)
				.preExecute((activity) -> showLoadProgress(pageIndex, activity))
				.background((activity) -> runPageRequest(pageIndex, activity))
				.done((activity, result) -> onPageDone(pageIndex, activity, result))
				.execute();
	}

	private static void showLoadProgress(int pageIndex, FamilyBackListActivity activity) {
		// Only the first page shows the full-screen progress; later pages use the footer spinner
		// that loadMore shows.
		if (pageIndex == 1) {
			activity.progressLayout.setVisibility(View.VISIBLE);
		}
	}

	private static Message runPageRequest(int pageIndex, FamilyBackListActivity activity) {
		return activity.requestPage(pageIndex);
	}

	private static void onPageDone(int pageIndex, FamilyBackListActivity activity, Message result) {
		if (activity.isFinishing() || activity.destroyed) return;
		if (pageIndex == 1) {
			activity.progressLayout.setVisibility(View.GONE);
		}
		activity.handleResult(result);
	}



	/**
	 * Runs in the background step and writes hasMore and blacklist directly; an empty or null page
	 * leaves both unchanged but still reports msgPageLoaded.
	 */
	private Message requestPage(int pageIndex) {
		Message msg = Message.obtain();
		try {
			BlacklistPage bt = blacklistService.getBackList(userId, familyId, pageIndex);
			if (bt != null && bt.getItems() != null && bt.getItems().size() > 0) {
				hasMore = bt.hasMore();
				if (pageIndex == 1) {
					blacklist = bt.getItems();
				} else {
					blacklist.addAll(bt.getItems());
				}
			}
			msg.what = msgPageLoaded;
		} catch (Exception e) {
			hasMore = true;
			msg.what = msgPageFailed;
		}
		return msg;
	}

	/**
	 * 请求删除
	 * @param uid 被解除黑名单用户Id
	 * @return 结果消息
	 */
	private Message requestRemove(int uid) {
		Message msg = Message.obtain();
		try {
			String ret = blacklistService.removeFromBlacklist(String.valueOf(uid), familyId, userId);
			if (ret != null) {
				// The service returns "0" on success; any other string is kept in obj and shown as
				// the failure toast, while a null return or an exception falls back to the generic
				// message.
				if (ret.equals("0")) {
					msg.what = msgRemoved;
					msg.arg1 = uid;
				} else {
					msg.what = msgRemoveFailed;
					msg.obj = ret;
				}
			} else {
				msg.what = msgRemoveFailed;
			}
		} catch (Exception e) {
			msg.what = msgRemoveFailed;
		}

		return msg;
	}

	private void handleResult(Message result) {
		// Turned back on for every result type, failures included.
		canLoadMore = true;//允许再次滚动加载
		if (result != null) {
			switch (result.what) {
				case msgRemoveFailed: {
					String ret = (String) result.obj;
					if (!TextUtil.isNotBlank(ret)) {
						ret = AppUtils.getStringRes(R.string.remove_blacklist_fail);
					}
					ToastDialogHelper.showFailToast(ret);
					break;
				}
				case msgPageFailed: {
					// 更新底部：加载异常
					footerText.setVisibility(View.VISIBLE);
					footerLayout.setVisibility(View.GONE);
					break;
				}
				case msgPageLoaded: {
					// 加一
					this.pageIndex += 1;

					// 更新页面
					if(blacklist != null && blacklist.size() > 0){
						loadFinishText.setVisibility(View.GONE);
					}else {
						//暂无数据
						loadFinishText.setText("暂无家族黑名单");
						loadFinishText.setVisibility(View.VISIBLE);
					}
					blacklistAdapter.setItems(blacklist);
					blacklistAdapter.notifyDataSetChanged();
					// 没有更多数据，隐藏底部
					if (!hasMore) {
						footerLayout.setVisibility(View.GONE);
						footerText.setVisibility(View.GONE);
					}
					break;
				}
				case msgRemoved: {
					int uid = result.arg1;
					ToastDialogHelper.showSuccessToast("解除黑名单成功!");

					// 从列表中删除该用户
					if(blacklist != null && blacklist.size() > 0){
						// Removes the first entry whose getType() equals uid and then breaks out,
						// because going on with a for-each over a list after removing from it can
						// throw ConcurrentModificationException.
						for(BlacklistItem blacklistItem : blacklist){
							if(blacklistItem.getType() == uid){
								blacklist.remove(blacklistItem);
								break;
							}
						}
					}
					//删除完了
					if(blacklist== null || blacklist.size() == 0 ){
						loadFinishText.setText("暂无家族黑名单");
						loadFinishText.setVisibility(View.VISIBLE);
					}

					// 更新页面
					blacklistAdapter.setItems(blacklist);
					blacklistAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	private void initFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		footerLayout = footerView.findViewById(R.id.moreLayout);
		footerLayout.setVisibility(View.VISIBLE);
		footerText = footerView.findViewById(R.id.moreTxt);
		loadFinishText = footerView.findViewById(R.id.loadFinish);

		footerText.setOnClickListener(this);

		// A view inflated with a null parent has no layout params, so full-width params are
		// created here to make the footer span the list.
		ViewGroup.LayoutParams lp = footerView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}else {
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		footerView.setLayoutParams(lp);

		blacklistAdapter.setFooterView(footerView);
	}

	private void loadMore() {
		// 还有数据！
		if (hasMore) {
			// 显示转圈
			footerLayout.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.GONE);
			// Requests the page held in the field, for example page 2 after the first page loaded,
			// since each success has already moved it forward.
			loadBlacklistPage(pageIndex);
		} else {
			// 没有更多数据！
			// 隐藏转圈和更多
			footerLayout.setVisibility(View.GONE);
			footerText.setVisibility(View.GONE);
			// Also hides the empty-list text that handleResult may have shown.
			loadFinishText.setVisibility(View.GONE);
			blacklistAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(int uid)
	{
		// A uid of 0 from the adapter is ignored and starts no removal.
		if (uid != 0){
			removeBlacklistMember(uid);
		}

	}
}
