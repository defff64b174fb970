/*
 * Shows three paged lists of families, one per tab (1, 2 and 3), in a sticky-header list, with a
 * header that describes the user's own family or offers to create one. Fetches run on one
 * background executor and report back as Message codes to a main-looper Handler, whose
 * dispatchMessage updates the lists, page counters and footer. Each tab keeps its own list, page
 * number, loading flag and no-more flag, and items is the shared row list given to the adapter.
 * Creating a family goes through confirmation dialogs, then a WeakAsyncTask that calls the
 * repository and reports through the same handler.
 */
package com.app.hero.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.RoundAngleImageView;

import app.download2.AccountDbManager;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.family.FamilyActionListener;
import app.family.FamilyListAdapter;
import app.image.ImageLoader;
import app.message2.MessageManager;
import app.data.model.ChatInfo;
import app.data.model.ListQuery;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.AppUtilsKt;
import app.util2.DataCacheUtil;
import app.util2.ToastDialogHelper;

import api.FamilyApi;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Receives its own clicks, list scroll events and adapter callbacks (tab and family clicks), so
 * every UI entry point routes back into this activity's state.
 */
public class FamilyAllActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,FamilyActionListener {
	private StickyListHeadersListView listView;
	private FamilyListAdapter adapter;
	/**
	 * Rows for the adapter: ChatInfo entries of the current tab, or one String row when the tab is
	 * empty, failed or still loading.
	 */
	private ArrayList<Object> items = new ArrayList<>();
	/**
	 * Stays null until a first page is stored; showEmpty uses null to mean the fetch failed and an
	 * empty list to mean there is no data.
	 */
	private ArrayList<ChatInfo> hotList;
	private ArrayList<ChatInfo> recommendList;
	private ArrayList<ChatInfo> rankList;
	/**
	 * Set on the worker thread by setLoading and cleared by clearLoading; isLoading reads only the
	 * flag of currentTab.
	 */
	private boolean hotLoading;
	/**
	 * Set once a page returns fewer rows than AppUtils.textSizeSmall or returns null; nothing here
	 * resets these flags to false.
	 */
	private boolean hotNoMore;
	private boolean recommendLoading;
	private boolean recommendNoMore;
	private boolean rankLoading;
	private boolean rankNoMore;
	private View footerView;
	private LinearLayout moreLayout;
	private TextView moreText;
	/**
	 * Number of the last page stored for the tab. Load-more requests fetch page + 1, and only
	 * appendPage moves the counter forward.
	 */
	private int hotPage = 1;
	private int rankPage = 1;
	private int recommendPage = 1;
	private LinearLayout progressView;
	private TextView errorView;
	/**
	 * Tab number 1, 2 or 3. Worker threads compare it with the tab they started for and drop
	 * results for a tab the user has left.
	 */
	private int currentTab = 1;
	/**
	 * One flag shared by all tabs, so only one load-more request runs at a time.
	 */
	private boolean loadingMore;
	private String accountId;
	private FamilyApi repository;
	private ExecutorService executor;
	private View headerView;
	/**
	 * Handler message codes. Code 8 is also handled but sent as a literal from loadMore; code
	 * -1000 from requestCreate has no case and is ignored.
	 */
	private final static int MSG_REFRESH = 0;
	private final static int MSG_ERROR = 1;
	private final static int MSG_DONE = 2;
	private final static int MSG_FIRST_PAGE_LOADED = 3;
	private final static int MSG_FIRST_PAGE_FAIL = 4;
	private final static int MSG_LOGIN_REQUIRED = 5;
	private final static int MSG_APPEND_DATA = 6;
	private final static int MSG_POSTNEWERROR = 7;
	private final static int MSG_CREATE_COMPLETE = 9;
	private final static int MSG_JOINFAMILY_COMPLETE = 10;
	private final static int MSG_CREATEFAMILY_FAILE = 11;

	private IosAlertDialog promptDialog;
	private IosAlertDialog diamondDialog;
	private IosAlertDialog createDialog;
	/**
	 * The user's own family, filled from the second element returned by getHotFamilies or from a
	 * newly created family; bindMyFamily reads it.
	 */
	private ChatInfo myFamily = null;
	private View topRightView = null;

