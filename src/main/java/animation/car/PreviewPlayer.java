/*
 * Chooses and hosts one car preview: show looks a keyword up in a listing parsed lazily from a
 * cached file, and showItem builds a frame-based view for page 1 or 2, or an SVGA popup for page
 * 3, then attaches and starts it. When assets are missing it starts a background worker to cache
 * images or download files and reports failure through the callback. The views call back into
 * onClosed, which detaches and stops them and restores the play icon.
 */
package animation.car;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.webview.WebViewController;

import java.util.ArrayList;

import app.download.FileDownloader;
import app.gift2.ListingInfo;
import app.util2.AppLog;
import app.util2.BitmapCache;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.PermissionUtils;
import app.util2.ToastDialogHelper;

import api.RoomApi;

public class PreviewPlayer implements CloseListener {
	private Activity activity = null;//所属activity
	private ViewGroup container = null;//动画播放容器
	private RelativeLayout overlay = null;//svga 动画播放容器
	/**
	 * In mode 1 the containers are shown only while playing and hidden afterwards; modes 1 and 2
	 * both refuse a new preview while one plays.
	 */
	private int mode = 1;
	private RoomApi loader = null;
	private ImageView playButton = null;
	private ArrayList<ListingInfo> items = null;
	private boolean playing = false;
	private boolean started = false;
	private WebViewController.ActionListener callback = null;//预览结束或失败时的回调接口
	public void setPlayerCallback(WebViewController.ActionListener callback){
		this.callback = callback;
	}
	//mode=1 时播放时显示容器，结束后隐藏容器
	public PreviewPlayer(Activity context,ViewGroup container,int end,ImageView playButton){
		activity = context;
		this.container = container;
		this.playButton = playButton;
		mode = end;
	}

    public PreviewPlayer(Activity context, ViewGroup container, RelativeLayout overlay, int end,ImageView playButton){
        activity = context;
        this.container = container;
        this.overlay = overlay;
        mode = end;
        this.playButton = playButton;
    }

