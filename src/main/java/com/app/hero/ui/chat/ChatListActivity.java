/*
 * Shows the signed-in user's conversations of one message type, read from the ChatManager
 * singleton, and can also share a song into a chosen conversation. onResume registers the activity
 * as ChatManager's refresh, load and share listener, then either rebuilds the list from the cache
 * or starts initChats on a background thread. ChatManager callbacks post codes to uiHandler, and
 * the rebuild drops a stale system item, moves the first system item to the top and redraws. A tap
 * opens MsgContentActivity, or a ShareSongDialog while isSharingSong is set, and a long press
 * offers deletion behind a confirm dialog.
 */
package com.app.hero.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.model.chat.NetWorkStateReceiver;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.download2.AccountDbManager;
import adapter.ChatListAdapter;
import api.ChatMessageSync;
import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.ScanOptions;
import app.room.callback.StatusListener;
import app.room.callback.TitleListener;
import app.chat.ChatManager;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.ShareSongDialog;
import app.emoji.data.EmojiManager;
import app.emoji.entity.MessageItem;
import app.message2.MessageManager;
import app.order.SongFileInfo;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChatListActivity extends BaseActivity implements
		OnItemClickListener, ChatManager.ChatRefreshListener, ChatManager.ChatLoadListener,
		OnItemLongClickListener, TitleListener, OnScrollListener,
		ShareSongDialog.ShareSongListener , StatusListener , NetWorkStateReceiver.NetworkStateListener{
	private final int chatTypeSingle = 0;
	private final int chatTypeGroup = 1;
	private final int chatTypeUnknown = 0;
	private final int chatTypeFamily = 1;
	private final int chatTypeOther = 2;
	/**
	 * Compared with MessageItem.getType() to find the system conversation, which is pruned by
	 * removeStaleItem, pinned by moveItemToTop and gets no long-press menu.
	 */
	private final int chatTypeSystem = 3;
	private final int chatTypeService = 4;
	/**
	 * Being static, this value is shared by every instance of the activity and outlives a
	 * destroyed one. initData sets it from the intent, the title button and item clicks read it,
	 * and a successful send in onStatusChanged clears it.
	 */
	public static boolean isSharingSong = false;
	String currentUserId = null;
	/**
	 * Defaults to 2 unless the intent carries INTENT_KEY_MSG_TYPE, and is forwarded to
	 * getSortedChatList and to the friend pick and find screens.
	 */
	private int msgType = 2;
	/**
	 * Replaced as a whole by getSortedChatList on each rebuild and handed to the adapter; set to
	 * null in onDestroy.
	 */
	ArrayList<MessageItem> chatList = null;
	/**
	 * Indexed in place of chatList by item clicks while isFiltering is true, and shown by handler
	 * code 4.
	 */
	private ArrayList<MessageItem> filteredList = null;
	private ChatListAdapter chatAdapter = null;
	private IosListDialog popupMenu = null;
	private ChatMessageSync progressDialog = null;
	private ListView chatListView = null;
	private LinearLayout emptyLayout = null;

	private RelativeLayout queryLayout = null;
	private int familyMemberNum = 0;
	private boolean isFiltering = false;
	/**
	 * Type of the most recently confirmed deletion, written on the UI thread and read by the
	 * DeleteWorker thread when it runs.
	 */
	int lastChatType = -1;
	/**
	 * Key of the intent's userRelInfo; removeStaleItem keeps only the system item with this key.
	 */
	private String selectedUserId = null;

	private NetWorkStateReceiver networkReceiver = null;

	// Drops the first system item whose key differs from the user passed in via the intent
	private void removeStaleItem() {
		// Nothing is removed when selectedUserId is null. Returning right after remove(i) keeps
		// the loop from reading shifted indices, and ChatManager also clears the stored messages
		// for the removed key. For example, with [S(system, key u1), B] and selectedUserId u2, S
		// is dropped and the messages for u1 are cleared.
		if (chatList != null && chatList.size() > 0) {
			try {
				for (int i = 0; i < chatList.size(); i++) {
					MessageItem item = chatList.get(i);
					if (item.getType() == chatTypeSystem) {
						if (selectedUserId != null
								&& !selectedUserId.equals(item.getKey())) {
							chatList.remove(i);
							ChatManager.getInstance().clearMessages(currentUserId,
									item.getKey());
							return;
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Asks for confirmation first. Only result 1 deletes, and then only the first row whose key
	 * equals chatId; any other result leaves the list untouched.
	 */
	private void deleteSingleChat(String chatId) {
		class DeleteCallback implements DialogResultListener {
			String chatId;
			ChatListActivity owner;

			DeleteCallback(ChatListActivity owner, String chatId) {
				this.owner = owner;
				this.chatId = chatId;
			}

			@Override
			public void onResult(int status) {
				switch (status) {
				default:
					break;
				case 1: {
					if (chatId != null) {
						if (chatList != null && chatList.size() > 0) {
							for (int i = 0; i < chatList.size(); i++) {
								String key = chatList.get(i).getKey();
								if (chatId.equals(key)) {
									lastChatType = chatList.get(i).getType();
									chatList.remove(i);
									refreshList();
									// The row is removed and the list redrawn at once, while the
									// stored chat is deleted on a separate thread using this chat
									// id and the activity's lastChatType.
									Thread r = new DeleteWorker(this);
									r.start();
									break;
								}
							}
						}
					}
				}
					break;
				}
			}

			class DeleteWorker extends Thread {
				DeleteCallback callback;

				@Override
				public void run() {
					ChatManager.getInstance().deleteChat(
							callback.owner.currentUserId, callback.chatId,
							callback.owner.lastChatType);
				}

				DeleteWorker(DeleteCallback callback) {
					this.callback = callback;
				}
			}
		}
		IosAlertDialog dialog = new IosAlertDialog(this, new DeleteCallback(
				ChatListActivity.this, chatId));
		dialog.setButtons(HeroApplication.getInstance().getResources()
				.getString(R.string.dia_ok_str), HeroApplication.getInstance()
				.getResources().getString(R.string.dia_cancel_str));
		dialog.setTitle(AppUtils.getStringRes(R.string.msg_menu_del_chat));
		dialog.setMessage(AppUtils.getStringRes(R.string.mag_delete_check));
		dialog.show();
	}

	/**
	 * The Handler is built while the activity is constructed, so its messages are handled on the
	 * main thread. Returning false lets Handler.handleMessage run after the callback.
	 */
	private Handler uiHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			handleUiMessage(msg);
			return false;
		}
	}).get());

	/**
	 * Messages are ignored once the activity is destroyed. Code 0 rebuilds from ChatManager, 1
	 * only redraws, 2 and 3 open the chat in msg.obj with read state 1 or 2, and 4 shows
	 * filteredList; within this class only codes 0 and 1 are sent.
	 */
	private void handleUiMessage(Message msg) {
		if (destroyed)
			return;
		if (msg == null)
			return;
		switch (msg.what) {
		case 0:
			reloadChats();
			break;
		case 1:
			refreshList();
			break;
		case 2: {
			Object obj = msg.obj;
			if (obj != null) {
				MessageItem item = (MessageItem) obj;
				openChat(item, 1);
			}
		}
			break;
		case 3: {
			Object obj = msg.obj;
			if (obj != null) {
				MessageItem item = (MessageItem) obj;
				openChat(item, 2);
			}
		}
			break;
		case 4:
			// The handler already runs on the main thread, so runOnUiThread executes this runnable
			// immediately.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshSearchList();
				}
			});

			break;
		default:
			break;
		}
	}

	private void initListView() {
		chatListView = (ListView) findViewById(R.id.lvMsg);
		chatListView.setOnItemClickListener(this);
		chatListView.setOnItemLongClickListener(this);
		chatListView.setOnScrollListener(this);
		emptyLayout = (LinearLayout) findViewById(R.id.lvNoMsg);

		queryLayout = (RelativeLayout) findViewById(R.id.query_layout);
		// The search bar opens ChatFindFriendActivity with the same message type as this list.
		queryLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(ChatListActivity.this,
						ChatFindFriendActivity.class);
				in.putExtra("INTENT_KEY_MSG_TYPE", msgType);
				startActivity(in);
			}
		});
	}

	private void initTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.titleTV);
		titleView.setText(AppUtils.getStringRes(R.string.chat));
		View backView = findViewById(R.id.topLeftLayout);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatListActivity.this.finish();
			}
		});
		View menuView = findViewById(R.id.topRightLayout);
		menuView.setVisibility(View.VISIBLE);
		menuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSharingSong) {
					Intent in = new Intent(ChatListActivity.this,
							ChatFriendPickAcitivity.class);
					in.putExtra("INTENT_KEY_MSG_TYPE", msgType);
					in.putExtra("shareSong", true);
					// The cast picks the putExtra overload for the concrete song type; any other
					// songInfo type is not forwarded.
					if (songInfo instanceof CacheRecInfo) {
						in.putExtra("songInfo", (CacheRecInfo) songInfo);
					} else if (songInfo instanceof SongFileInfo) {
						in.putExtra("songInfo", (SongFileInfo) songInfo);
					}
					startActivity(in);
				} else {
					ChatFriendPickAcitivity.start(ChatListActivity.this, msgType);
				}
			}
		});
		ImageView menuIcon = (ImageView) findViewById(R.id.topRightIView);
		menuIcon.setVisibility(View.VISIBLE);
		menuIcon.setImageResource(R.drawable.chat_add);
	}

	/**
	 * Chatting with yourself is refused with a toast. The unread state for targetId is reset to 0
	 * in both cases, and familyMemberNum reaches MsgContentActivity through its static field
	 * before start.
	 */
	private void openChat(MessageItem item, int readState) {
		if (item != null) {
			String targetId = item.getKey();
			if (!targetId.equals(currentUserId)) {
				MsgContentActivity.familyMemberNum = familyMemberNum;
				MsgContentActivity.start(ChatListActivity.this, item,
						readState);
			} else {
				ToastDialogHelper.showFailToast("您不能给自己发送消息");
			}
			ChatManager.getInstance().setUnreadState(currentUserId, targetId,
					0);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Resets the stored chat count on every finish, including the back button and onCancel.
		ChatManager.getInstance().saveChatCount(0);
	}

	/**
	 * Undoes what onResume attached: the service, both listeners, shareCallback and the current
	 * chat id.
	 */
	private void releaseManager() {
		ChatManager.getInstance().stopService();
		ChatManager.getInstance().setRefreshListener(null);
		ChatManager.getInstance().setLoadListener(null);
		ChatManager.getInstance().clearCurrentChatId();
		ChatManager.getInstance().shareCallback = null;
		ChatManager.getInstance().getSortedChatList(currentUserId,
				msgType);
	}

	/**
	 * Moves the first system item to index 0; for example [A, S, C] becomes [S, A, C]. Exceptions
	 * are swallowed, and the list is left as it stood when one occurred.
	 */
	private void moveItemToTop() {
		if (chatList != null && chatList.size() > 0) {
			try {
				for (int i = 0; i < chatList.size(); i++) {
					MessageItem item = chatList.get(i);
					if (item.getType() == chatTypeSystem) {
						chatList.remove(i);
						chatList.add(0, item);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The listener is set after registration; onNetworkStateChanged restarts the chat service when
	 * connectivity returns.
	 */
	private void registerNetworkReceiver() {
		this.networkReceiver = new NetWorkStateReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, mFilter);
		networkReceiver.setListener(this);
	}

	/**
	 * A null or empty chatList switches to the empty view. The adapter is created and bound once,
	 * and later calls only swap its data and notify. updateFamilyTag runs on every call.
	 */
	final void refreshList() {
		if (chatList != null && chatList.size() > 0) {
			chatListView.setVisibility(View.VISIBLE);
			queryLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			if (chatAdapter == null) {
				chatAdapter = new ChatListAdapter(ChatListActivity.this,
						chatList, chatListView, this);
				chatListView.setAdapter(chatAdapter);
			} else {
				chatAdapter.setData(chatList);
				chatAdapter.notifyDataSetChanged();
			}
		} else {
			chatListView.setVisibility(View.GONE);
			queryLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			showEmptyView();
		}
		MessageManager.getInstance().updateFamilyTag();
	}

	private void showEmptyView() {
		TextView emptyTextView = (TextView) findViewById(R.id.contentTextView);
		Button addBtn = (Button) findViewById(R.id.startBtn);
		emptyTextView.setText(AppUtils.getStringRes(R.string.no_chat_str));
		addBtn.setText(AppUtils.getStringRes(R.string.start_chat));
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatFriendPickAcitivity.start(ChatListActivity.this, msgType);
			}
		});
	}

	private void refreshFilter() {
	}

	/**
	 * Does nothing to the rows until an adapter exists, because refreshList creates it only for a
	 * non-empty chatList.
	 */
	private void refreshSearchList() {
		chatListView.setVisibility(View.VISIBLE);
		if (chatAdapter != null) {
			chatAdapter.setData(filteredList);
			chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The dialog and its single delete option are built once, but the listener is replaced on each
	 * call so index 0 deletes the item that was just long-pressed.
	 */
	private void showItemMenu(MessageItem item) {
		if (popupMenu == null) {
			popupMenu = new IosListDialog(ChatListActivity.this, null);
			ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
			ScanOptions option = new ScanOptions(0,
					AppUtils.getStringRes(R.string.MSA_del));
			items.add(option);
			popupMenu.setItems(items);
		}
		popupMenu.setListener(new IndexSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				switch (index) {
				case 0:
					deleteSingleChat(item.getKey());
					break;
				default:
					break;
				}
			}
		});
		popupMenu.show();
	}

	/**
	 * Puts the three extras that initData reads back: message type, the related MessageItem and
	 * the family member count.
	 */
	public static void startChatList(Activity activity, int msgType,
			MessageItem relInfo, int familyMemberNum) {
		Intent in = new Intent(activity, ChatListActivity.class);
		in.putExtra("INTENT_KEY_MSG_TYPE", msgType);
		in.putExtra("userRelInfo", relInfo);
		in.putExtra("familyMemberNum", familyMemberNum);
		activity.startActivity(in);
	}

	/**
	 * songInfo and isSharingSong must be read before initTitleBar, whose click handler uses them.
	 * A related MessageItem is added to ChatManager so that its conversation can appear in the
	 * list.
	 */
	private void initData() {
		EmojiManager.getInstance(this);
		currentUserId = AccountDbManager.getInstance().getCurrentUserId();
		msgType = getIntent().getIntExtra("INTENT_KEY_MSG_TYPE",
				msgType);
		isSharingSong = getIntent().getBooleanExtra("shareSong", false);
		songInfo = getIntent().getSerializableExtra("songInfo");
		familyMemberNum = getIntent().getIntExtra("familyMemberNum", 0);
		MessageItem relInfo = (MessageItem) getIntent()
				.getSerializableExtra("userRelInfo");
		if (relInfo != null) {
			selectedUserId = relInfo.getKey();
			ChatManager.getInstance().addChat(currentUserId,
					relInfo.getKey(), relInfo);
		}
		initListView();
		initTitleBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list_layout);
		// Views are looked up in initData, so the layout must be set before it runs.
		initData();
		registerNetworkReceiver();
	}

	/**
	 * Besides undoing onResume, this unregisters the receiver, releases the adapter and clears
	 * both lists so that late callbacks find null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseManager();
		if (networkReceiver != null)
			unregisterReceiver(networkReceiver);
		EmojiManager.getInstance(this).clearCache();
		if (chatAdapter != null)
			chatAdapter.release();
		if (chatList != null) {
			chatList.clear();
			chatList = null;
		}
		if (filteredList != null) {
			filteredList.clear();
			filteredList = null;
		}
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

	private Object songInfo = null;
	private ShareSongDialog shareHelper = null;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position indexes filteredList while filtering and chatList otherwise. Each share tap
		// creates a new ShareSongDialog and keeps it in shareHelper for onSend and onCancel.
		if (isSharingSong) {
			if (songInfo == null) {
				ToastDialogHelper.showFailToast("歌曲信息获取失败");
			} else {
				shareHelper = new ShareSongDialog(ChatListActivity.this,
						ChatListActivity.this);
				MessageItem item = null;
				if (isFiltering)
					item = filteredList.get(arg2);
				else
					item = chatList.get(arg2);
				String songName = null;
				String songPath = null;
				if (songInfo instanceof CacheRecInfo) {
					songName = ((CacheRecInfo) songInfo).getAlbumId();
					songPath = ((CacheRecInfo) songInfo).getUrl();
				} else if (songInfo instanceof SongFileInfo) {
					songName = ((SongFileInfo) songInfo).getFileName();
					songPath = ((SongFileInfo) songInfo).getToneUrl();
				}
				if (item != null) {
					shareHelper.bind(songName, songPath, item);
					shareHelper.show();
				}
			}
		} else {
			MessageItem item = null;
			if (isFiltering)
				item = filteredList.get(arg2);
			else
				item = chatList.get(arg2);
			if (item != null) {
				// Read state 3 marks an open from a list tap, as opposed to codes 2 and 3 of the
				// handler.
				openChat(item, 3);
			}
			new Thread() {
				@Override
				public void run() {
					MessageManager.getInstance().updateFamilyTag();
				}
			}.start();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// System conversations get no menu; returning false leaves the long press unconsumed.
		if (chatList.get(arg2).getType() != chatTypeSystem) {
			showItemMenu(chatList.get(arg2));
			return true;
		}
		return false;
	}

	/**
	 * May be called off the main thread, so it only posts code 0 and the rebuild runs on the
	 * handler.
	 */
	@Override
	public void onChatsUpdated() {
		uiHandler.sendEmptyMessage(0);
	}

	/**
	 * Listeners are attached on every resume; loadChats runs only when not filtering, since
	 * refreshFilter does nothing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ChatManager.getInstance().startService();
		ChatManager.getInstance().setRefreshListener(this);
		ChatManager.getInstance().setLoadListener(this);
		ChatManager.getInstance().shareCallback = this;
		if (isFiltering) {
			refreshFilter();
		} else
			loadChats();
	}

	/**
	 * When the cache is not ready, initChats runs on a worker thread, and the list is filled later
	 * in onChatsLoaded, the load listener set just before in onResume.
	 */
	private void loadChats() {
		if (ChatManager.getInstance().isLoaded()) {
			reloadChats();
		} else {
			new Thread() {
				@Override
				public void run() {
					super.run();
					ChatManager.getInstance().initChats(currentUserId);
				}
			}.start();
		}
	}

	/**
	 * Redraws directly, so it must run on the main thread; it is reached from onResume and handler
	 * code 0.
	 */
	private void reloadChats() {
		chatList = ChatManager.getInstance().getSortedChatList(currentUserId,
				msgType);
		removeStaleItem();
		moveItemToTop();
		refreshList();
	}

	@Override
	public void onTextSubmit(String text) {
		// The submitted text is passed unchanged as the argument for UserSpaceInfoActivity.
		UserSpaceInfoActivity.launch(this, text);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// The adapter receives the raw scroll state constant, for example SCROLL_STATE_IDLE.
		if (chatAdapter != null)
			chatAdapter.setScrollState(arg1);
	}

	@Override
	public void onNetworkStateChanged(boolean isConnected) {
		if (isConnected) {
			ChatManager.getInstance().startService();
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * The chat service keeps running after onStop only when AppUtils.notifyEnabled is true;
	 * onResume starts it again either way.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!AppUtils.notifyEnabled)
			ChatManager.getInstance().stopService();
	}

	/**
	 * Prepares the list on the calling thread and posts code 1, so only the redraw runs on the
	 * main thread.
	 */
	@Override
	public void onChatsLoaded() {
		chatList = ChatManager.getInstance().getSortedChatList(currentUserId,
				msgType);
		removeStaleItem();
		moveItemToTop();
		uiHandler.sendEmptyMessage(1);
	}

	@Override
	public void onSend(String username, MessageItem item, String message) {
		// Only acts if a share dialog was opened by an item tap, and sends the songInfo read from
		// the intent.
		if (shareHelper != null) {
			shareHelper.dismiss();
			ChatManager.getInstance().shareMsg(this, username, item, songInfo,
					message);
		}
	}

	@Override
	public void onCancel() {
		// Cancelling a share closes the whole list, not just the dialog.
		if (shareHelper != null) {
			shareHelper.dismiss();
			this.finish();
		}
	}

	@Override
	public void onStatusChanged(boolean success, String failReason) {
		// Success ends share mode, so later taps open chats; failure shows the reason and keeps
		// share mode on.
		if (success) {
			isSharingSong = false;
		} else {
			ToastDialogHelper.showFailToast(failReason);
		}
	}
}
