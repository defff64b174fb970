/*
 * Shows a swipeable full-screen pager over a list of image paths passed in album_list, starting at
 * start_pos, and lets the user delete images from that list. onCreate shows a thumbnail of the
 * start image in a placeholder and posts a delayed message to pagerHandler; after 300 ms
 * onPagerReady builds the pager and hides the placeholder. Deleting goes through onClick,
 * onDelete, a confirmation dialog and then deletePicture, which edits imagePaths, rebuilds the
 * adapter and keeps currentPos inside the list. The dataChanged flag decides in
 * sendResultIfChanged whether the remaining paths are returned, which happens on back, on a
 * qualifying tap and when the list becomes empty.
 */
package com.app.hero.ui.album;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.overlay.PlayerManager;
import app.room.callback.PlayerStateListener;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.ImageUtils;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.ShareWeiboActivity;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.MyViewPager;

import album.HorizontalAlbumAdapter;
import album.PhotoPagerAdapter;
import album.PhotoPagerAdapter2;

import java.util.ArrayList;

public class AlbumShareEditActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener, ViewPager.OnPageChangeListener, PhotoPagerAdapter.PhotoPagerCallback, View.OnTouchListener, HorizontalAlbumAdapter.DeleteListener, PlayerStateListener {
	private final int RESULT_NET_ERROR       = -1;
	private final int RESULT_DELETE_OK       = 0;
	private final int RESULT_DELETE_FAIL     = 1;
	private final int RESULT_UPLOAD_NET_ERROR = 4;
	private final int RESULT_UPLOAD_OK        = 5;
	private final int RESULT_UPLOAD_FAIL      = 6;
	
	/**
	 * Delay in milliseconds before pagerHandler builds the pager.
	 */
	private static final long delayMillis = 300;

	private int startPos = 0;
	private ArrayList<String> imagePaths = null;
	/**
	 * Updated in onPageSelected and used by the delete button as the index to remove.
	 */
	private int currentPos = 0;

	private LinearLayout progressLayout = null;
	private MyViewPager viewPager = null;
	private ImageView defaultPicView = null;
	private PhotoPagerAdapter2 adapter = null;

	private GestureDetector gestureDetector = null;
	/**
	 * Set by any deletion; while it is false, closing the screen leaves the result untouched.
	 */
	private boolean dataChanged = false;
	private ImageView delPicView = null;
	/**
	 * Time of the last accepted delete, read by deletePicture's repeat guard.
	 */
	private long lastClickTime = 0;
	Handler resultHandler = new Handler(Looper.getMainLooper()) {
        // Ignores messages once the activity is destroyed, then hides the progress layout and
        // shows a toast for each listed code in msg.what. The delete-success branch removes the
        // item at currentPos and adjusts the position the same way deletePicture does.
        public void handleMessage(android.os.Message msg) {
        	if (destroyed) {
        		return;
        	}

        	progressLayout.setVisibility(View.GONE);
        	
        	switch (msg.what) {
        	case RESULT_NET_ERROR:
        		ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
        		break;
        	case RESULT_DELETE_OK:
        		dataChanged = true;
        		ToastDialogHelper.showSuccessToast(getResources().getString(R.string.del_succ));
    			imagePaths.remove(currentPos);
    			resetAdapter();

    			if ((AlbumShareEditActivity.this.imagePaths.size() != 0) && (currentPos >= imagePaths.size())) {
    				currentPos--;
    			}
    			
    			viewPager.setCurrentItem(currentPos);
    			
    			if (imagePaths.size() == 0) {
    				sendResultIfChanged();
                    finish();
    			}
    			
        		break;
        	case RESULT_DELETE_FAIL:
        		ToastDialogHelper.showFailToast(getResources().getString(R.string.del_fail));
        		break;
        	case RESULT_UPLOAD_OK:
        		resetAdapter();
        		viewPager.setCurrentItem(0);
        		adapter.preloadPages(0);
        		ToastDialogHelper.showSuccessToast(getResources().getString(R.string.upload_succ));
        		
        		break;
        	case RESULT_UPLOAD_FAIL:
        		ToastDialogHelper.showFailToast(getResources().getString(R.string.upload_fail));
        		break;
        	case RESULT_UPLOAD_NET_ERROR:
        		ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
        		break;
        	}
        };
    };
    
