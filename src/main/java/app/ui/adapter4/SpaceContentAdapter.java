/*
 * Shows a mixed list of UrlInfo and SongDetail objects in one shared row layout. getView picks the
 * bind path by each item's runtime type. UrlInfo rows hide the comment button and SongDetail rows
 * show it, so a recycled row is switched to the right state before binding. Avatar taps on either
 * kind report a name to CommentCallback.onError, and the comment button on SongDetail rows reports
 * the song id, album name, file URL and position through onCommentSent. Items arrive through
 * setItems, and the four trailing hooks do nothing.
 */
package app.ui.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.MyCircleImageView;

import java.util.List;

import app.http.CommentCallback;
import app.image.ImageLoader;
import app.order.SongDetail;
import app.order.UrlInfo;
import app.util2.DataCacheUtil;

public class SpaceContentAdapter extends BaseAdapter {

	private class ViewHolder
	{
		MyCircleImageView avatar;
		TextView userName;
		TextView date;
		TextView content;
		ImageView commentBtn;
	}
	private Context context;
	/**
	 * Used by every click handler without a null check, so it must be set for taps to work.
	 */
	private CommentCallback listener;
	
	/**
	 * Stays null until setItems; any objects may be stored, but only UrlInfo and SongDetail
	 * entries get bound.
	 */
	private List<Object> items = null;
	private ListView listView;
	
	public SpaceContentAdapter(Context context, ListView listView, CommentCallback listener) {
		this.context = context;
		this.listView = listView;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not asked for positions before setItems.
		return (items == null ? 0 : items.size());
	}
	
	@Override
	public Object getItem(int position) {
		return (items == null ? null : items.get(position));
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// An item of neither type is returned as convertView without binding.
		if (items.get(position) instanceof UrlInfo) {
			ViewHolder holder;
			
			if (convertView != null) {
				// The layout is shared with SongDetail rows, so this recycled row may still show
				// the comment button.
				holder = (ViewHolder) convertView.getTag();
				
				// 不显示评论按钮
				if (holder.commentBtn.getVisibility() == View.VISIBLE)
					holder.commentBtn.setVisibility(View.GONE);
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.talent_space_content_item, null);
				holder.avatar = (MyCircleImageView)convertView.findViewById(R.id.iconView);
				holder.userName = (TextView) convertView.findViewById(R.id.userNameView);
				holder.date = (TextView) convertView.findViewById(R.id.dateView);
				holder.content = (TextView)convertView.findViewById(R.id.contentView);
				holder.commentBtn = (ImageView)convertView.findViewById(R.id.commentBtn);
				
				// 不显示评论按钮
				holder.commentBtn.setVisibility(View.GONE);

				convertView.setTag(holder);
			}
			
			// The comment button may keep a click listener from an earlier SongDetail binding, but
			// a GONE view receives no taps.
			bindContentItem(holder, position);
		} else if (items.get(position) instanceof SongDetail) {
			ViewHolder holder;
			
			if (convertView != null) {
				// A recycled row may have been a UrlInfo row with the button hidden.
				holder = (ViewHolder) convertView.getTag();
				
				// 显示评论按钮
				if (holder.commentBtn.getVisibility() == View.GONE)
					holder.commentBtn.setVisibility(View.VISIBLE);
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.talent_space_content_item, null);
				holder.avatar = (MyCircleImageView)convertView.findViewById(R.id.iconView);
				holder.userName = (TextView) convertView.findViewById(R.id.userNameView);
				holder.date = (TextView)convertView.findViewById(R.id.dateView);
				holder.content = (TextView)convertView.findViewById(R.id.contentView);
				holder.commentBtn = (ImageView)convertView.findViewById(R.id.commentBtn);
				
				// 显示评论按钮
				holder.commentBtn.setVisibility(View.VISIBLE);

				convertView.setTag(holder);
			}
			
			bindCommentItem(holder, position);
		}
		
		return convertView;
	}
	
	/**
	 * UrlInfo mapping: the pitch URL is the avatar image, the album is the user name, the tone URL
	 * is the date text and the lyric URL is the content text; an avatar tap sends the artist to
	 * onError.
	 */
	private void bindContentItem(ViewHolder holder, final int position) {
		final UrlInfo info = (UrlInfo) items.get(position);
		
		loadAvatar(position, info.getPitchUrl(), holder.avatar);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpaceContentAdapter.this.listener.onError(info.getArtist());
			}
		});
		holder.userName.setText(info.getAlbum());
		holder.date.setText(info.getToneUrl());
		holder.content.setText(info.getLyricUrl());
	}

	/**
	 * The same URL serves as the image address and as input for the cached file path; the default
	 * user icon is the placeholder.
	 */
	private void loadAvatar(int position, String avatarUrl, final ImageView imageView) {
		String userAvatar = DataCacheUtil.INSTANCE.getAppImagePath(avatarUrl);
		ImageLoader.loadWithPlaceholder(imageView, avatarUrl, userAvatar, R.drawable.user_default_icon);
	}
	
	/**
	 * SongDetail mapping: the cover URL is the avatar image, the album name is the user name, the
	 * lrc URL is the date text and the file URL is the content text; an avatar tap sends the
	 * singer name to onError.
	 */
	private void bindCommentItem(ViewHolder holder, final int position) {
		final SongDetail commentItem = (SongDetail) items.get(position);

		loadAvatar(position, commentItem.getCoverUrl(), holder.avatar);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpaceContentAdapter.this.listener.onError(commentItem.getSingerName());
			}
		});
		holder.userName.setText(commentItem.getAlbumName());
		holder.date.setText(commentItem.getLrcUrl());
		holder.content.setText(commentItem.getFileUrl());
		holder.commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position sent back is the row position at bind time.
				SpaceContentAdapter.this.listener.onCommentSent(commentItem.getSongId(), commentItem.getAlbumName(), commentItem.getFileUrl(), position);
			}
		});
	}
	
	/**
	 * Does not refresh; the list redraws only when notifyDataSetChanged is called.
	 */
	public void setItems(List<Object> items) { 
		this.items = items;                       
	}

	/**
	 * This and the three methods below have empty bodies, so calling them changes nothing.
	 */
	public void onFilterText(String filterText) {
	}

	public void onRefresh() {
	}

	public void onLoadingChanged(boolean visible) {
	}

	public void onPageChanged(int currentPage) {
	}
}
