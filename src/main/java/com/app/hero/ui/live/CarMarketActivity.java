/*
 * Shows a user's mount seat and mount list, and handles buying a mount and switching which mount
 * is in use. Each server call runs through WeakAsyncTask. A work method (getUserCarTask, buyCar,
 * buyCarListTask) packs the outcome into a Message with a result code. A done callback hides
 * progress and passes that Message to handleResult, which updates the views and the shared
 * carList. carList starts with a Segment at index 0, whose start and end indexes serve as diamond
 * and point counts; showCarList removes that entry once before giving the same list to
 * CarMarketAdapter. userInfo, diamondCount and pointCount keep the seat data, and a purchase
 * updates them in place.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.live.adapter.CarMarketAdapter;
import app.ui.dialog.IosAlertDialog;
import api.RoomApi;
import app.room.callback.RoomEventListener;
import app.dialog2.BuyCarDialog;
import app.dialog2.CarSuccessDialog;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.gift2.GridConfig;
import app.gift2.Segment;
import app.gift2.SongInfo;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.message2.MessageManager;
import app.data.model.ListQuery;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.util.ArrayList;

/**
 * 坐骑会场
 */
public class CarMarketActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener,
                                                                   AbsListView.OnScrollListener,
                                                                   RoomEventListener,
                                                                   View.OnClickListener
{
    private ListView carListView;
    
    private LinearLayout footerMoreLayout;
    
    private LinearLayout addDiamondLayout;
    
    private LinearLayout addPointLayout;
    
    private TextView userNameTV;
    
    private TextView diamondCountTV;
    
    private TextView pointCountTV;
    
    private RelativeLayout carMarketInfoLayout;
    
    private final int MAX_DISPLAY_ACCOUNTS = 1;
    
    /**
     * Result of getUserCarTask after a NetworkException; handleResult shows the network error
     * view.
     */
    private final int MSG_REFRESH = 1;
    
    /**
     * Result of getUserCarTask when the service returns a null list; handleResult shows the empty
     * view.
     */
    private final int MSG_DONE = 2;
    
    /**
     * Result of getUserCarTask with the list in msg.obj; handleResult reads the seat data and
     * shows the list.
     */
    private final int MSG_ERROR = 3;
    
    /**
     * Result of getUserCarTask after a DataFetchException; handleResult shows the load-fail view.
     */
    private final int MSG_LOAD_FAIL = 4;
    
    /**
     * Result of buyCarListTask when the in-use change succeeds; arg1 and arg2 carry the two list
     * positions, and obj carries the row holder.
     */
    private final int MSG_LOGIN_REQUIRED = 9;
    
    /**
     * Sent by buyCarListTask when the server rejects the change. handleResult matches it with the
     * literal 10, so the two must stay equal.
     */
    private final int codeSix = 10;
    
    /**
     * Sent by buyCarListTask on a NetworkException. handleResult matches it with the literal 11.
     */
    private final int codeSeven = 11;
    
    /**
     * Sent by buyCar when the purchase succeeds; arg1 carries the server total and arg2 the
     * payment mode.
     */
    private final int codeFourAlt = 6;
    
    /**
     * Sent by buyCar when the server rejects the purchase, with the server's message text in obj.
     */
    private final int codeFiveAlt = 7;
    
    /**
     * Sent by buyCar on a NetworkException; handleResult shows a network toast.
     */
    private final int accountList = 8;
    
    /**
     * The same list object is held by the adapter after showCarList, so the index edits in
     * handleResult and doBuyCarTaskSuccess change what the list shows.
     */
    private ArrayList<Object> carList = null;
    
    private CarMarketAdapter carAdapter = null;
    
    // 坐骑会场对话框
    private BuyCarDialog carBuyDialog;
    
    /**
     * Created lazily by whichever task method runs first.
     */
    private RoomApi carService = null;
    
    /**
     * A copy of the mount chosen in onMessage. doBuyCarTaskSuccess fills in its remaining fields
     * and inserts it into carList.
     */
    private SongInfo buyCar = null;
    
    // 车辆类型的底部
    private View footerView = null;
    
    // 选中坐骑列表信息
    private ArrayList<Object> mUserCarList = null;
    
    // 当前登录用户id
    private String currentUserId = null;
    
    // 目标用户id
    private String targetUserId = null;
    
    // 会场位置对象
    private Segment userInfo = null;
    
    // 剩余钻数
    private int diamondCount = 0;
    
    // 剩余点数
    private int pointCount = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.car_market_layout);
        
        // 初始化数据
        initData();
        
    }
    
    /**
     * The title bar and list views are looked up before the load starts, because handleResult
     * writes to them. footerView is created here as well, and showCarList attaches it.
     */
    private void initData()
    {
        // 获取当前用户id
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        
        // 从意图获取当前目标用户id
        targetUserId = getIntent().getStringExtra("INTENT_CAR_USER_ID");
        
        // 初始化Titlebar
        initTitleBar();
        
        // 初始化listview
        initListViews();
        
        // 加载数据
        WeakAsyncTask.factory.<CarMarketActivity, Message>create(this)
            .setPreExecute(ctx -> ctx.showProgress())
            .setAsyncExec(ctx -> ctx.getUserCarTask())
            .setDoneCallback((ctx, msg) -> ctx.doGetUserCarTask(msg))
            .start();
        
        // 初始化车辆类型底部
        initFooterView();
    }
    
    /**
     * 处理结果
     * 
     * @param msg 消息
     */
    private void handleResult(Message msg)
    {
        // A null Message is ignored. A code that matches no case, such as the -1000 default,
        // changes nothing beyond the progress already hidden by the caller.
        if (msg == null)
            return;
        // Dispatches on the codes set by getUserCarTask, buyCar and buyCarListTask.
        switch (msg.what)
        {
            // 加载数据失败
            case MSG_REFRESH:
                showNetErrorView();
                break;
            
            // 无数据
            case MSG_DONE:
                showEmptyView();
                break;
            
            // 加载数据成功
            case MSG_ERROR:
                // 加载数据
                carList = (ArrayList<Object>) msg.obj;
                // 获取位置信息
                getSeatInfo(carList);
                // 显示数据
                showCarList(carList);
                break;
            
            // 获取数据错误
            case MSG_LOAD_FAIL:
                showLoadFailView();
                break;
            
            // 购买坐骑成功
            case codeFourAlt:
                // Purchase succeeded: update the list, the counts and the success dialog.
                doBuyCarTaskSuccess(msg);
                break;
            
            // 购买坐骑失败
            case codeFiveAlt:
                // The server's rejection text is shown; blank text falls back to a default message
                // in showErrorDialog.
                showErrorDialog((String) msg.obj);
                break;
            
            case accountList:
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.live_room_vip_car_set_net_error));
                break;
            
            case MSG_LOGIN_REQUIRED:
                // arg1 and arg2 are the pos and curPos values passed to onGiftSent, in that order,
                // and index carList after the Segment has been removed.
                CarMarketAdapter.ViewHolder holder = (CarMarketAdapter.ViewHolder) msg.obj;
                // 当前选中坐骑
                int curPos = msg.arg2;
                // 目标选中坐骑
                int pos = msg.arg1;
                
                // 如果当前选中坐骑和目标选中坐骑是同一辆
                if (pos == curPos)
                {
                    // The same position is tapped twice, so its in-use flag and icon are flipped.
                    SongInfo curFlag = (SongInfo) carList.get(pos);
                    // 如果是选中状态则变为取消, 反之变为选中
                    if (curFlag.getFavorite())
                    {
                        curFlag.setFavorite(false);
                        holder.selectIcon.setBackgroundResource(R.drawable.car_market_unselect);
                    }
                    else
                    {
                        curFlag.setFavorite(true);
                        holder.selectIcon.setBackgroundResource(R.drawable.car_market_select);
                    }
                }
                else
                {
                    // 切换选中状态
                    holder.selectIcon.setBackgroundResource(R.drawable.car_market_select);
                    
                    // 没有选中的坐骑
                    if (msg.arg1 == -1)
                    {
                        ((SongInfo) carList.get(msg.arg2)).setFavorite(true);
                        // No other position was marked, so only the entry at arg2 becomes marked.
                        holder.selectIcon.setBackgroundResource(R.drawable.car_market_select);
                    }
                    // 选中了别的坐骑
                    else
                    {
                        ((SongInfo) carList.get(msg.arg1)).setFavorite(false);
                        ((SongInfo) carList.get(msg.arg2)).setFavorite(true);
                    }
                }
                
                // The adapter refresh redraws rows whose flags changed but whose holder is not the
                // one passed in. For example, with arg1 2 and arg2 5, index 2 is cleared and index
                // 5 is set.
                if (null != carAdapter)
                {
                    carAdapter.notifyDataSetChanged();
                }
                
                break;
            
            // 设置坐骑失败
            case 10:
                // Literal 10 equals codeSix from buyCarListTask: the server refused the in-use
                // change.
                showErrorDialog((String) msg.obj);
                break;
            
            // 网络错误
            case 11:
                // Literal 11 equals codeSeven: the in-use change failed on the network.
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.live_room_vip_car_set_net_error));
                break;
        }
    }
    
    /**
     * 展示坐骑列表到会场
     * 
     * @param list 要展示的列表
     */
    private void showCarList(ArrayList<Object> list)
    {
        // An empty list is treated as a load failure rather than as the empty view.
        if (list == null || list.size() <= 0)
        {
            showLoadFailView();
        }
        else
        {
            // 设置Segment数据
            setCarInfoLayoutLayout(list);
            // 显示会场信息
            if (carAdapter == null)
            {
                // Removes the Segment at index 0, which setCarInfoLayoutLayout has already read.
                // This happens only when the adapter is first created, so the Segment is removed
                // once.
                list.remove(0);
                carAdapter = new CarMarketAdapter(this, targetUserId, list, this);
            }
            
            // The footer is created in initFooterView and added, not selectable, every time this
            // method runs.
            carListView.addFooterView(footerView, null, false);
            carListView.setAdapter(carAdapter);
            findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 获取并保存用户信息
     */
    private void getSeatInfo(ArrayList<Object> list)
    {
        
        // Takes the first Segment in the list. If none is found, userInfo and the counts keep
        // their earlier values.
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i) instanceof Segment)
            {
                userInfo = (Segment) list.get(i);
                break;
            }
        }
        
        if (userInfo != null)
        {
            diamondCount = userInfo.getStartIndex();
            pointCount = userInfo.getEndIndex();
            
        }
        
    }
    
    private void initListViews()
    {
        // 初始化listview
        carListView = (ListView) this.findViewById(R.id.lvContent);
        // The activity is registered as the scroll listener, and its scroll callbacks are empty.
        carListView.setOnScrollListener(this);
        
        addDiamondLayout = (LinearLayout) findViewById(R.id.ll_addDiamond);
        addPointLayout = (LinearLayout) findViewById(R.id.ll_addPoint);
        userNameTV = (TextView) findViewById(R.id.tv_userName);
        diamondCountTV = (TextView) findViewById(R.id.tv_diamondCount);
        pointCountTV = (TextView) findViewById(R.id.tv_pointCount);
        carMarketInfoLayout = (RelativeLayout) findViewById(R.id.carMarketInfo);
    }
    
    /**
     * 初始化车辆的底部
     */
    private void initFooterView()
    {
        // Inflated without a parent; showCarList attaches it to the list.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_view_buy_car, null);
        
        footerMoreLayout = ((LinearLayout) footerView.findViewById(R.id.moreLayout));
        
        footerMoreLayout.setVisibility(View.VISIBLE);
        
    }
    
    /**
     * 设置会场数据，Segment
     */
    private void setCarInfoLayoutLayout(ArrayList<Object> list)
    {
        // Requires list.get(0) to be a Segment; anything else throws a ClassCastException.
        carMarketInfoLayout.setVisibility(View.VISIBLE);
        
        // targetUserId comes from the intent extra and must not be null for the equals call below.
        Segment segmenet = (Segment) list.get(0);
        // 当前座位是自己的
        if (targetUserId.equals(currentUserId))
        {
            // 添加钻按钮监听
            addDiamondLayout.setOnClickListener(this);
            
            // 添加点按钮监听
            addPointLayout.setOnClickListener(this);
            
            // Viewing one's own seat shows the counts and makes both add buttons clickable.
            userNameTV.setText(AppUtils.getStringRes(R.string.live_room_vip_my_car_seat));
            
            diamondCountTV.setText(segmenet.getStartIndex() + "");
            
            pointCountTV.setText(segmenet.getEndIndex() + "");
            
            addDiamondLayout.setVisibility(View.VISIBLE);
            
            addPointLayout.setVisibility(View.VISIBLE);
            
        }
        else
        {
            // On another user's seat, the Segment description fills the title, and the add buttons
            // stay in the layout but are hidden.
            String sign = segmenet.getDescription();
            userNameTV.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_whoes_car_seat), sign));
            
            addDiamondLayout.setVisibility(View.INVISIBLE);
            
            addPointLayout.setVisibility(View.INVISIBLE);
            
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }
    
    @Override
    public void onUserJoin(String userId, String userName, int count)
    {
        // The RoomEventListener callback is used here to start a purchase. count travels through
        // buyCar into msg.arg2 and selects the payment mode in doBuyCarTaskSuccess.
        AppLog.getInstance().logDebug("********CarMarketActivity buyCar");
        // Cancelling the loading dialog cancels this builder's task.
        WeakAsyncTask.AsyncBuilder<CarMarketActivity, Message> builder = WeakAsyncTask.factory.create(this);
        builder.setPreExecute(ctx -> ctx.showLoadingDialog(() -> builder.cancel()))
            .setAsyncExec(ctx -> ctx.buyCar(userId, userName, count, 1, AppUtils.textSizeSmall))
            .setDoneCallback((ctx, msg) -> ctx.doBuyCarTask(msg))
            .start();
    }
    
    /**
     * 显示购买坐骑对话框
     * 
     * @param album 坐骑对象
     */
    @Override
    public void onMessage(SongInfo album)
    {
        // 购买坐骑
        buyCar = new SongInfo();
        // Copies the chosen mount so that the list entry passed in is not changed. Lyrics and
        // cover are filled in only after a successful purchase.
        buyCar.setArtist(album.getArtist());
        buyCar.setAlbum(album.getAlbum());
        buyCar.setFileUrl(album.getFileUrl());
        buyCar.setFavorite(false);
        buyCar.setTitle(album.getTitle());
        buyCar.setDuration(album.getDuration());
        buyCar.setYear(album.getYear());
        
        // The dialog is created once and reused, with this activity passed as its second argument.
        if (carBuyDialog == null)
        {
            carBuyDialog = new BuyCarDialog(this, this);
        }
        
        // userInfo must already be set by getSeatInfo, because its level is read here. The dialog
        // receives the original entry and only the mount entries of carList.
        carBuyDialog.setCarData(diamondCount, pointCount, userInfo.getLevel(), album, filterCarList(carList));
        carBuyDialog.show();
    }
    
    private ArrayList<SongInfo> filterCarList(ArrayList<Object> mCarList)
    {
        
        // Keeps the SongInfo entries in their list order and skips Segment and GridConfig entries.
        ArrayList<SongInfo> resultList = new ArrayList<SongInfo>();
        
        for (int i = 0; i < mCarList.size(); i++)
        {
            if (mCarList.get(i) instanceof SongInfo)
            {
                resultList.add((SongInfo) mCarList.get(i));
            }
        }
        
        return resultList;
    }
    
    @Override
    public void onClick(View v)
    {
        // 点击点图标
        if (v.getId() == R.id.ll_addPoint)
        {
            // Both the point and the diamond button open the same diamond purchase page for the
            // current user.
            MessageManager.openDiamondPurchase(this, currentUserId);
        }
        // 点击钻图标
        else if (v.getId() == R.id.ll_addDiamond)
        {
            MessageManager.openDiamondPurchase(this, currentUserId);
        }
    }
    
    /**
     * 购买坐骑成功之后要遍历坐骑对象,所以把坐骑传到刷新到列表，等适配器更新
     * 
     * @param msg 消息
     */
    private void doBuyCarTaskSuccess(Message msg)
    {
        // Clears every in-use flag first, so the new mount is the only one marked. The server
        // total from arg1 is stored as its lyrics text.
        if (null != buyCar)
        {
            // 将所有坐骑变为未使用
            clearCarBtn(carList);
            
            buyCar.setLyrics(msg.arg1 + "");
            
            buyCar.setCoverUrl(buyCar.getFileUrl());
            
            buyCar.setFavorite(true);
        }
        
        // The list changes only when the viewer owns the seat; the counts below update either way.
        if (currentUserId.equals(targetUserId))
        {
            // With no mount entries left, the GridConfig with 4 columns is removed, or index 0 if
            // none has 4 columns. The new mount then goes in place of the first GridConfig,
            // pushing that entry down.
            if (filterCarList(carList).size() <= 0)
            {
                carList.remove(findOwnCarIndex(carList));
            }
            
            // 添加新坐骑
            carList.add(findSeatIndex(carList), buyCar);
            
        }
        
        // 钻数及点数更新
        if (null != userInfo)
        {
            // Mode 2 pays from both balances: diamonds become diamonds minus the cost (the value
            // from getYear) plus points, and points become 0. For example, 100 diamonds, 30 points
            // and a cost of 50 give 80 and 0.
            if (msg.arg2 == 2)
            {
                // 剩余钻数
                diamondCount = userInfo.getStartIndex()
                    - buyCar.getYear()
                    + userInfo.getEndIndex();
                
                // 剩余点数
                pointCount = 0;
                
                diamondCountTV.setText(diamondCount + "");
                
                pointCountTV.setText(pointCount + "");
            }
            else if (msg.arg2 == 1)
            {
                // Mode 1 pays from points only. For example, 80 points and a cost of 50 leave 30,
                // with diamonds unchanged.
                diamondCount = userInfo.getStartIndex();
                
                pointCount = userInfo.getEndIndex() - buyCar.getYear();
                
                diamondCountTV.setText(diamondCount + "");
                
                pointCountTV.setText(pointCount + "");
            }
            
            // Writes the new counts back to the Segment so that the next onMessage sees them. With
            // any other mode, the earlier counts are written back unchanged.
            userInfo.setStartIndex(diamondCount);
            
            userInfo.setEndIndex(pointCount);
            
        }
        
        // 刷新适配器
        if (null != carAdapter)
        {
            
            carAdapter.notifyDataSetChanged();
            
        }
        
        // 展示购买成功的对话框
        CarSuccessDialog showCar = new CarSuccessDialog(this);
        // Shows the bought mount in the success dialog. The remaining arguments are passed as
        // null, -1 and 1.
        showCar.setData(buyCar, null, null, null, -1, null, 1);
        showCar.show();
    }
    
    private int findSeatIndex(ArrayList<Object> mCarList)
    {
        // Returns the index of the first GridConfig, or 0 when there is none, which puts the new
        // mount at the head of the list.
        int seatIndex = 0;
        
        for (int i = 0; i < mCarList.size(); i++)
        {
            if (mCarList.get(i) instanceof GridConfig)
            {
                seatIndex = i;
                
                break;
            }
        }
        
        return seatIndex;
    }
    
    /**
     * 查找自己的座位的位置
     */
    private int findOwnCarIndex(ArrayList<Object> mCarList)
    {
        // Returns the first GridConfig with 4 columns, or 0 when none matches. At 0 the caller
        // removes whatever entry is first.
        int seatIndex = 0;
        for (int i = 0; i < mCarList.size(); i++)
        {
            if (mCarList.get(i) instanceof GridConfig
                && ((GridConfig) mCarList.get(i)).getColumns() == 4)
            {
                seatIndex = i;
                
                break;
            }
        }
        
        return seatIndex;
    }
    
    /**
     * 将所有坐骑变为未使用
     * 
     * @param car 坐骑信息
     */
    private void clearCarBtn(ArrayList<Object> car)
    {
        
        // Tests entries of the argument but writes through the carList field. The two are the same
        // list at its only call site.
        for (int i = 0; i < car.size(); i++)
        {
            if (car.get(i) instanceof SongInfo)
            {
                
                ((SongInfo) carList.get(i)).setFavorite(false);
                
            }
            
        }
        
    }
    
    /**
     * 展示到空页面
     */
    private void showEmptyView()
    {
        // Shows the same get_data_fail text as showLoadFailView, in the same error view.
        findViewById(R.id.listViewLayout).setVisibility(View.GONE);
        TextView tvError = (TextView) findViewById(R.id.tvError);
        tvError.setVisibility(View.VISIBLE);
        tvError.setText(AppUtils.getStringRes(R.string.get_data_fail));
    }
    
    private void showErrorDialog(String str)
    {
        // The dialog has a single OK button and a null result listener.
        IosAlertDialog alertDialog = new IosAlertDialog(this, null);
        
        alertDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        
        alertDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        
        // A null or blank message falls back to the generic get_data_fail text.
        if (str == null || str.trim().length() <= 0)
            alertDialog.setMessage(AppUtils.getStringRes(R.string.get_data_fail));
        else
            alertDialog.setMessage(str);
        
        alertDialog.show();
        
    }
    
    /**
     * 显示网络错误
     */
    private void showNetErrorView()
    {
        // Hides the whole list area and reuses the same tvError view for the network error text.
        findViewById(R.id.listViewLayout).setVisibility(View.GONE);
        TextView tvError = (TextView) findViewById(R.id.tvError);
        tvError.setVisibility(View.VISIBLE);
        tvError.setText(AppUtils.getStringRes(R.string.net_error));
    }
    
    /**
     * 显示获取数据错误
     */
    private void showLoadFailView()
    {
        findViewById(R.id.listViewLayout).setVisibility(View.GONE);
        TextView tvError = (TextView) findViewById(R.id.tvError);
        tvError.setVisibility(View.VISIBLE);
        tvError.setText(AppUtils.getStringRes(R.string.get_data_fail));
    }
    
    private void initTitleBar()
    {
        // 设置标题内容
        TextView tvTitle = (TextView) this.findViewById(R.id.titleTV);
        // Unlike the quick message screen, this title view is used without a null check.
        tvTitle.setText(R.string.live_room_vip_car);
        
        View topLeft = this.findViewById(R.id.topLeftLayout);
        topLeft.setVisibility(View.VISIBLE);
        
        topLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    public static void openCarMarketPage(Activity activity, String title)
    {
        
        // Opens the mount market as a web page at the URL resolved for CAR_MARKET, passing 0 as
        // the mode to the web view.
        String url = UrlConfig.resolveUrl(ApiEndpoint.CAR_MARKET);
        WebViewOfBrowseActivity.openWebView(activity, url, 0);
    }
    
    private Message getUserCarTask()
    {
        Message msg = Message.obtain();
        // -1000 stays the code only if no branch below sets one, and handleResult has no case for
        // it.
        msg.what = -1000;
        
        if (carService == null)
            carService = new RoomApi();
        
        ArrayList<Object> mCarList = null;
        
        try
        {
            // 获取目标用户的坐骑列表
            mCarList = carService.getCarMarketList(targetUserId, currentUserId, 1, AppUtils.textSizeSmall);
            // 保存数据
            mUserCarList = mCarList;
            
            // A null list leads to the empty view; a non-null list, even an empty one, goes to
            // showCarList.
            if (mCarList == null)
            {
                msg.what = MSG_DONE;
            }
            else
            {
                msg.what = MSG_ERROR;
                msg.obj = mCarList;
            }
        }
        catch (NetworkException e)
        {
            e.printStackTrace();
            // A network failure leads to the network error view; a DataFetchException leads to the
            // load-fail view.
            msg.what = MSG_REFRESH;
        }
        catch (DataFetchException e)
        {
            e.printStackTrace();
            msg.what = MSG_LOAD_FAIL;
        }
        
        return msg;
    }
    
    /**
     * 处理用户信息
     * 
     * @param msg 消息
     */
    private void doGetUserCarTask(Message msg)
    {
        // The result is dropped once the screen is finishing or the inherited destroyed flag is
        // set, so no views are touched after teardown.
        if (isFinishing() || destroyed)
            return;
        
        hideProgress();
        handleResult(msg);
    }
    
    private Message buyCar(String id,
                           String name,
                           int count,
                           int type,
                           int size)
    {
        Message msg = Message.obtain();
        msg.what = -1000;
        
        if (carService == null)
            carService = new RoomApi();
        
        try
        {
            // A null ListQuery leaves the code at -1000, so nothing is shown. A sortType of 0
            // means success; any other value carries the server's message in the keyword.
            ListQuery listQuery = carService.buyCar(id, name, count, type, size);
            
            if (listQuery != null)
            {
                if (listQuery.getSortType() == 0)
                {
                    msg.what = codeFourAlt;
                    // arg1 holds the server total, and arg2 repeats count for the payment mode
                    // check.
                    msg.arg1 = listQuery.getTotal();
                    msg.arg2 = count;
                    
                }
                else
                {
                    msg.what = codeFiveAlt;
                    msg.obj = listQuery.getKeyword();
                }
            }
        }
        catch (NetworkException e)
        {
            e.printStackTrace();
            // Only NetworkException is caught here; any other exception from the service is not
            // handled in this method.
            msg.what = accountList;
        }
        
        return msg;
    }
    
    /**
     * 处理用户信息
     * 
     * @param msg 消息
     */
    private void doBuyCarTask(Message msg)
    {
        // Like doGetUserCarTask, but it also closes the loading dialog opened in onUserJoin.
        if (isFinishing() || destroyed)
        {
            return;
        }
        
        hideProgress();
        dismissLoadingDialog();
        handleResult(msg);
    }
    
    @Override
    public void onGiftSent(final int pos, final int curPos, final CarMarketAdapter.ViewHolder holder, final String userId, final String carId, final String isUsing, final int usingState)
    {
        AppLog.getInstance().logDebug("*****activity pos, curPos,isUsing\uff1a\uff1a" + pos + "||" + curPos + "||" + usingState + "||");
        
        // Cancelling the loading dialog cancels this task. buyCarListTask receives pos and curPos
        // in its size and type slots.
        WeakAsyncTask.AsyncBuilder<CarMarketActivity, Message> builder = WeakAsyncTask.factory.create(this);
        
        builder.setPreExecute(ctx -> ctx.showLoadingDialog(() -> builder.cancel()))
            .setAsyncExec(ctx -> ctx.buyCarListTask(userId, carId, isUsing, usingState, pos, curPos, holder))
            .setDoneCallback((ctx, msg) -> ctx.doSetCarUsingTask(msg))
            .start();
    }
    
    /**
     * 处理设置坐骑结果
     * 
     * @param msg 消息
     */
    private void doSetCarUsingTask(Message msg)
    {
        // Skips all view work when the screen is closing, then clears both progress indicators
        // before dispatching.
        if (isFinishing() || destroyed)
        {
            return;
        }
        
        hideProgress();
        dismissLoadingDialog();
        handleResult(msg);
    }
    
    private Message buyCarListTask(String id,
                                   String name,
                                   String isUsing,
                                   int usingState,
                                   int size,
                                   int type,
                                   CarMarketAdapter.ViewHolder holder)
    {
        Message msg = Message.obtain();
        msg.what = -1000;
        
        if (carService == null)
        {
            carService = new RoomApi();
        }
        
        try
        {
            
            // The service call always passes 1 and textSizeSmall, whatever this method's size and
            // type parameters hold.
            ListQuery listQuery = carService.setCarUsing(id, name, isUsing, usingState, 1, AppUtils.textSizeSmall);
            
            if (listQuery != null)
            {
                if (listQuery.getSortType() == 0)
                {
                    // arg1 takes the size parameter (pos from onGiftSent), arg2 takes type
                    // (curPos), and obj takes the row holder whose icon handleResult changes.
                    msg.what = MSG_LOGIN_REQUIRED;
                    msg.obj = holder;
                    
                    msg.arg1 = size;
                    msg.arg2 = type;
                }
                else
                {
                    // A server refusal carries its message text, which handleResult shows in an
                    // error dialog.
                    msg.what = codeSix;
                    msg.obj = listQuery.getKeyword();
                }
            }
        }
        catch (NetworkException e)
        {
            e.printStackTrace();
            // A network failure leads to a toast rather than a dialog.
            msg.what = codeSeven;
        }
        
        return msg;
    }
    
    private void showProgress()
    {
        // Shown before the first load and hidden by each done callback.
        findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
    }
    
    private void hideProgress()
    {
        findViewById(R.id.progressLayout).setVisibility(View.GONE);
    }
    
}