	/**
	 * Bound to the main looper, so messages sent from executor threads are handled on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
            FamilyAllActivity.this.dispatchMessage(msg);
		}
	};


	/**
	 * Fetches rankPage + 1 without changing rankPage; appendPage stores the rows and moves the
	 * counter later on the main thread. The result is dropped if the activity was destroyed or the
	 * tab changed, and a null result only produces the failure footer.
	 */
	private void loadMoreRank(int requestType) throws DataFetchException, NetworkException{
		final ArrayList<ChatInfo> newsArray = repository.getRankList(accountId, rankPage + 1, AppUtils.textSizeSmall);
		if (destroyed) return;
		if (currentTab == requestType) {
			if (newsArray == null) {
				handler.sendEmptyMessage(MSG_POSTNEWERROR);
			} else {
				Message msg = Message.obtain();
				msg.what = MSG_APPEND_DATA;
				msg.arg1 = requestType;
				msg.obj = newsArray;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Same flow as loadMoreRank, for the recommend list and recommendPage.
	 */
	private void loadMoreRecommend(int requestType) throws  NetworkException,DataFetchException{
		final ArrayList<ChatInfo> newsArray = repository.getRecommendList(accountId, recommendPage + 1, AppUtils.textSizeSmall);
		 if (destroyed) return;
		if (currentTab == requestType) {
			if (newsArray == null) {
				handler.sendEmptyMessage(MSG_POSTNEWERROR);
			} else {
				Message msg = Message.obtain();
				msg.what = MSG_APPEND_DATA;
				msg.arg1 = requestType;
				msg.obj = newsArray;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Stores the first rank page straight from the worker thread. For example, if
	 * AppUtils.textSizeSmall were 20, a 12-row page sets rankNoMore so no further page is asked
	 * for.
	 */
	private void loadRank() throws DataFetchException,NetworkException {
		final ArrayList<ChatInfo> newsArray = repository.getRankList(accountId, rankPage, AppUtils.textSizeSmall);
		 if (destroyed) return;
		rankList = newsArray;
		if (newsArray == null || newsArray.size() < AppUtils.textSizeSmall) {
			rankNoMore = true;
		}
	}
	
	/**
	 * Same as loadRank, for the recommend list.
	 */
	private void loadRecommend() throws NetworkException,DataFetchException {
		final ArrayList<ChatInfo> newsArray = repository.getRecommendList(accountId, recommendPage, AppUtils.textSizeSmall);
		 if (destroyed) return;
		recommendList = newsArray;
		if (newsArray == null || newsArray.size() < AppUtils.textSizeSmall) {
			recommendNoMore = true;
		}
	}

	

	private void notifyAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the old tab's rows with one empty-string row before loadTabData shows cached rows
	 * or starts a fetch.
	 */
	private void switchTab(int tabType) {
		currentTab = tabType;
		items.clear();
		items.add("");
		adapter.setTabType(currentTab);
		adapter.notifyDataSetChanged();
		loadTabData(tabType);
	}

	/**
	 * Posted so the selection is applied after the list handles the data change from the same
	 * pass.
	 */
	private void scrollListToTop() {
		if (listView != null) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					if (listView != null) {
						listView.setSelection(0);
					}
				}
			});
		}
	}

	/**
	 * The codes match tab numbers: 1 hot, 2 recommend, 3 rank.
	 */
	private void clearLoading(int upDataType) {
		if (upDataType == 1) {
			hotLoading = false;
		} else if (upDataType == 3) {
			rankLoading = false;
		} else if (upDataType == 2) {
			recommendLoading = false;
		}
	}

	 /**
	  * Creates the adapter on first use, then copies the current tab's list into items, or lets
	  * showEmpty put a single message row in its place.
	  */
	 private void showList() {
			listView.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new FamilyListAdapter(this, listView, this);
				listView.setAdapter(adapter);
			}
			switch (currentTab) {
			case 1:
				if (hotList != null && hotList.size() > 0) {
					items.clear();
					items.addAll(hotList);
				} else {
					showEmpty();
				}
				break;
			case 2:
				if (recommendList != null && recommendList.size() > 0) {
					items.clear();
					items.addAll(recommendList);
				} else {
					showEmpty();
				}
				break;
			case 3:
				if (rankList != null && rankList.size() > 0) {
					items.clear();
					items.addAll(rankList);
				} else {
					showEmpty();
				}
				break;
			}
			adapter.setTabType(currentTab);
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	    
	    /**
	     * A null list yields the fetch-failed text, and an empty list yields the no-data text; the
	     * footer is hidden in both cases.
	     */
	    private void showEmpty() {
			items.clear();
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
			switch (currentTab) {
			case 1:
				if (hotList == null) {
					items.add(AppUtils.getStringRes(R.string.get_data_fail));
				} else {
					items.add(AppUtils.getStringRes(R.string.no_data));
				}
				break;
			case 2:
				if (recommendList == null) {
					items.add(AppUtils.getStringRes(R.string.get_data_fail));
				} else {
					items.add(AppUtils.getStringRes(R.string.no_data));
				}
				break;
			case 3:
				if (rankList == null) {
					items.add(AppUtils.getStringRes(R.string.get_data_fail));
				} else {
					items.add(AppUtils.getStringRes(R.string.no_data));
				}
				break;
			}
		}

	 /**
	  * Set when the server answers a create request with price type 3. After that, confirming the
	  * create dialog opens the diamond dialog instead of creating at once.
	  */
	 private boolean diamondCreatePending = false;
	 // 开创帮会提示框
	 private void showCreateFamilyDialog() {
			if (createDialog == null) {
				// Built once and reused; only state 1 from the dialog acts, and other states
				// simply close it.
				createDialog = new IosAlertDialog(this, new DialogResultListener() {
					@Override
					public void onResult(int state) {
						if (state == 1) {
							if(diamondCreatePending){
                                showCreateDiamondDialog();
							}else{
								// The true argument makes requestCreate call createFamilyByPhoto.
								createFamily(true);
                            }
						}
					}
				});
				createDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
				createDialog.setMessage(AppUtils.getStringRes(R.string.family_create_family_tip));
				createDialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str), HeroApplication.getInstance()
						.getResources().getString(R.string.dia_cancel_str));
			}
			createDialog.show();
		}

