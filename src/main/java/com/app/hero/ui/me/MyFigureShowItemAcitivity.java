/*
 * Shows one figure from a list in a full-screen pager and lets the user wear it, redeem its
 * fragments, recycle spare fragments for points and toggle background music. The launching screen
 * passes the figure list, the selected figure and the ids counted as worn through launch; onCreate
 * finds the selected index, and selectFigure either renders that entry or fetches its details
 * first. Each server call runs a FigureManager method on a new thread and posts the reply to
 * handler under a CODE_* what value. handleResultMessage patches the matching entry of figureList
 * and calls refreshFigureView, which derives every label and button from the current entry;
 * figureList, currentIndex, currentFigure and ownedIds are the state these steps share.
 */
package com.app.hero.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.FixedSpeedScroller;
import app.ui.adapter.NumShowAdapter;
import app.ui.adapter.FigureViewPagerAdapter;

import app.task.MessageHandler;

import app.download2.AccountDbManager;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.HorizontalListView;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import app.figure.FigureManager;
import app.figure.BgmPlayer;

import app.emoji.bean.PagedList;

import java.util.ArrayList;
import java.util.HashMap;

import api.NotifyManager;

import app.util2.ToastDialogHelper;
import app.util2.PrefsHelper;
import app.util2.DeviceInfo;
import app.util2.TextUtil;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import app.image.ImageLoader;

