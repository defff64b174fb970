/*
 * Shows a grid of talent-square channels and, when one is tapped, loads that channel's song list
 * and hands it to a ListLoader for display. onCreate sizes the cells and wires the title bar and
 * grid. It then fetches the channel list on a plain thread that reports through a main-looper
 * Handler. A tap runs a WeakAsyncTask whose background step fills the items field and whose done
 * callback passes its Message to dispatchMessage. Codes 1 to 3 drive the full-screen states, and
 * codes 4 to 6 the per-tap display or toast.
 */
package com.app.hero.ui.talentsquare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.MyGridView;

import java.util.ArrayList;

import api.TalentBangLoader;

import app.error.DataFetchException;
import app.error.NetworkException;

import loader.ListLoader;

import app.talent.model.Banner;

import app.model5.SongRequest;

import app.talent.ChannelGridAdapter;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

public class TalentSquareChannelActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
	private final int MSG_SHOW_CONTENT = 1;
	private final int MSG_NET_ERROR = 2;
	private final int MSG_DATA_FAIL = 3;
	private final int MSG_ADAPTER_READY = 4;
	private final int MSG_TOAST_NET_ERROR = 5;
	private final int MSG_TOAST_DATA_FAIL = 6;

	private TextView msgView = null;
	private MyGridView channelGrid = null;
	/**
	 * Filled by loadChannels on its background thread before MSG_SHOW_CONTENT is sent; a tapped
	 * grid position indexes into it to pick the channel to load.
	 */
	private ArrayList<Banner> channels = null;
	private ChannelGridAdapter adapter = null;
	private TalentBangLoader repository = null;

	private int itemWidth = 0;
	private int itemHeight = 0;
	ArrayList<SongRequest> items = null;


	/**
	 * Bound to the main looper so that messages sent from the loadChannels thread are handled on
	 * the UI thread, where dispatchMessage may touch views.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message message) {
			TalentSquareChannelActivity.this.dispatchMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talent_square_channel_layout);
		initLayout();
		initTitleBar();
		initGrid();
		loadChannels();
	}



	private void hideProgress() {
		((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.GONE);
	}
	/**
	 * Runs as the async step of a WeakAsyncTask. The loaded list goes into the items field, which
	 * MSG_ADAPTER_READY reads later on the main thread. -1000 matches no case in dispatchMessage.
	 */
	private Message loadChannel(int position) {
		Message message = Message.obtain();
		message.what = -1000;
		try {
			// The tapped position indexes the same channels list the grid adapter shows, and that
			// channel's priority is passed to the loader along with the repository.
			items = getLoader().load(repository, channels.get(position).getPriority());
			if (items != null && items.size() >= 0) {
				message.what = MSG_ADAPTER_READY;
			} else {
				message.what = MSG_TOAST_DATA_FAIL;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			message.what = MSG_TOAST_NET_ERROR;
		} catch (DataFetchException e) {
			e.printStackTrace();
			message.what = MSG_TOAST_DATA_FAIL;
		}
		return message;
	}
	private ListLoader loader = null;

	private ListLoader getLoader() {
		if (loader == null) {
			loader = new ListLoader();
		}
		return loader;
	}

	private void dispatchMessage(Message message) {
		// destroyed is checked here as well as in loadChannels, so messages that arrive after
		// teardown, including those sent from its catch blocks, change no views.
		if (destroyed) {
			return;
		}
		if (message == null) {
			return;
		}
		switch (message.what) {
		case MSG_SHOW_CONTENT:
			showGrid();
			hideProgress();
			break;
		case MSG_NET_ERROR:
			hideProgress();
			showMessage(AppUtils.getStringRes(R.string.net_error));
			break;
		case MSG_DATA_FAIL:
			hideProgress();
			showMessage(AppUtils.getStringRes(R.string.get_data_fail));
			break;

		case MSG_ADAPTER_READY:
			// Reads the items field that loadChannel stored just before returning this code.
			getLoader().display(this, items);
			break;
		case MSG_TOAST_NET_ERROR:
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
			break;
		case MSG_TOAST_DATA_FAIL:
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.get_data_fail));
			break;
		}
	}

	private void initLayout() {
		// Cell width is half the screen width after a 15 dp margin, and height is two thirds of
		// that width. For example, a 1080 px screen with 45 px of padding gives (1080 - 45) / 2 =
		// 517 px wide and 517 * 2 / 3 = 344 px high, by integer division.
		int padding = AppUtils.dpToPxWithContext(this, 15.0F);
		itemWidth = (ScreenAdapter.screenWidth - padding) / 2;
		itemHeight = itemWidth * 2 / 3;
		msgView = (TextView) findViewById(R.id.listMsgView);
		// The repository is shared by loadChannels and every later loadChannel call, so it must
		// exist before loadChannels runs in onCreate.
		repository = new TalentBangLoader();
	}

	private void initGrid() {
		channelGrid = (MyGridView) findViewById(R.id.gvChannelEnter);
		channelGrid.setOnItemClickListener(this);
	}

	private void initTitleBar() {

		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText(R.string.square_channel);
		View backLayout = findViewById(R.id.topLeftLayout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WeakAsyncTask.AsyncBuilder<TalentSquareChannelActivity, Message> builder = WeakAsyncTask.factory.with(this);
		// Back on the loading dialog cancels the load through runLoad. The result is dispatched
		// only while the activity is alive.
		builder.setPreExecute(self -> startTask(builder, self))
				.setAsyncExec(self -> buildLoadMessage(position, self))
				.setDoneCallback((self, msg) -> handleResultIfAlive(self, msg))
				.start();
	}




	private static void startTask(WeakAsyncTask.AsyncBuilder builder, TalentSquareChannelActivity self) {
		// Runs as the task's pre-execute step and gives showLoadingDialog a callback that cancels
		// this same builder.
		self.showLoadingDialog(() -> runLoad(builder));
	}

	private static void runLoad(WeakAsyncTask.AsyncBuilder builder) {
		builder.cancel();
	}

	private static Message buildLoadMessage(int position, TalentSquareChannelActivity self) {
		return self.loadChannel(position);
	}

	private static void handleResultIfAlive(TalentSquareChannelActivity self, Message msg) {
		// The dialog is dismissed only inside this check, so a result that comes back after the
		// activity is finishing or destroyed leaves the dialog and views untouched.
		if (!self.isFinishing() && !self.destroyed) {
			self.dismissLoadingDialog();
			self.dispatchMessage(msg);
		}
	}

	private void loadChannels() {
		showProgress();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					channels = repository.getChannelList();
					if (destroyed) {
						return;
					}
					// A null list counts as a data failure, while any non-null list, even an empty
					// one, is shown in the grid.
					if (channels == null) {
						handler.sendEmptyMessage(MSG_DATA_FAIL);
					} else {
						handler.sendEmptyMessage(MSG_SHOW_CONTENT);
					}
				} catch (NetworkException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_NET_ERROR);
				} catch (DataFetchException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_DATA_FAIL);
				}
			}
		}).start();
	}

	private void showGrid() {
		channelGrid.setVisibility(View.VISIBLE);
		if (adapter == null) {
			adapter = new ChannelGridAdapter(channelGrid, channels, this, itemWidth, itemHeight);
			channelGrid.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void showProgress() {
		channelGrid.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.VISIBLE);
	}

	private void showMessage(String msg) {
		channelGrid.setVisibility(View.GONE);
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
