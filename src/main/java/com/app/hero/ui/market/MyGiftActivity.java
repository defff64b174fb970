/*
 * Shows the gifts a user has received as a paged list, fetching each page on a new background
 * thread and passing results back to the main thread as Handler message codes that dispatchMessage
 * turns into UI updates. onCreate sets the layout, then initData reads the user id from the
 * intent, builds the views and loads page one, which replaces the list and records the server's
 * total count and optional count text. Later pages start when the list is scrolled to a visible
 * loading footer or when the retry text is tapped, and are appended on the main thread. The
 * current page, the total and the allLoaded flag are shared by the threads and the handler, and
 * results that arrive after destroyed is set are dropped.
 */
package com.app.hero.ui.market;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.error.DataFetchException;
import app.error.NetworkException;
import app.list.GiftRecordAdapter;
import app.model3.GiftSongList;
import app.model3.Song;
import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppUtils;
import api.WelfareApi;

import java.util.ArrayList;

/**
 * 我收到的礼品界面
 *
 */
public class MyGiftActivity extends SwipeBackActivity implements AbsListView.OnScrollListener, GiftRecordAdapter.OnUserClickListener, OnAnimationEndListener {

	/** 显示礼物列表 **/
	private final int MAX_DISPLAY_ACCOUNTS = 0;

	/** 获取数据失败 **/
	private final int MSG_REFRESH = 1;
	/** 获取数据网络错误 **/
	private final int MSG_DONE = 2;
	/** 追加下一页数据 **/
	private final int MSG_ERROR = 3;
	/** 加载更多失败 **/
	private final int MSG_LOAD_MORE_ERROR = 4;
	/** 加载更多网络错误 **/
	private final int MSG_LOGIN_REQUIRED = 5;
	/** 领取礼品成功 **/
	private final int codeSix = 6;
	/** 领取礼品失败 **/
	private final int codeSeven = 7;
	/** 请求网络错误 **/
	private final int codeFourAlt = 8;

	/** 服务端返回提示信息 **/
	private final int codeFiveAlt = 666;
	/** 当前页码 **/
	private int accountList = 1;
	/** 礼品总个数 **/
	private long altSlot0 = -1;
	/** 服务端返回的礼物总数文字 **/
	private String altSlot1 = null;
	/** 是否正在加载更多 **/
	private boolean loadingMore = false;
	/** 是否已加载完所有数据 **/
	private boolean allLoaded = false;
	/**
	 * Created by the first load and handed to the adapter, so later pages are added to this same
	 * list and then announced with notifyDataSetChanged.
	 */
	private ArrayList<Song> gifts = null;
	private ListView giftListView = null;
	private WelfareApi dataApi = null;
	/**列表适配器**/
	private GiftRecordAdapter adapter = null;
	/**提示框**/
	private IosAlertDialog promptDialog = null;
	/** 散花抖动效果层 **/
	private FloatingScoreView rewardView = null;
	/** 层 **/
	private FrameLayout rootLayout = null;
	// 数据加载相关控件
	/** 加载动画底部 **/
	private LinearLayout progressLayout = null;
	/** 提示信息 **/
	private TextView errorText = null;
	// footer 相关
	/** footer View **/
	private View footerView = null;
	/**
	 * Loading row in the footer; a scroll starts the next page only while this row is visible.
	 */
	private LinearLayout loadMoreLayout;
	/**
	 * Retry text in the footer; a tap starts the next page only while this text is visible.
	 */
	private TextView loadMoreText;
	/** 用户ID **/
	private String userId = null;

