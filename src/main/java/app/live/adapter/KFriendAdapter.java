/*
 * Shows a list of SongList entries as RecyclerView rows, each with user, song, honor, sale and
 * chorus views. Row content is bound in onViewAttachedToWindow through bindItem, which first fills
 * missing user details from the room's user lookup and then runs five binders in a fixed order.
 * onBindViewHolder only sets the row click that opens the activity's song menu. Rows share the
 * expanded-honor marker, the current user id and a lazily built gray filter. Download progress and
 * refresh requests arrive as Handler messages, and user-info notifications from NotifyManager
 * trigger a full refresh on the main thread.
 */
package app.live.adapter;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.HorizontalListView;
import com.app.hero.ui.customview.RoundProgressBar;
import com.app.hero.ui.live.LiveKFriendActivity;
import com.app.hero.ui.live.complement.UserInfoQueue;
import com.app.hero.ui.live.complement.UserInfoTask;
import com.opensource.svgaplayer.SVGAImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.gift2.SongList;
import app.gift2.UserInfo2;

import api.NotifyManager;

import app.download2.AccountDbManager;
import app.download2.SongDownloadManager;
import app.download2.SvgaLoader;

import app.live2.LevelManager;
import app.live2.LiveRoomManager;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.TextUtil;

import app.image.ImageLoader;

public class KFriendAdapter extends RecyclerView.Adapter {

	//timestamp of the item whose honor list is expanded, 0 if none
	private long selectedUserId = 0;
	/**
	 * Backing list, held by reference, so edits made by the caller show up at the next bind or
	 * refresh; a null list gives zero items.
	 */
	private ArrayList<SongList> friends = null;

	/**
	 * Used to inflate rows and to open the song menu; onItemClicked does nothing while this is
	 * null.
	 */
	private LiveKFriendActivity activity = null;

	/**
	 * Id of the signed-in user, read once in the constructor; it selects the shaded row background
	 * and the chorus button text.
	 */
	private String myUserId;

	/**
	 * Searched by tag when progress messages arrive, and asked to stop intercepting touches while
	 * a horizontal list is being dragged.
	 */
	private RecyclerView recyclerView = null;
	private InfoCallback profileListener = null;
    private ChorusActionListener chorusListener = null;