public class MyFigureShowItemAcitivity extends SwipeBackActivity implements View.OnClickListener, View.OnTouchListener {
	private TextView figureIntroText;
	private TextView figureWearText;
	private TextView scarpIntegralText;
	private TextView recycleingText;
	private TextView recycleOverTipText;//恭喜你回收成功提示
	private TextView bottomButton;
	private TextView leftBottomButton;
	private TextView rightBottomButton;
	private RelativeLayout lastLayout;
	private RelativeLayout nextLayout;
	private TextView figureNameText;
	private ImageView itemNameBg;
	private RelativeLayout recycleLayout;
	private RelativeLayout recyclingLayout;//开始回收
	private RelativeLayout recycleOverLayout;//回收完成
	private RelativeLayout recyclingOffBtn;// 开始回收取消
	private RelativeLayout recyOverOffBtn;//回收取消
	private RelativeLayout backLayout;
	private TextView recyOverBtnText;
	private RelativeLayout addScarpNumLayout;
	private RelativeLayout subScarpNumLayout;
	private TextView scarpNumText;
	private SimpleDraweeView musicButton;
	private HorizontalListView listView;
	private LinearLayout bottomLayout;
	private ViewPager viewPager;
	private View progressLayout;
	private ImageView recycleImage;
	private ImageView recycleTypeImage;
	private ImageView addIcon;
	private NumShowAdapter thumbAdapter;
	private FigureViewPagerAdapter pagerAdapter;
	private PagedList currentFigure;
	private String userId;
	/**
	 * Message.what values: even codes carry a server reply and odd codes mean the call returned
	 * null. 0/1 are wear, 2/3 exchange, 4/5 recycle and 6/7 figure info.
	 */
	private final int CODE_0=0;
	private final int CODE_1=1;
	private final int CODE_2=2;
	private final int CODE_3=3;
	private final int CODE_4=4;
	private final int CODE_5=5;
	private final int CODE_6=6;
	private final int CODE_7=7;
	/**
	 * Index into figureList of the figure on screen. currentFigure is re-read from this index in
	 * refreshFigureView and updateInfoList.
	 */
	private int currentIndex=0;
	/**
	 * Set when the draw screen is opened from here, so onPause leaves the music playing and the
	 * next onResume reapplies the saved music setting once.
	 */
	private boolean openedDrawPage;
	private FixedSpeedScroller pagerAutoScroller=null;
	private ArrayList<PagedList> figureList;
	/**
	 * Ids that isFigureOwned matches against. onCreate replaces this list with the one passed to
	 * launch, and a successful wear reply rebuilds it.
	 */
	private ArrayList<Integer> ownedIds=new ArrayList<Integer>();
	public static String ITEM_KEY="FIGURE_ITEM";
	public static String LIST_KEY="FIGURE_LIST";
	public static String CUR_INFO_KEY="FIGURE_CURINFO";
	public static String THEME_ID_KEY="FIGURE_THEME_ID";
	public boolean musicOn=true;
	/**
	 * Lets refreshFigureView load the saved music setting only on its first run.
	 */
	public boolean musicInitialized=false;
	private int themeId=1;
	/**
	 * Time of the last accepted touch step on the +/- buttons. onTouch uses it to space repeated
	 * clicks while a button is held.
	 */
	private long lastTouchTime=0l;
	private boolean repeating=false;
	private boolean pendingRefresh=false;
	/**
	 * Main-thread handler whose callback goes through dispatchMessage. onDestroy nulls this field,
	 * and each worker thread reads it once, so results that arrive after destroy are dropped.
	 */
	private MessageHandler<MyFigureShowItemAcitivity> handler = MessageHandler.HandlerFactory.create(this).setHandle((acitivity, message) -> dispatchMessage(acitivity, message)).build();
	/**
	 * Runs on the main thread for every reply a worker thread posts. The progress view is hidden
	 * first, then the what code picks the branch. Odd codes only show a network-error toast.
	 */
	private void handleResultMessage(Message msg)
	{
		hideProgressBar();
		switch (msg.what) {
		case CODE_0:
			if (msg.obj != null) {
				Object[] obj = (Object[]) msg.obj;
				// A wear reply is a 6-element array. Index 0 is the result code, index 4 a
				// '|'-separated list of worn ids, and index 5 an optional server message.
				if (obj.length == 6) {
					int result = (Integer) obj[0];
					String message = (String) obj[5];
					// Results 0 and 2 are failures. The server message wins, and without one, 2
					// shows the not-owned toast.
					if (result == 0 || result == 2) {
						if (message != null) {
							ToastDialogHelper.showWarningToast(message);
						} else {
							if (result == 2) {
								ToastDialogHelper.showWarningToast("未拥有");
							} else {
								ToastDialogHelper.showWarningToast("网络连接异常!");
							}
						}
					} else if (result == 1 || result == 3) {
						// Results 1 and 3 replace the worn set with the ids in the reply. Each
						// segment must parse as an int. For "12|40", ownedIds becomes [12, 40].
						ownedIds.clear();
						String str = (String) obj[4];
						String[] ids = str.split("\\|");
						for (String wearId : ids) {
							int wItem = Integer.parseInt(wearId);
							ownedIds.add(wItem);
						}
						refreshFigureView();
						// Flags the user space screen to reload when it resumes, since the worn
						// figure has changed.
						UserSpaceInfoActivity.needReloadOnResume = true;
					}
				}
			}
			break;
		case CODE_1:
			ToastDialogHelper.showWarningToast("网络连接异常!");
			break;
		case CODE_2://兑换形象结果
			if (msg.obj != null) {
				Object[] wearResult = (Object[]) msg.obj;
				// An exchange reply is [figure id, status, message], and msg.arg1 holds the number
				// requested.
				if (wearResult.length == 3) {
					int wearemblem = (Integer) wearResult[0];
					int wIsSuccess = (Integer) wearResult[1]; //0 失败，1成功，2兑换过了
					String wMessage = (String) wearResult[2];
					int exchangeNum=msg.arg1;
					if (wIsSuccess == 0 || wIsSuccess == 2) {
						if (wMessage != null) {
							ToastDialogHelper.showWarningToast(wMessage);
						} else {
							if (wIsSuccess == 2) {
								ToastDialogHelper.showWarningToast("该装扮已经兑换成功");
							} else {
								ToastDialogHelper.showWarningToast("碎片不足!");
							}
						}
					} else if (wIsSuccess == 1) {
						// Only a single exchange updates the local entry: pageNo becomes 1
						// (exchanged) and the required pageSize is taken from total, floored at 0.
						// With total 12 and pageSize 10, total becomes 2.
						if(exchangeNum==1)
						{
						  if(figureList!=null&&currentFigure!=null)
						  {
							  for(int s=0;s<figureList.size();s++)
							  {
								 if(wearemblem==figureList.get(s).getId())
								 {
									 figureList.get(s).setPageNo(1);
									 int wt=figureList.get(s).getTotal()-figureList.get(s).getPageSize();
										if(wt>=0)
											figureList.get(s).setTotal(wt);
										else
											figureList.get(s).setTotal(0);
									break;
								 }
							  }
						  }
						}
							// Runs for every successful exchange, including counts other than 1
							// that left figureList untouched.
							refreshFigureView();	
					}
				}
			}
			break;
		case CODE_3:
			ToastDialogHelper.showWarningToast("网络连接异常!");
			break;
		case CODE_4:
			if (msg.obj != null) {
				Object[] obj = (Object[]) msg.obj;
				// A recycle reply is [status, success text, error text]. arg1 is the number
				// recycled and arg2 the figure id, both set by runRecycleTask.
				if (obj.length == 3) {
					int zResult = (Integer) obj[0];//0 失败，1成功
					String zMeww=(String) obj[1];//成功
					String zError=(String) obj[2];//失败
					int recyNum=msg.arg1;
					int figureId=msg.arg2;
					if(zResult==0)//失败
					{
						if (zError != null) {
							ToastDialogHelper.showWarningToast(zError);
						} else {
							ToastDialogHelper.showWarningToast("回收失败，请重新尝试");
						}
					}else if(zResult==1)//成功
					{
						if(figureList!=null&&currentFigure!=null)
						{
							  for(int s=0;s<figureList.size();s++)
							  {
								 if(figureId==figureList.get(s).getId())
								 {
									 // Takes the recycled count off the matching entry, floored at
									 // 0. Total 3 with 5 recycled gives 0.
									 int t=figureList.get(s).getTotal()-recyNum;
									 if(t<0)
									 {
										 t=0;
									 }
									 figureList.get(s).setTotal(t);
									break;
								 }
							  }
						}
						//恭喜你回收成功
						recycleLayout.setVisibility(View.VISIBLE);
						recyclingLayout.setVisibility(View.GONE);
						recycleOverLayout.setVisibility(View.VISIBLE);
						if(zMeww!=null)
						{
							recycleOverTipText.setText(zMeww);
						}else
						{
							recycleOverTipText.setText("恭喜您回收成功");
						}
					}
						
				}
			}
			break;
		case CODE_5:
			ToastDialogHelper.showWarningToast("网络连接异常!");
			break;
		case CODE_6:// 获取形象信息结果
			// Copies the fetched fields into the list entry with the same id, so selectFigure
			// finds the description set on later visits and skips the fetch.
			if (msg.obj != null && msg.obj instanceof PagedList) {
				PagedList wearResult = (PagedList) msg.obj;
				if (wearResult != null&&figureList!=null) {
					for(int y=0;y<figureList.size();y++)
					{
					   if(wearResult.getId()==figureList.get(y).getId())
					   {
						   figureList.get(y).setDescription(wearResult.getDescription());
						   figureList.get(y).setKey(wearResult.getKey());
						   figureList.get(y).setTotal(wearResult.getTotal());
						   figureList.get(y).setPageSize(wearResult.getPageSize());
						   figureList.get(y).setOffset(wearResult.getOffset());
						   figureList.get(y).setLabel(wearResult.getLabel());
						   figureList.get(y).setScore(wearResult.getScore());
						   figureList.get(y).setPageNo(wearResult.getPageNo());
						   break;
					   }
					}
					refreshFigureView();
				}
			}
			break;
		case CODE_7:
			ToastDialogHelper.showWarningToast("网络连接异常!");
			break;
		default:
			break;
		}
	}
	/**
	 * Rebuilds the page for figureList[currentIndex]. The thumbnail strip adapter and the pager
	 * adapter are created on the first call and updated on later calls.
	 */
	private void refreshFigureView()
	{
		hideProgressBar();
		currentFigure=figureList.get(currentIndex);
		// Text and button labels depend on pageNo: 1 is exchanged and 2 is a fragment figure. They
		// also depend on total, the fragments held, compared against pageSize, the fragments
		// needed.
		if(currentFigure!=null&&figureList!=null)
		{
			if(thumbAdapter==null)
			{
			   thumbAdapter=new NumShowAdapter(this, currentFigure.getTotal(), currentFigure.getPageSize());
			   listView.setAdapter(thumbAdapter);
			}else
			{
				thumbAdapter.updateCounts(currentFigure.getTotal(), currentFigure.getPageSize());
				thumbAdapter.notifyDataSetChanged();
			}
		
		   if(pagerAdapter==null)
		   {
			  pagerAdapter=new FigureViewPagerAdapter(this,figureList);
			  viewPager.setAdapter(pagerAdapter);
		   }
		 
		   // The jump has no animation. The pager adapter is notified 550 ms later, after the 500
		   // ms scroll duration set on the pager's scroller in initViews.
		   viewPager.setCurrentItem(currentIndex,false);
		   pagerAdapter.setItems(figureList);
		   handler.postDelayed(this::refreshPagerAdapter, 550l);
		   String figureTheme=currentFigure.getCover()+" "+currentFigure.getUrl();
		   int currentItemSize=TextUtil.measureTextWidth(figureTheme, AppUtils.getDimensionPixels(R.dimen.font_size_10));
		   RelativeLayout.LayoutParams itemNameBgLayoutnParams =  (RelativeLayout.LayoutParams) itemNameBg.getLayoutParams();
		   // Sizes the name background to the measured width of "cover url" at the 10sp font size,
		   // plus 70dp of padding.
		   itemNameBgLayoutnParams.width=currentItemSize+AppUtils.dpToPxWithContext(this, 70);
		   itemNameBg.setLayoutParams(itemNameBgLayoutnParams);
		   figureNameText.setText(figureTheme);
		   figureIntroText.setText(currentFigure.getKey());
		   rightBottomButton.setText("回收");
		   // Holding any fragments shows the two-button bar with recycle on the right. Otherwise
		   // only the single wide button is shown.
		   if(currentFigure.getTotal()>0)
		   {
			   bottomLayout.setVisibility(View.VISIBLE);
			   bottomButton.setVisibility(View.GONE);
		   }else
		   {
			   bottomLayout.setVisibility(View.GONE);
			   bottomButton.setVisibility(View.VISIBLE);
		   }
		   bottomButton.setBackgroundResource(R.drawable.figure_big_lace_btn);
		   leftBottomButton.setBackgroundResource(R.drawable.figure_shure_mediu_btn);
		   if(currentFigure.getPageNo()==1)//1已兑换
		   {  
			   listView.setVisibility(View.GONE);
			   figureWearText.setGravity(Gravity.CENTER);
			   if(currentFigure.getTotal()>0)
			   {
			     figureWearText.setText("已兑换 冗余"+currentFigure.getTotal()+"张");
			   }else
			   {
				   figureWearText.setText("已兑换");
				   bottomButton.setVisibility(View.VISIBLE);
				   bottomLayout.setVisibility(View.GONE);
			   }
			   // A worn figure gets grey buttons labelled cancel. onClick compares these exact
			   // labels to choose the action.
			   if(isFigureOwned(currentFigure.getId()))
			   {
				   bottomButton.setBackgroundResource(R.drawable.figure_big_btn_gray_bg);
				   leftBottomButton.setBackgroundResource(R.drawable.figure_btn_gray_bg);
				   bottomButton.setText("取消装扮");
				   leftBottomButton.setText("取消装扮");
			   }else
			   {
				   bottomButton.setText("立即装扮");
				   leftBottomButton.setText("立即装扮");		
			   }
		   }else if(currentFigure.getPageNo()==2)//2碎片形象
		   {
			   figureWearText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			   listView.setVisibility(View.VISIBLE);
			   // Example: total 7 and pageSize 10 shows "收集中 7/10" with the draw label. Total 10
			   // or more with pageSize 10 shows the exchange label instead.
			   if(currentFigure.getTotal()==0)
			   {
				   figureWearText.setText("未开始收集 0/"+currentFigure.getPageSize());
				   bottomButton.setText("形象秀抽奖");
				   leftBottomButton.setText("形象秀抽奖");
			   }else if(currentFigure.getPageSize()<=currentFigure.getTotal())
			   {
				   //立即兑换
				   figureWearText.setText("可兑换 "+currentFigure.getTotal()+"/"+currentFigure.getPageSize());
				   bottomButton.setText("兑换");
				   leftBottomButton.setText("兑换");
			   }else if(currentFigure.getPageSize()>currentFigure.getTotal())
			   {
				   figureWearText.setText("收集中 "+currentFigure.getTotal()+"/"+currentFigure.getPageSize());
				   bottomButton.setText("形象秀抽奖");
				   leftBottomButton.setText("形象秀抽奖");
			   }
		   }
		}else
		{
			lastLayout.setVisibility(View.GONE);
			nextLayout.setVisibility(View.GONE);
			bottomButton.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			bottomButton.setText("形象秀抽奖");
			leftBottomButton.setText("形象秀抽奖");
		}
		// Applies the saved music preference once per activity, with the icon update so the button
		// shows the matching image.
		if (!musicInitialized)
		{
			musicOn = PrefsHelper.getBooleanPref("FIGURE_ISOPEN_MUSIC",true);
			applyMusicState(musicOn,true);
			musicInitialized = true;
		}
	}
	/**
	 * Stores the flag and passes it to BgmPlayer. When updateIcon is true, it also reloads the
	 * button icon (if the view exists) and saves the flag to preferences.
	 */
	private void applyMusicState(boolean enabled,boolean updateIcon)
	{
		musicOn = enabled;
		if (updateIcon)
		{
			if (musicButton != null)
			{
				if (musicOn)
				{
					loadMusicIcon(R.drawable.figure_music_open_gif_btn);
				}
				else
				{
					loadMusicIcon(R.drawable.figure_music_off_btn);
				}
			}
			PrefsHelper.putBooleanPref("FIGURE_ISOPEN_MUSIC", musicOn);
		}
		BgmPlayer.getInstance().setEnabled(musicOn,this);
	}
	private void hideProgressBar()
	{
		if (progressLayout != null)
		{
			progressLayout.setVisibility(View.GONE);
		}
	}
	//切换形象
		private void selectFigure(int index) {
			// Moves to index and shows the previous/next arrows only when a neighbour exists. With
			// 5 figures, index 4 hides next and index 0 hides previous. A figure with no
			// description yet is fetched from the server; refreshFigureView then runs from the
			// CODE_6 reply.
			if(figureList!=null&&currentFigure!=null)
			{


				currentIndex=index;
					if(currentIndex<figureList.size()-1)
					{
						nextLayout.setVisibility(View.VISIBLE);
					}else
					{
						nextLayout.setVisibility(View.GONE);
					}
					if(currentIndex<=0)
					{
						lastLayout.setVisibility(View.GONE);
					}else
					{
						lastLayout.setVisibility(View.VISIBLE);
					}

					 currentFigure=figureList.get(index);
				if(currentFigure.getDescription()!=null&&currentFigure.getDescription().length()>0)
			 {
				    refreshFigureView();
			 }else
			 {
					stopTasks();
					//刷新形象
					fetchFigureItem(userId, currentFigure.getId()); 
			 }
			}else
			{
				lastLayout.setVisibility(View.GONE);
				nextLayout.setVisibility(View.GONE);
			}
		}
	/**
	 * Must run after setContentView because every field here comes from findViewById. It also
	 * wires every listener and the page-change listener.
	 */
	private void initViews()
	{   

        int statucBarh=DeviceInfo.getStatusBarHeight(this);
        // The top bar spacer gets the status bar height minus 20dp, plus 5px. For a 72px status
        // bar where 20dp is 60px, it becomes 17px. Results of -5 or less leave the layout height
        // alone.
        int statuBar=statucBarh-AppUtils.dpToPxWithContext(this, 20);
        if(statuBar>-5)
        {
       	 View toplline=findViewById(R.id.topbarView);
       	 toplline.getLayoutParams().height=statuBar+5;
        }
		userId=AccountDbManager.getInstance().getCurrentUserId();
		progressLayout=findViewById(R.id.progressBarLayout);
		backLayout=(RelativeLayout) findViewById(R.id.figure_backBtn);
		lastLayout=(RelativeLayout) findViewById(R.id.figure_lastBtn);
		nextLayout=(RelativeLayout) findViewById(R.id.figureNextBtn);
		recycleLayout=(RelativeLayout) findViewById(R.id.recycleLayout);
		recyclingLayout=(RelativeLayout) findViewById(R.id.recycleingLayout);
		recycleOverLayout=(RelativeLayout) findViewById(R.id.recycleOverLayout);
		recyclingOffBtn=(RelativeLayout) findViewById(R.id.recycleingOffBtn);//取消按钮
		recyOverOffBtn=(RelativeLayout) findViewById(R.id.recyOverOffBtn);//取消按钮
		recycleLayout.setVisibility(View.GONE);
		recycleOverLayout.setVisibility(View.GONE);
		listView=(HorizontalListView) findViewById(R.id.listView);
		bottomLayout=(LinearLayout) findViewById(R.id.bottomLayout);
		bottomLayout.setVisibility(View.GONE);
		leftBottomButton=(TextView) findViewById(R.id.leftBoBtn);
		rightBottomButton=(TextView) findViewById(R.id.rightBoBtn);
		bottomButton=(TextView) findViewById(R.id.bottomBtn);
		bottomButton.setVisibility(View.VISIBLE);
		figureWearText=(TextView) findViewById(R.id.figureWearTv);
		figureIntroText=(TextView) findViewById(R.id.figureIntroTv);
		figureNameText=(TextView) findViewById(R.id.figureName);
		scarpIntegralText=(TextView) findViewById(R.id.scarpIntegralTv);//积分
		scarpNumText=(TextView) findViewById(R.id.scarpNumTv);//碎片数
		recycleingText=(TextView) findViewById(R.id.recycleingBtn);//开始回收
		recyOverBtnText=(TextView) findViewById(R.id.recyOverBtn);//确定
		recycleOverTipText=(TextView) findViewById(R.id.recyOverTip);//恭喜你回收成功提示
		subScarpNumLayout=(RelativeLayout) findViewById(R.id.subScarpNumBtn);//减法
		addScarpNumLayout=(RelativeLayout) findViewById(R.id.addScarpNumBtn);//加法
		addIcon=(ImageView) findViewById(R.id.addIv);
		addIcon.setEnabled(true);
		itemNameBg=(ImageView) findViewById(R.id.figure_item_name_bg);//名字背景
		musicButton=(SimpleDraweeView) findViewById(R.id.musicConBtn);
		recycleImage=(ImageView) findViewById(R.id.figure_recycle_img);//回收图片
		recycleTypeImage=(ImageView) findViewById(R.id.figure_recycle_type);//回收图片种类
		viewPager=(ViewPager) this.findViewById(R.id.viewPager);
		// Replaces the pager's scroller so page changes animate over 500 ms.
		pagerAutoScroller=new FixedSpeedScroller(this);
		pagerAutoScroller.setDuration(500);
		pagerAutoScroller.replaceScroller(viewPager);
		recyOverOffBtn.setOnClickListener(this);
		subScarpNumLayout.setOnClickListener(this);
		addScarpNumLayout.setOnClickListener(this);
		// The +/- buttons get both a click and a touch listener. onTouch turns a held press into
		// repeated onClick calls.
		addScarpNumLayout.setOnTouchListener(this);
		subScarpNumLayout.setOnTouchListener(this);
		musicButton.setOnClickListener(this);
		recycleingText.setOnClickListener(this);
		recyOverBtnText.setOnClickListener(this);
		recyclingOffBtn.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		lastLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		leftBottomButton.setOnClickListener(this);
		rightBottomButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
		setupPageListener();
	}
	/**
	 * 判断当前形象是否已装备
	 */
	private boolean isFigureOwned(int id)
	{
		// Compares each boxed id to the int by unboxing, so the check goes by value.
		for (Integer ownedId : ownedIds)
		{
			if (ownedId == id) return true;
		}
		return false;
	}
	private void refreshPagerAdapter()
	{
		if (pagerAdapter != null)
		{
			pagerAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Static handler callback. It ignores messages once the activity is finishing or flagged
	 * destroyed.
	 */
	private static void dispatchMessage(MyFigureShowItemAcitivity activity, Message msg)
	{
		if (activity.isFinishing() || activity.destroyed || msg == null) return;
		activity.handleResultMessage(msg);
	}
	/**
	 * Runs on a worker thread. The FigureManager call blocks there. A null result is sent as
	 * CODE_3; otherwise the reply goes out as CODE_2 with num in arg1 and the id in arg2.
	 */
	private void runExchangeTask(int emblemId, int num)
	{
		Message msg = Message.obtain();
		Object[] result = FigureManager.getInstance().convertFigure(userId, emblemId, num);
		Handler currentHandler = handler;
		if (currentHandler == null) return;
		if (result == null)
		{
			msg.what = CODE_3;
			currentHandler.sendMessage(msg);
		}
		else
		{
			msg.obj = result;
			msg.arg1 = num;
			msg.arg2 = emblemId;
			msg.what = CODE_2;
			currentHandler.sendMessage(msg);
		}
	}
	/**
	 * Worker-thread wear call. A null result becomes CODE_1; otherwise CODE_0 carries the
	 * 6-element reply.
	 */
	private void runWearTask(int emblemId, int num)
	{
		Message msg = Message.obtain();
		Object[] result = FigureManager.getInstance().dressFigure(userId, emblemId, num);
		Handler currentHandler = handler;
		if (currentHandler == null) return;
		if (result == null)
		{
			msg.what = CODE_1;
			currentHandler.sendMessage(msg);
		}
		else
		{
			msg.obj = result;
			msg.arg1 = num;
			msg.arg2 = emblemId;
			msg.what = CODE_0;
			currentHandler.sendMessage(msg);
		}
	}
	/**
	 * Worker-thread detail fetch. A null result becomes CODE_7 with the id in arg1; otherwise
	 * CODE_6 carries the fetched entry.
	 */
	private void runFigureItemTask(String userId, int id)
	{
		Message msg = Message.obtain();
		PagedList result = FigureManager.getInstance().getFigureInfo(userId, id);
		Handler currentHandler = handler;
		if (currentHandler == null) return;
		if (result == null)
		{
			msg.what = CODE_7;
			msg.arg1 = id;
			currentHandler.sendMessage(msg);
		}
		else
		{
			msg.obj = result;
			msg.what = CODE_6;
			currentHandler.sendMessage(msg);
		}
	}
	/**
	 * Worker-thread recycle call. A null result becomes CODE_5; otherwise CODE_4 carries the
	 * reply, with the recycled count in arg1 and the figure id in arg2.
	 */
	private void runRecycleTask(int emblemId, int num)
	{
		Message msg = Message.obtain();
		Object[] result = FigureManager.getInstance().recycleFigure(userId, emblemId, num);
		Handler currentHandler = handler;
		if (currentHandler == null) return;
		if (result == null)
		{
			msg.what = CODE_5;
			currentHandler.sendMessage(msg);
		}
		else
		{
			msg.obj = result;
			msg.arg1 = num;
			msg.arg2 = emblemId;
			msg.what = CODE_4;
			currentHandler.sendMessage(msg);
		}
	}
	private void setupPageListener()
	{
		if (viewPager != null)
		{
			// Swiping the pager goes through the same selectFigure path as the arrow buttons.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					selectFigure(position);
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{
				}
			});
		}
	}
	/**
	 * Starts this screen. All four values go into the intent extras under the static keys that
	 * onCreate reads back.
	 */
	public static void launch(Activity activity, int themeId, PagedList currentFigure, ArrayList<PagedList> list, ArrayList<Integer> infoList)
	{
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList(CUR_INFO_KEY, infoList);
		bundle.putInt(THEME_ID_KEY, themeId);
		bundle.putSerializable(ITEM_KEY, currentFigure);
		bundle.putSerializable(LIST_KEY, list);
		Intent intent = new Intent();
		intent.setClass(activity, MyFigureShowItemAcitivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	public void wearFigure(final int emblemId,final int num)
	{
		stopTasks();
		new Thread(()->runWearTask(emblemId, num)).start();
	} //穿戴形象
	public void fetchFigureItem(final String userId,final int id)//获取形象信息
	{
		// Skips the call when there is no user id or the id is 0.
		if(userId==null||id==0||userId.length()<=0) return;
		stopTasks();
		new Thread(()->runFigureItemTask(userId, id)).start();
	}
	public void exchangeFigure(final int emblemId,final int num)//兑换形象
	{
		stopTasks();
		new Thread(()->runExchangeTask(emblemId, num)).start();
	}
	public void startRecycle(final int figureId,final int num)//回收形象
	{
		stopTasks();
		new Thread(()->runRecycleTask(figureId, num)).start();
	} 
	private void stopTasks()
	{
	}
	public void loadMusicIcon(int id) {
		 Uri uri=Uri.parse("res:///" + id);
		if(uri==null) return;
		 com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> controllerListener=new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>()
		{
				@Override
				public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim)
				{
					super.onFinalImageSet(id, imageInfo, anim);
					musicButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure(String id, Throwable throwable)
				{
					super.onFailure(id, throwable);
				}
		};
		com.facebook.drawee.interfaces.DraweeController controller=com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
				.setUri(uri)
				.setControllerListener(controllerListener)
				.setAutoPlayAnimations(true)	
				.build();
		musicButton.setController(controller);
	}	
	/**
	 * Actions on the bottom buttons are chosen by comparing the button's current text with the
	 * labels refreshFigureView sets.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.figure_backBtn://返回
			finish();
			break;
		case R.id.figure_lastBtn://上一个
			int lastIndex=currentIndex-1;
			if(lastIndex<0)
			{
				lastIndex=0;
			}
			selectFigure(lastIndex);
			break;
		case R.id.figureNextBtn://下一个
			int nextIndex=currentIndex+1;
			// The next index is clamped to the last position, so at the end of the list the
			// current figure is just re-selected.
			if(nextIndex>=figureList.size())
			{
				nextIndex=figureList.size()-1;
			}
			selectFigure(nextIndex);
			break;
		case R.id.recycleingBtn://开始回收
			// The count comes from the number shown in the panel, with at least 1 fragment
			// recycled.
			int num=AppUtils.parseIntSafe(scarpNumText.getText().toString());
			if(num<1)
			{
				num=1;
			}
			//发送回收形象任务
			startRecycle(currentFigure.getId(), num);
			break;
		case R.id.recyOverBtn:
		case R.id.recyOverOffBtn://回收完毕确定
			recycleLayout.setVisibility(View.GONE);
			refreshFigureView();
			break;
		case R.id.recycleingOffBtn://开始回收取消
			   recycleLayout.setVisibility(View.GONE);
			break;
		case R.id.bottomBtn:
		  // Both the wear and the cancel label send the same wear request with num 1. The reply
		  // then rebuilds ownedIds, which sets the next label.
		  if(currentFigure.getDescription()!=null)
		  {
			  if(bottomButton.getText().equals("立即装扮"))//穿戴
			  {
				  wearFigure(currentFigure.getId(), 1);
			  }else if(bottomButton.getText().equals("取消装扮"))//取消穿戴
			  {
				  wearFigure(currentFigure.getId(), 1);
			  }else if(bottomButton.getText().equals("形象秀抽奖"))//去抽奖
			  {
				  openedDrawPage=true;
				  MyFigureDrawActivity.launch(this);
			  }
		  }
			break;
		case R.id.leftBoBtn://兑换按钮
			if(currentFigure.getDescription()!=null)
			{   
				if(leftBottomButton.getText().equals("兑换"))   
				{
					exchangeFigure(currentFigure.getId(), 1);
				}else if(leftBottomButton.getText().equals("立即装扮"))//穿戴
			    {
					wearFigure(currentFigure.getId(), 1);
				}else if(leftBottomButton.getText().equals("取消装扮"))//取消穿戴
				{
					wearFigure(currentFigure.getId(), 1);
				}else if(leftBottomButton.getText().equals("形象秀抽奖"))//去抽奖
				{
					openedDrawPage=true;
					startActivity(new Intent(MyFigureShowItemAcitivity.this,MyFigureDrawActivity.class));

				}
			}
			break;
		case R.id.rightBoBtn://回收按钮
			// The recycle panel opens only for a figure whose details have loaded. It resets to
			// one fragment, so add stays enabled only when more than one is held.
			if(currentFigure!=null&&currentFigure.getDescription()!=null&&currentFigure.getDescription().trim().length()>0)
			{
				recycleLayout.setVisibility(View.VISIBLE);
				recyclingLayout.setVisibility(View.VISIBLE);
				recycleOverLayout.setVisibility(View.GONE);
				ImageLoader.loadUrlOrPath(recycleTypeImage,currentFigure.getThumbnail(),DataCacheUtil.INSTANCE.getFigureTypePath(currentFigure.getThumbnail()));
				ImageLoader.loadUrlOrPath(recycleImage,currentFigure.getName(),DataCacheUtil.INSTANCE.getFigureImagePath(currentFigure.getName()));
				scarpNumText.setText("1");
				if(1<currentFigure.getTotal())
				{
					addIcon.setEnabled(true);
				}else
				{
					addIcon.setEnabled(false);
				}
						
				int s=currentFigure.getOffset();              
		        String  d="";
		        // A score above 1 uses the VIP text with the score and label. Otherwise the plain
		        // text shows only the points for one fragment (offset).
		        if(currentFigure.getScore()>1)
		        {
		       d=String.format(AppUtils.getStringRes(R.string.figure_integral_vip_data),s,currentFigure.getScore(),currentFigure.getLabel());
		        }else
		        {
		        d=String.format(AppUtils.getStringRes(R.string.figure_integral_novip_data),s);
		        }
		        scarpIntegralText.setText(d);
			}
			break;
		case R.id.musicConBtn:
			applyMusicState(!musicOn,true);

			break;
		case R.id.addScarpNumBtn://碎片数加法
			if(currentFigure!=null)
			{
				int n=AppUtils.parseIntSafe(scarpNumText.getText().toString());
				n=n+1;  
				// Caps the count at the fragments held and disables add at the cap. With total 3
				// and offset 5, going from 2 gives 3, so the points shown are 15.
				if(n>=currentFigure.getTotal())
				{
					n=currentFigure.getTotal();
					addIcon.setEnabled(false);
				}else
				{
					addIcon.setEnabled(true);
				}
				int s=n*currentFigure.getOffset();
		        String  d="";
		        if(currentFigure.getScore()>1)
		        {
		       d=String.format(AppUtils.getStringRes(R.string.figure_integral_vip_data),s,currentFigure.getScore(),currentFigure.getLabel());
		        }else
		        {
		        d=String.format(AppUtils.getStringRes(R.string.figure_integral_novip_data),s);
		        }
				scarpIntegralText.setText(d);
				scarpNumText.setText(n+"");

			}
			break;
		case R.id.subScarpNumBtn://碎片数减法
			if(currentFigure!=null)
			{
				int n=AppUtils.parseIntSafe(scarpNumText.getText().toString());
				n=n-1;
				// The count never drops below 1. Add is re-enabled whenever the new count is below
				// total.
				if(n<1)
				{
					n=1;
				}
				if(n<currentFigure.getTotal())
				{
					addIcon.setEnabled(true);
				}else
				{
					addIcon.setEnabled(false);
				}
				scarpNumText.setText(n+"");
				int s=n*currentFigure.getOffset();
		        String  d="";
		        if(currentFigure.getScore()>1)
		        {
		       d=String.format(AppUtils.getStringRes(R.string.figure_integral_vip_data),s,currentFigure.getScore(),currentFigure.getLabel());
		        }else
		        {
		        d=String.format(AppUtils.getStringRes(R.string.figure_integral_novip_data),s);
		        }
				scarpIntegralText.setText(d);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * The intent extras must be present because the bundle is read without a check. Fresco is
	 * initialised before setContentView because the layout inflates SimpleDraweeViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  Bundle bundle=this.getIntent().getExtras();
		  ownedIds=bundle.getIntegerArrayList(CUR_INFO_KEY);
		  themeId=bundle.getInt(THEME_ID_KEY);
		  currentFigure=(PagedList) bundle.getSerializable(ITEM_KEY);
		  figureList=(ArrayList<PagedList>) bundle.getSerializable(LIST_KEY);

		com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
		ImmersionBar.with(this)
		.hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
		.init();

		setContentView(R.layout.my_figure_itemshow_activity_layout);

		initViews();
		// Subscribes updateInfoList to the "figureDrawData" notification. onDestroy removes that
		// key.
		NotifyManager.getInstance().addListener(this, "updateInfoList:", "figureDrawData");
		if(currentFigure!=null&&figureList!=null)
		{
			// Finds the position of the passed figure by id. If ids repeat, the last match wins.
			// With no match, index 0 is shown.
			for(int i=0;i<figureList.size();i++)
			{
				if(figureList.get(i).getId()==currentFigure.getId())
				{
					currentIndex=i;
				}
			}
		}
	
		selectFigure(currentIndex);

	}
	/**
	 * Drops pending messages and nulls handler, so worker threads still running skip sending their
	 * result. It also releases the player and unsubscribes from notifications.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
		BgmPlayer.getInstance().release();
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		NotifyManager.getInstance().removeKey("figureDrawData");
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Music keeps playing while the draw screen is open over this one.
		if(!openedDrawPage)
		{
			BgmPlayer.getInstance().pause();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Back from the draw screen, the saved setting is reapplied with the icon update, since
		// openedDrawPage is still true at this point, and the flag is then cleared.
		if(openedDrawPage)//单次
		{
			musicOn = PrefsHelper.getBooleanPref("FIGURE_ISOPEN_MUSIC",true);
			applyMusicState(musicOn,openedDrawPage);
			openedDrawPage=false;
		}else
		{
			BgmPlayer.getInstance().play(this);
		}
	}

	/**
	 * Only the +/- buttons are handled. Holding one repeats onClick, but only when an ACTION_MOVE
	 * event arrives: the first repeat comes more than 500 ms after the press, and later ones come
	 * more than 200 ms apart. Returning true on ACTION_UP after repeating consumes the release, so
	 * no extra click fires.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		if(view.getId()==R.id.addScarpNumBtn||view.getId()==R.id.subScarpNumBtn)
		{
			if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
			{
				lastTouchTime=System.currentTimeMillis();
			}else if(motionEvent.getAction()==MotionEvent.ACTION_MOVE)
			{
				//依据有无执行了初始事件中onclick这个方法来分类。
				long currentTime=System.currentTimeMillis();
				if(repeating)
				{
					//如果重复进入效果，执行自定义点击事件间隔
					if(currentTime-lastTouchTime>200)
					{
						lastTouchTime=currentTime;
						repeating=true;
						onClick(view);
					}
				}else
				{
					//初始点击效果事件
					if(currentTime-lastTouchTime>500)
					{
						lastTouchTime=currentTime;
						repeating=true;
						onClick(view);
					}
				}
			}else if(motionEvent.getAction()==MotionEvent.ACTION_UP)
			{
				//区分按钮控制
				if(repeating)
				{
					//释放连续触发时间
					repeating=false;
					return true;
				}
			}
			return repeating;
		}
		return false;
	}
	//通过接受通知来刷新
	 public void updateInfoList(Object info){
		// Adds each positive count in the map to the matching entry's total and re-reads
		// currentFigure. Unlike the HashMap overload, this one does not redraw the page.
		if(figureList==null)
		{
			return;
		}
		if(info==null)
		{
			return;
		}
		if(info instanceof HashMap)
		{
			HashMap<Integer, Integer> infoList=(HashMap<Integer, Integer> ) info;
			for (PagedList item : figureList)
			{
				if(item==null)continue;
				if (infoList.containsKey(item.getId()))
				{
					int s=infoList.get(item.getId());
					if(s>0)
					{
					   item.setTotal(item.getTotal()+s);
					}
				}
			}
			currentFigure=figureList.get(currentIndex);
		}
	}
	 /**
	  * Same merge as the Object overload: a map of {5: 2} adds 2 to the total of figure 5. It then
	  * redraws the page with refreshFigureView.
	  */
	 public void updateInfoList(HashMap<Integer, Integer> infoList){
			if(figureList==null)
			{
				return;
			}
			if(infoList==null)
			{
				return;
			}
			for (PagedList item : figureList)
			{
				if(item==null)continue;
				int s=0;
				if (infoList.containsKey(item.getId()))
				{
					s=Integer.parseInt(infoList.get(item.getId()).toString());
				}
				if(s>0)
			{
				item.setTotal(item.getTotal()+s);
			}
			}
			currentFigure=figureList.get(currentIndex);
		    refreshFigureView();
	 }

}
