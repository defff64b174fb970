/*
 * Shows full-screen images in a ViewPager, one matrix-scaled ImageView per path, each with a touch
 * listener for pinch zoom and drag. setImagePaths builds the views. loadPage and reloadPage decode
 * each file sampled to screen size, falling back to a scaled default icon. setupTouch then
 * installs the drawable, centres it and attaches the gestures. The gesture state (mode, start
 * point, midpoint, finger spacing) lives in shared fields, and currentMatrix refers to the last
 * touched page's matrix, which getScale reads. destroyItem recycles a page's bitmap, and
 * instantiateItem reloads a page whose bitmap is recycled.
 */
package album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.room.callback.PlayerStateListener;
import app.util2.AppUtils;
import app.util2.ImageUtils;

import java.util.ArrayList;

public class PhotoPagerAdapter2 extends PagerAdapter {
	/**
	 * Lowest scale a pinch may leave behind; fixMatrix resets to it.
	 */
	private float minScale=1f;
	/**
	 * Highest scale a pinch may reach; going past it restores the matrix saved when the pinch
	 * began.
	 */
	private final float maxScale=4.0f;
	private final int MODE_NONE=0,MODE_DRAG=1,MODE_ZOOM=2;
	private int mode=MODE_NONE;
	/**
	 * Finger spacing when the second finger went down, used as the denominator of the zoom ratio.
	 */
	private float oldDistance=1f;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Starts as identity, so getScale returns 1 until a page is touched; after that it is the
	 * matrix of the page touched last.
	 */
	private Matrix currentMatrix = new Matrix();
	private ArrayList<ImageView> imageViews=null;
	private ArrayList<String> imagePaths=null;
	private Context context=null;
	private PlayerStateListener listener = null;
	/**
	 * Maps the bitmap bounds through a copy of the matrix, then post-translates currMatrix itself.
	 * An axis where the image is smaller than the screen gets centred; an axis where an edge gap
	 * has opened gets pulled back. The drawable must be a BitmapDrawable, or the cast throws.
	 */
	private void computeTranslation(boolean centerX, boolean centerY, ImageView item, Drawable drawable, Matrix currMatrix) {
		Matrix mapMatrix = new Matrix();
		mapMatrix.set(currMatrix);
		
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        
        if(bitmap==null){
        	return;
        }

        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mapMatrix.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;

        if (centerY) {
        	
        	float screenHeight =  ScreenAdapter.screenHeight;
            if (height < screenHeight) {
                // Example: screen height 1920, image height 960, top at 100 gives deltaY = (1920 -
                // 960) / 2 - 100 = 380, so the top moves to 480.
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = item.getHeight() - rect.bottom;
            }
        }


        if (centerX) {
        	
        	int screenWidth = ScreenAdapter.screenWidth;
        	
        	// A gap at either side is reported through onCancel before it is corrected.
        	if(rect.left > 0 || rect.right < screenWidth){
        		if(listener!=null){
        			listener.onCancel();
        		}
        	}
        	
            if (width < screenWidth) {
                // Example: screen width 1080, image width 540, left at 0 gives deltaX = 270, which
                // centres it.
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }

        }

        currMatrix.postTranslate(deltaX, deltaY);
        
	}
	/**
	 * Uses only MSCALE_X, since every scale applied here is uniform. Clamping happens in zoom mode
	 * only, but recentring runs after every event.
	 */
	private void fixMatrix(ImageView imageView,Drawable drawable, Matrix currMatrix, Matrix savedMatrix) {
		float[] values = new float[9];
		currMatrix.getValues(values);
		if (mode == MODE_ZOOM) {
			if (values[Matrix.MSCALE_X] < minScale) {
				
				// setScale replaces the whole matrix, translation included; the computeTranslation
				// call below then recentres the image.
				currMatrix.setScale(minScale,minScale);

			}
			if (values[Matrix.MSCALE_X] > maxScale) {
				currMatrix.set(savedMatrix);

			}
		}
		computeTranslation(true, true,  imageView, drawable, currMatrix);
	}
	
