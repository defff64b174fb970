/*
 * Runs the payment order flow: it requests an order number from the server, opens the payment web
 * page, then polls the server for the order's outcome and reports it to the UI. payDiamond and
 * payBargain fill the shared order fields and launch an async task. Its background step calls
 * fetchOrderMessage, and its done step hands the resulting Message to handleResult.
 * showVerifyDialog or the resume methods post a poll runnable onto a background HandlerThread, and
 * pollOrderResult reposts itself after 60 seconds while the order is still processing or the
 * network is down. Results reach the UI through uiHandler, which calls the SongPayListener or the
 * PayCallback; every new order overwrites the previous order's fields on this singleton.
 */
package app.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Xml;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;

import java.lang.ref.WeakReference;

import app.download2.AccountDbManager;
import app.download2.VersionInfoCache;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import app.emoji.bean.SongItem2;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.task.WeakAsyncTask;
import app.async.function.Consumer;
import app.xml.OrderStateXmlHandler;
import api.WelfareApi;
import app.message2.MessageManager;
import app.bargain.BargainTip;

/**
 * 统一的订单管理类，包括发送订单 、定时轮询查询订单结果、存储 
 */
public class PayOrderManager {
	//成功
	private final int codeOk = 0;
	//失败
	private final int codeFail = 1;
	//进行查询失败和查询成功的类型
	//一般订单
	private final int typeOne = 0;
	//包月订单
	private final int typeTwo = 1;
	//为true的时候，停止查询
	private boolean cancelled = false;
	//当前订单支付请求发送成功以后，等待用户点击回来的标志变量
	private boolean payPending = false;
	//是否显示加载进度框
	private int loadingStage = 0;

	//默认的服务类型
	private int serviceType = 4;
	//默认发送的是包月类型的订单
	private int orderType = 3;
	/**
	 * Price sent as the order's fee field, and cached with song orders.
	 */
	private int feeType = 0;
	/**
	 * Caller's content, sent as the order's custom data and, for serviceType 1, cached as the song
	 * being bought.
	 */
	private String productId = null;
	/**
	 * 缺省的单曲订单
	 */
	private String songOrder = null;
	/**
	 * 缺省的包月订单
	 */
	private String diamondOrder = null;
	//订单信息	
	private String extraInfo = null;
	//用于显示UI
	private Activity activity = null;
	//UI主线程执行的Handler
	private android.os.Handler uiHandler  = null;
	//用于支付成功回来以后的执行内容
	private Handler workHandler = null;
	//用于通讯的httpClient
	private NetworkClient httpClient = null;
	//缺省的单例
	private static PayOrderManager instance;
	//采用弱引用，防止内存泄露
	private WeakReference<SongPayListener> listener;
	//回调函数
	private PayCallback callback = null;

	/**
	 * 如果配置了活动以后，就直接现实活动
	 */
	private BargainTip bargainTip = null;

	/**采用指定构造函数**/
	private PayOrderManager() {
		// The worker thread starts once here, so workHandler is non-null before any poll is
		// posted.
		startWorkThread();
	}

	/**
	 * 请求订单的总接口
	 */
	private Message fetchOrderMessage() {
		// Every path below replaces the -1000 start value with codeOk or codeFail.
		Message message = Message.obtain();
		message.what = -1000;
		String code = null;
		try {
			// Blocking HTTP request; this method runs in the async task's background step.
			code = serviceType == 4 ? requestOrderNo() : requestOrderNo();
		} catch (Exception e) {
			e.printStackTrace();
			//订单请求失败
			message.what = codeFail;
			// The exception text becomes the warning shown by handleResult; a null message makes
			// it fall back to the generic fee failure text.
			message.obj = e.getMessage();
			return message;
		}
		//如果返回了错误代码
		if (code == null || code.trim().length() <= 0) {
			message.what = codeFail;
			return message;
		}
		//将返回结果进行缓存，没请求成功一次，就缓存一次
		if (serviceType == 4) {
			//缓存金钻的订单
			PrefsHelper.putStringPref("KURO_OK_DIAMOND_ORDER", code);
		} else {
			//缓存单曲的订单
			PrefsHelper.putStringPref("kurok_order_no_pay", code);
			//用于查询是不是包月的费率
			PrefsHelper.putIntPref("kurook_order_fee_type", feeType);
			//如果是要购买单曲
			if (serviceType == 1 && productId != null) {
				//缓存要购买的单曲的ID
				PrefsHelper.putStringPref("kurok_payg_song_pay", productId);
			}
		}
		//成功获取到订单，准备支付
		message.what = codeOk;
		message.obj = code;
		return message;
	}

