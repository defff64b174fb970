/*
 * Searches a keyword video API for the song name passed in the intent, lists the matching videos
 * and plays one in an embedded WebView page. onCreate first prepares the WebView and reads the
 * name. It then runs a WeakAsyncTask whose fetch step calls fetchVideos and whose done step fills
 * the list only while the activity is alive. searchVideos builds the query and parseVideos turns
 * the JSON reply into VideoItem objects, and any failure becomes null so no list is shown. The
 * first video starts at once and tapping a row plays that one.
 */
package com.app.hero.ui.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;

import app.error.NetworkException;
import app.image.ImageLoader;
import app.net.NetworkClient;
import app.task.WeakAsyncTask;
import app.util2.DataCacheUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongMvActivity extends SwipeBackActivity {
	private String songName = null;
	private NetworkClient searchClient = null;
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leadsong_mv_activity);
		// Both must run before the task is launched: playVideo needs webView and searchVideos
		// reads songName.
		initWebView();
		readSongName();
		
		WeakAsyncTask.Companion.<SongMvActivity, ArrayList>factory(this)
		.fetch(SongMvActivity::fetchVideosFor)
		.done((activity, videos) -> showVideosIfActive(activity, videos))
		.launch();
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.song_mv_web);
		// 支持页面交互
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down or moving, the swipe-back layout is told not to
				// intercept, so drags reach the page, and lifting the finger hands interception
				// back. Returning false lets the WebView still handle every event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 请求breakout该事件
					swipeBackLayout.requestDisallowInterceptTouchEvent(false);
				} else {
					// 不breakout该事件
					 swipeBackLayout.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}

	/**
	 * Static, so it works only on the activity instance the task hands back, and it touches no
	 * views once that activity is finishing or destroyed.
	 */
	private static void showVideosIfActive(SongMvActivity activity, ArrayList videos) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.showVideoList(videos);
		}
	}

	private static ArrayList fetchVideosFor(SongMvActivity activity) {
		return activity.fetchVideos();
	}

	/**
	 * null means the search failed and nothing is shown. An empty list shows an empty list and
	 * plays nothing.
	 */
	private void showVideoList(ArrayList<VideoItem> videos) {
		if (videos != null) {
			ListView mvListView = (ListView) findViewById(R.id.mv_list);
			mvListView.setAdapter(new VideoAdapter(videos));
			if (!videos.isEmpty()) {
				playVideo(videos.get(0).getVideoId());
			}
			mvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					playVideo(videos.get(position).getVideoId());
				}
			});
		}
	}

	protected ArrayList<VideoItem> fetchVideos() {
		// Any exception is printed and turned into null, which showVideoList treats as no result.
		try {
			ArrayList<VideoItem> videos = searchVideos();
			if (videos != null) {
				return videos;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	private void playVideo(String videoId) {
		webView.loadData(buildPlayerHtml(videoId), "text/html", "utf-8");
	}

	/**
	 * The id is placed inside a double-quoted JavaScript string within a script element.
	 * Backslashes are doubled first so the later escapes are not doubled again, and quotes and
	 * line breaks are escaped so the id stays inside the string. The characters <, > and & become
	 * hex escapes so text such as a closing script tag cannot end the element, and U+2028 and
	 * U+2029 are escaped too. For example a"b becomes a\"b, and a null id is joined in as the text
	 * null.
	 */
	private String buildPlayerHtml(String videoId) {
		// 转义视频id，防止注入脚本
		String safeVideoId = videoId == null ? null
				: videoId.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
						.replace("<", "\\x3c").replace(">", "\\x3e").replace("&", "\\x26")
						.replace("\n", "\\n").replace("\r", "\\r")
						.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
		StringBuilder sb = new StringBuilder();
		sb.append(
				"<html><body style=\"margin:0;padding:0;\"><div id=\"youkuplayer\" style=\"width:100%;height:100%\"></div>")
				.append("<script type=\"text/javascript\" src=\"https://player.youku.com/jsapi\"></script><script type=\"text/javascript\">")
				.append("player = new YKU.Player(\"youkuplayer\",")// id要匹配
				.append("{client_id:\"YOUR_YOUKU_CLIENT_ID\",vid:\"" + safeVideoId + "\",")// 客户id和视频id
				.append("autoplay: true,embsig: \"VERSION_TIMESTAMP_SIGNATURE\"" + "}); ").append("</script></body></html>");
		return sb.toString();
	}

	@Override
	public void onBackPressed() {
		webView.reload();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Clearing the field after destroy drops the activity's reference to the destroyed
			// view.
			webView.destroyDrawingCache();
			webView.destroy();
			webView = null;
		}
	}

	private void readSongName() {
		Intent intent = getIntent();
		// SONGNAME must be present, because getStringExtra returns null for a missing extra and
		// trim() would then throw.
		songName = intent.getStringExtra("SONGNAME").trim();
	}
	
  // 查询相关的视频
  	private ArrayList<VideoItem> searchVideos() throws NetworkException,
  			UnsupportedEncodingException {
  		StringBuilder sb = new StringBuilder();
  		// Spaces are removed from the name before URL-encoding. At most 10 videos are requested,
  		// in the music category.
  		sb.append("client_id=YOUR_YOUKU_CLIENT_ID")//客户id
  		  .append("&keyword=")
  		  .append(URLEncoder.encode(songName.replaceAll(" ", ""), "UTF-8"))//关键字
  		  .append("&count=10")//返回视频数量
  		  .append("&category="+URLEncoder.encode("音乐","UTF-8"));//类别为音乐
  		// The check runs before any request. Its NetworkException leaves this method and is caught
  		// in fetchVideos.
  		if (!NetworkClient.isNetworkAvailable()) {
  			throw new NetworkException();
  		}
  		if (searchClient == null) {
  			searchClient = new NetworkClient();
  		}
  			// Request and parse failures are printed here and yield null, the same result as a
  			// reply with no total key.
  			try {
  				String resultText = searchClient.sendGet2("https://openapi.youku.com/v2/searches/video/by_keyword.json?"+sb.toString());
  				ArrayList<VideoItem> res = parseVideos(resultText);
  				if (res != null) {
  					return res;
  				}
  		} catch (Exception e) {
  			e.printStackTrace();
  		}

  		return null;
  	}

	// 解析视频信息列表
	private ArrayList<VideoItem> parseVideos(String json) throws JSONException,
			UnsupportedEncodingException {
		if (json == null)
			return null;
		JSONObject object = new JSONObject(json);
		// A reply without total yields null, and total 0 yields an empty list without reading
		// videos.
		if (object.has("total")) {
			// 视频总数
			int videoTotals = object.getInt("total");
			ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
			// 没有查询到视频
			if (videoTotals == 0) {
				return videoList;
			}
			JSONArray videos = object.getJSONArray("videos");
			for (int i = 0; i < videos.length(); i++) {
				JSONObject videoObj = videos.getJSONObject(i);
				VideoItem videoInfo = new VideoItem();
				// Titles are URL-decoded as UTF-8, which also turns + into a space. A missing key
				// or a wrong type in any entry throws JSONException, and the whole list is lost.
				videoInfo.setTitle(URLDecoder.decode(videoObj.getString("title"),
						"utf-8"));
				videoInfo.setVideoId(videoObj.getString("id"));
				videoInfo.setThumbnailUrl(videoObj.getString("thumbnail"));
				videoInfo.setViewCount(videoObj.getInt("view_count"));
				videoInfo.setPublishedDate(videoObj.getString("published"));
				videoList.add(videoInfo);
			}
			return videoList;
		}
		return null;
	}
	class VideoItem {
		private String title = null;
		private String videoId = null;
		private String thumbnailUrl = null;
		private int viewCount = 0;
		private String publishedDate = "";

		public String getThumbnailUrl() {
			return thumbnailUrl;
		}

		public String getTitle() {
			return title;
		}

		public int getViewCount() {
			return viewCount;
		}

		public String getPublishedDate() {
			return publishedDate;
		}

		public String getVideoId() {
			return videoId;
		}

		public void setThumbnailUrl(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setViewCount(int viewCount) {
			this.viewCount = viewCount;
		}

		public void setPublishedDate(String publishedDate) {
			this.publishedDate = publishedDate;
		}

		public void setVideoId(String videoId) {
			this.videoId = videoId;
		}
	}

	/**
	 * 搜索视频列表展示界面适配器
	 */
	class VideoAdapter extends BaseAdapter {
		private ArrayList<VideoItem> videos = null;

		public VideoAdapter(ArrayList<VideoItem> list) {
			this.videos = list;
		}

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoViewHolder vh = null;
			// A recycled row keeps its VideoViewHolder in the tag, so its child views are not
			// looked up again.
			if (convertView != null) {
				vh = (VideoViewHolder) convertView.getTag();
			} else {
				vh = new VideoViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.leadsong_mv_item, null);
				vh.image = (ImageView) convertView.findViewById(R.id.mv_img);
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(vh);
			}
			VideoItem videoInfo = videos.get(position);
			DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
			// The thumbnail is loaded from its URL with a cache path derived from the URL's file
			// name, and song_default_icon is used as the placeholder.
			ImageLoader.loadWithPlaceholder(vh.image, videoInfo.getThumbnailUrl(), cacheUtil.getDataDirPath(cacheUtil.getFileNameFromUrl(videoInfo.getThumbnailUrl())), R.drawable.song_default_icon);
			vh.title.setText(videoInfo.getTitle());
			vh.info.setText("播放次数:" + videoInfo.getViewCount() + "   "
					+ videoInfo.getPublishedDate());
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Off the main thread the notification is posted to the main thread, since list
			// adapters must notify from the UI thread.
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				super.notifyDataSetChanged();
			} else {
				HeroApplication.postToMainThread(this::notifyDataSetChangedOnMain);
			}
		}

		private void notifyDataSetChangedOnMain() {
			// Calls the base implementation directly, because calling the override here would
			// repeat the thread check.
			super.notifyDataSetChanged();
		}
		
		class VideoViewHolder {
			private ImageView image = null;
			private TextView title = null;
			private TextView info = null;
		}
	}
}
