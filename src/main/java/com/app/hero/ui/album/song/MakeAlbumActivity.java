/*
 * Screen for creating a new album or editing an existing one, chosen by the "isModifyAlbum" intent
 * extra. onCreate reads the extras, builds the title bar and form, and in edit mode either fills
 * the form from a passed detail object or loads it on a background task. The cover comes from a
 * camera/gallery dialog, and the song list comes back from MySongActivity; both arrive through
 * onActivityResult. Submitting validates the form, then runs publishAlbum or modifyAlbum through
 * WeakAsyncTask. Each background method returns a Message whose what code handleResultMessage
 * dispatches on, provided the activity is still alive.
 */
package com.app.hero.ui.album.song;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.MyProductionFragment;
import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.DragListView;
import com.app.hero.ui.me.MyAlbumActivity;
import com.app.hero.ui.me.MySongActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import api.AlbumApi;

import app.album.ContentPathResolver;
import app.async.function.Consumer;
import app.download2.AccountDbManager;
import app.download2.ImagePicker;
import app.emoji.bean.ScanOptions;
import app.emoji.bean.UserProfile;
import app.error.NetworkException;
import app.image.ImageLoader;
import app.order.Item;
import widget.SongListAdapter;
import app.task.WeakAsyncTask;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 修改专辑 制作专辑
 */