	/**
	 * Distance between the first two pointers; the event must carry at least two.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * An out-of-range position or a null drawable leaves the page unchanged. Every page shown
	 * through here gets its own fresh pair of matrices.
	 */
	private void showDrawable(int position, Drawable drawable) {
		
		if(imageViews == null || imageViews.size() <= 0){
			return;
		}
		
		if(position >= imageViews.size()){
			return;
		}
		
		if(drawable==null){
			return;
		}
		
		final ImageView imageView = imageViews.get(position);
		
		Matrix savedMatrix = new Matrix();
		Matrix tempMatrix = new Matrix();
		setupTouch(imageView, drawable, savedMatrix, tempMatrix);
		
	}
	
	private void setupTouch( final ImageView imageView, final Drawable drawable, Matrix savedMatrix, Matrix currMatrix) {
		if(drawable==null){
			return;
		}
		imageView.setImageDrawable(drawable);
		computeTranslation(true, true,  imageView, drawable, currMatrix);
		imageView.setImageMatrix(currMatrix);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(currMatrix);
					startPoint.set(event.getX(), event.getY());
					mode = MODE_DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Zoom starts only if the fingers are more than 10 px apart, which keeps the
					// later ratio away from a near-zero denominator.
					oldDistance = spacing( event);
					if (  spacing(event) > 10f) {
						savedMatrix.set(currMatrix);
						midPoint(midPoint, event);
						mode = MODE_ZOOM;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting any finger ends the gesture; moves do nothing until the next down.
					mode = MODE_NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == MODE_DRAG) {
						// Reads the shared currentMatrix, which was set at the end of the previous
						// event on whichever page was touched last.
						float currentScale=PhotoPagerAdapter2.this.getScale();
						// dragging is only allowed while the image is zoomed in
						if(currentScale>1.0f){
							if(listener!=null){
								listener.onRefresh();
							}
							// Offsets are measured from the down point and applied to the matrix
							// saved then, so they give the total movement, not a step.
							float dx = event.getX() - startPoint.x;
							float dy = event.getY() - startPoint.y;
							currMatrix.set(savedMatrix);
							currMatrix.postTranslate(dx, dy);
						}else{
							if(listener!=null){
								listener.onCancel();
							}
						}
												
					} else if (mode == MODE_ZOOM) {
						float newDistance = spacing(event);
						if (newDistance > 10f) {
							currMatrix.set(savedMatrix);
							// Example: fingers first 200 px apart, now 300 px apart, give 1.5×
							// around the pinch midpoint, relative to the matrix at pinch start.
							float value = newDistance / oldDistance;
							currMatrix.postScale(value, value, midPoint.x, midPoint.y);
						}
					}
					break;
				}
				imageView.setImageMatrix(currMatrix);
				
				fixMatrix(imageView, drawable, currMatrix, savedMatrix);
				
