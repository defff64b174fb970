/*
 * A full-screen viewer for chat images. It first plays a SmoothImageView zoom-in from the
 * thumbnail rectangle passed in the intent. It then swaps to a ViewPager of PhotoView pages, one
 * per entry of the "images" extra. Changing page updates position and rebinds the "view original"
 * button and the index label. Tapping that button downloads the original through a FileDownloader
 * whose callbacks reload the current page. A long press tries to decode a QR code and offers
 * saving to the album on a WeakAsyncTask, or handling the decoded text. The fields position,
 * hdUrl, hdLength and hdLoaded are shared by the pager, the download callbacks, back handling and
 * saving.
 */
package com.app.hero.ui.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.SmoothImageView;
import com.app.hero.ui.chat.photos.tools.ViewPagerFixed;
import com.app.hero.ui.context.BaseFragmentActivity;

import app.album.AlbumManager;
import app.chat.note.ImagePagerAdapter;
import app.download.FileDownloader;
import app.download2.AccountDbManager;
import app.download2.DownloadListener;
import app.emoji.bean.ScanOptions;
import app.emoji.entity.MessageInfo;
import app.error.NetworkException;
import app.image.ImageLoader;
import app.net.UrlConfig;
import app.task.WeakAsyncTask;
import uk.co.senab.photoview.PhotoViewAttacher;
import app.touch.ResourceHelper;
import uk.co.senab.photoview.PhotoView;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.Md5Util;
import app.util2.ToastDialogHelper;

import handler.ResultHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

import com.google.zxing.qrcode.QRCodeReader;

import app.imagecache.ImageCache;

import com.google.zxing.common.HybridBinarizer;

// 消息图片详情
public class UserChatPictureActivity extends BaseFragmentActivity {

	private ArrayList<MessageInfo> images;
	private int position;

	/**
	 * Set to false in onCreate and back to true in onDestroy; being static, one value is shared by
	 * every instance.
	 */
	public static boolean sClosed = true;

	// 退出模式
	private final int MODE_FIRST = 0x1;
	private final int MODE_SECOND = 0x2;
	private final int MODE_THIRD = 0x3;
	/**
	 * 0 means the exit runs through transformOut, and onPause then suppresses the system
	 * transition; MODE_FIRST marks a fade exit whose animation onBackPressed has already set.
	 */
	private int exitMode = 0;

	/**
	 * Content view before the gallery appears and again during the exit animation; it is also
	 * reloaded when an original finishes downloading.
	 */
	private SmoothImageView smoothImageView = null;

	/**
	 * One PhotoView per image, filled in onCreate in list order, so pageViews.get(i) shows
	 * images.get(i); the same list backs the pager adapter.
	 */
	private ArrayList<View> pageViews = null;
	private TextView indexInfo = null;

	/**
	 * Created on the first button tap and reused afterwards; hdUrl and hdLength are overwritten by
	 * bindImage on every page change, so they always describe the current page.
	 */
	private FileDownloader hdDownloader = null;
	private String hdUrl = null;
	private int hdLength = 0;

	/**
	 * Becomes true when the entry animation reports mode 1; until then back presses are ignored.
	 */
	private boolean isGalleryShown = false;

	private AlbumManager imageSaver = null;

	/**
	 * Whether the current page's original is on disk; saveImage uses it to choose between the
	 * original and the default URL.
	 */
	private boolean hdLoaded = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Zero transitions here leave the SmoothImageView zoom as the only visible entry
		// animation.
		overridePendingTransition(0, 0);

		sClosed = false;

		images = (ArrayList<MessageInfo>) getIntent().getSerializableExtra("images");

		position = getIntent().getIntExtra("position", 0);
		int locationX = getIntent().getIntExtra("locationX", 0);
		int locationY = getIntent().getIntExtra("locationY", 0);

		int width = getIntent().getIntExtra("width", 0);
		int height = getIntent().getIntExtra("height", 0);

		smoothImageView = new SmoothImageView(this);
		// Thumbnail size and screen location set the start of the zoom; missing extras default to
		// 0.
		smoothImageView.setOriginalInfo(width, height, locationX, locationY);
		smoothImageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		smoothImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		smoothImageView.setVisibility(View.VISIBLE);
		setContentView(smoothImageView);