	/**
	 * 请求订单
	 * @param act Activity形式的上下文
	 * @param content 订单内容
	 * @param fee 价格
	 *@param callback 回调接口
	 */
	private void startOrder(Activity act, String content, int fee, int type, String txt, PayCallback callback) {
		// Each call overwrites all these fields, so buildOrderParams, handleResult and openPayPage
		// read this order's values.
		this.activity = act;
		this.productId = content;
		// serviceType is set to 4, the diamond path, for every order started here.
		this.serviceType = 4;
		this.feeType = fee;
		this.callback = callback;
		this.orderType = type;
		this.extraInfo = txt;

		// For a plain diamond order (type 3) polling is switched off; pollOrderResult returns at
		// once until resumeDiamondPay or resumeSongPay clears the flag.
		if (type == 3) {
			cancelled = true;
		}
		// Empties the cached diamond order number before the request, so the cache holds only what
		// this request returns.
		PrefsHelper.putStringPref("KURO_OK_DIAMOND_ORDER", "");
		// Runs asynchronously; this method returns before the order number arrives.
		runOrderFlow();
	}

	/**
	 * 处理接收到的消息的类型 主要用于显示请求订单获取结束以后，更新UI
	 */
	private void handleResult(Message msg) {
		if (msg == null)
			return;
		switch (msg.what) {
			case codeOk:
				if (msg.obj != null) {
					String order = (String) msg.obj;
					if (serviceType == 4) {
						// Bargain orders (type 12) go to BargainTip with the order number instead
						// of the payment page, and payPending is left unchanged.
						if (orderType == 12) {
							// 如果是活动，则交给活动提示处理，否则直接支付
							if(bargainTip == null)
								bargainTip = new BargainTip(HeroApplication.getInstance());
							bargainTip.show(order);
						}
						else {
							// 得到订单以后，进行支付
							diamondOrder = order;
							// Marks a pending payment for isPayPending; the verify dialogs reset
							// it.
							payPending = true;
							openPayPage(order);
						}
					} else {
						//得到订单以后，进行支付
						songOrder = order;
						payPending = true;
						openPayPage(order);
					}
				} else {
					// A success code with no order text is shown as a fee failure.
					ToastDialogHelper.showWarningDialog(activity, HeroApplication.getInstance().getResources().getString(R.string.fee_fail));
				}
				break;
			case codeFail:
				if (msg.obj != null){
					ToastDialogHelper.showWarningDialog(activity, (String) msg.obj);
				}else{
					ToastDialogHelper.showWarningDialog(activity, HeroApplication.getInstance().getResources().getString(R
							.string.fee_fail));
				}
				break;
		}
	}