	/** 接收消息对象 **/
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// The handler is bound to the main looper, so every message is handled on the UI
			// thread.
			MyGiftActivity.this.dispatchMessage(msg);
		}
	};

	/**初始化界面*/
	private void initViews() {
		// initFooter has to run before addFooterView below, because footerView is null until it is
		// inflated.
		initTitle();
		initFooter();
		rootLayout=(FrameLayout)findViewById(R.id.rootLayout);
		giftListView = (ListView) findViewById(R.id.lvGetGift);
		giftListView.addFooterView(footerView);

		giftListView.setOnScrollListener(this);
	}

	/*** 根据条件判断自动加载下一页内容 **/
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (allLoaded) {
			return;
		}
		// The footer is counted in getCount, so with 10 gifts the count is 11 and a load starts
		// when position 10, the footer, is the last one visible.
		if (!(view.getLastVisiblePosition() == view.getCount() - 1
				&& loadMoreLayout.getVisibility() == View.VISIBLE)) {
			return;
		}
		// loadNextPage ignores the call while a request is already running.
		loadNextPage();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**初始化底部加载更多视图**/
	private void initFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		loadMoreText = (TextView) footerView.findViewById(R.id.moreTxt);

		loadMoreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadMoreText != v) {
					return;
				}
				if (loadMoreText.getVisibility() != View.VISIBLE) {
					return;
				}
				// Swapping the retry text back to the loading row lets later scrolls trigger loads
				// again.
				loadNextPage();
				loadMoreLayout.setVisibility(View.VISIBLE);
				loadMoreText.setVisibility(View.GONE);
			}
		});
	}

	//初始化标题
	private void initTitle(){
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText("收到的礼物");
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
			}
		});
	}

	/**加载初始化列表数据**/
	private void loadFirstPage() {
		// 显示加载进度条
		showProgress();
		// 启动线程加载
		new Thread() {
			@Override
			public void run() {
				try {
					// Asks for page accountList (1 at start) with AppUtils.textSizeSmall items;
					// the result is a GiftSongList, a String from the server, or anything else,
					// which counts as a failure.
					Object data = dataApi.getUserGift(accountList,AppUtils.textSizeSmall, userId);
					if (destroyed) {
						return;
					}
					if (data != null && data instanceof GiftSongList) {
						GiftSongList collection = (GiftSongList) data;
						// The list is cleared rather than replaced so that an existing adapter
						// keeps the same list object.
						if (gifts == null) {
							gifts = new ArrayList<Song>();
						} else {
							gifts.clear();
						}
						if (collection.getSongs() != null) {
							gifts.addAll(collection.getSongs());
						}
						// altSlot0 holds the total gift count and stays -1 until a list arrives.
						altSlot0 = collection.getTimestamp();
						// Only the first non-null text is kept; later reloads do not overwrite it.
						if (altSlot1 == null) {
							altSlot1 = collection.name;
						}
						// With a page size of 20, a first page of 7 items, or of 20 items when the
						// total is 20, means nothing is left to load.
						if ((gifts != null && gifts.size() < AppUtils.textSizeSmall) || altSlot0 == gifts.size()) {
							allLoaded = true;
						}
						// A total of 0 still goes to showGiftList so that the zero count is shown
						// instead of an error.
						if ((gifts != null && gifts.size() > 0) || altSlot0 == 0) {
							handler.sendEmptyMessage(MAX_DISPLAY_ACCOUNTS);
						} else {
							handler.sendEmptyMessage(MSG_REFRESH);
						}
					}else if(data != null && data instanceof String){
						// Server text goes to codeFiveAlt, which shows it in place of the generic
						// load error.
						String str=(String)data;
						Message message=Message.obtain();
						message.what=codeFiveAlt;
						message.obj=str;
						handler.sendMessage(message);
					}else {
						handler.sendEmptyMessage(MSG_REFRESH);
					}
				} catch (DataFetchException e) {
					e.printStackTrace();
					if (destroyed) {
						return;
					}
					handler.sendEmptyMessage(MSG_REFRESH);
				} catch (NetworkException e) {
					e.printStackTrace();
					if (destroyed) {
						return;
					}
					handler.sendEmptyMessage(MSG_DONE);
				}
			}
		}.start();

	}

	/**加载下一页数据**/
	private void loadNextPage() {
		if (loadingMore) {
			return;
		}
		loadingMore = true;
		// 启动加载线程
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// accountList is advanced only in appendGifts, so after a failure the same
					// page number is asked for again.
					Object data = dataApi.getUserGift(
							accountList + 1, AppUtils.textSizeSmall, userId);
					if (destroyed) {
						return;
					}
					if (data != null && data instanceof GiftSongList) {
						GiftSongList collection = (GiftSongList) data;
						ArrayList<Song> moreGifts = collection.getSongs();
						// A null song list counts as an error, while an empty list is passed on
						// and marks the end in appendGifts.
						if (moreGifts != null) {
							// 发送消息
							Message msg = Message.obtain();
							msg.what = MSG_ERROR;
							msg.obj = moreGifts;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(MSG_LOAD_MORE_ERROR);
						}
					} else {
						handler.sendEmptyMessage(MSG_LOAD_MORE_ERROR);
					}
				} catch (DataFetchException e) {
					if (destroyed) {
						return;
					}
					handler.sendEmptyMessage(MSG_LOAD_MORE_ERROR);
					e.printStackTrace();
				} catch (NetworkException e) {
					if (destroyed) {
						return;
					}
					// A network failure while paging shows the network text in the footer rather
					// than the full-page error.
					handler.sendEmptyMessage(MSG_LOGIN_REQUIRED);
					e.printStackTrace();
				} finally {
					// The flag is cleared on every outcome, including the early return after
					// destroy, so a later scroll or tap can start another load. It is cleared on
					// the main thread after the page's message, so the same page is not asked twice.
					handler.post(() -> loadingMore = false);
				}
			}
		}.start();
	}

	/**显示奖品列表数据**/
	private void showGiftList() {
		hideProgress();
		if (gifts != null && gifts.size() > 0) {
			giftListView.setVisibility(View.VISIBLE);
			hideErrorText();
			updateFooterVisibility();
			// The adapter is built once; later calls only notify it of changes.
			if (adapter == null) {
				adapter = new GiftRecordAdapter(this, giftListView,
						gifts, this);
			} else {
				adapter.notifyDataSetChanged();
			}
			giftListView.setAdapter(adapter);
		}
		// 显示礼物总数
		showGiftCount();
	}

	/**显示 加载数据失败**/
	private void showLoadError() {
		hideProgress();
		showErrorText(R.string.get_data_fail);
	}

	/**显示加载网络异常**/
	private void showNetError() {
		hideProgress();
		showErrorText(R.string.net_error);
	}

	/**更新底部状态**/
	private void updateFooterVisibility() {
		// Nothing here makes the footer visible again; once allLoaded is set it stays hidden.
		if (allLoaded) {
			//隐藏“加载更多”按钮
			loadMoreLayout.setVisibility(View.GONE);
			loadMoreText.setVisibility(View.GONE);
		}
	}

	// 追加下一页礼物数据
	@SuppressWarnings("unchecked")
	private void appendGifts(Message msg) {
		if(msg==null){
			return;
		}
		if(msg.obj==null){
			return;
		}
		// msg.obj is the song list that loadNextPage put into the MSG_ERROR message.
		ArrayList<Song> moreGifts = (ArrayList<Song>) msg.obj;
		if (moreGifts != null && moreGifts.size() > 0) {
			gifts.addAll(moreGifts);
			adapter.notifyDataSetChanged();
		}
		// With a page size of 20, a page of fewer than 20 ends paging, and so does a full page
		// that brings gifts up to altSlot0, for example 40 of 40.
		if (moreGifts == null || moreGifts.size() < AppUtils.textSizeSmall) {
			allLoaded = true;
		} else if (gifts != null && altSlot0 == gifts.size()) {
			allLoaded = true;
		}

		updateFooterVisibility();
		// The page number moves on after every append, even an empty one.
		accountList++;
	}

	/**显示 加载更多 数据失败**/
	private void showLoadMoreError() {
		// Hiding the loading row stops the scroll trigger until the user taps the retry text.
		loadMoreLayout.setVisibility(View.GONE);
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
	}

	/**显示加载更多的网络异常**/
	private void showLoadMoreNetError() {
		loadMoreLayout.setVisibility(View.GONE);
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreText.setText(AppUtils.getStringRes(R.string.net_error_str));
	}

	/**显示加载错误信息*/
	private void showErrorText(int resId) {
		// The view is looked up on first use, and the divider line is hidden while the error is
		// shown.
		if (errorText == null) {
			errorText = (TextView) findViewById(R.id.errInfo);
		}
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(resId));
		ImageView lineIv = (ImageView) findViewById(R.id.lineIv);
		lineIv.setVisibility(View.GONE);
	}

	/**隐藏加载错误信息*/
	private void hideErrorText() {
		if (errorText != null) {
			errorText.setVisibility(View.GONE);
		}
	}

	/**初始化数据**/
	private void initData() {
		userId = this.getIntent().getStringExtra("userId");
		dataApi = new WelfareApi();
		initViews();
		// 获取第一页
		loadFirstPage();
	}

	// 礼物总数
	private void showGiftCount() {
		// Nonblank server text takes priority; otherwise the numeric total in altSlot0 is
		// formatted into the count text.
		TextView tvGiftNumnayadd = (TextView) findViewById(R.id.tvGiftNum);
		tvGiftNumnayadd.setVisibility(View.VISIBLE);
		if (altSlot1 != null && altSlot1.trim().length() > 0) {
			tvGiftNumnayadd.setText(altSlot1);
		} else {
			tvGiftNumnayadd.setText(AppUtils.formatString(R.string.get_gift_total, altSlot0));
		}

		ImageView lineIv = (ImageView) findViewById(R.id.lineIv);
		lineIv.setVisibility(View.VISIBLE);
	}

	/**显示加载动画**/
	private void showProgress() {
		if (progressLayout == null) {
			progressLayout = (LinearLayout) findViewById(R.id.progress);
		}
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**隐藏加载动画**/
	private void hideProgress() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
	}

	/**信息处理**/
	private void dispatchMessage(Message msg) {
		// Messages posted before destroy but handled after it are dropped here.
		if (destroyed) {
			return;
		}
		if (msg == null) {
			return;
		}
		switch (msg.what) {
			case codeSix:
				// 领取成功
				Song song=(Song)msg.obj;
				if (song != null) {
					// kind 0 makes showRewardView call show with 4; the song's duration is passed
					// as the number shown.
					showRewardView(0, song.getDuration());
					// 已领取状态更新
					song.setFavorite(false);
					adapter.notifyDataSetChanged();
				}
				break;
			case codeSeven:
				// 领取失败
				showPromptDialog(R.string.receive_reward_fail);
				break;
			case codeFourAlt:
				// 网络请求失败
				showPromptDialog(R.string.net_error);
				break;
			case codeFiveAlt:
				// 服务端返回提示信息
				String rr=(String)msg.obj;
				if(rr==null||rr.length()==0){
					rr=AppUtils.getStringRes(R.string.not_open_present);
				}
				showLoadError();
				if (errorText != null) {
					errorText.setText(rr);
				}
				break;
			case MAX_DISPLAY_ACCOUNTS:
				showGiftList();
				break;
			case MSG_REFRESH:
				showLoadError();
				break;
			case MSG_ERROR:
				appendGifts(msg);
				break;
			case MSG_DONE:
				showNetError();
				break;
			case MSG_LOAD_MORE_ERROR:
				showLoadMoreError();
				break;
			case MSG_LOGIN_REQUIRED:
				showLoadMoreNetError();
				break;
			default:
				break;
		}
	}

	/**显示提示框**/
	private void showPromptDialog(int msgId) {
		// One dialog is reused, and a new prompt is ignored while it is still showing; its result
		// listener does nothing.
		if (promptDialog != null && promptDialog.isShowing()) {
			return;
		}
		if (promptDialog == null) {
			promptDialog = new IosAlertDialog(this,
					new DialogResultListener() {
						@Override
						public void onResult(int result) {
						}
					});
		}
		promptDialog.setTitle(AppUtils
				.getStringRes(R.string.dia_prompt_str));
		promptDialog.setMessage(AppUtils.getStringRes(msgId));
		promptDialog.setButtons(
				AppUtils.getStringRes(R.string.dia_ok_str), null);
		// Checked after setup so that show is never called once the activity is destroyed.
		if (destroyed) {
			return;
		}
		promptDialog.show();
	}

	/**显示抛出效果**/
	private void showRewardView(int kind, int num) {
		if (rewardView == null) {
			rewardView = new FloatingScoreView(this);
			rewardView.setListener(this);
		}
		rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
		// Removing the view first keeps it from being added to rootLayout twice when the effect is
		// shown again.
		rootLayout.removeView(rewardView);
		rootLayout.addView(rewardView);
		// kind 1 passes 2 to show; any other kind passes 4.
		if (kind == 1) {
			rewardView.show(num, 2);
		} else {
			rewardView.show(num, 4);
		}
		rewardView.start();
	}

	@Override
	public void onAnimationEnd() {
		// The effect view is taken out of the layout once its animation finishes, and added back
		// the next time it is shown.
		if (rootLayout != null) {
			rootLayout.removeView(rewardView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_gift_layout);
		// initData looks up views, so it must run after setContentView.
		initData();
	}
	
	/**
	 * 点击关闭界面响应事件
	 */
	private void closePage(){
		finish();
	} 

	@Override
	public  void onUserClick(String uid) {
		// Tapping a user in a gift row opens that user's space page.
		UserSpaceInfoActivity.launch(this, uid);
	}
}