public class MakeAlbumActivity extends SwipeBackActivity implements
		View.OnClickListener, SongListAdapter.SongRemoveListener {    //SongRemoveListener 歌曲删除回调

	/**
	 * These six codes are Message.what values produced by loadAlbumDetail, publishAlbum and
	 * modifyAlbum and read only by handleResultMessage, so they must stay distinct. 222 is also
	 * used as a request code in onClick, but that reaches onActivityResult instead.
	 */
	private final int MSG_PUBLISH_OK 	= 111;		//制作专辑成功
	private final int MSG_PUBLISH_FAIL 	= 222;		//制作专辑失败

	private final int MSG_DETAIL_OK 	= 333;		//加载专辑详情成功
	private final int MSG_DETAIL_FAIL 	= 444;		//加载专辑详情失败

	private final int MSG_MODIFY_OK 	= 555;		//修改专辑成功
	private final int MSG_MODIFY_FAIL 	= 666;		//修改专辑失败

	private ImageView coverImage = null;			//封面图
	private ImageView modifyCoverIcon = null;		//修改封面提示
	
	private EditText nameEdit = null;				//专辑名称输入框
	private EditText describeEdit = null;			//专辑描述输入框

	private TextView nameLimitTV = null;			//名称输入字数
	private TextView describeLimitTV = null;		//描述输入字数
	private TextView topRightTV = null;				//标题右侧发送TV

	private DragListView songListView = null;		//专辑歌曲列表
	private SongListAdapter songAdapter = null;		//列表适配器
	/**
	 * Shared song list. onActivityResult and onSongRemoved change it in place. buildSongIds and
	 * the count check in submitAlbum read it. The adapter is given this reference when first
	 * created.
	 */
	private ArrayList<Item> songs = null;		//列表数据

	/**
	 * Request codes passed to ImagePicker. onActivityResult treats any other code with RESULT_OK
	 * as the song list returning.
	 */
	private final int REQUEST_CODE_CAMERA = 3020;	//相机调用
	private final int REQUEST_CODE_GALLERY = 3021;	//相册调用

	/**
	 * Null until an image is picked. It is passed as the cover to both makeAlbum and updateAlbum.
	 */
	private String coverPath = null;				//封面图本地路径
	/**
	 * Set in submitAlbum before the task starts and reset in the finally block of publishAlbum or
	 * modifyAlbum on the background thread.
	 */
	private boolean submitting = false;				//是否提交中
	private AlbumApi albumService = null;
	private String userId = null;

	private boolean isModifyAlbum;		//是否是修改专辑
	private UserProfile albumDetail = null;	//专辑详细信息
	private String albumCode = null;
	private String albumTag = null;

	private String albumId = null;
	/**
	 * Sent back to the caller as the "hasModifyAlbum" extra after a successful edit.
	 */
	private boolean hasModifyAlbum = false;
	
	//加载专辑详细信息
	private Message loadAlbumDetail() {
		// Runs on the background thread through loadAlbumDetailRequest. It stores the fetched
		// detail in albumDetail and copies its tag, code and songs. A null detail or a
		// NetworkException both yield MSG_DETAIL_FAIL. The service is created lazily and reused by
		// publish and modify.
		Message msg = Message.obtain();
		if (albumService == null) {
			albumService = new AlbumApi();
		}
		try {
			albumDetail = albumService.getAlbumDetail(albumId, userId);
			if (albumDetail != null) {
				//保存专辑标签
				albumTag = albumDetail.getCity();
				//保存专辑标识
				albumCode = albumDetail.getToken();
              //专辑歌曲列表
				if (albumDetail.getFriends() != null) {
					// The list is replaced only when the detail carries one; otherwise the empty
					// list from initViews stays.
					songs = albumDetail.getFriends();
				}
				
				msg.what = MSG_DETAIL_OK;
			} else {
				msg.what = MSG_DETAIL_FAIL;
			}
		} catch (NetworkException e) {
			msg.what = MSG_DETAIL_FAIL;
		}
		return msg;
		
	}

	//发布专辑
	private Message publishAlbum(String albumName, String describe) {
		// Background request for a new album. The server result "0" means success. Any other
		// string, including null, becomes MSG_PUBLISH_FAIL with that string in obj, which
		// handleResultMessage shows as the error. A NetworkException leaves obj null, so the
		// generic text is shown.
		Message msg = Message.obtain();
		if (albumService == null) {
			albumService = new AlbumApi();
		}
		try {
			// A blank description such as "   " trims to length 0 and is replaced by the default
			// sentence.
			if (describe == null || describe.trim().length() == 0) {
				describe = "我制作了一张新专辑，快来听听吧！";
			}
            //制作专辑
			String result = albumService.makeAlbum(userId, albumName, describe, coverPath, buildSongIds());
			if (result == null || !result.equals("0")) {
				msg.what = MSG_PUBLISH_FAIL;
				msg.obj = result;
			} else {
				msg.what = MSG_PUBLISH_OK;
			}
		} catch (NetworkException e) {
			msg.what = MSG_PUBLISH_FAIL;
		} finally {
			// Runs on success, failure and exception alike, so a later tap can submit again.
			submitting = false;
		}
		return msg;
	}

	//修改专辑
	private Message modifyAlbum(String albumName, String describe) {
		// Same flow as publishAlbum, but it sends albumId to updateAlbum and reports the
		// MSG_MODIFY codes.
		Message msg = Message.obtain();
		if (albumService == null) {
			albumService = new AlbumApi();
		}
		try {
			if (describe == null || describe.trim().length() == 0) {
				describe = "我制作了一张新专辑，快来听听吧！";
			}
            //修改专辑
			String result = albumService.updateAlbum(albumId, albumName, describe, coverPath, buildSongIds());
			if (result == null || !result.equals("0")) {
				msg.what = MSG_MODIFY_FAIL;
				msg.obj = result;
			} else {
				msg.what = MSG_MODIFY_OK;
			}
		} catch (NetworkException e) {
			msg.what = MSG_MODIFY_FAIL;
		} finally {
			submitting = false;
		}
		return msg;
	}
	
	//照片来源列表数据
	private ArrayList<ScanOptions> buildPhotoSourceOptions() {
		// Index 0 (camera) and index 1 (album) must match the branches in showCoverPicker's
		// listener.
		ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
		String creame = AppUtils.getStringRes(R.string.creame);
		items.add(new ScanOptions(0, creame));
		String phoneAlbum = AppUtils.getStringRes(R.string.phone_album);
		items.add(new ScanOptions(1, phoneAlbum));
		return items;
	}

	//专辑中歌曲id以逗号分割
	private String buildSongIds() {	
		// Joins the product codes of non-null items whose on-sale flag is set, each followed by a
		// comma, then drops the last comma. For example, codes A, B and C with B not flagged give
		// "A,C," and then "A,C". An exception on one item skips only that item.
		StringBuffer idBuffer = new StringBuffer();
		if (songs != null) {
			for (int i = 0; i < songs.size(); i++) {
				try {
					Item item = songs.get(i);
					if (item != null) {
						if (item.isOnSale()) {
							idBuffer.append(item.getProductCode()+",");
						}
					}
				} catch (Exception e) {
					
				}
			}
			// An empty buffer returns null here, so the substring below is never asked for length
			// minus one on an empty string.
			if (idBuffer.toString() == null
					|| idBuffer.toString().trim().equals("")) {
				return null;
			}
			return idBuffer.toString().substring(0, idBuffer.toString().length()-1);
		}
		return null;
	}
	
	//标记已选择的歌曲,见buildSongIds()
	private void markSongsSelected() {
		// Flags every item as on sale so buildSongIds includes all of them. fillAlbumInfo calls it
		// after the detail is available.
		if (songs != null) {
			for (int i = 0; i < songs.size(); i++) {
				try {
					Item item = songs.get(i);
					if (item != null) {
						item.setOnSale(true);
					}
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	//初始化标题栏
	private void initTitleBar() {
		TextView title = (TextView)findViewById(R.id.titleTV);
		// The heading depends on the mode read in onCreate, which is why initTitleBar must run
		// after the extras are read.
		if (isModifyAlbum) {
			title.setText("编辑专辑");
		} else {
			title.setText("制作专辑");
		}	
		
		View topLeftLL = findViewById(R.id.topLeftLayout);
		topLeftLL.setVisibility(View.VISIBLE);
		topLeftLL.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		//标题右侧发送
		topRightTV = (TextView)findViewById(R.id.topRightTV);
		topRightTV.setVisibility(View.VISIBLE);
		topRightTV.setText("发送");
		// The send area and the cover area both route to onClick, which tells them apart by view
		// id.
		findViewById(R.id.topRightLayout).setOnClickListener(this);
		//专辑封面添加
		findViewById(R.id.cover_layout).setOnClickListener(this);
	}

	//初始化视图
	private void initViews() {
		TextView describe = (TextView)findViewById(R.id.albumSongCountDes);
		if (describe != null) {
			// The hint shows AppUtils.maxRetryCount as the minimum and AppUtils.maxListSize as the
			// maximum song count.
			describe.setText(String.format("（最少%d 最多%d）", AppUtils.maxRetryCount, AppUtils.maxListSize));
		}
		// Starts empty; onCreate may replace it afterwards in edit mode.
		songs = new ArrayList<Item>();
		//专辑封面图
		coverImage = (ImageView)findViewById(R.id.album_cover_iv);
        //专辑封面编辑
		modifyCoverIcon = (ImageView)findViewById(R.id.modify_album_cover_iv);
        //修改专辑时显示
		if (isModifyAlbum) {
			// In edit mode the edit icon shows from the start; in create mode it appears only
			// after a cover is accepted.
			modifyCoverIcon.setVisibility(View.VISIBLE);
		}
		//‘专辑名称’输入字数
		nameLimitTV = (TextView)findViewById(R.id.name_limit_tv);
        //‘专辑介绍’输入字数
		describeLimitTV = (TextView)findViewById(R.id.describe_limit_tv);
        //专辑名称输入
		nameEdit = (EditText)findViewById(R.id.album_name_et);
		
		nameEdit.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s != null)
				{
                  //是否超过规定字数
					if (s.length() > 20) {
						nameLimitTV.setTextColor(0xffec6c64);
					} else {
						nameLimitTV.setTextColor(0xffcccccc);
					}
					nameLimitTV.setText(s.length()+"/20");
				}				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{			
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
       //专辑介绍输入
		describeEdit = (EditText)findViewById(R.id.album_describe_et);
		describeEdit.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s != null)
				{
				  //是否超过介绍规定字数
					if (s.length() > 120)
					{
						describeLimitTV.setTextColor(0xffec6c64);
					} else {
						describeLimitTV.setTextColor(0xffcccccc);
					}
					describeLimitTV.setText(s.length()+"/120");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
								
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
						
			}
		});
		songListView = (DragListView)findViewById(R.id.draglistview);	
        //添加专辑歌曲
		findViewById(R.id.add_album_song_layout).setOnClickListener(this);	
	}

	
	private void handleResultMessage(Message msg) { 		
		// Publish success sets refresh flags on other screens and finishes. Modify success does
		// the same and also returns RESULT_OK. Failures toast the server text or a default
		// message, and detail success fills the form.
		if (msg == null) {
			return;
		}
		if (msg.what == MSG_PUBLISH_OK) {
			// Static flags that the other screens read to reload their album data.
			MyProductionFragment.refreshPending = true;
			UserSpaceInfoActivity.needRefreshOnResume = true;
			MyAlbumActivity.needRefresh = true;			
			finish();
		} else if (msg.what == MSG_PUBLISH_FAIL) {
			// obj holds the non-"0" server result, or null after a NetworkException; null or blank
			// falls back to the default text.
			String err = (String)msg.obj;
			if (err == null || err.trim().length() == 0) {
				err = "制作专辑失败";
			}			
			ToastDialogHelper.showFailToast(err);			
		} else if (msg.what == MSG_DETAIL_OK) {
            //填装专辑信息
			fillAlbumInfo();
		} else if (msg.what == MSG_DETAIL_FAIL) {
			ToastDialogHelper.showFailToast("加载专辑详情失败");
		} else if (msg.what == MSG_MODIFY_OK) {
			MyProductionFragment.refreshPending = true; 
			UserSpaceInfoActivity.needRefreshOnResume = true;
			hasModifyAlbum = true;
			// The result intent is read by the screen that started this one for a result.
			Intent intent = new Intent();
			intent.putExtra("hasModifyAlbum", hasModifyAlbum);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (msg.what == MSG_MODIFY_FAIL) {
			String err = (String)msg.obj;
			if (err == null || err.trim().length() == 0) {
				err = "修改专辑失败";
			}
			ToastDialogHelper.showFailToast(err);
		}
	}
    
    private static void onPublishResult(MakeAlbumActivity activity, Message msg){
        // Done callback for publishing. It returns early if the activity is finishing or
        // destroyed, so no view or dialog is touched; otherwise it closes the loading dialog
        // before dispatching.
        if(activity.isFinishing() || activity.destroyed){
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleResultMessage(msg);
    }

    private void submitAlbum(){
        // Validation comes before the submitting check, so the toasts show even while a request is
        // running.
        String name = nameEdit.getText().toString();
        if (name == null || name.trim().length() == 0) {
            ToastDialogHelper.showFailToast("请编辑专辑名称");
            return;
        }

        // Two songs, for example, give the toast and no request. Only the lower bound is checked
        // here.
        if (songs == null || songs.size() < 3) {
            ToastDialogHelper.showFailToast("专辑歌曲数目最少为3首");
            return;
        }

        // Ignores repeated taps until the background method clears the flag.
        if(submitting) return;
        submitting = true;
        String description = describeEdit.getText().toString();
        if (isModifyAlbum) { //修改专辑
            // The pre-execute step shows a loading dialog whose cancel action cancels this
            // builder. The async step runs modifyAlbum off the UI thread, and the done callback
            // handles the Message. name and description are read from the views before the task
            // starts.
            WeakAsyncTask.AsyncBuilder<MakeAlbumActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
            builder.setPreExecute((Consumer<MakeAlbumActivity>) (ctx) -> {
                runLoadTaskOn(builder, ctx);
            }).setAsyncExec((ctx) -> {
                return modifyAlbumRequest(name, description, ctx);
            }).setDoneCallback((activity, msg) ->{
                onModifyResult(activity, msg);
            }).start();
        }else { //制作专辑
            WeakAsyncTask.AsyncBuilder<MakeAlbumActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
            builder.setPreExecute((Consumer<MakeAlbumActivity>) (ctx) -> {
                runSubmitTaskOn(builder, ctx);
            }).setAsyncExec((ctx) -> {
                return publishAlbumRequest(name, description, ctx);
            }).setDoneCallback((activity, msg) ->{
                onPublishResult(activity, msg);
            }).start();
        }
    }

    /**
     * Done callback for the detail load, with the same finishing and destroyed guard as
     * onPublishResult.
     */
    private static void onLoadDetailResult(MakeAlbumActivity activity, Message msg){
        if(activity.isFinishing() || activity.destroyed){
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleResultMessage(msg);        
    }

    private static void onModifyResult(MakeAlbumActivity activity, Message msg){
        if(activity.isFinishing() || activity.destroyed){
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleResultMessage(msg);
    }

    /**
     * Cancel action attached to the loading dialog, so closing the dialog cancels the running
     * task.
     */
    private static void runLoadTask(WeakAsyncTask.AsyncBuilder builder){
        builder.cancel();
    }

    private static void runLoadTaskOn(WeakAsyncTask.AsyncBuilder builder, MakeAlbumActivity activity){
        activity.showLoadingDialog(() -> runLoadTask(builder));
    }

    /**
     * The activity arrives as the task's context argument instead of being captured by the lambda.
     */
    private static Message modifyAlbumRequest(String name, String description, MakeAlbumActivity activity){
        return activity.modifyAlbum(name, description);
    }

    private static void runSubmitTask(WeakAsyncTask.AsyncBuilder builder){
        builder.cancel();
    }

    private static void runSubmitTaskOn(WeakAsyncTask.AsyncBuilder builder, MakeAlbumActivity activity){
        activity.showLoadingDialog(() -> runSubmitTask(builder));
    }

    private static Message publishAlbumRequest(String name, String description, MakeAlbumActivity activity){
        return activity.publishAlbum(name, description);
    }

    private static void beginLoadingDetail(MakeAlbumActivity activity){
        // The detail-load dialog gets no cancel action.
        activity.showLoadingDialog(null);
    }

    private static Message loadAlbumDetailRequest(MakeAlbumActivity activity){
        return activity.loadAlbumDetail();
    }

	private void fillAlbumInfo() {
		// Name, description and cover come from getNickname, getEmail and getAvatarUrl on the
		// detail object. The cursor is moved to the end of the name.
		if (albumDetail != null) {
            //专辑名称
			nameEdit.setText(albumDetail.getNickname());
			nameEdit.setSelection(nameEdit.getText().toString().length());
            //专辑简介
			describeEdit.setText(albumDetail.getEmail());
            //专辑封面图片
			String cacheKey = DataCacheUtil.INSTANCE.getDefaultImagePath(
					R.drawable.song_default_icon, albumDetail.getAvatarUrl());
			ImageLoader.loadWithPlaceholder(coverImage,
					albumDetail.getAvatarUrl(), cacheKey,
					R.drawable.song_default_icon);
		}
		//专辑音乐列表
		markSongsSelected();
		refreshSongAdapter();		
	}

	//刷新专辑列表
	private void refreshSongAdapter() {
		// The adapter is built once, over the current songs list and with this activity as the
		// remove listener; later calls only notify it.
		if (songAdapter == null) {
			songAdapter = new SongListAdapter(this, songs, this);
			songListView.setAdapter(songAdapter);
		} else {
			songAdapter.notifyDataSetChanged();
		}		
	}
	//选择封面图片来源：拍照/相册
	private void showCoverPicker() {
		// 显示选择框
		IosListDialog dlg = new IosListDialog(this, null);
		IndexSelectListener ls = new IndexSelectListener()
		{
			@Override
			public void onIndexSelected(int index)
			{
				// 拍照
				if (index == 0)
				{
					// The camera writes to a file under the path from CacheKeys, so it needs
					// available storage; otherwise a warning is shown instead.
					if (SongFileUtils.isStorageAvailable())
					{
						openCamera();
					} else
					{
						ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
					}
				} else if (index == 1)
				{
					openGallery();
				}
			}
		};
		dlg.setItems(buildPhotoSourceOptions());
		dlg.setListener(ls);
		dlg.show();
	}

	//歌曲删除回调,刷新列表
	@Override
	public void onSongRemoved(int position) {
        // Removing from the shared list updates what buildSongIds sends and what the minimum-count
        // check sees.
        if (songs != null) {
            songs.remove(position);
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only RESULT_OK is handled, so a cancelled pick leaves the cover and songs unchanged.
		if (resultCode == Activity.RESULT_OK) 
		{
			//专辑封面返回
			if (requestCode == REQUEST_CODE_GALLERY || requestCode == REQUEST_CODE_CAMERA) 
			{
				if (requestCode == REQUEST_CODE_GALLERY) 
				{
                  //处理图片地址
					if (data != null) 
					{
						Uri uri = data.getData();
                      //选择的文件位置
						coverPath = ContentPathResolver.getInstance().getPath(uri);
					}
				} else 
				{
					//相机拍照文件
					Uri uri = Uri.fromFile(new File(CacheKeys.getDefaultFilePath()));
					// Reads back the same file path that openCamera gave the camera.
					coverPath = ContentPathResolver.getInstance().getPath(uri);
				}
				
				if (coverPath != null) 
				{
                  //限制图片大小
					if (SongFileUtils.isFileAtLeast(PrefsHelper.getLongPref(AppUtils.getStringRes(R.string.SP_KEY_ALBUM_SONG_COVER), 3*1024*1024L), coverPath)) 
					{
						ToastDialogHelper.showFailToast("图片太大，请重新选择");
					} else 
					{
                      //是否已在应用存储目录中
						boolean inStoragePath = coverPath.contains(CacheKeys.getCacheDir());
                      //复制到缓存目录
						String cachePath = ContentPathResolver.getInstance().copyPathToCache(coverPath, inStoragePath);
						//载入drawable显示专辑图片
						coverImage.setImageDrawable(ImageUtils.loadDrawableFile(cachePath));
						// 显示专辑封面修改
						modifyCoverIcon.setVisibility(View.VISIBLE);
					}
				} else 
				{
					ToastDialogHelper.showFailToast("图片选取失败");
				}
			} 
			else 
			{
                if (data != null) 
				{
                  //传递Bundle体
					Bundle bundle = data.getBundleExtra("listBundle");
                  //专辑歌曲列表
					ArrayList<Item> list = (ArrayList<Item>) bundle.getSerializable("chorusSongList");
					if (list != null) 
					{
                      //首先清空歌曲列表
						if (songs != null) 
						{
							// The list is cleared and refilled in place, so the adapter keeps
							// seeing the same object.
							songs.clear();
						}
                      
						for (int i = 0; i < list.size(); i++) 
						{
							songs.add(list.get(i));
						}
					}	
					refreshSongAdapter();					
				}
            }
		}
		// The superclass is called after this screen's own handling, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
		
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
        setContentView(R.layout.make_album_activity_layout);
		Intent intent = getIntent();
		isModifyAlbum = intent.getBooleanExtra("isModifyAlbum", false);
		albumId = intent.getStringExtra("albumId");		
		albumDetail = (UserProfile)intent.getSerializableExtra("albumDetailResInfo");
		
		userId = AccountDbManager.getInstance().getCurrentUserId();
		
        //初始化标题栏
		initTitleBar();
		//初始化视图
        initViews();
        
		// Edit mode without a passed detail loads it in the background behind a dialog. Edit mode
		// with a detail fills the form at once, and create mode does nothing further.
		if (isModifyAlbum && albumDetail == null) {  //如果是修改专辑
			  WeakAsyncTask.AsyncFactory.<MakeAlbumActivity, Message>create(this).setPreExecute((ctx) -> beginLoadingDetail(ctx))
              .setAsyncExec((ctx) -> loadAlbumDetailRequest(ctx)).setDoneCallback((ctx, msg) -> onLoadDetailResult(ctx, msg)).start();
		}else if(isModifyAlbum && albumDetail != null){
			// Replaces the intent's albumId with the detail's getUserId value, which modifyAlbum
			// then sends.
			albumId = albumDetail.getUserId();
			if (albumDetail.getFriends() != null) {
				songs = albumDetail.getFriends();
			}
			fillAlbumInfo();	
		}
    }
    
    private void openGallery() {
		//调用图库选择
    	ImagePicker.pickFromAlbum(this, REQUEST_CODE_GALLERY);
	}
	private void openCamera() {
		// 调用系统相机
		String path = CacheKeys.getDefaultFilePath();
		// This path is the one onActivityResult reads for the camera result.
		ImagePicker.pickFromCamera(this, path, REQUEST_CODE_CAMERA);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_album_song_layout) {
			// Passes the current songs to MySongActivity. Its result matches neither cover code,
			// so it is handled in the song branch of onActivityResult.
			MySongActivity.start(this,songs,222);
		}else if(id == R.id.cover_layout)
		{
			showCoverPicker();
		}else if(id == R.id.topRightLayout)
		{
			 submitAlbum();
		}
    }

	@Override
	public void finish() {
		// Only delegates to the superclass.
		super.finish();
	}
}
