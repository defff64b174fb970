/*
 * Shows a horizontal row of user avatars built from a list of user ids, either in a round style or
 * in a circle style with an optional highlight tag. loadUsers resolves each id to a room user or
 * to a placeholder with no icon. bindUser fills a row and requests the details of a user still
 * without an icon, once per user. Results come back through NotifyManager to updateUserInfo, which
 * matches them to this room and rebinds the affected row through the holders map. registerEvents
 * and unregisterEvents must bracket the adapter's use for those results to arrive.
 */
package app.live.adapter;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.HorizontalListView;
import com.app.hero.ui.live.complement.UserInfoQueue;
import com.app.hero.ui.live.complement.UserInfoTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.gift2.UserInfo2;
import app.image.ImageLoader;
import app.live2.LiveRoomManager;
import app.util2.DataCacheUtil;
import api.NotifyManager;

public class HonorAdapter extends BaseAdapter {
	private boolean roundStyle = false;
	private HorizontalListView	listView = null;
	private ArrayList<UserInfo2> users = new ArrayList<UserInfo2>();
	/**
	 * Maps a user id to the holder it was last bound to, so an update for that user can redraw
	 * just that row.
	 */
	private final HashMap<String, HonorHolder> holders = new HashMap<String, HonorHolder>();
	/**
	 * Ids whose circle-style avatar also shows the tag view; ignored in round style.
	 */
	private ArrayList<String> highlightIds = null;
	/**
	 * Room the adapter belongs to. It builds the queue key for requests and filters incoming
	 * updates, so set it before rows are bound.
	 */
	public  long roomId = 0 ;
	
	public HonorAdapter(HorizontalListView listView,ArrayList<String> data,boolean roundStyle) {
		this.listView = listView;
		this.roundStyle = roundStyle;
		if (this.users == null) {
			this.users = new ArrayList<UserInfo2>();
		}
		loadUsers(data);
	}
	
	@Override
	public int getCount() {
		if (users != null) {
			return users.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private void refreshUser(final UserInfo2 user){
		
		HonorHolder holder  = holders.get(user.getUserId());
		
		// A holder is reused for other users as the list scrolls, so the rebind happens only if
		// the holder still shows this user.
		if ( holder != null && holder.user != null && holder.user.getUserId().equals(user.getUserId())) {
			bindUser(holder, holder.position);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HonorHolder holder = null;
		if (convertView == null) {
			holder = new HonorHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_honor_horizonlistview_item, null);
			if (roundStyle) {
				convertView.findViewById(R.id.cicleLayout).setVisibility(View.GONE);
				holder.roundView = (ImageView) convertView.findViewById(R.id.roundView);
				holder.roundView.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.roundView).setVisibility(View.GONE);
				convertView.findViewById(R.id.cicleLayout).setVisibility(View.VISIBLE);
				holder.circleView = (ImageView) convertView.findViewById(R.id.circleView);
				holder.tagView = (ImageView) convertView.findViewById(R.id.tagView);
			}
			convertView.setTag(holder);
		} else {
			holder = (HonorHolder) convertView.getTag();
		}
		bindUser(holder, position);
		return convertView;
	}

	public void registerEvents(){
		// Removing the listener first keeps a repeated call from registering the adapter twice.
		NotifyManager.getInstance().removeListener("LIVEKTVUPDATEUSERINFONOCATION",this);
		NotifyManager.getInstance().addListener(this, "updateUserInfo:", "LIVEKTVUPDATEUSERINFONOCATION");
	}

	private void loadAvatar(ImageView avatar, String iconUrl, int position) {
		String appImgPath = DataCacheUtil.INSTANCE.getAppImagePath(iconUrl);
		ImageLoader.loadWithPlaceholder(avatar, iconUrl, appImgPath, R.drawable.user_default_icon);
	}

	private void bindUser(HonorHolder holder, int position) {
		UserInfo2 user = users.get(position);
		if (user != null && user.getUserId() != null) {
			// 头像为空时先查本地缓存，没有则请求用户信息
			if (user.getIconUrl() == null || user.getIconUrl().length() <= 0) {

				UserInfo2 user2 = LiveRoomManager.getInstance(). findRoomUser(user.getUserId(), null);
				if (user2 != null) {
					user.setNickName(user2.getNickName());
					user.setIconUrl(user2.getIconUrl());
				} else {
					// A null icon marks a user not yet requested; setting it to an empty string
					// below makes the request happen only once per user.
					if (user.getIconUrl() == null) {
						// User ids must be numeric here, because Long.parseLong throws
						// NumberFormatException otherwise.
						long userTag = Long.parseLong(user.getUserId());
						String userQueueTag = UserInfoQueue.keys.buildKey(roomId);
						LiveRoomManager.getInstance().reportSongStat(userTag, userQueueTag, false);
						user.setIconUrl("");
					}
				}
			}
			holder.user = user;
			holder.position = position;
			holders.put(user.getUserId(), holder);
			if (roundStyle) {
                loadAvatar(holder.roundView, user.getIconUrl(), position);
			} else {
                loadAvatar(holder.circleView, user.getIconUrl(), position);
                if (highlightIds != null && highlightIds.contains(user.getUserId())) {
					holder.tagView.setVisibility(View.VISIBLE);
				} else {
					holder.tagView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void notifyDataSetChanged(){
		// When called off the main thread, the refresh is posted to the main thread, where adapter
		// changes to the list view take place.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.notifyDataSetChanged();
		} else {
			HeroApplication.postToMainThread(() -> this.notifyDataSetChangedOnUi());
		}
	}

	private void notifyDataSetChangedOnUi() {
		super.notifyDataSetChanged();
	}

	public void updateUserInfo(Object object){
		if (object instanceof UserInfoTask) {
			final UserInfoTask task = (UserInfoTask) object;
			String taskKey = task.getOtherStr();
			String key = UserInfoQueue.keys.buildKey(roomId);
			// Only tasks whose key contains this room's key are handled, so results for other
			// rooms are ignored.
			if (taskKey.contains(key)) {
				final UserInfo2 user = task.getUserInfo();
				if (user != null) {
					HeroApplication.postToMainThread(() -> this.refreshUser(user));
				}
			}
		}
	}

	public void setHighlightIds(ArrayList<String> highlightIds) {
		this.highlightIds = highlightIds;
	}

	private void loadUsers(List<String> userIds) {
		// Replaces the list in place. Users not found in the room get a placeholder whose null
		// icon makes bindUser request them.
		users.clear();
		if (userIds != null) {
			Iterator<String> iter = userIds.iterator();
			while (iter.hasNext()) {
				String userId = iter.next();
				UserInfo2 user = LiveRoomManager.getInstance().findRoomUser(userId, null);
				if (user == null) {
					user = new UserInfo2();
					user.setUserId(userId);
					user.setIconUrl(null);
				}
				users.add(user);
			}
		}
	}

	/**
	 * Only replaces the data; call notifyDataSetChanged afterwards to redraw the row.
	 */
	public void reloadUsers(ArrayList<String> userIds) {
		loadUsers(userIds);
	}
	
	public void unregisterEvents(){
		NotifyManager.getInstance().removeListener("LIVEKTVUPDATEUSERINFONOCATION", this);
	}
	private class HonorHolder {
		ImageView roundView;
		ImageView circleView;
		ImageView tagView;
		UserInfo2 user;
		int position = 0;
	}
}
