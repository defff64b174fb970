/*
 * Shows DownloadTask records as mail rows in a ListView, keeping each row's child views in a
 * MailItemHolder stored as the row's tag. getView fills a row from one record and branches on
 * getQuality: quality 1 drives a re-thanks button, and any other quality a reward button, song
 * details and a play icon whose state is read from PlayerManager. Tappable views report the row
 * position to the MailActionListener given at construction, and notifyDataSetChanged moves itself
 * to the main thread when called from elsewhere.
 */
package app.list;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

import app.image.ImageLoader;
import app.model3.DownloadTask;
import app.model5.SongRequest;
import app.overlay.PlayerManager;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

public class MailBoxAdapter extends BaseAdapter{
	private Context context;
	private ListView listView = null;
	private List<DownloadTask> mails= null;
    private MailActionListener listener;
	
    public class MailItemHolder{
        ImageView headIcon;
        TextView nickName;
        TextView content;
        TextView mailType;
        TextView time;
        Button getButton;
        ImageView songCover;
        TextView songName;
        TextView praiseNum;
        ImageView playState = null;
        RelativeLayout songInfoLayout = null;
    }
    
    public MailBoxAdapter(Context context, ListView listView, MailActionListener l) {
        this.context = context;
        this.listView = listView;
        this.listener = l;
    }
    
    /**
     * Shows pause only when PlayerManager's current song has the name songName and its play state
     * is 2; no current song, a null or different name, or any other state shows play. Example:
     * song "A" in state 2 with songName "A" gives pause, and the same song in any other state
     * gives play.
     */
    private void updatePlayIcon(ImageView playIcon, String songName){
        PlayerManager manager = PlayerManager.getInstance();
        
        SongRequest songRequest = manager.getCurrentSong();
        if(songRequest == null 
                ||  songName == null || !songName.equals(songRequest.getName()))
        {
            playIcon.setBackgroundResource( R.drawable.song_play);
        } else if(manager.getPlayState() == 2){
            playIcon.setBackgroundResource( R.drawable.song_pause);
        } else {
            playIcon.setBackgroundResource( R.drawable.song_play);
        }
    }
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		if (mails == null) {
			return 0;
		}
		return mails.size();
	}

	@Override
	public Object getItem(int position) {
		if (mails == null) {
			return null;
		}
		return mails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MailItemHolder holder = null;
		// A recycled row already carries its holder; only a fresh row is inflated, has its
		// children looked up and is tagged.
		if (convertView != null) {
			holder = (MailItemHolder) convertView.getTag();
		} else {
			holder = new MailItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_mail_box_item, null);
			holder.headIcon = (ImageView) convertView
					.findViewById(R.id.headIV);
			holder.nickName = (TextView) convertView.findViewById(R.id.nickNameTV);
			holder.mailType = (TextView) convertView
					.findViewById(R.id.mailTypeTV);
			holder.content = (TextView) convertView
					.findViewById(R.id.contentTV);
			holder.time = (TextView) convertView.findViewById(R.id.timeTV);
			holder.getButton = (Button) convertView.findViewById(R.id.getBtn);
			holder.songCover = (ImageView) convertView
					.findViewById(R.id.ivSongPicView);
			holder.songName = (TextView) convertView
					.findViewById(R.id.tvSongName);
			holder.praiseNum = (TextView) convertView
					.findViewById(R.id.tvPraiseNum);
			holder.songInfoLayout = (RelativeLayout) convertView.findViewById(R.id.songInfoLayout);
			holder.playState = (ImageView)convertView.findViewById(R.id.playstateView);
			convertView.setTag(holder);
		}

        DownloadTask mail = mails.get(position);

		// The avatar is loaded from getUrl, and a default image path derived from that URL and
		// user_default_icon is passed along with the placeholder drawable.
		ImageLoader.loadWithPlaceholder(holder.headIcon, mail.getUrl(),
				DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.user_default_icon, mail.getUrl()),
				R.drawable.user_default_icon);
		holder.nickName.setText(mail.getArtist());
		// Quality 1 rows hide the button once isCached is true; otherwise the button gets the
		// re-thanks background and empty text, which clears a reward label left by a recycled row.
		if (mail.getQuality() == 1) {
			holder.mailType.setText(AppUtils.getStringRes(R.string.mail_encourage));
			if(mail.isCached()) {
				holder.getButton.setVisibility(View.INVISIBLE);
			} else {
				holder.getButton.setVisibility(View.VISIBLE);
				holder.getButton.setBackgroundResource(R.drawable.mail_re_thanks);
	            holder.getButton.setText("");
			}
		} else {
		    // Other qualities hide the button when progress is 0. Otherwise it reads "+" plus the
		    // progress, on the diamond background when speed is 1 and on the coin background for
		    // any other speed. Example: progress 20 and speed 1 give a diamond button labelled
		    // "+20".
		    if(mail.getProgress() == 0) {
		        holder.getButton.setVisibility(View.INVISIBLE);
		    } else {
		        holder.getButton.setVisibility(View.VISIBLE);
		        if(mail.getSpeed() == 1) {
		            holder.getButton.setBackgroundResource(R.drawable.mail_get_reward_diamond);
		        } else {
		            holder.getButton.setBackgroundResource(R.drawable.mail_get_reward_coin);
		        }
		        holder.getButton.setText("+"+mail.getProgress());
		    }
		    
			holder.mailType.setText(AppUtils.getStringRes(R.string.mail_thansk));
			ImageLoader.loadWithPlaceholder(holder.songCover, mail.getMimeType(),
			        DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, mail.getMimeType()),
			        R.drawable.song_default_icon);
			updatePlayIcon(holder.playState, mail.getSavePath());
			holder.songName.setText(mail.getExtension());
			// Appending "" hands setText text, so the number is never taken as a string resource
			// id.
			holder.praiseNum.setText(mail.getRetries()+"");
		}

		holder.content.setText(mail.getAlbum());
		holder.time.setText(mail.getCoverUrl());
		
		//各种点击事件
		holder.headIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onUserClick(position);
				}
			}
		});
		
		// Name taps report the same user click as avatar taps. Like every listener here, it is set
		// again on each bind, so the captured position is the row now shown and not the one a
		// recycled view last held.
		holder.nickName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onUserClick(position);
				}
			}
		});
		
		// The same button serves as re-thanks in quality-1 rows and as reward in others, and both
		// report onRewardClick.
		holder.getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onRewardClick(position);
                }
            }
        });
		
		holder.songCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onCoverClick(position);
				}
			}
		});
		
		// The icon is not switched on tap; it changes only when the row is bound again, for
		// example after notifyDataSetChanged.
		holder.playState.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onPlayClick(position);
                }
            }
        });
		
		holder.songInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onCoverClick(position);
				}
			}
		});

		return convertView;
	}
	
	@Override
    public void notifyDataSetChanged() {
        // ListView observers must be told on the UI thread, so the caller's thread is compared
        // with the main looper's thread. From any other thread the notification is handed to
        // HeroApplication.postToMainThread.
        Thread currentThread = Thread.currentThread();
        if (currentThread == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            Runnable runnable = () -> notifyDataSetChangedOnUi();
            HeroApplication.postToMainThread(runnable);
        }
    }

    /**
     * Calls BaseAdapter's notification directly and skips the thread check in the override above.
     */
    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

	/**
	 * Only swaps the reference; the ListView redraws after a following notifyDataSetChanged call.
	 */
	public void setMails(List<DownloadTask> mails) {
		this.mails = mails;
	}
}