				// Makes this page's matrix the one getScale reads.
				currentMatrix = currMatrix;				
				// Consumes every event, so the ImageView gets no other touch handling.
				return true;
			}
		});
		
		
	}
	private ImageView createImageView(int index){
		
		ImageView item = new ImageView(context);
		item.setLayoutParams(new RelativeLayout.LayoutParams( ScreenAdapter.screenWidth,  ScreenAdapter.screenHeight));
		// MATRIX scale type makes the image matrix alone decide placement and zoom.
		item.setScaleType(ImageView.ScaleType.MATRIX);
		
		return item;
	}
	private void loadPage(final int position) {
		
		if (imageViews == null || imageViews.size() <= 0) {
			return;
		}

		if (position >= imageViews.size()) {
			return;
		}
		
		final ImageView item= imageViews.get(position);
		// imagePaths and imageViews are filled together in setImagePaths, so the bound check above
		// also covers this list.
		String path = imagePaths.get(position);
		
		Matrix currMatrix = new Matrix();
		Matrix savedMatrix = new Matrix();
		
		Drawable drawable = ImageUtils.loadSampledDrawable(path,  ScreenAdapter.screenWidth, ScreenAdapter.screenHeight, true);
		if (drawable != null) {
			// Both matrices are fresh identities, so which one is passed as saved and which as
			// current makes no difference here.
			setupTouch(item, drawable, currMatrix, savedMatrix);
		} else {
			final Drawable defaultDrawable = context.getResources().getDrawable(
					R.drawable.user_default_icon);
			drawable =  ImageUtils.scaleDrawable(defaultDrawable,  ScreenAdapter.screenWidth, ScreenAdapter.screenHeight);
			setupTouch(item, drawable, currMatrix, savedMatrix);

		}
}
	
	public PhotoPagerAdapter2(Context context, ArrayList<String> imagePaths) {
		this.context=context;
		setImagePaths(imagePaths);
	}
	/**
	 * Same fallback as loadPage, but a successful decode goes through showDrawable.
	 */
	public void reloadPage(final int position) {
		if (imageViews == null || imageViews.size() <= 0) {
			return;
		}

		if (position >= imageViews.size()) {
			return;
		}
		String path = imagePaths.get(position);
		Drawable drawable =  ImageUtils.loadSampledDrawable(path,  ScreenAdapter.screenWidth, ScreenAdapter.screenHeight, true);
		if (drawable != null) {
			showDrawable(position, drawable);
		} else {
			
			final ImageView item= imageViews.get(position);
			Matrix currMatrix = new Matrix();
			Matrix savedMatrix = new Matrix();
			final Drawable defaultDrawable = context.getResources().getDrawable(
					R.drawable.user_default_icon);
			drawable =  ImageUtils.scaleDrawable(defaultDrawable,  ScreenAdapter.screenWidth, ScreenAdapter.screenHeight);
			setupTouch(item, drawable, currMatrix, savedMatrix);

		}
	}
	/**
	 * Loads the current page and its neighbours. At 0 there is no left neighbour, and a right
	 * neighbour past the end is dropped by loadPage's bound check.
	 */
	public void preloadPages(int rightNow) {
		
		if(rightNow>0){
			loadPage(rightNow-1);
		}
		loadPage(rightNow);
		loadPage(rightNow+1);
	}
	
	/**
	 * Recycles every page's bitmap; instantiateItem reloads any recycled page before showing it
	 * again.
	 */
	public void recycleAll() {
		
		if (imageViews == null || imageViews.size() <= 0) {
			return;
		}
		for(int i=0;i<imageViews.size();i++){
			Drawable drawable=imageViews.get(i).getDrawable();
			AppUtils.recycleDrawable(drawable);
		}
		
	}
	/**
	 * A null list keeps the current pages. Otherwise every ImageView is replaced by a new, empty
	 * one, and the listener is cancelled first.
	 */
	public void setImagePaths(ArrayList<String> imagePaths) {
		if(listener!=null){
			listener.onCancel();
		}
			

		if(imagePaths!=null){
			this.imagePaths = imagePaths;
			if(imageViews==null){
				imageViews=new ArrayList<ImageView>();
			}
			imageViews.clear();
			for(int i=0;i<imagePaths.size();i++){
				ImageView item = createImageView(i);
				imageViews.add(item);
			}

		}
		
	}
	// releases the page's drawable and removes its view from the pager
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object == null) {
			return;
		}
		Drawable d = ((ImageView) object).getDrawable();
		AppUtils.recycleDrawable(d);
		container.removeView((View) object);
	}
	@Override
	public int getCount() {
		if (imageViews == null) {
			return 0 ;
		}
		return imageViews.size();
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (imageViews == null) {
			return null;
		}
		if(AppUtils.isBitmapRecycled(imageViews.get(position).getDrawable())){
			loadPage(position);
		}
		container.addView(imageViews.get(position));
		return imageViews.get(position);
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object; 
	}
	@Override
	public int getItemPosition(Object object) {  
		// POSITION_NONE makes notifyDataSetChanged rebuild every page, so new views from
		// setImagePaths get shown.
		return POSITION_NONE;  
	}
	/**
	 * Scale of the page touched last, or 1 before any touch.
	 */
	public float getScale() {
		float[] values = new float[9];
		currentMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}
	public void setListener(PlayerStateListener listener) {
		this.listener = listener;
	}
}