    Handler pagerHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            onPagerReady();
        };
    };
	
	/**
	 * The time is stamped before the null check, so a call with no list still starts the 500 ms
	 * window. Example: with 3 paths and currentPos 2, deleting index 2 leaves 2 paths; 2 is no
	 * longer a valid index, so currentPos becomes 1. When the last path is removed, currentPos is
	 * left as is and the screen returns its result and finishes.
	 */
	private void deletePicture(int position) {
		// Ignore a repeated delete within 500 ms
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		
		lastClickTime = System.currentTimeMillis();
		
		if (imagePaths == null) {
			return;
		}

		dataChanged = true;
		imagePaths.remove(position);
		// A new adapter is built because the list's size has changed under the old one.
		resetAdapter();

		if ((imagePaths.size() != 0) && (currentPos >= imagePaths.size())) {
			currentPos--;
		}
		
		viewPager.setCurrentItem(currentPos);
        ToastDialogHelper.showSuccessToast(getResources().getString(R.string.del_succ));
        
        if (imagePaths.size() == 0) {
        	sendResultIfChanged();
            finish();
        }
	}

	private void initViews() {
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		defaultPicView = (ImageView) findViewById(R.id.ivDefaultPic);
		delPicView = (ImageView) findViewById(R.id.ivDelPic);
		delPicView.setOnClickListener(this);

		loadThumbnail(defaultPicView, startPos);
		
		gestureDetector = new GestureDetector(this);
	}
	
	private void onPagerReady() {
	    setupViewPager();
	    defaultPicView.setVisibility(View.GONE);
	}
	
	/**
	 * Reuses an adapter that is already built, otherwise wraps imagePaths. Returns before any view
	 * wiring if the activity was destroyed while the delayed message was pending. The first page
	 * is selected without animation, and the pages around it are preloaded.
	 */
	private void setupViewPager() {
		viewPager = (MyViewPager) findViewById(R.id.vpAlbum);

		if (adapter == null) {
			adapter = new PhotoPagerAdapter2(AlbumShareEditActivity.this, imagePaths);
		}

		if (destroyed) {
	        return;
	    }

		adapter.setListener(this);

		if ((viewPager == null) || (adapter == null)) {
			return;
		}

		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(startPos, false);
		adapter.preloadPages(startPos);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnTouchListener(this);
	}
	
	/**
	 * The intent carries the current imagePaths list under update_album. Nothing is set when no
	 * deletion happened, so the caller sees its default result.
	 */
	private void sendResultIfChanged() {
		if (dataChanged) {
  	        Intent intent = new Intent(AlbumShareEditActivity.this, ShareWeiboActivity.class);
  	        intent.putExtra("update_album", imagePaths);
  	        setResult(RESULT_OK, intent);
		}
	}
	
	/**
	 * Requires viewPager, which is assigned only in setupViewPager.
	 */
	private void resetAdapter() {
		adapter = new PhotoPagerAdapter2(this, imagePaths);
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		if (viewPager != null) {
			viewPager.setVpCanScroll(false);
		}
	}

	@Override
	public void onCancel() {
		if (viewPager != null) {
			viewPager.setVpCanScroll(true);
		}
	}

	@Override
	public void onImageLoaded() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onImageLoading() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDelete(final int position) {
		if (this.imagePaths == null || this.imagePaths.size() == 0) {
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.no_pic));
			return;
		}
		
		IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int result) {
                if (result ==  1) {
                    deletePicture(position);
                }
            }
        });
		dialog.setButtons(AppUtils.getStringRes(R.string.del_pic), AppUtils.getStringRes(R.string.dia_cancel_str));
		dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(AppUtils.getStringRes(R.string.config_del_pic));
        dialog.show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes through the gesture detector before normal dispatch, so onSingleTapUp
		// sees taps even when the pager consumes them.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Taps in the top 60 dp are ignored, and so are taps while the adapter's scale is anything
		// other than 1.0f. On a screen where 60 dp is 180 px, a tap at y 100 does nothing, while a
		// tap at y 400 at scale 1.0f closes the screen with its result.
		if (e.getY() > AppUtils.dpToPxWithContext(this, 60.0f)) {
			if ((adapter != null) && (adapter.getScale() == 1.0f)) {
				sendResultIfChanged();
	            finish();
	            overridePendingTransition(android.R.anim.fade_in, R.anim.anim_exit_album);
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (gestureDetector == null) {
			return false;
		}
		return gestureDetector.onTouchEvent(arg1);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
	    if (gestureDetector == null) {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
		
		if (adapter != null) {
			adapter.reloadPage(arg0);
		}
		
		currentPos = arg0;
	}

	@Override
	public void onClick(View v) {
		if (v == delPicView) {
			onDelete(currentPos);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.anim_enter_album, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_share_edit_layout);
	    
		imagePaths = this.getIntent().getStringArrayListExtra("album_list");
        // Both positions start from start_pos, which defaults to 0.
        this.currentPos = startPos = this.getIntent().getIntExtra("start_pos", 0);
		initViews();
		// The pager is built after a short delay; the thumbnail is shown meanwhile
		pagerHandler.sendEmptyMessageDelayed(0, delayMillis);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		
		// Releases the adapter's images and drops the reference after the base class has torn
		// down.
		if (adapter != null) {
			adapter.recycleAll();
			adapter = null;
		}
	}

	public boolean onKeyDown(int key, KeyEvent event) {
        // Back returns the result if the list changed and closes with the album exit animation;
        // the event still reaches super.onKeyDown.
        if (key == KeyEvent.KEYCODE_BACK) {
        	sendResultIfChanged();
            finish();
            overridePendingTransition(android.R.anim.fade_in, R.anim.anim_exit_album);
        }

        return super.onKeyDown(key, event);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Releases audio focus held by PlayerManager each time the screen resumes.
		PlayerManager.getInstance().releaseAudioFocus();
	}

	public void loadThumbnail(ImageView imageView, int currentItem) {
		// An index at or past the end is ignored. If the path is already cached, the cached drawable
		// is shown.
		if ((imagePaths != null) && (imagePaths.size() > 0) && (currentItem < imagePaths.size())) {
			String path = imagePaths.get(currentItem);

			// On a cache miss the image is decoded to fit the screen size. Only a successful
			// decode is cached, and a failed one shows the default icon instead.
			if (BitmapCache.getInstance().getDrawable(path) == null) {
				Drawable da = ImageUtils.loadDrawableByArea(path, ScreenAdapter.screenWidth, ScreenAdapter.screenHeight);

				if (da != null) {
					BitmapCache.getInstance().putDrawable(path, da);
				}
				
				if (da != null) {
					imageView.setImageDrawable(da);
				} else {
					imageView.setImageResource(R.drawable.user_default_icon);
				}
			} else {
				imageView.setImageDrawable(BitmapCache.getInstance().getDrawable(path));
			}
		}
	}
}
