/*
 * Shows the outcome of a song fetch and can open the URL stored under AppUtils.vipJumpUrlKey in
 * the in-app browser. The constructor stores the activity and listener and starts a background
 * handler thread. callbackHandler is bound to the creating thread's looper. It closes the progress
 * dialog and maps each message code to a success toast with a listener call, a failure toast, or
 * an error dialog.
 */
package app.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppUtils;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import java.lang.ref.WeakReference;

public class SongFetcher
{	
	private Activity activity = null;
	private Handler workerHandler = null;
	private IosAlertDialog dialog = null;
	private SongPayListener listener = null;
	// Handles result messages (1 success, 2 failure, 3 network error) on the creating thread.
	private Handler callbackHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			// The progress dialog is closed for every message, including codes other than 1 to 3.
			ToastDialogHelper.dismissProgressDialog();
			switch (msg.what)
			{
		   	    case 1:
				    ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.get_song_succ));
					if(listener != null)
						listener.onSongSelected(null);
				    break;
		   	    case 2:
				    ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.get_song_fail));
				    break;
		   	    case 3:
				    showFailDialog();
				    break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
		
	}).get());
		
	public SongFetcher(final Activity activity, SongPayListener listener) {
		this.activity = activity;
		this.listener = listener;
		initWorker();
	}

	private void initWorker()
	{
		// Returns early if the handler already exists, so each instance starts its worker thread
		// only once.
		if(workerHandler != null)
			return;
		HandlerThread ht = new HandlerThread("myThread");
		ht.start();
		workerHandler = new Handler(ht.getLooper());
	}

	private void showFailDialog()
	{
		if(dialog != null)
			dialog = null;
		dialog = new IosAlertDialog(activity, new DialogResultListener()
		{
			@Override
			public void onResult(int whichButton)
			{
				
			}

		});
		dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		dialog.setMessage(AppUtils.getStringRes(R.string.fee_net_error));
		dialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str), null);
		dialog.show();
	}

	public void openBrowser(final int type, final String sm, int resId)
	{		
		// With the empty default, nothing opens when the preference is unset or blank.
		String url = PrefsHelper.getStringPref(AppUtils.vipJumpUrlKey, "");
		if (url != null && url.trim().length() > 0)
		{
			Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
			intent.putExtra("key_url", url);
			intent.putExtra("key_ui_type", 0);
			activity.startActivity(intent);
		}	
	}	
}
