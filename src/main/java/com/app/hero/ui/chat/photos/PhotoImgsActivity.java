/*
 * Lets the user browse device photos by folder. scanImages queries MediaStore for JPEG and PNG
 * images on a worker thread, records each parent directory once as a FilePathItem with its image
 * count, and remembers the directory holding the most images in currentDir. When the scan ends it
 * posts a message to handler, which on the main thread fills the grid with every scanned folder's
 * images and opens the folder popup. Index 0 of dirs is a synthetic all-images entry: picking it
 * rebuilds the full grid, while picking any other folder lists just that folder.
 */
package com.app.hero.ui.chat.photos;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.live.LiveMainActivity;

import app.adapter2.CachedImage;
import app.adapter2.FilePathItem;
import app.util2.AppUtils;
import app.util2.DeviceInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class PhotoImgsActivity extends BaseFragmentActivity implements
        DirPopupWindow.DirSelectListener {

    /**
     * Read from the intent in onCreate, defaulting to 0 when the extra is absent.
     */
    public int inputType = 0;

    /**
     * Receives one picked image plus whether the original-size option was checked;
     * PhotoImgDetailActivity calls it when the user sends.
     */
    public static interface PhotoSelectListener {
        void onPhotoSelected(CachedImage image, boolean isOrg);
    }

    /**
     * Set by the scan to the folder with the most images and by onDirSelected to the chosen
     * folder. refreshImageGrid treats null as meaning no photos were found.
     */
    private File currentDir;
    /**
     * Highest per-folder image count seen so far during the scan; a folder only replaces
     * currentDir when it beats this value.
     */
    private int maxDirImageCount;

    private int screenHeight;

    /**
     * Holds absolute paths when refreshImageGrid builds it, and bare file names when onDirSelected
     * builds it.
     */
    private List<String> imagePaths;

    private GridView gridView;
    private PhotoGridAdapter imageAdapter;

    private RelativeLayout mBottomLayout;
    private TextView mChooseDir;
    public TextView totalCountText;

    private ProgressDialog loadingDialog;

    private DirPopupWindow dirPopup;
    private RelativeLayout dirSelectBg;

    /**
     * Rebuilds the grid from every scanned folder. It starts at index 1 to skip the all-images
     * entry, which shares folder 0's path and would otherwise list that folder twice. Each folder
     * is recovered as the parent of the sample image stored in item.title.
     */
    private void refreshImageGrid() {
        if (currentDir == null) {
            Toast.makeText(getApplicationContext(), "未扫描到任何照片",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        imagePaths = new ArrayList<String>();
        for (int i = 1; i < dirs.size(); i++) {

            final FilePathItem item = dirs.get(i);
            File file = new File(item.title);
            File dir = file.getParentFile();

            if (dir == null)
                continue;

            dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {

                    // Matching files are appended to imagePaths as a side effect while list()
                    // runs. The lowercase comparison means IMG.JPG and a.Jpeg are both kept.
                    if (filename.toLowerCase().endsWith(".jpg") ||
                            filename.toLowerCase().endsWith(".png") ||
                            filename.toLowerCase().endsWith(".jpeg")) {
                        imagePaths.add(dir.getAbsolutePath() + "/" + filename);
                        return true;
                    }
                    return false;
                }
            });
        }

        // The paths are already absolute, so no directory is passed to the adapter.
        imageAdapter = new PhotoGridAdapter(getApplicationContext(),
                imagePaths, R.layout.chat_photos_grid_item, null);

        imageAdapter.selectListener = this;
        gridView.setAdapter(imageAdapter);
    }

    /**
     * The handler is constructed along with the activity on the main thread, so this callback runs
     * there. The worker in scanImages only sends a message and leaves the dialog, grid and popup
     * to this callback. Returning false lets Handler.handleMessage run afterwards as well.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            refreshImageGrid();
            showDirPopup();
            return false;
        }
    }).get());

    /**
     * Records directories already seen, so each folder enters dirs only once; it is set to null
     * when the scan finishes.
     */
    private HashSet<String> dirPaths = new HashSet<String>();
    /**
     * Filled on the worker thread and read on the main thread only after the handler message
     * arrives.
     */
    private List<FilePathItem> dirs = new ArrayList<FilePathItem>();
    /**
     * Sum of matching files over every recorded folder.
     */
    int totalImageCount = 0;

    /**
     * Only shows a toast when external storage is not mounted. Otherwise it shows a progress
     * dialog, which handler dismisses once the worker posts 0x110.
     */
    private void scanImages() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();

            return;
        }

        loadingDialog = ProgressDialog
                .show(this, null, "正在加载...");

        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = PhotoImgsActivity.this
                        .getContentResolver();

                try {
                    // Selects rows whose MIME type is JPEG or PNG, ordered by DATE_MODIFIED
                    // ascending. Folders therefore enter dirs in the order their earliest-modified
                    // image is met.
                    Cursor cursor = mContentResolver.query(mImageUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.Media.DATE_MODIFIED);

                    String firstImage = null;

                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Images.Media.DATA));
                        if (path == null)
                            continue;

                        if (firstImage == null)
                            firstImage = path;
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null)
                            continue;

                        String dirPath = parentFile.getAbsolutePath();
                        // Only the first image met in a folder creates an entry; later rows from
                        // the same folder are skipped here.
                        if (dirPaths.contains(dirPath)) {

                            continue;
                        } else {
                            dirPaths.add(dirPath);
                        }

                        final FilePathItem item = new FilePathItem();
                        item.setPath(dirPath);
                        // title keeps that first image's full path, which refreshImageGrid later
                        // uses to recover the folder.
                        item.title = path;

                        // Counts the folder from the file system rather than from MediaStore rows,
                        // using the same extension filter as the grid. File.list returns null when
                        // the path cannot be listed, and such folders are left out of dirs.
                        String[] images = parentFile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                if (filename.toLowerCase().endsWith(".jpg") ||
                                        filename.toLowerCase().endsWith(".png") ||
                                        filename.toLowerCase().endsWith(".jpeg"))
                                    return true;
                                return false;
                            }
                        });

                        if (images != null) {
                            int picSize = images.length;

                            totalImageCount += picSize;
                            // index holds the folder's image count; a folder with zero matching
                            // files is still added.
                            item.index = (picSize);

                            dirs.add(item);

                            // The comparison is strictly greater, so ties keep the earlier folder:
                            // counts 5, 8, 8 make the second folder currentDir.
                            if (picSize > maxDirImageCount) {
                                maxDirImageCount = picSize;
                                currentDir = parentFile;
                            }
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {

                }

                // Any exception during the scan is swallowed. Folders collected before it are
                // kept, and the message below is still sent.
                dirPaths = null;

                // The all-images entry copies folder 0's path and title and is inserted at index
                // 0, shifting every real folder up by one. selectedDirIndex starting at 0 and
                // refreshImageGrid's loop starting at 1 both rely on this position.
                if (dirs.size() > 0) {
                    FilePathItem item = dirs.get(0);

                    FilePathItem item2 = new FilePathItem();
                    item2.setPath(item.getPath());
                    item2.title = item.title;
                    item2.fileName = "所有图片";
                    dirs.add(0, item2);
                }

                handler.sendEmptyMessage(0x110);
            }
        }).start();

    }

    /**
     * Builds a new popup on each call, full width (-1 is MATCH_PARENT) and 70% of the screen
     * height; a 1920px screen gives 1344px.
     */
    private void showDirPopup() {
        double height = this.screenHeight;
        int popupHeight = (int) (height * 0.7D);
        List<FilePathItem> dirs = this.dirs;
        int width = -1;
        View contentView = LayoutInflater.from(getApplicationContext())
                .inflate(com.app.hero.ui.R.layout.chat_photos_list_dir, null);
        this.dirPopup = new DirPopupWindow(width, popupHeight, dirs, contentView);

        // Dismissing hides the dim background shown by toggleDirPopup and restores full window
        // opacity.
        this.dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                dirSelectBg.setVisibility(View.GONE);

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0F;
                getWindow().setAttributes(lp);
            }
        });

        this.dirPopup.show(this);
    }

    private void initViews() {

        dirSelectBg = (RelativeLayout) findViewById(R.id.id_dir_sel_bg);
        gridView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        totalCountText = (TextView) findViewById(R.id.id_total_count);
        mBottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);

        ImageButton backButton = (ImageButton) findViewById(R.id.photos_imgs_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhotoImgsActivity.this.finish();

            }
        });

        // The count text and send button are hidden on this screen.
        totalCountText.setVisibility(View.GONE);
        View sendButton = findViewById(R.id.id_send_imgs);
        sendButton.setVisibility(View.GONE);

        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.id_top_ly);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        // Top bar height is the bar dimension plus the status bar height, with matching top
        // padding so the bar's content sits below the status bar.
        int topHeight = AppUtils.getDimensionPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(this);
        params.height = topHeight;
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        topLayout.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0);
    }

    /**
     * Does nothing until the scan's handler has created the popup. Passing selectedDirIndex lets
     * the popup mark the current folder, and the dim background shown here is hidden again by the
     * dismiss listener.
     */
    private void toggleDirPopup(View v) {
        if (this.dirPopup != null) {
            this.dirPopup.selectedIndex = selectedDirIndex;
            this.dirPopup.setAnimationStyle(R.style.anim_popup_dir);
            this.dirPopup.showAsDropDown(this.mBottomLayout, 0, 0);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            getWindow().setAttributes(lp);

            dirSelectBg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_phtoto_imgs_main_activity);

        inputType = getIntent().getIntExtra("inputType", 0);

        // Must be set before the scan's handler calls showDirPopup, which sizes the popup from it.
        this.screenHeight = ScreenAdapter.screenHeight;
        // Views are bound before scanImages because its handler callback uses gridView,
        // dirSelectBg and the loading dialog.
        initViews();
        scanImages();
        bindListeners();
    }

    private void bindListeners() {
        mBottomLayout.setOnClickListener((View v) -> PhotoImgsActivity.this.toggleDirPopup(v));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageAdapter = null;

        // Clears the live screen's static pick listener when this picker is destroyed.
        LiveMainActivity.sPhotoPickListener = null;

    }

    /**
     * 0 is the all-images entry, which matches the grid that refreshImageGrid shows first.
     */
    private int selectedDirIndex = 0;

    @Override
    public void onDirSelected(FilePathItem dir, int index) {
        // Re-picking the current folder only closes the popup and keeps the grid.
        if (this.selectedDirIndex == index) {

            this.dirPopup.dismiss();
            return;
        }
        this.selectedDirIndex = index;
        this.currentDir = new File(dir.getPath());

        // Position 0 in dirs is the all-images entry, so picking it rebuilds the grid from every
        // folder. refreshImageGrid only uses currentDir as a null check.
        if (this.dirs.indexOf(dir) == 0) {
            refreshImageGrid();
        } else {
            // Lists only the chosen folder with the same extension filter. The entries are bare
            // file names, so the folder's absolute path is passed to the adapter with them.
            this.imagePaths = Arrays.asList(this.currentDir
                    .list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.toLowerCase().endsWith(".jpg") ||
                                    filename.toLowerCase().endsWith(".png") ||
                                    filename.toLowerCase().endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    }));

            this.imageAdapter = new PhotoGridAdapter(getApplicationContext(),
                    this.imagePaths, R.layout.chat_photos_grid_item,
                    this.currentDir.getAbsolutePath());
            this.imageAdapter.selectListener = this;
            gridView.setAdapter(this.imageAdapter);
        }
        // The folder label is set and the popup is closed in both branches.
        this.mChooseDir.setText(dir.fileName);
        this.dirPopup.dismiss();
    }
}
