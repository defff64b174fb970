/*
 * Builds the player's ongoing notification from two RemoteViews, small and big, and receives the
 * "kuro.player.action" broadcasts its buttons send. register() creates the "player_info" channel
 * and registers the receiver. buildNotification() on the returned instance then fills the views
 * and starts an avatar load, whose end calls refreshUi(). refreshUi() runs updateNotification() on
 * the root activity's UI thread; that sets the play icon and posts the notification with id -1000.
 * onReceive() maps each button id extra to a PlayerManager call, and the close button cancels the
 * same id.
 */
package com.app.hero.ui.onlineplay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.util.LinkedList;

import kotlin.UInt;

import api.NotifyManager;

import app.model5.SongRequest;

import app.overlay.PlayerManager;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.ImageUtils;

/**
 * 在线播放控制器
 * 
 */
public class OnlinePlayerInfoNotifyReceiver extends BroadcastReceiver {

	/**
	 * Null until buildNotification(); later refreshes change this same instance.
	 */
	private RemoteViews smallViews = null;
	/**
	 * Stays null when the SDK version is below 16. updateNotification() then never posts anything.
	 */
	private RemoteViews bigViews = null;
	
	public static void cancelNotification () {
		/**
		 *  取消播放通知
		 */
		Context context = HeroApplication.getInstance();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// -1000 is the same id that updateNotification() posts with.
		notificationManager.cancel(-1000);
	}
	
	/**
	 *  查找textColor
	 */
	private static int findTextColor (ViewGroup parent) {
		// Breadth-first walk: child groups are queued and TextView children are checked. The
		// result is the color of the last non-white TextView met, or 0 if none is found.
		LinkedList<ViewGroup> viewGroupList = new LinkedList<>();
		viewGroupList.add(parent);
		int textColor = 0;
		while (viewGroupList.size() > 0) {
			parent = viewGroupList.getFirst();
			for (int index = 0;index < parent.getChildCount();index ++) {
				if (parent.getChildAt(index) instanceof ViewGroup) {
					viewGroupList.add((ViewGroup) parent.getChildAt(index));
				} else if (parent.getChildAt(index) instanceof TextView) {
					if (((TextView)parent.getChildAt(index)).getCurrentTextColor() != Color.WHITE) {
						textColor = ((TextView) parent.getChildAt(index)).getCurrentTextColor();
					}
				}
			}
			// remove() drops the first equal entry, which is the head just processed.
			viewGroupList.remove(parent);
		}
		return textColor;
	}
	 