	 // 钻石开创帮会提示框
	 private void showCreateDiamondDialog() {
			if (diamondDialog == null) {
				diamondDialog = new IosAlertDialog(this, new DialogResultListener() {
					@Override
					public void onResult(int state) {
						if (state == 1) {
							// The false argument makes requestCreate call createFamily.
							createFamily(false);
						}
					}
				});
				diamondDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
				diamondDialog.setMessage(AppUtils.getStringRes(R.string.family_create_of_diamond));
				diamondDialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str), HeroApplication.getInstance()
						.getResources().getString(R.string.dia_cancel_str));
			}
			diamondDialog.show();
		}

	/**
	 * One prompt dialog with a single OK button is reused, and only its message changes per call.
	 */
	private void showPrompt(String msg) {
		if (promptDialog == null) {
			promptDialog = new IosAlertDialog(this, null);
			promptDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			promptDialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str), null);
		}
		promptDialog.setMessage(msg);
		promptDialog.show();
	}
	/**
	 * Hides the list and shows errorView; the visibility checks only skip redundant calls.
	 */
	private void showError() {
		if (errorView != null && errorView.getVisibility() == View.GONE) {
			errorView.setVisibility(View.VISIBLE);
		}
		if (listView != null && listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
	}

	 public static void start(Activity from) {
	        Intent i = new Intent(from, FamilyAllActivity.class);
	        from.startActivity(i);
	    }

     /**
      * Runs on the worker thread at the start of a fetch; an unknown code changes nothing.
      */
     private void setLoading(int upDataType) {
    	 if (upDataType == 1) {
				hotLoading = true;
			} else if (upDataType == 3) {
				rankLoading = true;
		    } else if (upDataType == 2) {
		    	recommendLoading = true;
			}
		}

	/**
	 * arg1 holds the tab the page was fetched for. The tab's list must already be non-null,
	 * because the page is appended to it. The counter moves even for an empty page: with hotPage
	 * 1, a load-more fetch of page 2 ends with hotPage 2.
	 */
	private void appendPage(Message msg) {
		if(msg == null)
         return;
		if(msg.arg1 == 2){
			 @SuppressWarnings("unchecked")
			 ArrayList<ChatInfo> newArray = (ArrayList<ChatInfo>) msg.obj;
			 if (newArray == null
					 || newArray.size() < AppUtils.textSizeSmall) {
				 recommendNoMore = true;
			 }
			 if (newArray != null && newArray.size() > 0) {
				 recommendList.addAll(newArray);
			 }
			 recommendPage += 1;
		}else if(msg.arg1 == 1){
			 @SuppressWarnings("unchecked")
			 ArrayList<ChatInfo> newArray = (ArrayList<ChatInfo>) msg.obj;
			 if (newArray == null
					 || newArray.size() < AppUtils.textSizeSmall) {
				 hotNoMore = true;
			 }
			 if (newArray != null && newArray.size() > 0) {
				 hotList.addAll(newArray);
			 }
			 hotPage += 1;
		}else if(msg.arg1 == 3){
			 @SuppressWarnings("unchecked")
			 ArrayList<ChatInfo> newArray = (ArrayList<ChatInfo>) msg.obj;
			 if (newArray == null
					 || newArray.size() < AppUtils.textSizeSmall) {
				 rankNoMore = true;
			 }
			 if (newArray != null && newArray.size() > 0) {
				 rankList.addAll(newArray);
			 }
			 rankPage += 1;
		}
	}

	/**
	 * preExecute shows a cancellable progress dialog, asyncExec runs requestCreate off the UI
	 * thread, and the done callback delivers the returned message. The static helpers receive the
	 * activity from the task, so these lambdas do not hold the activity themselves.
	 */
	private void createFamily(boolean createByDiamond){
		WeakAsyncTask.AsyncBuilder<FamilyAllActivity, Message> builder =
				WeakAsyncTask.factory.start(this);
		builder.setPreExecute(taskAccount -> prepareCancel(builder, taskAccount))
				.setAsyncExec(taskAccount -> fetchMyFamily(createByDiamond, taskAccount))
				.setDoneCallback((taskAccount, message) -> deliverMessage(taskAccount, message))
				.start();
	}

	/**
	 * The type of the result picks the outcome. A ChatInfo means a family was created. A ListQuery
	 * carries a price type in getSortType and a text in getKeyword. Any other value, a null, or a
	 * DataFetchException sends MSG_JOINFAMILY_COMPLETE with no text, which is shown as a creation
	 * failure. A NetworkException shows the network error prompt.
	 */
	private Message requestCreate(boolean createByDiamond) {
		 Message msg =Message.obtain();
		 // No case in dispatchMessage matches -1000, so the returned message does nothing; every
		 // real outcome goes through the handler.
		 msg.what = -1000;
			try {
				Object data = null;
				if(createByDiamond) {
					data = repository.createFamilyByPhoto(accountId) ;
				}else{
					data = repository.createFamily(accountId) ;
				}
				if( data != null){
					if(data instanceof  ChatInfo) {
						Message msg1 = Message.obtain();
						msg1.what = MSG_CREATE_COMPLETE;
						msg1.obj = data;
						handler.sendMessage(msg1);
					}else if(data instanceof  ListQuery)
					{
						Message msg1 = Message.obtain();
						msg1.what = MSG_JOINFAMILY_COMPLETE;
						msg1.arg1 = ((ListQuery)data).getSortType();
						msg1.obj  =  ((ListQuery)data).getKeyword();
						handler.sendMessage(msg1);
					}else{
						handler.sendEmptyMessage(MSG_JOINFAMILY_COMPLETE);
					}
				}else{
					handler.sendEmptyMessage(MSG_JOINFAMILY_COMPLETE);
				}
			} catch(NetworkException e){
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_CREATEFAMILY_FAILE);
			} catch(DataFetchException e){
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_JOINFAMILY_COMPLETE);
			}
			return msg;
		}

	/**
	 * getHotFamilies returns an array holding the hot list at index 0 and the user's family at
	 * index 1. If index 0 is null, hotList keeps its previous value. A non-empty array sends
	 * MSG_REFRESH, and an empty or null array sends MSG_ERROR. A NetworkException sends MSG_DONE,
	 * which shows errorView without setting its text.
	 */
	private void loadHotData(){
		  try{
			   Object[] dataItem = repository.getHotFamilies(
			   accountId, hotPage, AppUtils.textSizeSmall);
		       if (destroyed) return;
		       if(dataItem != null && dataItem.length > 0) {
	   		     myFamily = (ChatInfo)dataItem[1];//加一个 MyFamily到对象
	   		     if(dataItem[0] != null)
                 hotList = (ArrayList<ChatInfo>)dataItem[0];
	   		     if (hotList == null || hotList.size() < AppUtils.textSizeSmall) {
	   			  hotNoMore = true;
	   		       }
	   		      handler.sendEmptyMessage(MSG_REFRESH);  
	   		    }else {
	               handler.sendEmptyMessage(MSG_ERROR);
	   		     }
		   		}catch(NetworkException e)
				{
		   		handler.sendEmptyMessage(MSG_DONE);
		   		}catch(DataFetchException e1)
	 		  {
	 			 handler.sendEmptyMessage(MSG_ERROR);
	 		  }
		}

    /**
     * Created lazily as a single-thread executor, so all fetches run one at a time in the order
     * they were submitted; onDestroy shuts it down.
     */
    private ExecutorService getExecutor(){
			if(executor == null ){
				executor = Executors.newSingleThreadExecutor();
			}
		  return executor;
	  }

	/**
	 * Every message is dropped once the activity is destroyed, so late results never touch
	 * released views.
	 */
	private void dispatchMessage(Message msg) {
            if(destroyed ) return ;
        	if(msg == null)
				return;
			switch (msg.what) {
			case MSG_REFRESH:
				progressView.setVisibility(View.GONE);
				// Binds the header before showing the list, because bindMyFamily also decides
				// whether the create button in the top bar is shown.
				bindMyFamily();
				updateMoreVisibility();
				showList();
				break;
			case MSG_DONE:
				progressView.setVisibility(View.GONE);
				showError();
				break;
			case MSG_ERROR:
				progressView.setVisibility(View.GONE);
				errorView.setText(AppUtils.getStringRes(R.string.get_data_fail));
				showError();
				break;
			// These three outcomes are handled the same way: showList shows whatever list was
			// stored and falls back to the fail or empty row.
			case MSG_FIRST_PAGE_LOADED:
			case MSG_FIRST_PAGE_FAIL:
			case MSG_LOGIN_REQUIRED:
				progressView.setVisibility(View.GONE);
				updateMoreVisibility();
				showList();
				break;
			case MSG_APPEND_DATA:
				// The page must be appended before the footer state is recomputed, because
				// appendPage may set the tab's no-more flag.
				appendPage(msg);
				progressView.setVisibility(View.GONE);
				updateMoreVisibility();
				showList();
				break;
			case MSG_POSTNEWERROR:
				ToastDialogHelper.showFailToast(getResources().getString(R.string.get_data_fail));
				moreLayout.setVisibility(View.GONE);
				// Shows a retry text; tapping it in onClick hides the text and calls loadMore
				// again.
				moreText.setVisibility(View.VISIBLE);
				moreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
				break;
			// Sent by loadMore when a load-more fetch throws NetworkException.
			case 8:
				ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
				moreLayout.setVisibility(View.GONE);
				moreText.setVisibility(View.VISIBLE);
				moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
				break;
			case MSG_CREATE_COMPLETE:
				// 开创成功后跳转帮会详情页面
				ChatInfo result = (ChatInfo) msg.obj;
				if (result != null) {
					myFamily = result;
					// The label is set to accountId before the family page opens; onFamilyClick
					// passes on only the name.
					myFamily.setLabel(accountId);
					bindMyFamily();
					onFamilyClick(myFamily.getLabel(), myFamily.getName());
				} else {
					showPrompt(AppUtils.getStringRes( R.string.family_create_fail));
				}
				break;
			case MSG_JOINFAMILY_COMPLETE:
				// 需要去充值
				 String str = (String) msg.obj;
				 // arg1 holds the price type taken from ListQuery.getSortType: 2 opens the
				 // recharge confirm dialog, 3 leads to the diamond dialog, and any other value
				 // shows the server's text.
				 int priceType = msg.arg1;
					if (str != null && str.trim().length() > 0){
						 if (priceType == 2){
							 MessageManager.getInstance().showConfirmDialog(AppUtils.getStringRes( R.string.exch_gold_lack3),this,accountId, 6);
						 }else if(priceType == 3){
							 diamondCreatePending = true;
							 showCreateDiamondDialog();
						 }else{
							 showPrompt(str);
						 }
					}else{
						showPrompt(AppUtils.getStringRes( R.string.family_create_fail));
					}
				break;
			case MSG_CREATEFAMILY_FAILE:
					showPrompt(AppUtils.getStringRes( R.string.net_error));
				break;
			}
		}

	/**
	 * The repository and accountId must be set before loadInitialData, and initViews must run
	 * first because loading uses progressView.
	 */
	private void init(){
		repository = new FamilyApi();
		accountId = AccountDbManager.getInstance().getCurrentUserId();
		initTopBar();
		initViews();
		loadInitialData();
	}

	 private void initViews() {
	    	// The footer is inflated first because addFooterView needs it; it is added as not
	    	// selectable.
	    	initFooter();
	      	listView = (StickyListHeadersListView) findViewById(R.id.listView);
			listView.setOnScrollListener(this);
			listView.addFooterView(footerView, null, false);
			headerView = LayoutInflater.from(this).inflate(R.layout.family_all_head_layout, null);
			listView.addHeaderView(headerView);
			progressView = (LinearLayout) findViewById(R.id.progress);
			errorView = (TextView) findViewById(R.id.errorMsgView);
			findViewById(R.id.search_layout).setOnClickListener(this);
	    }


		/**
		 * A finished tab hides its footer with INVISIBLE, and onScrollStateChanged only loads more
		 * while moreLayout is VISIBLE, so that also stops paging.
		 */
		private void updateMoreVisibility() {
			moreLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
			if (currentTab == 1 && hotNoMore) {
				moreLayout.setVisibility(View.INVISIBLE);
			}
			if (currentTab == 3 && rankNoMore) {
				moreLayout.setVisibility(View.INVISIBLE);
			}
			if (currentTab == 2 && recommendNoMore) {
				moreLayout.setVisibility(View.INVISIBLE);
			}
		}

		private void initFooter() {
			footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
			moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
			moreLayout.setVisibility(View.VISIBLE);
			moreText = (TextView) footerView.findViewById(R.id.moreTxt);
			// Only moreText gets the click listener; onClick treats it as a retry button.
			moreText.setOnClickListener(this);
		}

	 /**
	  * A non-blank getUrl means the user has a family, so its card is shown and the create button
	  * is hidden; otherwise the create layout and the top-right add button are shown. The card's
	  * click listener reads myFamily when clicked, so later bindings are seen.
	  */
	 private void bindMyFamily() {
	    	 	LinearLayout myFamilyInfoLayout = (LinearLayout)headerView.findViewById(R.id.myFamilyInfoLayout);
	    		RoundAngleImageView familyIconView = (RoundAngleImageView)headerView.findViewById(R.id.familyIconView);
	    		TextView userNameView = (TextView)headerView.findViewById(R.id.userNameView);
	    		TextView levView = (TextView)headerView.findViewById(R.id.levView);
	    		TextView rankView = (TextView)headerView.findViewById(R.id.rankView);
	    		TextView  createrView= (TextView)headerView.findViewById(R.id.createrView);
	    		TextView  mangerTip = (TextView)headerView.findViewById(R.id.mangerTip);
	    		TextView  managerView = (TextView)headerView.findViewById(R.id.managerView);
	    		RelativeLayout createFamilyInfoLayout = (RelativeLayout)headerView.findViewById(R.id.createFamilyInfoLayout);
                if (myFamily.getUrl() != null && myFamily.getUrl().trim().length() > 0) {
                	myFamilyInfoLayout.setVisibility(View.VISIBLE);
                	createFamilyInfoLayout.setVisibility(View.GONE);
                	topRightView.setVisibility(View.GONE);
                	ImageLoader.loadWithPlaceholder(familyIconView,myFamily.getCover(),DataCacheUtil.INSTANCE.getAppImagePath(myFamily.getCover()),R.drawable.user_default_icon);
                	userNameView.setText(myFamily.getUrl());
                	// 显示出房间号
                	if (AppUtilsKt.isNotEmptyValue(myFamily.getExtra())) {
                		TextView familyInfoId = (TextView)headerView.findViewById(R.id.family_info_id);
                		familyInfoId.setVisibility(View.VISIBLE);
                		familyInfoId.setText(AppUtilsKt.joinValues("房间号 ", myFamily.getExtra()));
					}
                	levView.setText(AppUtilsKt.joinValues("Lv.",  myFamily.getVersion(), "   ", myFamily.getPage(), "人"));
                    rankView.setText(myFamily.getArtist());
                    createrView.setText(myFamily.getSubtitle());
                    if(myFamily.getGenre() != null && myFamily.getGenre().trim().length() >0) {
                    	mangerTip.setVisibility(View.VISIBLE);
                        managerView.setVisibility(View.VISIBLE);
                        managerView.setText(myFamily.getGenre());
                    }else {
                    	mangerTip.setVisibility(View.GONE);
                        managerView.setVisibility(View.GONE);
                    }
                    
                    myFamilyInfoLayout.setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) { 
    						// 跳转到帮会详细信息
    						onFamilyClick(myFamily.getLabel(), myFamily.getName());
    					}
    				});
            }else{
            	myFamilyInfoLayout.setVisibility(View.INVISIBLE);
            	createFamilyInfoLayout.setVisibility(View.VISIBLE);
            	topRightView.setVisibility(View.VISIBLE);
            }
        }
	  
	    /**
	     * topRightView starts hidden; bindMyFamily shows it only when the user has no family.
	     */
	    private void initTopBar(){
	    	TextView title = (TextView) findViewById(R.id.titleTV);
	    	title.setText(AppUtils.getStringRes( R.string.family_name));
	    	View backLayout = findViewById(R.id.topLeftLayout);
	    	backLayout.setVisibility(View.VISIBLE);
			backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			topRightView = findViewById(R.id.topRightLayout);
			topRightView.setVisibility(View.GONE);
			ImageView rightImage = (ImageView) findViewById(R.id.topRightIView);
			rightImage.setVisibility(View.VISIBLE);
			rightImage.setImageResource(R.drawable.top_bar_add);
			topRightView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCreateClicked();
				}
			});
	    }
	    
	    /**
	     * Called when the create task finishes; it skips work if the activity is finishing or
	     * destroyed, and otherwise closes the progress dialog before dispatching.
	     */
	    private static void deliverMessage(FamilyAllActivity activity, Message msg) {
			if (!activity.isFinishing() && !activity.destroyed) {
				activity.dismissProgressDialog();
				activity.dispatchMessage(msg);
			}
		}
	    
	    /**
	     * A tab whose list already has rows is shown from memory with no request; an empty or null
	     * list triggers a first-page fetch.
	     */
	    private void loadTabData(int tabType) {
			scrollListToTop();
			if (tabType == 2) {
				if (recommendList != null && recommendList.size() > 0) {
					progressView.setVisibility(View.GONE);
					items.clear();
					items.addAll(recommendList);
					updateMoreVisibility();
					adapter.notifyDataSetChanged();
				} else {
					loadFirstPage();
				}
			} else if (tabType == 1) {
				if (hotList != null && hotList.size() > 0) {
					progressView.setVisibility(View.GONE);
					items.clear();
					items.addAll(hotList);
					updateMoreVisibility();
					adapter.notifyDataSetChanged();
				} else {
					loadFirstPage();
				}
			} else if (tabType == 3) {
				if (rankList != null && rankList.size() > 0) {
					progressView.setVisibility(View.GONE);
					items.clear();
					items.addAll(rankList);
					updateMoreVisibility();
					adapter.notifyDataSetChanged();
				} else {
				
					loadFirstPage();
				}
			}
		}

	    /**
	     * The footer is hidden and the progress view shown even when a load for this tab is
	     * already running, because that load will post its own message. requestType fixes the tab
	     * at start, so results for a tab the user has left are not posted.
	     */
	    private void loadFirstPage() {
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			if (isLoading()) {
				return;
			}
			getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					int requestType = currentTab;
					setLoading(requestType);
					try {
						if (currentTab == 3) {
							loadRank();
						} else if (currentTab == 1) {
							fetchHotList();
						} else if (currentTab == 2) {
							loadRecommend();
						} 
						if (currentTab == requestType) {
							handler.sendEmptyMessage(MSG_FIRST_PAGE_LOADED);
						}
					} catch (NetworkException e) {
						if (currentTab == requestType) {
							// A network failure ends the same way as success in dispatchMessage:
							// the list shows whatever is stored.
							handler.sendEmptyMessage(MSG_LOGIN_REQUIRED);
						}
					
					}catch(DataFetchException e){
						 if (currentTab == requestType) {
							handler.sendEmptyMessage(MSG_FIRST_PAGE_FAIL);
						 }
					}
					finally {
						// Cleared on the worker thread in finally, so the tab can load again even
						// after an exception.
						clearLoading(requestType);
					}
				}
			});
		}

	    /**
	     * The first load goes through getHotFamilies, which also returns the user's own family for
	     * the header.
	     */
	    private void loadInitialData() {
			progressView.setVisibility(View.VISIBLE);
			getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					loadHotData();
				}
			});
		}
	   
	    /**
	     * Used when tab 1 is reopened with no rows; unlike loadHotData it does not change
	     * myFamily.
	     */
	    private void fetchHotList() throws NetworkException,DataFetchException {
			final ArrayList<ChatInfo> newsArray = repository.getHotFamilyList(accountId, hotPage, AppUtils.textSizeSmall);
			 if (destroyed) return;
			hotList = newsArray;
			if (newsArray == null || newsArray.size() < AppUtils.textSizeSmall) {
				hotNoMore = true;
			}
		}
	    
	    /**
	     * Returns early if the tab has no more pages, a load-more request is already running, or
	     * the tab's first page is still loading.
	     */
	    private void loadMore() {
			if(currentTab == 1 && hotNoMore){
				return;
			}else if(currentTab == 1 && loadingMore){
				return;
			}else if(currentTab == 3 && rankNoMore){
				return;
			}else if(currentTab == 3 && loadingMore){
				return;
			}else if(currentTab == 2 && recommendNoMore){
				return;
			}else if(currentTab == 2 && loadingMore){
				return;
			}else if (isLoading()) {
				return;
			} 
			// Set on the main thread before the task is queued, so a second scroll event cannot
			// queue another request.
			loadingMore = true;
			getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					int requestType = currentTab;
					setLoading(requestType);
					try {
						if (currentTab == 3) {
							loadMoreRank(requestType);
						} else if (currentTab == 1) {
							loadMoreHot(requestType);
						}else if (currentTab == 2) {
							loadMoreRecommend(requestType);
						}
					} catch (NetworkException e) {
						if (currentTab == requestType) {
							handler.sendEmptyMessage(8);
						}
					} catch(DataFetchException e){
						 if (currentTab == requestType) {
							handler.sendEmptyMessage(MSG_POSTNEWERROR);
						 }
					}
					finally {
						// Cleared on the main thread after the page's message, so a scroll meanwhile
						// cannot ask for the same page again.
						handler.post(() -> {
							loadingMore = false;
							clearLoading(requestType);
						});
					}
				}
			});
		}
	    /**
	     * Same flow as loadMoreRank, for the hot list and hotPage.
	     */
	    private void loadMoreHot(int requestType) throws NetworkException,DataFetchException  {
			final ArrayList<ChatInfo> newsArray = repository.getHotFamilyList(accountId, hotPage + 1, AppUtils.textSizeSmall);
			 if (destroyed) return;
			if (currentTab == requestType) {
				if (newsArray == null) {
					handler.sendEmptyMessage(MSG_POSTNEWERROR);
				} else {
					Message msg = Message.obtain();
					msg.what = MSG_APPEND_DATA;
					msg.arg1 = requestType;
					msg.obj = newsArray;
					handler.sendMessage(msg);
				}
			}
		}

	    

		/**
		 * A click on the tab already shown is ignored, so its rows and scroll position stay as
		 * they are.
		 */
		@Override
		public void onTabClick(int tabType) {
			if (currentTab == tabType) {
				return;
			}
			currentTab = tabType;
			switchTab(tabType);
			notifyAdapter();
		}

		@Override
		public void onClick(View v) {
			// Only a visible retry text starts a new load; the loading footer is shown again
			// first.
			if (v == moreText && moreText.getVisibility() == View.VISIBLE) {
				moreText.setVisibility(View.GONE);
				moreLayout.setVisibility(View.VISIBLE);
				loadMore();
			}else if (v.getId() == R.id.hotBangLayout) {
				onTabClick(1);
		    }else if (v.getId() == R.id.recommandBangLayout) {
				onTabClick(2);
		    }else if (v.getId() == R.id.rankBangLayout) {
				onTabClick(3);
		    }else if(v.getId() == R.id.search_layout){  // 跳转到搜索帮会界面
		    	FamilySearchActivity.start(this);
		    }
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState ) {
	 super.onCreate(savedInstanceState );
	 setContentView(R.layout.family_all_layout);
	  init();
	}
   	   
   /**
    * shutdownNow interrupts a running fetch and drops queued ones; workers that still finish check
    * destroyed before posting.
    */
   @Override
  protected void onDestroy() {
		super.onDestroy();
		if (executor != null) {
			executor.shutdownNow();
		}
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}
 
   @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	  if(adapter != null )
		adapter.onTabSelected(scrollState);
		// Triggers only when the last row, which counts the header and footer, is visible and the
		// list holds at least AppUtils.textSizeSmall rows. For example, with 21 rows, last
		// position 20 starts a load.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && view.getCount() >= AppUtils.textSizeSmall) {
			if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
				 loadMore();
			}
		}
	}
   
   /**
    * Tab codes outside 1 to 3 count as not loading.
    */
   private boolean isLoading() {
		if (currentTab == 1) {
			return hotLoading;
		} else if (currentTab == 3) {
			return rankLoading;
		} else if (currentTab == 2) {
			return recommendLoading;
		}
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
					     int visibleItemCount, int totalItemCount) {
		
	}

	private static void dismissTask(WeakAsyncTask.AsyncBuilder builder) {
		builder.cancel();
	}

	/**
	 * The progress dialog's cancel callback cancels the create task.
	 */
	private static void prepareCancel(WeakAsyncTask.AsyncBuilder builder, FamilyAllActivity task) {
		task.showProgressDialog(() -> {
			dismissTask(builder);
		});
	}

	private static Message fetchMyFamily(boolean createByDiamond, FamilyAllActivity task) {
		return task.requestCreate(createByDiamond);
	}

    public void onCreateClicked(){ 
     showCreateFamilyDialog();
   }

   @Override
   public void onFamilyClick(String familyId, String familyName){
       FamilyInfoActivity.launch(this,familyName);
	}
   @Override
	protected void onResume(){
	  super.onResume();
   }
}