	/**
	 * 打开支付页面，需要传入订单号，和自己的注册信息
	 * @param order 订单号
	 */
	private void openPayPage(String order) {
		String path;
		//如果是索尼渠道，采用专用的网页进行购买
		if (DeviceInfo.isSpecialChannel()) {
			// The sign is the MD5 of order number, bargainor id, type 8, service type and sign
			// key, concatenated in the same order as the query fields.
			String param = "?orderId=" + order + "&bargainorId=" + "YOUR_BARGAINOR_ID" + "&type=8&serviceType="
					+ serviceType + "&sign=" + Md5Util.md5(order + "YOUR_BARGAINOR_ID" + "8" + serviceType
					+ "YOUR_SIGN_KEY", "UTF-8");
			path = UrlConfig.resolveUrl(ApiEndpoint.PAY_URL_OF_SONY) + param;
		} else {
			String param = "?orderId=" + order + "&bargainorId=" + "YOUR_BARGAINOR_ID" + "&serviceType="
					+ serviceType + "&sign=" + Md5Util.md5(order + "YOUR_BARGAINOR_ID" + serviceType
					+ "YOUR_SIGN_KEY", "UTF-8");
			path = UrlConfig.resolveUrl(ApiEndpoint.PAY) + param;
		}
		// ACTION_VIEW lets the system choose the app that opens the page; activity must already be
		// set, which startOrder does.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(path));
		activity.startActivity(intent);
	}

	/**
	 * 缓存当前IMEI的包月状态
	 */
	public static void cacheImeiStatus(boolean isPaid) {
		//记录当前设备的IMEI
		String imei = DeviceInfo.loadDeviceId();
		// Keeps an '&'-joined list of device ids; an id already contained is not appended, e.g.
		// 'A' then 'B' gives 'A&B'.
		String imeis = PrefsHelper.getStringPref("KURO_OK_IMEI", null); 
		if (imeis != null && imeis.trim().length() > 0) {
			if (!imeis.contains(imei)) {
				String newImeis = imeis + "&" + imei;
				PrefsHelper.putStringPref("KURO_OK_IMEI", newImeis);
			}
		} else {
			PrefsHelper.putStringPref("KURO_OK_IMEI", imei);
		}
		// The record is 'deviceId|1' when paid and 'deviceId|0' otherwise; isImeiPaid splits it on
		// '|' and expects exactly these two parts.
		String text =""; 
		if(isPaid)
			text = (imei + "|" + "1");
		else
			text = (imei + "|" + "0");
		try {
			byte[] encrypedBytes  = KCryptor.encrypt(text.getBytes("UTF-8"));
			// Slot 0 of VersionInfoCache holds this record; checkState(0) decides whether the
			// bytes go through onDataRead or writeBytes.
			if (VersionInfoCache.getInstance().checkState(0)) {
				VersionInfoCache.getInstance().onDataRead(encrypedBytes, 0);
			} else {
				VersionInfoCache.getInstance().writeBytes(encrypedBytes, 0);
			}
		} catch (Exception e) {
			// Errors are only printed, so the caller is not told when the status is not stored.
			e.printStackTrace();
		}
	}

