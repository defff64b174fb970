/*
 * Supplies ViewPager pages that each hold a zoomable PhotoDraweeView loaded through Fresco. In
 * mode 0 each page shows a plain path from a string list. In other modes it shows an
 * ExportSongInfo, where artistName is the full image URL and albumName the thumbnail URL, both
 * resolved to local cache paths. bindPage shows the local full image if present, otherwise the
 * thumbnail or a placeholder resource. In non-zero modes it then downloads the full image, and the
 * completion handler reloads the page only if the view's tag still holds that URL. Zoom changes
 * update a scale shared by all pages. Taps go to PhotoTapListener, and download progress goes to
 * PhotoPagerCallback.
 */
package album;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.photodraweeview.PhotoDraweeView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import java.io.File;
import java.util.ArrayList;

import kotlin.UInt;

import com.facebook.drawee.drawable.ScalingUtils;
import app.album.ContentPathResolver;
import app.room.callback.PlayerStateListener;
import app.export.model.ExportSongInfo;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import cache.CacheManager;

public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;

    private Matrix matrix = new Matrix();
    private ArrayList<ExportSongInfo> photos = null;
    private ArrayList<String> paths = null;
    /**
     * Last zoom level reported by whichever page was scaled most recently; it is shared by all
     * pages, not kept per page.
     */
    private float scale = 1.0f;
    private com.facebook.drawee.generic.GenericDraweeHierarchyBuilder hierarchyBuilder = null;

    /**
     * 0 selects the plain path list. 2 resolves thumbnails through getAppImagePath, and any other
     * value resolves them through the album cache path.
     */
    private int mode = 1;

    private PhotoPagerCallback callback = null;
    private PlayerStateListener saveCallback = null;
    /**
     * Resource image loaded when neither the full image nor the thumbnail exists locally.
     */
    private Uri placeholderUri = null;

    private PhotoTapListener tapListener = null;

    public interface PhotoPagerCallback {
        void onImageLoading();

        void onImageLoaded();
    }

    public PhotoPagerAdapter(Context context, ArrayList<ExportSongInfo> photos, int mode) {
        this.context = context;
        hierarchyBuilder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources());
        this.mode = mode;

        // Fresco is initialized only while it has no controller builder supplier, so creating more
        // adapters does not initialize it again.
        if (com.facebook.drawee.backends.pipeline.Fresco.getDraweeControllerBuilderSupplier() == null) {
            com.facebook.drawee.backends.pipeline.Fresco.initialize(context);
        }
        placeholderUri = Uri.parse("res:///2131232706");
        this.photos = photos;
    }

    /**
     * Path-list form: mode is forced to 0 and photos stays null, so only paths is read.
     */
    public PhotoPagerAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        hierarchyBuilder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources());

        mode = 0;
        if (com.facebook.drawee.backends.pipeline.Fresco.getDraweeControllerBuilderSupplier() == null) {
            com.facebook.drawee.backends.pipeline.Fresco.initialize(context);
        }
        placeholderUri = Uri.parse("res:///2131232706");
        paths = list;
    }

    private void onScaleChanged(PhotoDraweeView view, float scaleFactor, float focusX, float focusY) {
        scale = view.getScale();
    }

    /**
     * In mode 0 the same path serves as both image and thumbnail. In other modes the full-size URL
     * comes from artistName.
     */
    private String getImagePath(int position) {

        String path = null;
        if (mode == 0) {
            path = paths.get(position);
        } else {
            String url = photos.get(position).getArtistName();
            path = DataCacheUtil.INSTANCE.getAlbumPathByUrl(url, false);
        }
        return path;
    }

    private String getThumbPath(int position) {
        String path = null;
        if (mode == 0) {
            path = paths.get(position);
        } else {
            String url = photos.get(position).getAlbumName();
            if (mode == 2) {
                path = DataCacheUtil.INSTANCE.getAppImagePath(url);
            } else {
                path = DataCacheUtil.INSTANCE.getAlbumPathByUrl(url, true);
            }
        }

        return path;
    }

    public void clearCache() {
        CacheManager.clear();
    }

    public void setSaveCallback(PlayerStateListener listener) {
        saveCallback = listener;
    }

    public void setTapListener(PhotoTapListener listener) {
        tapListener = listener;
    }

    public void setCallback(PhotoPagerCallback callback) {
        this.callback = callback;
    }

    public float getScale() {
        // Values within 0.1 of 1 are snapped to exactly 1 and stored back. For example, 1.05
        // becomes 1.0, while 1.2 is returned unchanged.
        if (Math.abs(scale - 1.0f) < 0.1) {
            scale = 1.0f;
        }
        return scale;
    }

    /**
     * When localstore is set and the file exists, the file at uri's path is decoded directly and
     * set as a FIT_CENTER placeholder, so it shows before Fresco delivers the request for uri.
     * Reusing the view's old controller lets Fresco recycle it. The final image's size is passed
     * to the view so zooming uses the real dimensions.
     */
    public void loadImage(final PhotoDraweeView view, Uri uri, boolean localstore) {

        String path = uri.getPath();
        //  显示上次的图片内容
        if (localstore && hierarchyBuilder != null && DataCacheUtil.INSTANCE.fileExists(path)) {

            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = view.getHierarchy();
            Drawable drawable = Drawable.createFromPath(path);
            if (drawable != null) {
                if (hierarchy == null) {
                    hierarchy = hierarchyBuilder.build();
                }
                if (hierarchy != null) {
                    hierarchy.setPlaceholderImage(drawable, ScalingUtils.ScaleType.FIT_CENTER);
                    view.setHierarchy(hierarchy);
                }

            }
        }

        final PipelineDraweeControllerBuilder request = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
        if (request == null) {
            return;
        }
        request.setUri(uri);
        request.setOldController(view.getController());
        request.setAutoPlayAnimations(true);
        request.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    com.facebook.imagepipeline.image.ImageInfo imageInfo,
                    Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                if (imageInfo != null && view != null) {
                    view.setImageSize(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }

        });

        view.setController(request.build());

        // Both listeners are set again on every load, so a rebound view reports to this adapter's
        // shared scale and tap listener.
        view.setOnScaleChangeListener((float scaleFactor, float focusX, float focusY) -> onScaleChanged(view, scaleFactor, focusX, focusY));
        view.setOnViewTapListener((View v, float x, float y) -> dispatchTap(v, x, y));

    }

    @Override
    public int getCount() {

        if (mode == 0) {
            return paths.size();
        } else {
            return photos.size();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes notifyDataSetChanged destroy and recreate
        // all live pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.album_viewpager_imageview, null);
        if (view != null) {
            PhotoDraweeView drawee = (PhotoDraweeView) view.findViewById(R.id.album_drawee_iv);
            drawee.setVisibility(View.VISIBLE);
            bindPage(drawee, position);

            container.addView(view);
        }
        return view;
    }

    /**
     * Picks the best local source in order: the full image, then the thumbnail (used as both
     * placeholder and request), then the placeholder resource. A download starts only when the
     * full image is missing.
     */
    public void bindPage(final PhotoDraweeView drawee, int position) {
        String imagePath = getImagePath(position);
        String smallImagePath = getThumbPath(position);

        String imageUrl = "";
        if (mode != 0) {
            imageUrl = photos.get(position).getArtistName();
            // The URL is kept as the view's tag so the download callback can tell whether this
            // view still shows the same photo.
            drawee.setTag(imageUrl);
        }
        boolean isGif = AppUtils.isGifFile(imagePath);
        // Non-GIF paths are replaced by the path that copyPathToCache returns; GIF paths are used
        // as they are.
        if (!isGif) {
            imagePath = ContentPathResolver.getInstance().copyPathToCache(imagePath, false);
        }

        AppLog.logKlog("### imagePath:" + imagePath + "");
        AppLog.logKlog("### smallImagePath:" + smallImagePath + "");
        AppLog.logKlog("### imageUrl:" + imageUrl + "");

        boolean exist = DataCacheUtil.INSTANCE.fileExists(imagePath);
        if (exist) {
            Uri uri = Uri.fromFile(new File(imagePath));

            loadImage(drawee, uri, false);
        } else {

            boolean smallExists = DataCacheUtil.INSTANCE.fileExists(smallImagePath);
            if (smallExists) {
                Uri uri = Uri.fromFile(new File(smallImagePath));
                loadImage(drawee, uri,true);
            } else {
                loadImage(drawee, placeholderUri,false);
            }

            // Mode 0 has no URL to fetch, so only the other modes download. The file is saved to
            // the resolved imagePath, which the next bind checks first.
            if (mode != 0) {
                if (callback != null) {
                    callback.onImageLoading();
                }
                DataCacheUtil.INSTANCE.downloadAsync(imageUrl, imagePath, (String saveUrl, String savePath, Boolean saveError) -> {return onImageDownloaded(drawee, saveUrl, savePath, saveError);});
            }

        }
    }

    /**
     * Runs when a download finishes. It reloads the page and reports onImageLoaded only if the
     * view's tag still equals the downloaded URL; a view rebound to another photo ignores the
     * result. It returns null as the callback's value.
     */
    private UInt onImageDownloaded(PhotoDraweeView drawee, String imageUrl, String savePath, Boolean saveError) {

            // 判断当前视图是否仍对应该网络地址
        if (imageUrl != null) {

            Object tag = drawee.getTag();
            if (tag.equals(imageUrl)) {
                // If no file exists at savePath, the view keeps its current image, but
                // onImageLoaded below still fires.
                if (DataCacheUtil.INSTANCE.fileExists(savePath)) {
                    Uri uri = Uri.fromFile(new File(savePath));
                    loadImage(drawee, uri,false);
                }
                if (callback != null) {
                    callback.onImageLoaded();
                }
            }
        }
        return null;
    }

    private void dispatchTap(View v, float x, float y) {
        if (tapListener != null) {
            tapListener.onTap(v, x, y);
        }
    }

    /**
     * Decodes a sampled drawable for a page, bounded by navigationBarHeight and rawHeight. In mode
     * 0 it uses the listed path. In other modes it uses the full image if it exists, otherwise the
     * thumbnail. It returns null when position is past the end of the list or the item is null.
     */
    public Drawable getPageDrawable(int position) {

        if (mode == 0) {
            if (paths != null && paths.size() > position) {
                String path = getThumbPath(position);
                Drawable bitmap = ImageUtils.loadSampledDrawable(path, ScreenAdapter.navigationBarHeight, ScreenAdapter.rawHeight, true);
                return bitmap;
            }
        } else if (photos != null && photos.size() > position) {
            ExportSongInfo item = photos.get(position);
            if (item != null) {
                String path = getImagePath(position);
                String thumbPath = getThumbPath(position);
                boolean exist = DataCacheUtil.INSTANCE.fileExists(path);
                if(!exist){
                    path = thumbPath;
                }
                Drawable bitmap = ImageUtils.loadSampledDrawable(path, ScreenAdapter.navigationBarHeight, ScreenAdapter.rawHeight, true);
                return bitmap;
            }
        }

        return null;
    }

    public interface PhotoTapListener {
        void onTap(View v, float x, float y);
    }

}