		// With a null list or an out-of-range position, no pages are built and no image is loaded.
		if (null != images && position < images.size()) {
			for (int i = 0; i < images.size(); i++) {
				addPage(images.get(i), i);
			}
			loadImage(images.get(position), smoothImageView);
		}

		// Mode 1 switches to the gallery layout and mode 2 closes the activity.
		smoothImageView.setOnTransformListener(new SmoothImageView.OnTransformListener() {
			@Override
			public void onTransform(int mode) {
				if (mode == 1) {
					isGalleryShown = true;
					showGallery();
				} else if (mode == 2) {
					finish();
				}
			}
		});
		smoothImageView.transformIn();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the gallery's views, which exist only once showGallery has run.
		AppUtils.unbindLayout(findViewById(R.id.gallery01));
		sClosed = true;
	}

	@Override
	public void onBackPressed() {
		if (!isGalleryShown)
			return;

		// Stops an in-progress original download and removes its partial file before leaving.
		if (null != hdDownloader) {
			hdDownloader.deleteIfUnfinished();
		}
		// Only the starting image matches the thumbnail rectangle, so only it zooms back out. For
		// example, opened at 2 and still on 2, transformOut runs; swiped to 3, the activity fades
		// out with anim_exit_album instead.
		if (getIntent().getIntExtra("position", 0) == position) {
			exitMode = 0;
			setContentView(smoothImageView);
			smoothImageView.transformOut();
		} else {
			exitMode = MODE_FIRST;
			finish();
			overridePendingTransition(android.R.anim.fade_in, R.anim.anim_exit_album);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Applies only to the animated exit, so the window transition does not run over
		// transformOut.
		if (isFinishing()) {
			if (exitMode == 0) {
				overridePendingTransition(0, 0);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch release that no child view consumed is treated like back.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			onBackPressed();
		}
		return super.onTouchEvent(event);
	}

	private void showGallery() {
		this.setContentView(R.layout.chat_photos_img_detail_gallery);
		// Must run before the ResourceHelper.getResId lookup below.
		ResourceHelper.init(UserChatPictureActivity.this);

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.id_top_ly);
		topLayout.setVisibility(View.GONE);
		RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		bottomLayout.setVisibility(View.GONE);
		indexInfo = (TextView) findViewById(R.id.id_img_curr_index_info);
		indexInfo.setVisibility(View.VISIBLE);
		// The page listener is attached after setCurrentItem, so the starting page is bound here
		// explicitly.
		if (null != images && position < images.size()) {
			bindImage(images.get(position));
		}

		ViewPagerFixed pager = (ViewPagerFixed) findViewById(R.id.gallery01);
		int pageMargin = getResources().getDimensionPixelOffset(ResourceHelper.getResId("chat_photos_img_detail_ui_10_dip"));
		pager.setAdapter(new ImagePagerAdapter(pageViews));
		pager.setPageMargin(pageMargin);
		pager.setCurrentItem(position);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Updating position here moves what back handling, the download callbacks and the
				// save task act on.
				position = index;
				if (null != images && position < images.size()) {
					MessageInfo imageInfo = images.get(position);
					bindImage(imageInfo);
				}
			}

			@Override
			public void onPageScrolled(int index, float offset, int gap) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void bindImage(MessageInfo imageInfo) {
		@SuppressWarnings("unchecked")
		final HashMap<Object, Object> content = imageInfo.getContentMap();

		// 初始化原图
		hdUrl = (String) content.get("hdUrl");
		final Button getHdImgBtn = (Button) findViewById(R.id.id_hd_img_get_btn);
		// A null or blank hdUrl hides the button and clears hdLoaded.
		if (null != hdUrl && hdUrl.toString().trim().length() > 0) {
			if (null != getHdImgBtn) {
				hdLength = 0;
				// The stored value is parsed through toString, so either a number or a numeric
				// string works; any other text throws NumberFormatException.
				if (content.containsKey("hdLength"))
					hdLength = Integer.parseInt((content.get("hdLength")).toString());

				// 设置原图按钮文字
				String text;
				// Sizes below 1 MB show whole kilobytes, others megabytes with two decimals:
				// 512000 gives 500K, and 3145728 gives 3.00M.
				if (hdLength / 1024f < 1024f) {
					text = "查看原图(" + hdLength / 1024 + "K)";
				} else {
					DecimalFormat df = new DecimalFormat(".00");
					text = "查看原图(" + df.format(hdLength / 1024f / 1024f) + "M)";
				}
				getHdImgBtn.setText(text);

				// Same prefixing as loadImage, so both derive the same MD5-named cache file.
				if (!UrlConfig.isAbsoluteUrl(hdUrl)) {
					hdUrl = UrlConfig.getInstance().picImageBase + hdUrl;
				}

				String chatUserId = (String) getIntent().getSerializableExtra("chatUserId");
				// The cache file is keyed by the MD5 of the absolute URL plus the chat user id; if
				// it already exists, the original is shown as loaded.
				final String filePath = AppUtils.getChatImagePath(Md5Util.stringMd5(hdUrl), chatUserId);
				if (DataCacheUtil.INSTANCE.fileExists(filePath)) {
					getHdImgBtn.setVisibility(View.GONE);
					hdLoaded = true;
				} else {
					hdLoaded = false;
					getHdImgBtn.setVisibility(View.VISIBLE);
				}
				getHdImgBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A single listener is built with the first downloader; later taps first
						// delete any unfinished file from the previous download.
						if (hdDownloader == null) {
							DownloadListener listener = new DownloadListener() {

								@Override
								public void onDownloadStart(String uid, int length) {
								}

								@Override
								public void onDownloadProgress(String uid, int percent) {
								}

								@Override
								public void onDownloadComplete(String uid, int length) {
								}

								@Override
								public void onDownloadCancel(String uid) {
								}

								@Override
								public void onDownloadFailed(String uid, int length) {
									// With no size known, the length from a failed attempt is
									// kept, so progress can be computed on a retry.
									if (hdUrl != null && hdLength == 0 && hdUrl.contains(uid)) {
										hdLength = length;
									}
								}

								@Override
								public void onSongStateChanged(final String uid, int percent) {
									// percent is divided by hdLength, like a received byte count:
									// 256000 of 512000 gives 0.5, shown as "50%". Values at or
									// above 1 are clamped and end the download through
									// onSongRemoved.
									if (hdLength > 0 && hdUrl != null && hdUrl.contains(uid)) {
										float value = (float) percent / (float) hdLength;
										if (value >= 1.0f) {
											value = 1.0f;
										}
										final int progress = (int) (value * 100f);
										final String label = "      " + progress + "%      ";
										if (null != images && position < images.size()) {
											MessageInfo imageInfo = images.get(position);
											final Button currentBtn = (Button) findViewById(R.id.id_hd_img_get_btn);
											if (null != imageInfo && null != currentBtn) {
												if (value >= 1.0f) {
													onSongRemoved(uid);
												} else {
													// Button text is set through runOnUiThread.
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															currentBtn.setText(label);
														}
													});
												}
											}
										}
									}
								}

								@Override
								public void onSongRemoved(String uid) {
									// Reloads both the current page and smoothImageView; loadImage
									// now finds the cached original and shows it. It uses the page
									// current when the callback runs.
									if (hdLength > 0 && hdUrl != null && hdUrl.contains(uid)) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (null != images && position < images.size()) {
													MessageInfo imageInfo = images.get(position);
													final Button currentBtn = (Button) findViewById(R.id.id_hd_img_get_btn);
													if (null != pageViews && position < pageViews.size()) {
														ImageView imageView = (ImageView) pageViews.get(position);
														loadImage(imageInfo, imageView);
													}
													loadImage(imageInfo, smoothImageView);
													if (null != currentBtn) {
														hdLoaded = true;
														currentBtn.setVisibility(View.GONE);
													}
												}
											}
										});

									}
								}

								@Override
								public void onSongUpdated(String uid, int length) {
								}
							};

							hdDownloader = new FileDownloader(listener);
						} else {
							hdDownloader.deleteIfUnfinished();
						}

						try {
							// The URL is also passed as the task id, so the listener's
							// hdUrl.contains(uid) checks match it; start errors are only logged.
							hdDownloader.startDownload(hdUrl, hdUrl, filePath, hdLength);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} else {
			hdLoaded = false;
			if (null != getHdImgBtn) {
				getHdImgBtn.setVisibility(View.GONE);
			}
		}
		// The "n/total" label is shown only when there is more than one image; for 2 of 5 it reads
		// "2/5".
		if ((null != images) && images.size() > 1) {
			indexInfo.setText((position + 1) + "/" + images.size());
		} else {
			indexInfo.setText("");
		}
	}

	private void addPage(MessageInfo imageInfo, final int index) {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}

		final PhotoView photoView = new PhotoView(this);
		photoView.setBackgroundColor(0xFF000000);
		photoView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		loadImage(imageInfo, photoView);

		pageViews.add(photoView);

		// A single tap on any page acts as back.
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				onBackPressed();
			}
		});

		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				Result result = null;
				// Copies the ARGB pixels for ZXing: luminance source, hybrid binarizer, QR reader.
				// Any decode exception leaves result null.
				Bitmap bitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
				if (null != bitmap) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					int[] pixels = new int[width * height];
					bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
					RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
					BinaryBitmap temp = new BinaryBitmap(new HybridBinarizer(source));
					QRCodeReader reader = new QRCodeReader();
					try {
						result = reader.decode(temp);
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (ChecksumException e) {
						e.printStackTrace();
					} catch (FormatException e) {
						e.printStackTrace();
					}
				}
				// A null result gives a menu with only the save item.
				showImageMenu(result);
				return true;
			}
		});
	}

	private void loadImage(MessageInfo imageInfo, final ImageView imageView) {
		String chatUserId = (String) getIntent().getSerializableExtra("chatUserId");

		@SuppressWarnings("unchecked")
		HashMap<Object, Object> content = imageInfo.getContentMap();

		String imgUrl = (String) content.get("url");
		if (null != imgUrl) {

			String current = AccountDbManager.getInstance().getCurrentUserId();
			// An image counts as the user's own when its name equals the current user id. Own
			// images load from a local path built from the raw url; others go through the loader
			// with an MD5-named path.
			boolean isSelf = (null != current && current.equals(imageInfo.getName()));

			if (isSelf) {
				String filePath = AppUtils.getChatImagePath(imgUrl, chatUserId);
				ImageCache.getInstance().display(filePath, imageView);
			} else {
				if (!UrlConfig.isAbsoluteUrl(imgUrl)) {
					imgUrl = UrlConfig.getInstance().picImageBase + imgUrl;
				}
				String filePath = AppUtils.getChatImagePath(Md5Util.stringMd5(imgUrl), chatUserId);

				AppLog.getInstance().logKlog("msg img url ==== " + imgUrl);
				String hdImgUrl = (String) content.get("hdUrl");
				if (null != hdImgUrl) {
					if (!UrlConfig.isAbsoluteUrl(hdImgUrl)) {
						hdImgUrl = UrlConfig.getInstance().picImageBase + hdImgUrl;
					}
					String hdfilePath = AppUtils.getChatImagePath(Md5Util.stringMd5(hdImgUrl), chatUserId);
					// An original already cached replaces the default image.
					if (DataCacheUtil.INSTANCE.fileExists(hdfilePath)) {
						imgUrl = hdImgUrl;
						filePath = hdfilePath;
					}
				}
				ImageLoader.loadWithPlaceholder(imageView, imgUrl, filePath, R.drawable.chat_photos_pictures_no);
			}
		}
	}

	private Message saveImage(MessageInfo imageInfo) {
		Message message = Message.obtain();
		// -1000 marks "not attempted": 1 means saved, 2 means the saver returned nonzero, 3 means
		// a network error. showSaveResult toasts only 1 and 2.
		message.what = -1000;

		if (null == imageSaver) {
			imageSaver = new AlbumManager();
		}
		String albumId = AccountDbManager.getInstance().getCurrentUserId();
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> content = imageInfo.getContentMap();
		String defaultImgUrl = (String) content.get("url");
		String saveImgUrl = null;
		if (null != defaultImgUrl) {
			String current = AccountDbManager.getInstance().getCurrentUserId();
			boolean isSelf = (null != current && current.equals(imageInfo.getName()));
			// For the user's own image, the local file path is handed to the saver in place of a
			// URL.
			if (isSelf) {
				// 若是自己发送的消息图片，取本地文件保存
				saveImgUrl = AppUtils.getChatImagePath(defaultImgUrl, (String) getIntent().getSerializableExtra("chatUserId"));
			} else {
				// 若是对方发送过来的图片，已加载原图时取原图URL，否则取默认图片URL
				if (hdLoaded) {
					saveImgUrl = (String) content.get("hdUrl");
				} else {
					saveImgUrl = defaultImgUrl;
				}
				if (!UrlConfig.isAbsoluteUrl(saveImgUrl)) {
					saveImgUrl = UrlConfig.getInstance().picImageBase + saveImgUrl;
				}
			}
		}
		try {
			// The same value is passed for both URL arguments; a return of 0 counts as success.
			int result = imageSaver.saveAlbumCover(albumId, saveImgUrl, saveImgUrl, this);
			if (0 == result) {
				message.what = 1;
			} else {
				message.what = 2;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			message.what = 3;
		}

		return message;
	}

	/**
	 * These helpers receive the activity from the task chain as a parameter instead of using an
	 * enclosing instance.
	 */
	private static void showSaveProgress(UserChatPictureActivity context) {
		ToastDialogHelper.showLoadingDialog(context, null);
	}

	private static void onSaveFinished(UserChatPictureActivity context, Message message) {
		// Skips dialog and toast work once the activity is finishing or destroyed.
		if (!context.isFinishing() && !context.destroyed) {
			ToastDialogHelper.dismissProgressDialog();
			context.showSaveResult(message);
		}
	}

	private static Message runSaveImage(MessageInfo imageInfo, UserChatPictureActivity context) {
		return context.saveImage(imageInfo);
	}

	private void showSaveResult(Message message) {
		if (null == message) {
			return;
		}
		if (1 == message.what) {
			ToastDialogHelper.showSuccessToast("保存成功");
		} else if (2 == message.what) {
			ToastDialogHelper.showFailToast("保存失败");
		}
	}

	/**
	 * preExecute shows the loading dialog, asyncExec runs saveImage, and done dismisses the dialog
	 * and shows the toast. Any exception thrown while setting this up is swallowed.
	 */
	private void runSaveTask() {
		try {
			if (null != images) {
				MessageInfo imageInfo = images.get(position);
				if (null != imageInfo) {
					WeakAsyncTask.TaskChain.<UserChatPictureActivity, Message>of(this)
							.preExecute(context -> 
							showSaveProgress(context))
							.asyncExec(context -> runSaveImage(imageInfo, context))
							.done((context, result) -> onSaveFinished(context, result))
							.start();
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Items carry ids 1 and 2, the values the listener in showImageMenu tests for; the QR item is
	 * added only when decoding succeeded.
	 */
	private ArrayList<ScanOptions> buildMenuItems(final Result result) {
		ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
		items.add(new ScanOptions(1, "保存到手机"));
		if (null != result) {
			items.add(new ScanOptions(2, "识别图中二维码"));
		}
		return items;
	}

	private void showImageMenu(final Result result) {
		IndexSelectListener listener = new IndexSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				if (1 == index) {
					runSaveTask();
				}
				else if (2 == index) {
					// The decoded QR text is passed to ResultHandler together with this activity.
					ResultHandler sh = new ResultHandler();
					if (null != result) {
						sh.handle(result.getText(), UserChatPictureActivity.this);
					}
				}
			}
		};

		IosListDialog mIosListDialog = new IosListDialog(UserChatPictureActivity.this, listener);
		mIosListDialog.setItems(buildMenuItems(result));
		mIosListDialog.show();
	}
}