	/**
	 * Message codes for the handler: per-song download progress, or a full list refresh.
	 */
	private final int progressMsg = 1;
	private final int refreshMsg = 2;
	private final String downStateTag = "down_state_tag";
	private final String roundProgressTag = "round_progress_tag";
	/**
	 * Messages are handled on the looper of the thread that built the adapter, so
	 * sendProgressMessage and the chorus callbacks can be called from any thread.
	 */
	private Handler handler = new Handler((Handler.Callback) new WeakReference(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg == null) {
				return false;
			}

			switch (msg.what){
				case progressMsg:
					// The key must be the song timestamp, because bindChorusState tags the views
					// with timestamp plus suffix; for example, key 1234 finds the views tagged
					// "1234round_progress_tag" and "1234down_state_tag".
					long songId = (long)msg.obj;
					AppLog.getInstance().logDebug("***************key:" + songId + ",progress:" + msg.arg1);
					RoundProgressBar progressBar =  recyclerView.findViewWithTag(songId + roundProgressTag);
					Button downBtn = recyclerView.findViewWithTag(songId + downStateTag);
					// If either view is not found (row scrolled off, or tags cleared on rebind),
					// the update is dropped and the next bind shows the stored progress.
					if(progressBar != null && downBtn != null){
						downBtn.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						// Swaps the chorus button for the progress ring in place, with no rebind
						// of the row.
						progressBar.setProgress(msg.arg1);
					}
					break;
				case refreshMsg:
					// Rebinds every visible row; used when a chorus starts or ends.
					notifyDataSetChanged();
					break;
			}
			return false;
		}
	}).get());

	/**
	 * The list, RecyclerView and both listeners are kept by reference, and the adapter subscribes
	 * to user-info notifications right away.
	 */
	public KFriendAdapter(LiveKFriendActivity parentContext, ArrayList<SongList> list, RecyclerView _recyclerView, InfoCallback profileListener, ChorusActionListener listener) {

		this.friends = list;
		this.activity = parentContext;
		recyclerView = _recyclerView;
		this.profileListener = profileListener;
        this.chorusListener = listener;

		myUserId = AccountDbManager.getInstance().getCurrentUserId();
		// Subscribes this adapter to the user-info update notification; the string names the
		// method to call, updateUserInfo.
		NotifyManager.getInstance().addListener(this, "updateUserInfo:", "LIVEKTVUPDATEUSERINFONOCATION");
	}

	/**
	 * Grayscale filter built on first use in bindSongInfo and reused for every offline user's head
	 * image.
	 */
	private ColorMatrixColorFilter grayFilter = null;

	/**
	 * Shows the sale badge only for queued songs (flags not 0) that carry a UserInfo; otherwise it
	 * hides the badge and drops the old click, so a recycled row cannot open a stale profile.
	 */
	private void bindSaleLayout(final SongList song, KFriendViewHolder holder, int position) {
		if(song.getFlags() == 0 || song.getUserInfo() == null) {
			holder.saleLayout.setVisibility(View.GONE);
			holder.saleLayout.setOnClickListener(null);
			return;
		}
		holder.saleLayout.setVisibility(View.VISIBLE);

		loadSaleHead(position, holder.saleHeadImage, song.getUserInfo().getUserIcon());
		holder.saleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(profileListener != null) {
					// Passes the sale user's id and name to the profile listener.
					profileListener.onPairUpdated(song.getUserInfo().getUserId(), song.getUserInfo().getUserName());
				}
			}
		});
	}

	/**
	 * Binds the chorus area of a row. Only songs with a count of exactly 1 show it, and the button
	 * text and action depend on the flags and on whether the current user owns the song, has
	 * joined it, or is downloading it.
	 */
	private void bindChorusState(final int position, final SongList song, final KFriendViewHolder holder) {
		//unregister chorus listener
		if(holder.singTogetherList.getAdapter() != null && holder.singTogetherList.getAdapter() instanceof HonorAdapter) {
			((HonorAdapter) holder.singTogetherList.getAdapter()).unregisterEvents();
		}
		// Tags are cleared before any early return, so a progress message for another song cannot
		// match this recycled row.
		holder.chorusButton.setTag(null);
		holder.chorusProgressBar.setTag(null);
		if(song.getCount() != 1) {
			holder.singTogetherLayout.setVisibility(View.GONE);
			return;
		}
		// A singing song (flags 1) with no chorus members hides the area but still shows the
		// singing icon.
		if(song.getFlags() == 1 && (song.getIncludeIds() == null || song.getIncludeIds().size() <= 0)) {
			holder.singTogetherLayout.setVisibility(View.GONE);
			holder.stateIcon.setImageResource(R.drawable.android_icon_chorus_ing);
			return;
		}
		// From here the progress handler can find this row's button and ring by the song
		// timestamp.
		holder.chorusButton.setTag(song.getTimestamp() + downStateTag);
		holder.chorusProgressBar.setTag(song.getTimestamp() + roundProgressTag);
		holder.singTogetherLayout.setVisibility(View.VISIBLE);
		if(song.getIncludeIds() != null && song.getIncludeIds().size() > 0) {
			bindChorusMembers(song.getTimestamp(), song.getIncludeIds(), song.getHighlightUsers(), holder.singTogetherList, holder);
		}
		else {
			holder.singTogetherList.setVisibility(View.GONE);
			holder.chorusSignText.setVisibility(View.VISIBLE);
			holder.chorusSignText.setText(AppUtils.getStringRes(R.string.chorus_wait_join));
		}

		// Flags 1 means singing: the gray button only shows a label and takes no clicks. Flags 2
		// means waiting: the red button is live.
		switch (song.getFlags()) {
			case 1:
				holder.chorusProgressBar.setVisibility(View.GONE);
				holder.chorusButton.setVisibility(View.VISIBLE);
				holder.chorusButton.setBackgroundResource(R.drawable.sing_together_gray_bg);
				// The song owner sees "choose", a member sees "give up", anyone else sees "join";
				// the same order is used for flags 2.
				if (song.getUserId() != null && myUserId != null && myUserId.equals(song.getUserId())) {
					holder.chorusButton.setText(AppUtils.getStringRes(R.string.chorus_chouse));
				}
				else if (song.getIncludeIds() != null && song.getIncludeIds().contains(myUserId)) {
					holder.chorusButton.setText(AppUtils.getStringRes(R.string.chorus_give_up));
				}
				else {
					holder.chorusButton.setText(AppUtils.getStringRes(R.string.chorus_join));
				}
				holder.chorusButton.setOnClickListener(null);
				holder.stateIcon.setImageResource(R.drawable.android_icon_chorus_ing);
				break;

			case 2:
				holder.chorusProgressBar.setVisibility(View.GONE);
				holder.chorusButton.setVisibility(View.VISIBLE);
				holder.chorusButton.setBackgroundResource(R.drawable.sing_together_red_bg);
				holder.stateIcon.setImageResource(R.drawable.android_icon_chorus_wait);

				if (song.getUserId() != null && myUserId != null && myUserId.equals(song.getUserId())) {
					holder.chorusButton.setText(AppUtils.getStringRes(R.string.chorus_chouse));
					holder.chorusButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(chorusListener != null) {
								// The position is captured at bind time, so the listener gets the
								// index this row had when it was bound.
								chorusListener.chooseChorus(position);
							}
						}
					});
				}
				else if (song.getIncludeIds() != null && song.getIncludeIds().contains(myUserId)) {
					holder.chorusButton.setText(AppUtils.getStringRes(R.string.chorus_give_up));
					holder.chorusButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(chorusListener != null) {
								chorusListener.giveUpChorus(position);
							}
						}
					});
				}
				else if (LiveRoomManager.getInstance().isDownloading(song.getTimestamp(), song.getGroup()))
				{
					// A download in progress replaces the join button with the progress ring,
					// seeded with the download's current gauge so it does not start from zero.
					holder.chorusButton.setVisibility(View.GONE);
					holder.chorusProgressBar.setVisibility(View.VISIBLE);
					holder.chorusProgressBar.startDowning();

					holder.chorusProgressBar.setProgress(SongDownloadManager.getInstance().getUndownGuage(song.getGroup()));
					holder.chorusProgressBar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(chorusListener != null) {
								chorusListener.onChorusProgressClick(position);
							}
						}
					});
				}
				else {
					holder.chorusButton.setText(AppUtils.getStringRes(R.string.chorus_join));
					holder.chorusButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(chorusListener != null) {
								chorusListener.joinChorus(position);
							}
						}
					});
				}
				break;
		}
	}

	private void onChorusMemberClicked(final ArrayList<String> users, AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps past the end of the member list or on null ids; otherwise it opens that
		// user's profile through the profile listener.
		if(users == null || position >= users.size() || users.get(position) == null) {
			return;
		}
		profileListener.onMessageReceived(users.get(position));
	}

	/**
	 * Fills the horizontal chorus member list, reusing an existing HonorAdapter (register, reload,
	 * highlight, refresh) or creating one keyed by the song timestamp passed as roomId.
	 */
	private void bindChorusMembers(long roomId, final ArrayList<String> users, final ArrayList<String> highlight, final HorizontalListView listView, KFriendViewHolder holder) {
		holder.singTogetherList.setVisibility(View.VISIBLE);
		holder.chorusSignText.setVisibility(View.GONE);

		if(listView.getAdapter() != null && listView.getAdapter() instanceof HonorAdapter) {
			((HonorAdapter) listView.getAdapter()).registerEvents();
			((HonorAdapter) listView.getAdapter()).reloadUsers(users);
			((HonorAdapter) listView.getAdapter()).setHighlightIds(highlight);
			((HonorAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		else {
			final HonorAdapter adapter = new HonorAdapter(listView, users, false);
			adapter.roomId = roomId;
			adapter.registerEvents();
			adapter.setHighlightIds(highlight);
			listView.setAdapter(adapter);
		}
		// Set on every bind so that clicks resolve against this song's member list and not one
		// captured for an earlier song.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			onChorusMemberClicked(users, parent, view, position, id);
		});
	}

	/**
	 * Binds the honor icon, the count badge and the expandable honor list. At most one row is
	 * expanded at a time: the one whose timestamp equals selectedUserId.
	 */
	private void bindHonorList(int position, final SongList song, final KFriendViewHolder holder) {
		if(song.getTagList() == null || song.getTagList().size() <= 0) {
			holder.honorIcon.setOnClickListener(null);
			holder.honorIcon.setVisibility(View.GONE);
			holder.honorCountText.setVisibility(View.GONE);
			holder.honorLayout.setVisibility(View.GONE);
			return;
		}

		// The count badge appears only for more than five tags; for example, 7 tags show "x7", and
		// 5 tags show no badge.
		if(song.getTagList().size() > 5) {
			holder.honorCountText.setText("x" + song.getTagList().size());
			holder.honorCountText.setVisibility(View.VISIBLE);
		}
		else {
			holder.honorCountText.setVisibility(View.GONE);
		}

		holder.honorIcon.setVisibility(View.VISIBLE);
		holder.honorIcon.setImageResource(R.drawable.list_honor);
		holder.honorIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a collapsed row expands it. If another row was open, a full refresh
				// collapses that row first. Tapping the open row collapses it.
				if(selectedUserId == 0 || selectedUserId != song.getTimestamp()) {
					if(selectedUserId != 0) {
						notifyDataSetChanged();
					}
					selectedUserId = song.getTimestamp();
					if (holder.honorList.getAdapter() != null &&
							holder.honorList.getAdapter() instanceof  HonorAdapter) {
						((HonorAdapter) holder.honorList.getAdapter()).registerEvents();
					}
				}
				else {
					selectedUserId = 0;
					if(holder.honorList.getAdapter() != null &&
							holder.honorList.getAdapter() instanceof HonorAdapter) {
						((HonorAdapter) holder.honorList.getAdapter()).unregisterEvents();
					}
				}
				// Rebinds only this row, so the branch below shows or hides its honor list to
				// match the new selectedUserId.
				notifyItemChanged(position);
			}
		});

		// A timestamp of 0 never expands, because 0 is the "none expanded" value of
		// selectedUserId.
		if(song.getTimestamp() != 0 && song.getTimestamp() == selectedUserId) {
			holder.honorLayout.setVisibility(View.VISIBLE);

			if(holder.honorList.getAdapter() != null && holder.honorList.getAdapter() instanceof HonorAdapter) {
				((HonorAdapter) holder.honorList.getAdapter()).registerEvents();
				((HonorAdapter) holder.honorList.getAdapter()).reloadUsers(song.getTagList());
				((HonorAdapter) holder.honorList.getAdapter()).notifyDataSetChanged();
			}
			else {
				// The new adapter is keyed by the song timestamp and registered before it is
				// attached.
				final HonorAdapter adapter = new HonorAdapter(holder.honorList, song.getTagList(), true);
				adapter.roomId = song.getTimestamp();
				adapter.registerEvents();
				holder.honorList.setAdapter(adapter);
			}
			holder.honorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Bounds check against the live tag list, since it may have changed after the
					// adapter was filled.
					if(song.getTagList() != null && position < song.getTagList().size()) {
						profileListener.onMessageReceived(song.getTagList().get(position));
					}
				}

			});
		}
		else {
			// A collapsed row unregisters its honor adapter, so hidden lists take no events.
			holder.honorLayout.setVisibility(View.GONE);
			if(holder.honorList.getAdapter() != null && holder.honorList.getAdapter() instanceof HonorAdapter) {
				((HonorAdapter) holder.honorList.getAdapter()).unregisterEvents();
			}
		}
	}

	/**
	 * Binds the text, icons and colors of a row from the song fields. The user's own row gets a
	 * light gray background; offline users get a grayed avatar and gray name.
	 */
	private void bindSongInfo(SongList song, KFriendViewHolder holder, int position) {
		if(grayFilter == null) {
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			grayFilter = new ColorMatrixColorFilter(cm);
		}

		if(myUserId == null || song.getUserId() == null || !song.getUserId().equals(myUserId)) {
			holder.rootLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
		}
		else {
			holder.rootLayout.setBackgroundColor(Color.argb(255, 239, 239, 239));
		}

		if(song.getVisible() == true) {
			holder.headImage.setColorFilter(null);
			holder.headImage.setVisibility(View.VISIBLE);
			holder.onlineText.setVisibility(View.GONE);
			holder.userNameText.setTextColor(0xFF000000);
		}
		else {
			holder.headImage.setColorFilter(grayFilter);
			holder.onlineText.setVisibility(View.VISIBLE);
			holder.userNameText.setTextColor(0xFF999999);
		}

		// Flags 0 is an empty slot with no song name or queue number. Flags 1 (singing) and 2
		// (waiting) show the song name in 《》 brackets and prefix the user name with the queue
		// order.
		switch(song.getFlags()) {
			case 0:
				holder.songNameText.setText(AppUtils.getStringRes(R.string.no_add_song));
				holder.stateIcon.setImageDrawable(null);
				holder.userNameText.setText(AppUtils.formatName(song.getDescription()));
				break;

			case 1:
				holder.songNameText.setText("《" + song.getCategory() + "》");
				holder.stateIcon.setImageResource(R.drawable.live_k_ing);
				holder.userNameText.setText(song.order +". " + AppUtils.formatName(song.getDescription()));
				break;

			case 2:
				holder.songNameText.setText("《" + song.getCategory() + "》");
				holder.stateIcon.setImageResource(R.drawable.live_k_wait);
				holder.userNameText.setText(song.order +". " + AppUtils.formatName(song.getDescription()));
				break;
		}

		// Overrides the name set above while the avatar field is still empty, including the empty
		// string bindItem stores after reporting a missing user.
		if (song.getOwnerName() == null || song.getOwnerName().length() <= 0){
			holder.userNameText.setText("用户信息加载中...");
		}

		// The title field holds an image path and is shown in the car image view.
		if (song.getTitle() != null && song.getTitle().length() > 0) {
			holder.carImage.setVisibility(View.VISIBLE);
			loadHeadImage(position, holder.carImage, song.getTitle());
		}
		else {
			holder.carImage.setVisibility(View.GONE);
		}

		if(song.getVisible() == true) {
			holder.onlineText.setVisibility(View.GONE);
		}
		else {
			holder.onlineText.setVisibility(View.VISIBLE);
		}

		// The manager badge depends on the room's manager check for this song's user id.
		if(LiveRoomManager.getInstance().isRoomManager(song.getUserId()) == true) {
			holder.managerIcon.setVisibility(View.VISIBLE);
		}
		else {
			holder.managerIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the level badge, the avatar and the head frame. A headdress whose sequence is 1 is
	 * played as an SVGA animation; any other non-blank headdress loads as a still image.
	 */
	private void bindAvatars(int position, ImageView levelIcon, ImageView headImage, SVGAImageView headFrame, SongList song) {
		if(song == null) {//empty item
			return;
		}
		// A page end of 0 means no level has been cached yet; the level looked up from the
		// avatar-frame field is stored as the page end so later binds skip the lookup.
		if(song.getPageEnd() == 0)
		{
			int level = LiveRoomManager.getInstance().getLevelOf(song.getVersionName());
			song.setPageRange(0, level);
		}
		LevelManager.fitImageToLevel(levelIcon, song.getPageEnd());

		loadPicture(levelIcon, song.getVersionName(), position, DataCacheUtil.INSTANCE.getParentDirName(song.getVersionName()));
		loadAvatar(headImage, song.getOwnerName(), position, DataCacheUtil.INSTANCE.getAppImagePath(song.getOwnerName()));
		if(TextUtil.isNotBlank(song.getSourceTag())) {
			String path = DataCacheUtil.INSTANCE.getAppImagePath(song.getSourceTag());
			if(song.sequence == 1) {
				SvgaLoader.Companion.loadSvgaWithoutGlide(song.getSourceTag(), path, headFrame);
			}
			else {
				loadPicture(headFrame, song.getSourceTag(), position, path);
			}
		}
		else {
			headFrame.setImageDrawable(null);
		}
	}


	/**
	 * Full bind for one row; it runs when the row is attached to the window and returns early for
	 * out-of-range positions or null songs.
	 */
	private void bindItem(KFriendViewHolder holder, int position) {
		// Reset before the early returns, so a recycled row never keeps a video icon from its
		// previous song.
		holder.youtubeIcon.setVisibility(View.GONE);

		if(position >= friends.size()) {
			return;
		}
		final SongList song = friends.get(position);
		if(song == null) {
			return;
		}

		// An empty avatar field means user details are missing; they are copied from the room user
		// lookup when it finds the user.
		if(song.getOwnerName() == null || song.getOwnerName().length() == 0)
		{
			UserInfo2 userInfo = LiveRoomManager.getInstance().findRoomUser(song.getUserId(),null);
			if(null != userInfo)
			{
				song.setDescription(userInfo.getNickName());
				song.setOwnerName(userInfo.getIconUrl());
				song.setTitle(userInfo.getTitle());
				song.setVersionName(userInfo.getAvatarFrame());
				song.setSourceTag(userInfo.getHeadDress());
				song.sequence = userInfo.headDressType;
			}
			else if(song.getOwnerName() == null)
			{
				// With no cached user, a lookup is reported once: the userId must be numeric text
				// for parseLong, and setting the field to "" stops the null check from reporting
				// again on the next bind.
				String reportKeys = UserInfoQueue.keys.getTag();
				LiveRoomManager.getInstance().reportSongStat(Long.parseLong(song.getUserId()),reportKeys,false);
				song.setOwnerName("");
			}
		}
		
		// Records which song and index this holder shows.
		holder.position = position;
		holder.currentItem = song;

		holder.honorList.setVisibility(View.VISIBLE);
		if(song.queueRef != null && song.queueRef.hasVideo()) {
			holder.youtubeIcon.setVisibility(View.VISIBLE);
		}

		// The binders run in this order; bindChorusState sets the state icon last for chorus
		// songs, overriding the icon from bindSongInfo.
		bindSongInfo(song, holder, position);
		bindSaleLayout(song, holder, position);
		bindAvatars(position, holder.levelIcon, holder.headImage, holder.headFrame, song);
		bindHonorList(position, song, holder);
		bindChorusState(position, song, holder);
	}

	/**
	 * Loads the car image from a URL or from the local car image cache path derived from the same
	 * string.
	 */
	private void loadHeadImage(int position, ImageView imageView, String path) {
		imageView.setVisibility(View.VISIBLE);
		String carImagePath = DataCacheUtil.INSTANCE.getCarImagesPath(path);
		ImageLoader.loadUrlOrPath(imageView, path, carImagePath);
	}

	/**
	 * Loads the sale user's avatar, showing the default user icon until it arrives.
	 */
	private void loadSaleHead(int position, ImageView imageView, String path) {
		String appImagePath = DataCacheUtil.INSTANCE.getAppImagePath(path);
		ImageLoader.loadWithPlaceholder(imageView, path, appImagePath, R.drawable.user_default_icon);
	}



	/**
	 * Only the click handler is set here; row content is bound in onViewAttachedToWindow.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		KFriendViewHolder viewHolder = (KFriendViewHolder)holder;
		viewHolder.rootLayout.setOnClickListener((v) -> {
			onItemClicked(position, v);
		});
	}


	/**
	 * Opens the song menu for the tapped row, ignoring positions beyond the current list size.
	 */
	private void onItemClicked(int position, View view) {
		if(position >= getItemCount() || activity == null) {
			return;
		}
		SongList song = friends.get(position);
		if(song == null) {
			return;
		}
		activity.showSongMenu(song);
	}

	/**
	 * Each row inflates the same layout; viewType is ignored.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.live_k_friend_item, parent,  false);
		return new KFriendViewHolder(view);
	}

	public void onDataChanged(int position) {
	}

	/**
	 * The position is used as the id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Content is bound on every attach, so rows that scroll back into view pick up the current
	 * list data.
	 */
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		final int position = holder.getAdapterPosition();
		final KFriendViewHolder viewHolder = (KFriendViewHolder)holder;
		bindItem(viewHolder, position);
	}

	private void loadAvatar(ImageView imageView, String path, int position, String appImagePath) {
		ImageLoader.loadWithPlaceholder(imageView, path, appImagePath, R.drawable.user_default_icon);
	}

	private void loadPicture(ImageView imageView, String path, int position, String appImagePath) {
		ImageLoader.loadUrlOrPath(imageView, path, appImagePath);
	}

	@Override
	public int getItemCount() {
		if (friends != null){
			return friends.size();
		}
		return 0;
	}

	/**
	 * Holds the views of one row, looked up once at creation. The two horizontal lists block the
	 * parent's touch interception while being dragged.
	 */
	private class KFriendViewHolder extends RecyclerView.ViewHolder {
		LinearLayout rootLayout;
		TextView userNameText;
		TextView onlineText;
		TextView songNameText;
		ImageView levelIcon;
		ImageView stateIcon;
		ImageView headImage;
		SVGAImageView headFrame;
		ImageView carImage;
		ImageView managerIcon;

		//honor
		ImageView honorIcon;
		TextView honorCountText;
		LinearLayout honorLayout;
		HorizontalListView honorList;

		//sale
		View saleLayout;
		ImageView saleHeadImage;

		//chorus
		View singTogetherLayout;
		HorizontalListView singTogetherList;
		TextView chorusSignText;
		Button chorusButton;
		RoundProgressBar chorusProgressBar;

		ImageView youtubeIcon;

		/**
		 * Song and index from the last bindItem.
		 */
		SongList currentItem;
		int position = 0;

		public KFriendViewHolder(View itemView) {
			super(itemView);

			rootLayout = (LinearLayout) itemView.findViewById(R.id.rootBgLayout);
			userNameText = itemView.findViewById(R.id.tvUserName);
			onlineText = itemView.findViewById(R.id.tvOnline);
			youtubeIcon = itemView.findViewById(R.id.youtube_icon);
			songNameText = itemView.findViewById(R.id.tvSongName);
			levelIcon = itemView.findViewById(R.id.ivLv);
			stateIcon = itemView.findViewById(R.id.ivState);
			headImage = itemView.findViewById(R.id.ivHead);
			headFrame = itemView.findViewById(R.id.ivHeadFrame);
			carImage = itemView.findViewById(R.id.iv_carImage);
			managerIcon = itemView.findViewById(R.id.ivManager);

			//honor views
			honorIcon = itemView.findViewById(R.id.honorImageView);
			honorCountText = itemView.findViewById(R.id.honorNumTv);
			honorLayout = ((LinearLayout) itemView.findViewById(R.id.honorLayout));
			honorList = ((HorizontalListView) itemView.findViewById(R.id.honorListView));
			// The listener returns false, so the list still handles its own scrolling.
			honorList.setOnTouchListener((view, motionEvent) -> {
				onHonorTouch(view, motionEvent);
				return false;
			});

			//sale view
			saleLayout = itemView.findViewById(R.id.saleLayout);
			saleHeadImage = itemView.findViewById(R.id.ivSaleHead);

			//chorus view
			singTogetherLayout = itemView.findViewById(R.id.singTogetherlayout);
			singTogetherLayout.setOnTouchListener((view, event) -> {
				onSingTogetherTouch(view, event);
				return false;
			});
			singTogetherList = ((HorizontalListView) itemView.findViewById(R.id.singTogetherLV));
			chorusSignText = ((TextView) itemView.findViewById(R.id.tVsign));
			chorusButton = ((Button) itemView.findViewById(R.id.chorusBtn));
			chorusProgressBar = ((RoundProgressBar) itemView.findViewById(R.id.roundProgressBar));
		}

        /**
         * Any action other than ACTION_UP asks the RecyclerView not to intercept, so horizontal
         * drags reach the list; lifting the finger hands control back.
         */
        private boolean onHonorTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                recyclerView.requestDisallowInterceptTouchEvent(false);
            } else {
                recyclerView.requestDisallowInterceptTouchEvent(true);
            }
            return false;
        }

        /**
         * Same touch handover as onHonorTouch, for the chorus area.
         */
        private boolean onSingTogetherTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                recyclerView.requestDisallowInterceptTouchEvent(false);
            } else {
                recyclerView.requestDisallowInterceptTouchEvent(true);
            }
            return false;
        }
	}

	/**
	 * Posts a progress update to the handler; key must be the song timestamp used in the row tags,
	 * and progress is passed to RoundProgressBar.setProgress.
	 */
	public void sendProgressMessage(long key, int progress)
	{
		Message msg = Message.obtain();
		msg.what = progressMsg;
		// Boxed as a Long, which the handler unboxes with a long cast.
		msg.obj = key;
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}

	/**
	 * Removes from the user-info notification every HonorAdapter listener and this adapter's own
	 * listener.
	 */
	public void registerUserInfoEvents() {
		NotifyManager.getInstance().removeListenersOfClass("LIVEKTVUPDATEUSERINFONOCATION", HonorAdapter.class);
		NotifyManager.getInstance().removeListener("LIVEKTVUPDATEUSERINFONOCATION", this);
	}

	/**
	 * Handles the user-info notification; it acts only on a UserInfoTask whose other string
	 * contains this queue's tag and that carries a UserInfo.
	 */
	public void updateUserInfo(Object obj) {
		if (!(obj instanceof UserInfoTask)) {
			return;
		}
		UserInfoTask infoTask = (UserInfoTask) obj;
		if (!infoTask.getOtherStr().contains(UserInfoQueue.keys.getTag())) {
			return;
		}

		if (infoTask.getUserInfo() == null) {
			return;
		}
		// The notification may arrive off the main thread, so the refresh is posted there.
		HeroApplication.postToMainThread(this::notifyDataSetChanged);
	}

    /**
     * Callbacks from the chorus button and progress ring, each given the position captured when
     * the row was bound.
     */
    public interface ChorusActionListener {
        void chooseChorus(int position);
        void joinChorus(int position);
        void giveUpChorus(int position);
        void onChorusProgressClick(int position);
    }

    /**
     * The user id is ignored; any chorus start refreshes the whole list through the handler.
     */
    public void onChorusStart(long userId) {
		handler.sendEmptyMessage(refreshMsg);
    }

    /**
     * Like onChorusStart, a chorus end triggers a full refresh.
     */
    public void onChorusEnd(long userId) {
		handler.sendEmptyMessage(refreshMsg);
    }

}