	/**
	 * 1.字符串形式的订单号，2.表示是否是单曲对
	 */
	private void pollOrderResult(String order,boolean isSong) {
		// Runs on the worker thread through songPollTask or diamondPollTask.
		if(cancelled)
			return;
		// An empty order number clears that order's cache and ends polling.
		if (order == null || order.length() <= 0) {
			clearOrder(isSong);
			return;
		}
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		// When offline, the poll is retried after 60 seconds instead of failing the order.
		if (!NetworkClient.isNetworkAvailable()) {
			ToastDialogHelper.dismissProgressDialog();
			//当网络断开的时候，自动重试，并且产生对用户的提示
			//只有用户能够操作的时候才会有提示
			if (loadingStage == 1) {
				// loadingStage 1 means the user asked for this check; the toast is shown once and
				// the stage drops to 0, so later retries stay quiet.
				loadingStage = 0;
				ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.geting_operating_res));
			}
			workHandler.postDelayed(isSong ? songPollTask : diamondPollTask, 60000);
			return;
		}
		// The query is signed with the MD5 of order number, bargainor id and sign key.
		try {
			//查询订单结果的参数
			String param = "orderId=" + order + "&bargainorId=" + "YOUR_BARGAINOR_ID" + "&sign="
					+ Md5Util.md5(order + "YOUR_BARGAINOR_ID" + "YOUR_SIGN_KEY", "UTF-8");
			//获得订单结果
			String result = httpClient.sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.GET_RESULT), param.getBytes());
			// A null response is thrown as an error, which the catch below turns into a cleared
			// order.
			if (result == null) {
				//如果返回结果为空，证明网络出现问题
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
			}
			OrderStateXmlHandler handler = new OrderStateXmlHandler();
			//进行Xml解析，获得订单结果
			Xml.parse(result, handler);
			// Null when the XML held no order state; that case is handled as a failed payment.
			PayResult payresult = handler.getOrder();

			ToastDialogHelper.dismissProgressDialog();
			if (payresult == null) {
				ToastDialogHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.fee_fail));
				clearOrder(isSong);
				return;
			}
			int rc = payresult.getCode();
			// Code 1 clears the order, 0 applies the purchase, and 2 means still processing and
			// repolls in 60 seconds; any other code ends polling without clearing.
			switch (rc) {
				// 失败的时候，直接清除订单号
				case codeFail:
					clearOrder(isSong);
					if(isSong){
						//缺省的默认为歌曲
						ToastDialogHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.fee_fail));
					}else{
						// Diamond failures go through sendError, so a PayCallback, if set,
						// receives them.
						sendError(HeroApplication.getInstance().getResources().getString(R.string.buy_diamond_fail));
					}
					break;
				case codeOk:
					String currentSong = null;
					// Type 1 is a single song and 2 a monthly subscription; any other type takes
					// the diamond branch further down.
					int orderType = payresult.getType();
					if (orderType == 1) {
						String pay = PrefsHelper.getStringPref("kurok_payg_song_pay",null);
						if (pay == null) {
							// These returns happen before clearOrder, so the cached order number
							// stays.
							return;
						}
						String[] ids = pay.split("\\|");
						// The cached song record must split on '|' into exactly 30 fields before
						// it is parsed.
						if (ids == null || ids.length != 30) {
							return;
						}
						//如果是单曲
						SongItem2 info = VersionInfoCache.getInstance().parseAppInfo(pay);
						// 购买单曲成功
						PrefsHelper.putStringPref("kurok_payg_song_pay", null);
						// Hands the parsed song to VersionInfoCache after its cached record is
						// emptied.
						VersionInfoCache.getInstance().isValid(info);
					} else if (orderType == 2){
						//是包月订单
						currentSong = "-1";
						// For a monthly order, songId '-1' goes to the listener, the static flag
						// is set, and the device's paid status is encrypted and cached.
						setInProgress(true);
						// 缓存当前IMEI已经支付过
						cacheImeiStatus(true);
					}
					//清除订单
					clearOrder(isSong);
					// uiHandler is created lazily and must exist before the sendMessage below.
					initHandler();
					if (orderType == 1 || orderType == 2) {
						ToastDialogHelper.showSuccessToast(HeroApplication.getInstance().getResources().getString(R.string.fee_succ));
						//通过主线程去更新UI的状态，否则在子线程中无法直接操作UI，切记
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("songId", currentSong);
						msg.setData(data);
						msg.what = 0;
						uiHandler.sendMessage(msg);
					} else {
						//如果是金钻，那么 ，需要查询当前剩余的金钻数
						String userId = AccountDbManager.getInstance().getCurrentUserId();
						if (userId != null && userId.trim().length() > 0) {
							// Blocking call on the worker thread; a negative count is reported as
							// a failed diamond lookup.
							int diamonds = new WelfareApi().getDiamond(AccountDbManager.getInstance().getCurrentUserId());
							if (diamonds >= 0) {
								MessageManager.getInstance().setStatus(userId, diamonds);
								sendError(HeroApplication.getInstance().getResources().getString(R.string.buy_diamond_succ));
							}else{
								String err_msg = HeroApplication.getInstance().getResources().getString(R.string.buy_diamond_getdiamond_fail);
								sendError(err_msg);
							}
						} else {
							String err_msg = HeroApplication.getInstance().getResources().getString(R.string.buy_diamond_getdiamond_fail);
							sendError(err_msg);
						}
					}
					break;
				case codeFail+1:
					//正在处理中，稍后重新查询
					if (loadingStage == 1) {
						loadingStage = 0;
						ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.geting_operating_res));
					}
					// Still processing: the same runnable is posted again after 60 seconds.
					workHandler.postDelayed(isSong ? songPollTask : diamondPollTask, 60000);
					break;
			}
		} catch (Exception e) {
			//错误需要处理，提示用户，并且清空订单
			ToastDialogHelper.dismissProgressDialog();
			// Any exception, XML parse errors included, clears the order and ends polling; song
			// orders toast directly, while diamond orders go through sendError.
			clearOrder(isSong);
			if(isSong){
				ToastDialogHelper.showWarningToast(e.getMessage());
			}else{
				sendError(e.getMessage());
			}
			return;
		}
	}

	/**
	 * 查询单曲订单的结果
	 */
	Runnable songPollTask = new Runnable() {

		@Override
		public void run() {
			// Reads songOrder when it runs, so it polls whatever the field holds at that moment.
			pollOrderResult(songOrder,true);
		}
	};

	/**
	 * 查询金钻订单的结果
	 */
	Runnable diamondPollTask = new Runnable() {

		@Override
		public void run() {
			// Reads diamondOrder when it runs, so it polls whatever the field holds at that
			// moment.
			pollOrderResult(diamondOrder,false);
		}
	};

	/**
	 * 清空缓存的订单ID
	 */
	private void clearOrder(boolean isSong) {
		if (isSong) {
			PrefsHelper.putStringPref("kurok_order_no_pay", "");
			//将单曲购买的内容一并清空
			PrefsHelper.putStringPref("kurok_payg_song_pay","");
			songOrder = null;
			// Resetting chatHeaderLoaded lets resumeSongPay start a new query.
			AppUtils.chatHeaderLoaded = false;
		} else {
			PrefsHelper.putStringPref("KURO_OK_DIAMOND_ORDER", "");
			diamondOrder = null;
		}
	}

	/**
	 * 通过主线程发送错误消息，用于提示用户
	 */
	private void sendError(String err) {
		// what codeFail (1) maps to case 1 in uiHandler, which passes the text to the PayCallback
		// or toasts it.
		initHandler();
		Message msg = Message.obtain();
		msg.what = codeFail;
		msg.obj = err;
		uiHandler.sendMessage(msg);
	}

	private IosAlertDialog verifyDialog = null;

	/**
	 * 弹出金钻订单的校验提示框，去服务器上验证有没有购买成功
	 */
	private void showDiamondVerifyDialog() {
		// Only one verify dialog is kept; an open one is dismissed before the new one replaces it.
		if (verifyDialog != null) {
			if (verifyDialog.isShowing()) {
				verifyDialog.dismiss();
			}
			verifyDialog = null;
		}
		verifyDialog = new IosAlertDialog(activity, new DialogResultListener() {

			@Override
			public void onResult(int code) {
					// Result 1 restarts polling with a loading dialog; result 3 discards the
					// cached diamond order.
					switch (code) {
					case 1:
						resumeDiamondPay(1, diamondOrder);
						break;
					case 3:
						PrefsHelper.putStringPref("KURO_OK_DIAMOND_ORDER", "");
						diamondOrder = null;
						break;
				}
			}

		});

		verifyDialog.setTitle(AppUtils.getStringRes(R.string.fee_verify));
		verifyDialog.setMessage(AppUtils.getStringRes(R.string.fee_opera_finish));
		verifyDialog.setButtons(AppUtils.getStringRes(R.string.dia_yes_str), AppUtils
				.getStringRes(R.string.dia_no_str));
		verifyDialog.setCancelable(false);
		verifyDialog.show();
		// payPending is cleared as soon as the dialog is shown, whatever the user then picks.
		payPending = false;
	}

	/**
	 * 弹出单曲订单的校验提示框，去服务器上验证有没有购买成功
	 */
	private void showSongVerifyDialog() {
		if (verifyDialog != null) {
			if (verifyDialog.isShowing()) {
				verifyDialog.dismiss();
			}
			verifyDialog = null;
		}
		verifyDialog = new IosAlertDialog(activity, new DialogResultListener() {

			@Override
			public void onResult(int code) {
				switch (code) {
					case 1:
						// chatHeaderLoaded is reset first so resumeSongPay does not skip the
						// query.
						AppUtils.chatHeaderLoaded = false;
						resumeSongPay(1);
						break;
					case 3:
						AppUtils.chatHeaderLoaded = false;
						PrefsHelper.putStringPref("kurok_order_no_pay", "");
						songOrder = null;
						break;
				}
			}

		});
		verifyDialog.setTitle(AppUtils.getStringRes(R.string.fee_verify));
		verifyDialog.setMessage(AppUtils.getStringRes(R.string.fee_opera_finish));
		verifyDialog.setButtons(AppUtils.getStringRes(R.string.dia_yes_str), AppUtils
				.getStringRes(R.string.dia_no_str));
		verifyDialog.setCancelable(false);
		// If the activity is finishing, no dialog is shown and a success toast appears instead,
		// without polling.
		if(!activity.isFinishing()){
			verifyDialog.show();
		}else{
			ToastDialogHelper.showSuccessToast(HeroApplication.getInstance().getResources().getString(R.string.verify_fee_succ));
		}
		payPending = false;
	}

	/**
	 * 根据当前的服务类型，弹出订单校验的提示框
	 */
	public void showVerifyDialog() {
		if (serviceType == 4) {
			showDiamondVerifyDialog();
		} else {
			showSongVerifyDialog();
		}
	}

	/**
	 * 生成用于请求一般订单的OrderInfo
	 */
	private OrderInfo buildOrderParams() {
		OrderInfo orderInfo = new OrderInfo();
		// Bargain orders with non-blank extraInfo use it as the name; other orders combine app
		// name, version, label and '(android)'.
		if (serviceType == 4) {
			// 购买金钻
			if(orderType == 12 && extraInfo != null && extraInfo.trim().length() > 0)
				orderInfo.setName(extraInfo);
			else {
				String serviceName = (AppUtils.getStringRes(R.string.app_name) + DeviceInfo.getAppVersionName()
						+ AppUtils.getStringRes(R.string.buy_diamond)) + "(android)";
				orderInfo.setName(serviceName);
			}
			orderInfo.setId("1025");
		} else {
			String serviceName = AppUtils.getStringRes(R.string.app_name) + DeviceInfo.getAppVersionName()
					+ "(android)";
			orderInfo.setName(serviceName);
			orderInfo.setId("1009");
		}
		// feeType is sent as a decimal string, e.g. 600 becomes '600'.
		orderInfo.setFee("" + feeType);
		orderInfo.setBargainorId("YOUR_BARGAINOR_ID");
		orderInfo.setCustomData(productId);
		String imei = DeviceInfo.loadDeviceId();
		orderInfo.setImei(imei);
		orderInfo.setServiceType(serviceType);
		orderInfo.setSalt("YOUR_SIGN_KEY");
		orderInfo.setPayType(orderType);
		return orderInfo;
	}

	/**
	 * 使用异步任务进行订单请求
	 */
	private void runOrderFlow() {
		// Pre-execute shows a loading dialog whose cancel action cancels this task; the async step
		// fetches the order off the main thread; the done step dismisses the dialog and calls
		// handleResult.
		WeakAsyncTask.AsyncBuilder<PayOrderManager, Message> builder = WeakAsyncTask.factory.create(this);
		builder.setPreExecute((Consumer<PayOrderManager>) manager -> showConfirmDialog(builder,manager))
				.setAsyncExec(manager -> obtainMessage(manager))
				.setDoneCallback((manager, message) -> dispatchMessage(manager,message))
				.start();
	}

	/**
	 * 单例的获得
	 */
	public static PayOrderManager getInstance() {
		// Created lazily on first call; the constructor also starts the worker thread.
		if (null == instance)
			instance = new PayOrderManager();
		return instance;
	}

	/**
	 * 初始化主UI线程的Handler,当接收到消息以后，回调支付的结果
	 */
	private void initHandler() {
		// Created once and reused: what 0 goes to the listener and what 1 to the callback.
		if (uiHandler != null)
			return;
		uiHandler = new android.os.Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						Bundle data = msg.getData();
						if (data == null)
							return false;
						String songId = data.getString("songId");
						if (listener.get() != null && songId != null) {
							listener.get().onSongSelected(songId);
						}
						break;
					case 1:
						String err = (String) msg.obj;
						if (callback != null) {
							callback.onPayResult(err);
						} else {
							if (err != null && err.trim().length() > 0) {
								ToastDialogHelper.showWarningToast(err);
							} else {
								ToastDialogHelper
										.showWarningToast(AppUtils.getStringRes(R.string.buy_diamond_fail));
							}
						}
						break;
				}
				// Returning false lets the Handler also run its own handleMessage.
				return false;
			}
		}).get());
	}

	/**
	 * 初始化子线程的Handler,负责处理和执行网络请求
	 */
	private void startWorkThread() {
		if (workHandler != null)
			return;
		// The HandlerThread's looper lets poll tasks be posted with delays; they run one after
		// another on this thread.
		HandlerThread thread = new HandlerThread("myThread");
		thread.start();
		workHandler = new Handler(thread.getLooper());
	}

	/**
	 * 请求一个普通的订单，耗时方法
	 * @return 订单号
	 */
	private String requestOrderNo() throws Exception {
		if (httpClient == null) {
			httpClient = new NetworkClient();
		}
		OrderInfo orderInfo = buildOrderParams();
		String param = orderInfo.toQueryString();
		String url = UrlConfig.resolveUrl(ApiEndpoint.REQUEST_ORDER_NO);
		// Blocking POST; ResponseParser turns the response into the order number, and
		// fetchOrderMessage treats null or blank as failure.
		String result = httpClient.sendPostForString(url, param.getBytes());
		AppLog.getInstance().logDebug("***********************getOrder:" + result + ",param:" + param);
		ResponseParser parser = new ResponseParser();
		return parser.parseResult(result);
	}

	/**
	 * 包月成功以后，需要将结果存储
	 */
	public static void setInProgress(boolean pay) {
		// Static, so the flag is shared by every caller and kept for the life of the process.
		inProgress = pay;
	}

	private static boolean checkBlocked() {
		return false;
	}

	/**
	 * 判断是否包月了
	 */
	public static boolean isInProgress() {
		return inProgress;
	}

	public static boolean isPayBlocked() {
		return checkBlocked();
	}

	/**
	 * 判断当前IMEI是否支付过了
	 */
	public boolean isImeiPaid() {
		// Reads and decrypts the slot 0 record written by cacheImeiStatus; e.g. 'X|1' gives true
		// when X is this device's id or appears in the cached id list, and 'X|0' gives false.
		VersionInfoCache temp = VersionInfoCache.getInstance();
		byte[] data = temp.loadData(0);
		if (data != null && data.length > 0) {
			byte[] _data = KCryptor.decrypt(data);
			try {
				String content = new String(_data, "UTF-8");
				if (content.trim().length() > 0) {
					String[] items = content.split("\\|");
					if (items != null && items.length == 2) {
						//读取缓存的IMEI列表
						String current = PrefsHelper.getStringPref("KURO_OK_IMEI", null);
						if ((DeviceInfo.loadDeviceId().equals(items[0]) || (current != null && current
								.contains(items[0])))
								&& "1".equals(items[1])) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				// A decoding error falls through to false.
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * 单曲的缺省订单
	 */
	public void setSongOrder(String songOrder) {
		this.songOrder = songOrder;
	}

	/**
	 * 重新查询单曲订单的支付结果
	 */
	public void resumeSongPay(int stage) {
		// Resets cancelled so polls run again, even for diamond orders that startOrder stopped.
		cancelled = false;
		loadingStage = stage;
		//如果是已经支付过了，那么，就不重新验证
		if (isInProgress())
			return;
		if (songOrder == null)
			return;
		//避免重复发起查询
		if(!AppUtils.chatHeaderLoaded){
			// chatHeaderLoaded blocks a second query while one is running; clearOrder and the
			// verify dialog reset it.
			if(stage == 1)
				ToastDialogHelper.showLoadingDialog(activity, null);
			AppUtils.chatHeaderLoaded = true;
			// removeCallbacks drops any delayed retry so only one song poll is queued.
			workHandler.removeCallbacks(songPollTask);
			workHandler.post(songPollTask);
		}
	}

	/**
	 * 重新查询金钻订单的支付结果
	 */
	public void resumeDiamondPay(int stage, String songOrder) {
		cancelled = false;
		loadingStage = stage;
		// The songOrder parameter is the diamond order number, and it replaces diamondOrder even
		// when null.
		this.diamondOrder = songOrder;
		if (songOrder == null)
			return;
		if(stage == 1)
			ToastDialogHelper.showLoadingDialog(activity, null);
		// Drops any delayed retry so only one diamond poll is queued.
		workHandler.removeCallbacks(diamondPollTask);
		workHandler.post(diamondPollTask);
	}

	/**
	 * 设置监听
	 * @param listener
	 */
	public void setListener(SongPayListener listener) {
		// Held through a weak reference, so the listener must be kept reachable elsewhere to
		// receive results.
		this.listener = new WeakReference<SongPayListener>(listener);
	}

	/**
	 * 仅当传入的是当前监听时才清除
	 */
	public void removeListener(SongPayListener listener) {
		// Identity check, so an older listener removing itself does not clear a newer one.
		if (this.listener != null && this.listener.get() == listener) {
			this.listener.clear();
		}
	}

	/**
	 * 是否有已发起、等待用户返回的支付
	 */
	public boolean isPayPending() {
		return payPending;
	}

	/**
	 * 购买金钻
	 */
	public void payDiamond(Activity activity, String content, int fee, PayCallback callback) {
		// Order type 3 with no extra text.
		startOrder(activity, content, fee, 3, null, callback);
	}

	/**
	 * 购买活动
	 */
	public void payBargain(Activity activity, String content, int fee, String txt) {
		// Type 12 with no callback, so failure messages sent through sendError are shown as
		// toasts.
		startOrder(activity, content, fee, 12, txt, null);
	}

	/*
	 * 先显示加载框，然后执行任务
	 */
	private static void showConfirmDialog(WeakAsyncTask.AsyncBuilder builder, PayOrderManager manager) {
		// Cancelling the loading dialog cancels the async order task.
		ToastDialogHelper.showLoadingDialog(manager.activity, () -> completeTask(builder));
	}

	private static void completeTask(WeakAsyncTask.AsyncBuilder builder){
		builder.cancel();
	}

	/**
	 * 在子线程中请求订单的消息
	 */
	private static Message obtainMessage(PayOrderManager manager) {
		return manager.fetchOrderMessage();
	}

	private static void dispatchMessage(PayOrderManager manager, Message msg) {
		// Dismisses the loading dialog before handleResult shows any result dialog.
		ToastDialogHelper.dismissProgressDialog();
		manager.handleResult(msg);
	}

	//是否已经包月成功
	private static boolean inProgress = false;
}
