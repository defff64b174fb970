/*
 * Lets the user pick accounts in a dialog, then fetches their fee states from the server on a
 * background thread and reports the outcome in dialogs. queryFees shows the picker, and its
 * confirm callback posts fetchAccounts to a handler thread that the private constructor creates
 * once. Each result goes back through runOnUiThread, which closes the progress dialog and shows a
 * success, retry or network-error prompt. The activity, retry dialog and progress dialog are
 * shared fields, so the activity from the latest queryFees call owns every later dialog.
 */
package app.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Xml;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.download2.VersionInfoCache;
import app.emoji.bean.NameCount;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.LoadingProgressDialog;
import app.ui.dialog.PayAccountDialog;
import app.ui.dialog.PayAccountListener;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.xml.OrderXmlHandler;

import java.util.ArrayList;

public class FeeQueryManager
{
	/**
	 * Created on the first getInstance call and then reused for every later call.
	 */
	private static FeeQueryManager instance = null;
	/**
	 * Set on every queryFees call and used by all dialogs, including the retry path that calls
	 * queryFees again.
	 */
	private Activity activity = null;
	private Handler handler = null;
	private NetworkClient httpClient = null;
	private IosAlertDialog dialog = null;
	private PayAccountDialog feeLoader = null;
	private LoadingProgressDialog progressDialog = null;

	private FeeQueryManager()
	{
		initHandler();
	}

	private void dismissProgress()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	public static FeeQueryManager getInstance()
	{
		if (instance == null)
			instance = new FeeQueryManager();
		return instance;
	}

	/**
	 * Returns early if the handler exists, so the background thread and its looper start only once
	 * and all posted fetches run one after another on it.
	 */
	private void initHandler()
	{
		if (handler != null)
			return;
		HandlerThread ht = new HandlerThread("myThread");
		ht.start();
		handler = new Handler(ht.getLooper());
	}

	private void showMessage(String content)
	{
		IosAlertDialog md = new IosAlertDialog(activity, new DialogResultListener()
		{

			@Override
			public void onResult(int whichButton)
			{

			}
		});
		md.setTitle(AppUtils.getStringRes(R.string.get_prompt));
		md.setMessage(content);
		md.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str), null);
		md.show();
	}

	private void showRetryDialog()
	{
		dialog = new IosAlertDialog(activity, new DialogResultListener()
		{
			@Override
			public void onResult(int whichButton)
			{
				// Button index 1 restarts the whole flow, reopening the account picker with the
				// activity saved by the last queryFees call.
				if (whichButton == 1)
				{
					// 重试。。
					queryFees(activity);
				}
			}

		});
		dialog.setTitle(AppUtils.getStringRes(R.string.get_prompt));
		dialog.setMessage(AppUtils.getStringRes(R.string.get_fee_state_fail));
		dialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.again_prompt), HeroApplication.getInstance().getResources()
				.getString(R.string.dia_cancel_str));
		dialog.show();
	}

	private void showProgress(String msg)
	{
		// Closes any progress dialog that is showing before creating a new one, so the field
		// refers to at most one live dialog.
		dismissProgress();
		progressDialog = new LoadingProgressDialog(activity);
		progressDialog.show();

	}

	public void queryFees(final Activity activity)
	{
		this.activity = activity;
		feeLoader = new PayAccountDialog(activity, new PayAccountListener()
		{
			@Override
			public void onAccountsConfirmed(final ArrayList<NameCount> list)
			{
				// The picker is closed before anything else, so a null or empty list ends the flow
				// with no message.
				feeLoader.dismiss();
				if (list != null && list.size() > 0)
				{
					showProgress(HeroApplication.getInstance().getResources().getString(R.string.get_fee_statiing_please_waiting));
					handler.post(new Runnable()
					{
						public void run()
						{
							try
							{
								// Runs on the handler thread so the network call stays off the UI
								// thread; every dialog change below is sent back through
								// runOnUiThread.
								ArrayList<PaySettings> pay = fetchAccounts(list);
								if (pay != null && pay.size() > 0)
								{
									VersionInfoCache vic = VersionInfoCache.getInstance();
									// The loaded settings are stored in the shared cache before
									// the user is told the fetch succeeded.
									vic.onItemsLoaded(pay);
									// 提示 用户 获取计费状态成功！
									activity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											dismissProgress();
											showMessage(HeroApplication.getInstance().getResources().getString(R.string.get_fee_state_succ));
										}
									});
								} else
								{
									// 获取失败 让用户重试
									activity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											dismissProgress();
											showRetryDialog();
										}
									});
								}
							} catch (Exception e)
							{
								// Any exception from fetchAccounts, such as a null server reply or
								// an XML parse error, ends with the generic network-error message
								// rather than the retry prompt.
								activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										dismissProgress();
										showMessage(HeroApplication.getInstance().getResources().getString(R.string.net_error));
									}
								});
								
							}
						}
					});

				}
			}

		});
		feeLoader.show();
	}

	/**
	 * Builds a signed form body from the chosen accounts, posts it to the configured pay-info URL
	 * and parses the XML reply into PaySettings. For the list [(a,1),(b,2)], the loop builds
	 * ",a,b" and ",1,2", and dropping the first character gives accounts=a,b and payType=1,2.
	 * Returns null for a null or empty list.
	 */
	public ArrayList<PaySettings> fetchAccounts(ArrayList<NameCount> list) throws Exception
	{
		ArrayList<PaySettings> pays = null;
		if (list != null && list.size() > 0)
		{
			String names = "";
			String payType = "";
			for (int i = 0; i < list.size(); i++)
			{
				names = names + "," + list.get(i).name;
				payType = payType + "," + list.get(i).count;
			}
			names = names.substring(1, names.length());
			payType = payType.substring(1, payType.length());
			if (httpClient == null)
				httpClient = new NetworkClient();
			String key = "YOUR_SIGN_KEY";

			// The sign is the UTF-8 MD5 of names, device id, payType and key joined in that order
			// with no separators; the key goes only into the hash, never into the body.
			String params = "accounts=" + names + "&imei=" + DeviceInfo.loadDeviceId() + "&payType=" + payType + "&sign="
					+ Md5Util.md5((names + DeviceInfo.loadDeviceId() + payType + key), "UTF-8");

			String which = UrlConfig.getInstance().payInfoUrl;
			String ret = httpClient.sendPostForString(which, params.getBytes());

			// A null reply becomes an exception that carries the net_error text, and queryFees
			// answers it with the network-error message.
			if (ret == null)
			{
				// 提示用户发生异常
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
			}
			OrderXmlHandler xh = new OrderXmlHandler();
			// Xml.parse runs the reply through the SAX handler, and its getOrders supplies the
			// list that is returned.
			Xml.parse(ret, xh);
			pays = xh.getOrders();
		}
		return pays;
	}

}