	/**
	 * Downloads into a .tmp sibling and moves it into place only when resumeDownload returns 1; a
	 * leftover .tmp marks an interrupted download, so it is resumed even if the final file exists.
	 */
	private void download(String item){
		if (item == null || item.trim().length() == 0){
			return ;
		}
		String file = DataCacheUtil.INSTANCE.getCarAnimPath(item);
		String tmpfile = file + ".tmp";
		// 文件不存在或存在未完成的临时文件时下载
		if(!DataCacheUtil.INSTANCE.fileExists(file) || DataCacheUtil.INSTANCE.fileExists(tmpfile)) {
            FileDownloader downloader = new FileDownloader(null);
            try {
                AppLog.logKlog("下载座驾:"+item);
                int status = downloader.resumeDownload(item, tmpfile);
                if (status == 1) {
                    DataCacheUtil.INSTANCE.moveFile(tmpfile,file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * started keeps to one worker thread; loadItems clears it when done, so a later miss can start
	 * another.
	 */
	private void startWorker(){
		if (started){
			return ;
		}
		started = true;
		new Thread(() -> {
            loadItems();
        }).start();
	}

	/**
	 * Parses the listing only while items is empty and the file exists, then returns the first
	 * entry whose keyword equals item; a null item or no match gives null.
	 */
	private ListingInfo findItem(String item){
        final String file = CacheKeys.pathProvider.getDirectory();
		if (items==null || items.size()<=0){
			if (DataCacheUtil.INSTANCE.fileExists(file)){
				// 初始化数据加载对象
				if (loader==null) {
                    loader = new RoomApi();
                }
				items = loader.parseCarAnimations(DataCacheUtil.INSTANCE.readText(file));
			}
		}
		if (items!=null && items.size()>0){
			for (int k=0; k<items.size(); ++k) {
				if (item == null || !item.equals(items.get(k).getKeyword()))
				{
					continue;
				}
				return items.get(k);
			}
		}
		return null;
	}

	private void loadItems(){
		if (loader == null){
			loader = new RoomApi();
		}
		// Works only from a listing findItem has already parsed; page 1 and 2 entries get their
		// images cached, page 3 entries get their animation file downloaded.
		if (items!=null && items.size()>0){
			for (int k=0; k<items.size(); ++k){
				ListingInfo item = items.get(k);
				if (item.getPage()==1 || item.getPage()==2){
					loader.cacheImages(item.getTags());
				}else if (item.getPage() == 3){
					download(item.name);
				}
			}
		}
		started = false;
	}
	
	public boolean show(String item,int top,int height,boolean finish){
		if ((mode == 1 || mode == 2) && playing){
			return true;
		}
		return showItem(findItem(item),top,height,finish);
	}
	
	// 显示预览
	public boolean showItem(ListingInfo item,int top,int height,boolean finish) {
		if ((mode == 1 || mode == 2) && playing){
			return true;
		}
		if (item !=null){
			if (item.getPage() == 1 || item.getPage() == 2){
				ArrayList<String> tags = item.getTags();
				if (tags!=null && tags.size()>0){
					AnimationView viewer = null;
					if (item.getPage() == 1){
						viewer = new CarRoundView(activity, top);
					}else if (item.getPage() == 2){
						viewer = new MiniLightView(activity, top);
					}
					if (viewer!=null){
						viewer.load(tags, top, height);
						// isPlaying here means the frames loaded; if not, the worker fetches them
						// for a later attempt and this call falls through to the failure path.
						if (viewer.isPlaying()) {
							playing = true;
							viewer.setListener(this);
							if(mode == 1) {
								container.setVisibility(View.VISIBLE);
							}
							container.addView(viewer);
							viewer.start();
							return true;
						}else{
							startWorker();
						}
					}
				}
			}else if (item.getPage() == 3){
				if (item.name!=null){
					SvgaPopup svgaPopup = new SvgaPopup(activity);
					ArrayList<String> tags = new ArrayList<String> ();
					tags.add(item.name);
					svgaPopup.setFixedSize(finish);
					svgaPopup.setListener(this);
					svgaPopup.load(tags, top, height, item.count);
					if (svgaPopup.isLoading()) {
						playing = true;
                        if (overlay != null) {
							if (mode == 1) {
								overlay.setVisibility(View.VISIBLE);
							}
                            overlay.addView(svgaPopup);
                        }else if(container != null) {
                        	if(mode == 1) {
                        		container.setVisibility(View.VISIBLE);
                        	}
                        	container.addView(svgaPopup);
                        }

						// If onError already ran inside load, its onClosed came while playing was
						// still false and was ignored; this resends it now that playing is set.
						svgaPopup.notifyIfIdle();
						return true;
					}else{
						startWorker();
					}
				}
			}
		}
		// Failure path: hide the containers in mode 1, show the play icon, clear playing and tell
		// the callback; the toast appears only when the storage permission request returns true.
		if(mode == 1 && container!=null) {
			container.setVisibility(View.INVISIBLE);
		}
        if (mode == 1 && overlay != null) {
            overlay.setVisibility(View.INVISIBLE);
        }
		if (playButton!=null){// 显示播放图标
			playButton.setBackgroundResource(R.drawable.icon_play);
		}
		playing = false;
        if (callback!=null){
            callback.onCancel();
			if (PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.CarAm,null)){
				ToastDialogHelper.showShortToast("暂不支持预览");
			}
        }
		return false;
	}
	
	public void clear(){
		if (container!=null) {
			container.removeAllViews();
		}
		if (overlay!=null){
			overlay.removeAllViews();
		}
	}
	
	public boolean showAt(String item, int top, int height) {
		// finish true makes an SVGA popup use the fixed screen size.
		return show(item, top, height, true);
	}
	
	@Override
	public void onClosed(View view){//关闭预览
		// The playing check turns repeated or late closes into no-ops.
		if (view==null || !playing) {
			return ;
		}
		playing = false;
		// With a finishing activity or no container, only playing is cleared and the view stays
		// attached.
		if (container == null || activity.isFinishing()){
			return ;
		}
		if (callback != null)
        {
            callback.onCancel();
        }
		if (mode == 1 && container!=null){
			container.setVisibility(View.INVISIBLE);
		}
        if (mode == 1 && overlay != null) {
            overlay.setVisibility(View.INVISIBLE);
        }
        if (overlay!=null){
			overlay.removeView(view);
		}
		container.removeView(view);
        if (view instanceof AnimationView)
        {
            ((AnimationView) view).stop();
        }else if (view instanceof SvgaPopup)
        {
            ((SvgaPopup) view).stop();
        }
		if (playButton!=null){// 显示播放图标
			playButton.setBackgroundResource(R.drawable.icon_play);
		}
		// Calls init on the BitmapCache singleton that the views and loadItems fill.
		BitmapCache.getInstance().init();
	}
}
