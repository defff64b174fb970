/*
 * Lets the user pick up to maxPhotoCount photos from the camera or gallery, shows them in a grid,
 * and uploads them with an optional description. photoPaths is the shared state. It holds local
 * file paths and, while more photos can be added, a trailing "PIC_ADD_BTN" sentinel that the grid
 * shows as an add button. Picked images come back through onActivityResult, pass through
 * UploadThread and PostPathTask onto the handler, and reach updatePhotoList. The upload button
 * runs uploadPhotos through WeakAsyncTask, and handleUploadMessage reports the outcome; on success
 * it returns the server's entries to the caller as the "albums" extra.
 */
package com.app.hero.ui.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.album.AlbumNavigator;
import app.album.ContentPathResolver;
import app.download2.AccountDbManager;
import app.download2.ImagePicker;
import app.emoji.bean.ScanOptions;
import app.error2.ServerErrorHandler;
import app.export.model.ExportSongInfo;
import app.task.WeakAsyncTask;
import app.ui.adapter2.PhotoGridAdapter;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumUploadActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener, View.OnClickListener, PhotoGridAdapter.PhotoGridListener {

        /**
         * 最大图片数量
         */
        public final int maxPhotoCount = 9;

        /**
         * 照片列表模式
         */
        private final int adapterMode = 2;
        /**
         * Result codes carried in Message.what from uploadPhotos to handleUploadMessage.
         */
        private final int MSG_SUCCESS = 5;
        private final int MSG_FAIL = 3;
        private final int MSG_NET_ERROR = 4;

        /**
         * Request codes that let onActivityResult tell a camera shot from a gallery pick.
         */
        private final int REQUEST_CAMERA = 3020;
        private final int REQUEST_ALBUM = 3021;
        private final int MSG_HIDE_PROGRESS = 6;

        private String userId = null;
        private AlbumNavigator uploader = null;
        /**
         * Number of photos already in the album, read from the ALBUM_SIZE extra, or -1 when it is
         * absent. It is added to photoPaths.size() when checking against
         * AlbumHomeActivity.maxAlbumCount.
         */
        private int albumSize = -1;
        /**
         * Filled by uploadPhotos with one entry per item of the server's "a" array. It is sent
         * back in the result intent and read by onItemClick.
         */
        private ArrayList<ExportSongInfo> uploadedAlbums = null;
        ArrayList<String> photoPaths = null;
        String description = null;

        private IosAlertDialog promptDialog = null;
        private View uploadLayout = null;
        TextView uploadText = null;
        private EditText descriptionEdit = null;
        private GridView gridView = null;
        private PhotoGridAdapter photoAdapter = null;
        private TextView moreText = null;
        private LinearLayout progressLayout = null;
        /**
         * Runnables posted here, such as PostPathTask, run directly on this handler's looper. The
         * callback only sees plain messages.
         */
        Handler handler = new Handler((Handler.Callback) new WeakReference(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                return ignoreMessage(msg);
            }

        }).get());

        /**
         * Deletes the file for each entry in photoPaths through DataCacheUtil. The list itself is
         * left intact, so clearPhotos can empty it afterwards.
         */
        private void deleteTempFiles() {
            if (photoPaths != null && photoPaths.size() > 0) {
                for (int i = 0; i < photoPaths.size(); i++) {
                    String filePath = photoPaths.get(i);
                    DataCacheUtil.INSTANCE.deleteFile(filePath);
                }
            }
        }

        /**
         * 支持多张上传
         *
         * @return Message
         */
        private synchronized Message uploadPhotos() {
            Message msg = Message.obtain();
            // A placeholder that matches no case in handleUploadMessage; every path that returns
            // normally overwrites it.
            msg.what = -1000;
            // Any parse or network exception goes to the catch. A recognised server error becomes
            // MSG_NET_ERROR; otherwise it becomes MSG_FAIL.
            String res = null;
            try {
                // Blocking call. On success it returns JSON whose "o" field is "0" and whose "a"
                // array holds one object per uploaded photo.
                res = uploader.sharePhotos(userId, photoPaths, description);
                if (res != null && res.length() > 0) {
                    JSONObject json = new JSONObject(res);
                    if (!json.isNull("o") && "0".equals(json.getString("o"))) {
                        JSONArray jsonArr = json.getJSONArray("a");
                        // The i-th returned entry is paired with photoPaths.get(i), so the results
                        // must come back in upload order.
                        for (int arr = 0; arr < jsonArr.length(); arr++) {
                            JSONObject pModel = jsonArr.getJSONObject(arr);
                            String cacheAlbumPath = DataCacheUtil.INSTANCE.getAlbumPath(pModel.getString("a1"), true);
                            // Each local photo is decoded again and saved as a PNG at the cache
                            // path keyed by its "a1" value, so the album can show it without
                            // downloading it.
                            Bitmap bitmap = ImageUtils.decodeFilePath(photoPaths.get(arr));
                            ImageUtils.savePng(cacheAlbumPath, bitmap);
                            ExportSongInfo exportSongInfo = new ExportSongInfo();
                            exportSongInfo.setSongName(pModel.getString("a1"));
                            exportSongInfo.setAlbumName(pModel.getString("a2"));
                            exportSongInfo.setArtistName(pModel.getString("a3"));
                            // A new list is made only when none exists or the old one is empty;
                            // otherwise results are appended.
                            if (uploadedAlbums == null || uploadedAlbums.size() <= 0) {
                                uploadedAlbums = new ArrayList<ExportSongInfo>();
                            }
                            uploadedAlbums.add(exportSongInfo);
                        }
                        msg.what = MSG_SUCCESS;
                        // Local copies are deleted only after their PNGs are written to the album
                        // cache.
                        deleteTempFiles();
                    } else {
                        msg.what = MSG_FAIL;
                    }
                } else {
                    msg.what = MSG_FAIL;
                }
            } catch (Exception e) {
                if (ServerErrorHandler.getInstance().handleErrorMessage(e.getMessage(), false)) {
                    msg.what = MSG_NET_ERROR;
                } else {
                    msg.what = MSG_FAIL;
                }
            }
            return msg;
        }

        private ArrayList<ScanOptions> buildPickOptions() {
            ArrayList<ScanOptions> opts = new ArrayList<>();
            opts.add(new ScanOptions(0, AppUtils.getStringRes(R.string.creame)));
            opts.add(new ScanOptions(1, AppUtils.getStringRes(R.string.phone_album)));
            return opts;
        }

        private void initViews() {
            descriptionEdit = findViewById(R.id.description_edit);
            gridView = findViewById(R.id.gridView);
            moreText = findViewById(R.id.moreText);
            progressLayout = findViewById(R.id.progress);
        }

        /**
         * 初始化标题栏
         */
        private void initTopBar() {
            RelativeLayout relativeLayout = findViewById(R.id.top);
            // The bar grows by the status bar height and is padded by the same amount. For
            // example, with top_bar_h at 120px and a 63px status bar, the bar is 183px tall with
            // 63px top padding, so its content sits below the status bar.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            int topBarHeight = AppUtils.getDimensionPixels(R.dimen.top_bar_h);
            params.height = topBarHeight + DeviceInfo.getStatusBarHeight(this);
            relativeLayout.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0);

            View cancelLayout = findViewById(R.id.cancel_layout);
            cancelLayout.setVisibility(View.VISIBLE);
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            uploadLayout = findViewById(R.id.upload_layout);
            uploadLayout.setVisibility(View.VISIBLE);
            uploadLayout.setOnClickListener(this);

            uploadText = findViewById(R.id.upload_tv);
        }

        /**
         * Static and given the activity as a parameter rather than capturing it. It does nothing
         * once the activity is finishing or destroyed, so no dialog or finish() call acts on a
         * closed screen.
         */
        private static void onUploadFinished(AlbumUploadActivity activity, Message msg) {
            if (activity.isFinishing() || activity.destroyed) {
                return;
            }
            activity.dismissLoadingDialog();
            activity.handleUploadMessage(msg);
        }

        /**
         * Synchronized on the activity like uploadPhotos. When onDestroy runs it on another
         * thread, it waits for a running upload before deleting the files that upload reads.
         */
        private synchronized void clearPhotos() {
            deleteTempFiles();
            if (photoPaths != null) {
                photoPaths.clear();
                photoPaths = null;
            }
        }

        private void handleUploadMessage(Message msg) {
            // Null is dropped silently.
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                // On success the new entries go back to the caller under "albums" with RESULT_OK,
                // and the screen closes.
                case MSG_SUCCESS:
                    ToastDialogHelper.showSuccessToast(getResources().getString(R.string.upload_succ));
                    Intent data = new Intent();
                    data.putExtra("albums", uploadedAlbums);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case MSG_FAIL:
                    ToastDialogHelper.showFailToast(getResources().getString(R.string.upload_fail));
                    break;
                case MSG_NET_ERROR:
                    ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
                    break;
                // Falls through, so both codes hide the progress layout.
                case MSG_HIDE_PROGRESS:
                    // 隐藏进度
                case 2:
                    progressLayout.setVisibility(View.GONE);
                    break;
            }
        }

        private void showPromptDialog() {
            // Created once and reused; later calls only refresh the title and message.
            if (promptDialog == null) {
                promptDialog = new IosAlertDialog(AlbumUploadActivity.this, index -> onPromptClick(index));
            }
            promptDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
            promptDialog.setMessage(getResources().getString(R.string.upload_top));
            promptDialog.show();
        }

        private void showPickDialog() {
            IosListDialog dialog = new IosListDialog(this, null);
            IndexSelectListener listener = new IndexSelectListener() {
                @Override
                public void onIndexSelected(int index) {
                    switch (index) {
                        case 0:
                            // The camera writes to a file path, so it is offered only when storage
                            // is available.
                            if (SongFileUtils.isStorageAvailable()) {
                                openCamera();
                            } else {
                                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
                            }
                            break;
                        case 1:
                            openAlbum();
                            break;
                        default:
                            break;
                    }
                }
            };
            ArrayList<ScanOptions> options = buildPickOptions();
            dialog.setItems(options);
            dialog.setListener(listener);
            dialog.show();
        }

        /**
         * Merges paths into photoPaths and refreshes the grid. With reset, the list is cleared
         * first. Without it, a trailing sentinel is removed, the paths are appended, and the
         * sentinel is added again while fewer than maxPhotoCount entries exist and the album stays
         * under AlbumHomeActivity.maxAlbumCount. Example: [a, b, PIC_ADD_BTN] plus [c] becomes [a,
         * b, c], then [a, b, c, PIC_ADD_BTN] if albumSize + 3 is under the limit. A null list, or
         * one longer than maxPhotoCount, leaves photoPaths unchanged.
         */
        final void updatePhotoList(ArrayList<String> paths, boolean reset) {
            if (paths != null && paths.size() >= 0 && paths.size() <= maxPhotoCount) {
                if (reset) {
                    photoPaths.clear();
                } else if (photoPaths.size() > 0 && photoPaths.size() <= maxPhotoCount) {
                    if ("PIC_ADD_BTN".equals(photoPaths.get(photoPaths.size() - 1))) {
                        photoPaths.remove(photoPaths.size() - 1);
                    }
                }
                photoPaths.addAll(paths);
                if (albumSize + photoPaths.size() < AlbumHomeActivity.maxAlbumCount && photoPaths.size() < maxPhotoCount) {
                    // 未达上传数量限制时添加按钮
                    photoPaths.add("PIC_ADD_BTN");
                }
            }
            // The first call, from onCreate, creates and attaches the adapter even when the intent
            // carried no paths. Later calls only notify it.
            if (photoAdapter == null) {
                photoAdapter = new PhotoGridAdapter(this, photoPaths, adapterMode);
                gridView.setAdapter(photoAdapter);
                photoAdapter.setListener(this);
            } else {
                photoAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode != RESULT_OK) {
                return;
            }
            if (requestCode == REQUEST_ALBUM || requestCode == REQUEST_CAMERA) {
                String path = null;
                // The camera wrote to CacheKeys.getDefaultFilePath(), so that file is copied; a
                // gallery pick is copied from the returned content Uri.
                if (requestCode == REQUEST_CAMERA) {
                    ContentPathResolver uriPath = ContentPathResolver.getInstance();
                    path = uriPath.copyPathToCache(CacheKeys.getDefaultFilePath(), true);
                } else {
                    ContentPathResolver uriPath = ContentPathResolver.getInstance();
                    path = uriPath.copyUriToCache(data.getData(), false);
                }
                // The limit comes from preferences and defaults to 5 * 1024 * 1024 = 5,242,880
                // bytes. When SongFileUtils.isFileAtLeast reports the file reaches it, the image
                // is rejected with a toast.
                long maxSize = PrefsHelper.getLongPref(AppUtils.getStringRes(R.string.SP_KEY_FAMILY_DYNAMIC_IMG_SIZE), 5 * 1024 * 1024);
                if (path != null && SongFileUtils.isFileAtLeast(maxSize, path)) {
                    ToastDialogHelper.showFailToast("图片太大，请重新选择！");
                } else {
                    // A null path still starts the thread, and PostPathTask then ignores it.
                    new UploadThread(this, path).start();
                }
            } else if (requestCode == 292) {
                ArrayList<String> rst = data.getStringArrayListExtra("update_album");
                updatePhotoList(rst, true);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.upload_layout) {
                // Only a non-empty description replaces the stored one.
                if (descriptionEdit.getText() != null && descriptionEdit.getText().toString().length() > 0) {
                    description = descriptionEdit.getText().toString();
                }
                // The pre-execute step shows the loading dialog, the async step runs uploadPhotos,
                // and the done callback passes the result to onUploadFinished.
                WeakAsyncTask.AsyncBuilder<AlbumUploadActivity, Message> builder = WeakAsyncTask.AsyncFactory.<AlbumUploadActivity, Message>create(this);
                // Back on the loading dialog cancels the upload.
                builder.setPreExecute(target -> postDismiss(builder, target))
                        .setAsyncExec(target -> uploadInBackground(target))
                        .setDoneCallback((target, msg) -> onUploadFinished(target, msg))
                        .start();
            } else if (id == R.id.addPicLayout) {
                // Checked in order: no list yet, album already full, nine real photos chosen (the
                // last entry is not the sentinel), then room left.
                if (photoPaths == null) {
                    showPickDialog();
                } else if (albumSize >= AlbumHomeActivity.maxAlbumCount) {
                    showPromptDialog();
                } else if (photoPaths.size() >= maxPhotoCount && !"PIC_ADD_BTN".equals(photoPaths.get(photoPaths.size() - 1))) {
                    showPromptDialog();
                } else if (photoPaths.size() < maxPhotoCount) {
                    showPickDialog();
                }
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.album_upload_layout);
            initTopBar();
            initViews();
            uploader = new AlbumNavigator();
            photoPaths = new ArrayList<String>();
            //添加按钮
            photoPaths.add("PIC_ADD_BTN");
            userId = AccountDbManager.getInstance().getCurrentUserId();
            ArrayList<String> files = getIntent().getStringArrayListExtra("PHOTO_PATH_LIST");
            // albumSize must be read before updatePhotoList, which uses it to decide whether to
            // add the sentinel.
            albumSize = getIntent().getIntExtra("ALBUM_SIZE", -1);
            updatePhotoList(files, true);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            AppUtils.unbindLayout(findViewById(R.id.bgLayout));
            if (uploadedAlbums != null) {
                uploadedAlbums.clear();
                uploadedAlbums = null;
            }
            // File deletion runs on a separate thread, off the main thread, during teardown.
            new Thread(() -> clearPhotos()).start();
            if (photoAdapter != null) {
                photoAdapter.clearImageCache();
                photoAdapter = null;
            }
        }

        @Override
        public void onImageClicked(int position) {
            // Works on a copy, so the sentinel can be dropped without changing the grid's list.
            // The sentinel is only ever appended last, so positions still match the thumbnails.
            ArrayList<String> shareAlbum = new ArrayList<String>(photoPaths);
            ArrayList<Rect> location = photoAdapter.getItemRects();
            if ("PIC_ADD_BTN".equals(photoPaths.get(photoPaths.size() - 1))) {
                shareAlbum.remove(photoPaths.size() - 1);
            }
            AlbumNavigator.startAlbumShareEdit(position, shareAlbum, location, this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the detail view over uploadedAlbums, which is null until an upload succeeds.
            if (position >= 0) {
                uploader.startAlbumDetail(position, userId, uploadedAlbums, this, false);
            }
        }

        @Override
        protected void onResume() {
            super.onResume();
        }

        /**
         * Returning false passes each plain message on to the Handler's own handleMessage.
         */
        private static boolean ignoreMessage(Message msg) {
            return false;
        }

        private static void dismissWaiting(WeakAsyncTask.AsyncBuilder<?, ?> builder) {
            builder.cancel();
        }

        /**
         * The loading dialog's dismiss callback cancels the task, so backing out of the dialog
         * stops waiting for the result.
         */
        private static void postDismiss(WeakAsyncTask.AsyncBuilder<AlbumUploadActivity, ?> builder, AlbumUploadActivity target) {
            target.showLoadingDialog(() -> dismissWaiting(builder));
        }

        /**
         * Static bridge so the task lambda calls uploadPhotos on the target it is given.
         */
        private static Message uploadInBackground(AlbumUploadActivity target) {
            return target.uploadPhotos();
        }

        private void onPromptClick(int index) {
            // Each button only closes the prompt; the index is not used.
            promptDialog.dismiss();
        }

        private void openAlbum() {
            ImagePicker.pickFromAlbum(this, REQUEST_ALBUM);
        }

        private void openCamera() {
            ImagePicker.pickFromCamera(this, CacheKeys.getDefaultFilePath(), REQUEST_CAMERA);
        }

        /**
         * Called by the adapter for the grid's add button; it opens the picker without the limit
         * checks done in onClick.
         */
        @Override
        public void onAddClicked() {
            showPickDialog();
        }
    }