	/**
	 *  获取通知栏文字颜色-未知返回 Color.WHITE
	 */
	private static int getNotificationTextColor (Context context) {
		int textColor = Color.WHITE;
		// This notification is built only to read the system's default content layout. If it has
		// no content view, white is returned.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "player_info");
		RemoteViews contentView = builder.build().contentView;
		if (contentView != null) {
			int layoutId = contentView.getLayoutId();
			// Inflated without a parent just to read the text colors the layout applies.
			ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
			if (viewGroup != null) {
				//优先取标题的文字颜色
				if (viewGroup.findViewById(android.R.id.title) != null) {
					textColor = ((TextView)viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
				} else {
					textColor = findTextColor(viewGroup);
				}
			}
		}
		return textColor;
	}
	
	/**
     * 判断两个RGB颜色值的相似程度。原理是计算两个颜色在三维（RGB为三个维度）直角坐标系中的距离，这个距离越小，颜色越相近
     * @param paramInt1 颜色值1
     * @param paramInt2 颜色值2
     */
    private static boolean isColorSimilar(int paramInt1, int paramInt2) {
        // OR-ing with Color.BLACK sets alpha to opaque and leaves the RGB channels unchanged.
        int opaque = Color.BLACK;
        int i = paramInt1 | opaque;
        int j = paramInt2 | opaque;
        int k = Color.red(i)-Color.red(j);
        int m = Color.green(i)-Color.green(j);
        int n = Color.blue(i)-Color.blue(j);
        // Example: black against 0x606060 gives sqrt(3·96²) ≈ 166.3, which is similar. Against
        // 0x808080 it gives ≈ 221.7, which is not.
        boolean result = (Math.sqrt(k*k+m*m+n*n) < 180.0D);
        return result;
    }
	
	 /**
     * 启动系统播放通知
     */
    private void updateNotification() {
    	// Listeners are notified of the state change before and regardless of whether anything is
    	// posted.
    	NotifyManager.getInstance().notifyKey(PlayerManager.STATE_CHANGED_ACTION, null);
    	
		if (bigViews != null) {
			// Play state 2 shows the pause icon; any other state shows the play icon.
			boolean is_playing = PlayerManager.getInstance().getPlayState() == 2 ? true : false;
			if (is_playing) {
				//显示暂停
				bigViews.setImageViewResource(R.id.btn_custom_play,
						R.drawable.app_notification_pause);
			} else {
				//显示播放
				bigViews.setImageViewResource(R.id.btn_custom_play,
						R.drawable.app_notification_play);
			}
		}

		if (smallViews != null) {
			boolean is_playing = PlayerManager.getInstance().getPlayState() == 2 ? true : false;
			if (is_playing) {
				//显示暂停
				smallViews.setImageViewResource(R.id.btn_custom_play,
						R.drawable.app_notification_pause);
			} else {
				//显示播放
				smallViews.setImageViewResource(R.id.btn_custom_play,
						R.drawable.app_notification_play);
			}
		}
		
		Context context = HeroApplication.getInstance();	
		Notification notification = null;
		String channelId = "player_info";
		//创建一个通知
		notification = new NotificationCompat.Builder(context, channelId)
			.setOngoing(true)
			.setPriority(2)
			//设置小图标
			.setSmallIcon(R.drawable.notification_small_icon)
			.build();
		
		// The custom layouts are set straight on the built notification, with bigContentView as
		// the expanded view.
		notification.bigContentView = bigViews;
		notification.contentView = smallViews;
		final int NOTIFICATION_ID                            = -1000;
		
		//通知管理器
		boolean results = bigViews != null && smallViews != null;
		if (results) {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// 点击通知打开播放页面
			Intent intent = new Intent("kuro.player.action");
			intent.setPackage(context.getPackageName());
			intent.putExtra("INTENT_BUTTONID_TAG", -99);
			String rid = PlayerManager.getInstance().getCurrentSongId();
			if (rid != null)
				intent.putExtra("INTENT_RID_TAG", rid);
			intent.putExtra("INTENT_ICOULD_TAG",PlayerManager.getInstance().isCurrentFavorite());

			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;

			// A failing notify is logged, so a refresh cannot crash its caller.
			try {
				nm.notify(NOTIFICATION_ID, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * 如果下载完成的地址与请求的头像地址一致，解码文件并设置头像图标
     */
    private UInt applyAvatarIfMatch(String targetUrl, String url, String url_path, Boolean is_success) {
        // Download callback; it always returns null. Results for any URL other than the one
        // requested are ignored.
        if (targetUrl == null) {
            return null;
        }

        if (url == null || !url.equals(targetUrl)) {
            return null;
        }

        Bitmap avatar = ImageUtils.decodeFilePath(url_path);
        AppLog.getInstance().logDebug("设置头像 2222 " + (avatar != null));

        if (avatar != null) {
            if (smallViews != null) {
                smallViews.setImageViewBitmap(R.id.custom_song_icon, avatar);
            }
            if (bigViews != null) {
                bigViews.setImageViewBitmap(R.id.custom_song_icon, avatar);
            }
        }

        // Runs even when decoding failed, so the notification is still posted, with the default
        // icon.
        refreshUi();
        return null;
    }

    /**
     * 加载头像，本地没有缓存时异步下载
     */
    private void loadAvatar(String url) {
        AppLog.getInstance().logDebug("设置头像 11111");

        DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
        // The cache path comes from the URL. A failed decode of that file triggers a download to
        // the same path, and the callback is checked against the original URL.
        String url_path = dataCacheUtil.getAppImagePath(url);
        Bitmap avatar = ImageUtils.decodeFilePath(url_path);

        if (avatar == null) {
            dataCacheUtil.downloadAsync(url, url_path, (srcUrl, localPath, isSuccess) ->
                    applyAvatarIfMatch(url, srcUrl, localPath, isSuccess));
        } else {
            AppLog.getInstance().logDebug("设置头像 333 ");
            if (smallViews != null) {
                smallViews.setImageViewBitmap(R.id.custom_song_icon, avatar);
            }
            if (bigViews != null) {
                bigViews.setImageViewBitmap(R.id.custom_song_icon, avatar);
            }
            // Cache hit: the icons are set and the notification refreshed at once.
            refreshUi();
        }
    }

    /**
     * 注册广播接收者
     *
     * Android 8.0 适配：
     * - 创建 NotificationChannel
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static OnlinePlayerInfoNotifyReceiver register() {
        // The channel id must match the "player_info" id the builders use. The channel is deleted
        // and then created again with low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "player_info";
            CharSequence channelName = "播放服务";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager notificationManager = (NotificationManager)
                    HeroApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel(channelId);
            notificationManager.createNotificationChannel(channel);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("kuro.player.action");
        OnlinePlayerInfoNotifyReceiver receiver = new OnlinePlayerInfoNotifyReceiver();
        // From Android 13 the receiver is registered as not exported. It still gets this app's own
        // broadcasts, because every intent here is limited to the app's package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            HeroApplication.getInstance().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            HeroApplication.getInstance().registerReceiver(receiver, filter);
        }
        // Callers must keep this instance: the views live in its fields, and buildNotification()
        // and refreshUi() must be called on it.
        return receiver;
    }

    public void refreshUi() {
        // With no root activity the refresh is skipped silently.
        Activity activity = ActivityStackManager.getInstance().getRootActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(this::updateNotification);
    }

    public void loadAvatarOnUiThread(String url) {
        Activity activity = ActivityStackManager.getInstance().getRootActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> loadAvatar(url));
    }

    /**
     * 构建通知栏视图
     */
    public void buildNotification(SongRequest songRequest) {
        // With no root activity the views stay as they were.
        Activity activity = ActivityStackManager.getInstance().getRootActivity();
        if (activity == null) {
            return;
        }

        // 小尺寸通知视图
        smallViews = new RemoteViews(activity.getPackageName(), R.layout.play_view_min_custom_button);
        // On MIUI the background is always transparent; other systems go through the text-color
        // check below.
        if (!AppUtils.isMiui()) {
            if (isTextNotBlack(activity) || isColorSimilar(Color.BLACK, getNotificationTextColor(activity))) {
                smallViews.setInt(R.id.player_info_view, "setBackgroundColor", Color.WHITE);
            } else {
                smallViews.setInt(R.id.player_info_view, "setBackgroundColor", Color.TRANSPARENT);
            }
        } else {
            smallViews.setInt(R.id.player_info_view, "setBackgroundColor", Color.TRANSPARENT);
        }
        smallViews.setInt(R.id.tv_custom_song_name, "setTextColor", Color.BLACK);
        smallViews.setInt(R.id.tv_custom_song_singer, "setTextColor", Color.BLACK);

        // One Intent is reused, and each putExtra replaces the button id before the next
        // PendingIntent is made. The distinct request codes keep the PendingIntents apart, because
        // intents that differ only in extras would match and FLAG_UPDATE_CURRENT would overwrite
        // them. Each button uses the same code in both views.
        Intent intent = new Intent("kuro.player.action");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("INTENT_BUTTONID_TAG", -101);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallViews.setOnClickPendingIntent(R.id.btn_custom_play, pendingIntent);

        intent.putExtra("INTENT_BUTTONID_TAG", -102);
        pendingIntent = PendingIntent.getBroadcast(activity, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallViews.setOnClickPendingIntent(R.id.btn_custom_next, pendingIntent);

        intent.putExtra("INTENT_BUTTONID_TAG", -103);
        pendingIntent = PendingIntent.getBroadcast(activity, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallViews.setOnClickPendingIntent(R.id.btn_custom_close, pendingIntent);

        smallViews.setImageViewResource(R.id.custom_song_icon, R.drawable.song_default_icon);
        smallViews.setTextViewText(R.id.tv_custom_song_singer, songRequest.getCoverUrl());
        smallViews.setTextViewText(R.id.tv_custom_song_name, songRequest.getAlbum());

        // SDK versions 9 and below hide the button panel.
        if (DeviceInfo.getSdkVersion() <= 9) {
            smallViews.setViewVisibility(R.id.btn_custom_panl, View.GONE);
        } else {
            smallViews.setViewVisibility(R.id.btn_custom_panl, View.VISIBLE);
            smallViews.setImageViewResource(R.id.btn_custom_play, R.drawable.app_notification_play);
        }

        // 大尺寸通知视图（Android 4.1+）
        if (DeviceInfo.getSdkVersion() >= 16) {
            bigViews = new RemoteViews(activity.getPackageName(), R.layout.play_view_big_custom_button);
            if (!AppUtils.isMiui()) {
                if (isTextNotBlack(activity) || isColorSimilar(Color.BLACK, getNotificationTextColor(activity))) {
                    bigViews.setInt(R.id.player_info_view, "setBackgroundColor", Color.WHITE);
                } else {
                    bigViews.setInt(R.id.player_info_view, "setBackgroundColor", Color.TRANSPARENT);
                }
            } else {
                bigViews.setInt(R.id.player_info_view, "setBackgroundColor", Color.TRANSPARENT);
            }

            bigViews.setInt(R.id.tv_custom_song_name, "setTextColor", Color.BLACK);
            bigViews.setInt(R.id.tv_custom_song_singer, "setTextColor", Color.BLACK);

            intent = new Intent("kuro.player.action");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("INTENT_BUTTONID_TAG", -100);
            pendingIntent = PendingIntent.getBroadcast(activity, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            bigViews.setOnClickPendingIntent(R.id.btn_custom_prev, pendingIntent);

            intent.putExtra("INTENT_BUTTONID_TAG", -101);
            pendingIntent = PendingIntent.getBroadcast(activity, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            bigViews.setOnClickPendingIntent(R.id.btn_custom_play, pendingIntent);

            intent.putExtra("INTENT_BUTTONID_TAG", -102);
            pendingIntent = PendingIntent.getBroadcast(activity, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            bigViews.setOnClickPendingIntent(R.id.btn_custom_next, pendingIntent);

            intent.putExtra("INTENT_BUTTONID_TAG", -103);
            pendingIntent = PendingIntent.getBroadcast(activity, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            bigViews.setOnClickPendingIntent(R.id.btn_custom_close, pendingIntent);

            bigViews.setImageViewResource(R.id.custom_song_icon, R.drawable.user_default_icon);
            bigViews.setTextViewText(R.id.tv_custom_song_singer, songRequest.getCoverUrl());
            bigViews.setTextViewText(R.id.tv_custom_song_name, songRequest.getAlbum());
            bigViews.setViewVisibility(R.id.btn_custom_panl, View.VISIBLE);
            bigViews.setImageViewResource(R.id.btn_custom_play, R.drawable.app_notification_play);
        }

        // buildNotification() posts nothing itself. The notification appears once the avatar load,
        // cached or downloaded, reaches refreshUi().
        loadAvatarOnUiThread(songRequest.getLabel());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("kuro.player.action")) {
                // A missing extra reads as 0, which matches no branch, so such intents do nothing.
                int buttonId = intent.getIntExtra("INTENT_BUTTONID_TAG", 0);
                if (buttonId == -99) {
                    String rid = intent.getStringExtra("INTENT_RID_TAG");
                    if (rid != null) {
                        boolean isICould = intent.getBooleanExtra("INTENT_ICOULD_TAG", false);
                        OnlinePlayerActivity.start(ActivityStackManager.getInstance().getTopActivity(), rid, isICould);
                    }
                } else if (buttonId == -100) {
                    // 上一首
                    int playState = PlayerManager.getInstance().getPlayState();
                    // Previous and next are skipped when the play state is 4 or 5; play/pause is
                    // never blocked.
                    if (playState != 4 && playState != 5) {
                        PlayerManager.getInstance().playPreviousSong();
                    }
                } else if (buttonId == -101) {
                    // 播放/暂停
                    PlayerManager.getInstance().resumeOrStart();
                } else if (buttonId == -102) {
                    // 下一首
                    int playState = PlayerManager.getInstance().getPlayState();
                    if (playState != 4 && playState != 5) {
                        PlayerManager.getInstance().onNextSong();
                    }
                } else if (buttonId == -103){
                	//关闭
                	PlayerManager.getInstance().pauseSong();
                	// The views are kept after closing, so any later refreshUi() posts the
                	// notification again.
                	PlayerManager.getInstance().releaseAudioFocus();
                	cancelNotification();
                }
            }
        }
    }

    /**
     * 判断通知栏文字颜色是否与黑色差异较大
     */
    private static boolean isTextNotBlack(Context context) {
        // Each call inflates the default layout again to read its color.
        int navigationTextColor = getNotificationTextColor(context);
        return !isColorSimilar(Color.BLACK, navigationTextColor);
    }

}
