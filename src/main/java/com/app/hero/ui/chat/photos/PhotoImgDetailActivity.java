/*
 * Shows the images in the shared BitmapLoader.selectedImages list as swipeable, zoomable pages and
 * sends the one on screen back to a chat. onCreate builds one PhotoView per selected image in list
 * order, so pager position i is list index i. The send handler and the original-size checkbox both
 * read the image at the current pager position. Send hands the image and the checkbox state to a
 * static listener chosen by the inputType extra, then unwinds the activity stack to the matching
 * chat screen. Back, the Back key and onDestroy all clear the shared selection.
 */
package com.app.hero.ui.chat.photos;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.MsgContentActivity;
import com.app.hero.ui.chat.photos.tools.ViewPagerFixed;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.live.LivePrivateChatActivity;

import app.adapter2.CachedImage;
import app.chat.note.ImagePagerAdapter;
import app.touch.BitmapLoader;
import app.touch.ResourceHelper;
import uk.co.senab.photoview.PhotoView;
import app.util2.AppUtils;
import app.util2.DeviceInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PhotoImgDetailActivity extends BaseFragmentActivity {

    private ViewPagerFixed viewPager;
    private ImagePagerAdapter pagerAdapter;

    /**
     * Filled by addPageView in the same order as BitmapLoader.selectedImages; it is created
     * lazily, so it stays null until the first page is added.
     */
    private ArrayList<View> pageViews = null;

    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    public List<String> filePaths = new ArrayList<String>();
    public List<String> names = new ArrayList<String>();

    private CheckBox orgImgCheckBox;
    private Button sendButton;
    /**
     * Replaced in onCreate from the intent extra, which yields 0 when the extra is absent;
     * SendClickListener treats 0 as chat and every other value as live.
     */
    private int inputType = -1;//0:聊天 1:直播

    /**
     * Wraps one bitmap in a black, full-size zoomable PhotoView and appends it, so page order
     * follows call order.
     */
    private void addPageView(Bitmap bmp) {

        if (pageViews == null) pageViews = new ArrayList<View>();

        PhotoView imageZoomView = new PhotoView(this);

        imageZoomView.setBackgroundColor(Color.BLACK);
        imageZoomView.setImageBitmap(bmp);
        imageZoomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        pageViews.add(imageZoomView);

    }

    /**
     * Enables sending only while at least one image is selected; otherwise the button is made
     * unclickable and drawn at half opacity. It is public, so it can be called again after the
     * selection changes.
     */
    @SuppressLint("NewApi")
    public void updateSendButton() {
        if (BitmapLoader.selectedImages.size() > 0) {

            sendButton.setPressed(true);
            sendButton.setClickable(true);
            sendButton.setAlpha(1.0f);

        } else {
            sendButton.setPressed(false);
            sendButton.setClickable(false);
            sendButton.setAlpha(0.5f);
        }
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Drops the selection before leaving, the same as the Back key does in onKeyDown.
            BitmapLoader.selectedImages.clear();
            PhotoImgDetailActivity.this.finish();
        }
    }

    private class SendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            //传回当前显示的图片
            CachedImage image = BitmapLoader.selectedImages
                    .get(viewPager.getCurrentItem());

            // Only the page on screen is sent, not every selected image: with three images and the
            // pager on page 1, selectedImages.get(1) is delivered. A null listener skips delivery,
            // but the stack is still unwound.
            if (inputType == 0) {
                PhotoImgsActivity.PhotoSelectListener listener = MsgContentActivity.currentActivity;

                if (listener != null) {
                    listener.onPhotoSelected(image, orgImgCheckBox.isChecked());
                }

                // The stack is unwound through ActivityStackManager only after the listener has
                // already received the image.
                ActivityStackManager.getInstance().finishActivitiesUntil(MsgContentActivity.class, false);
            } else {
                PhotoImgsActivity.PhotoSelectListener listener = LivePrivateChatActivity.photoListener;

                if (listener != null) {
                    listener.onPhotoSelected(image, orgImgCheckBox.isChecked());
                }

                ActivityStackManager.getInstance().finishActivitiesUntil(LivePrivateChatActivity.class, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing here means the shared selection does not outlive this screen once it is
        // destroyed, whichever path led there.
        BitmapLoader.selectedImages.clear();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.chat_photos_img_detail_gallery);

        inputType = getIntent().getIntExtra("inputType", 0);

        // Initialised ahead of the getResId lookup used for the page margin further down.
        ResourceHelper.init(this);

        ImageButton backButton = (ImageButton) findViewById(R.id.photos_imgs_back);
        sendButton = (Button) findViewById(R.id.id_send_imgs);
        backButton.setOnClickListener(new BackClickListener());
        sendButton.setOnClickListener(new SendClickListener());
        // Called before any page exists; it depends only on the size of the shared selection.
        updateSendButton();

        viewPager = (ViewPagerFixed) findViewById(R.id.gallery01);

        for (int i = 0; i < BitmapLoader.selectedImages.size(); i++) {
            CachedImage img = BitmapLoader.selectedImages.get(i);
            addPageView(img.getBitmap());
        }

        pagerAdapter = new ImagePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(
                getResources().getDimensionPixelOffset(ResourceHelper.getResId("chat_photos_img_detail_ui_10_dip")));
        viewPager.setCurrentItem(0);

        orgImgCheckBox = (CheckBox) findViewById(R.id.id_org_imgs);
        orgImgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking shows the original file's size for the page currently on screen.
                // Unchecking only swaps the drawable and leaves the last size text in place.
                if (isChecked) {

                    orgImgCheckBox.setButtonDrawable(R.drawable.chat_pick_image_pick_org_f);
                    CachedImage image = BitmapLoader.selectedImages
                            .get(viewPager.getCurrentItem());
                    File file = new File(image.url);

                    // ff is the size in kilobytes. Below 1024 the whole-kilobyte count is shown;
                    // otherwise megabytes with two decimals are shown. Example: 500000 bytes gives
                    // 488K, and 2621440 bytes gives ff 2560 and then 2.50M.
                    float ff = (file.length() / 1024.0f);
                    String text;

                    if (ff < 1024.0f) {

                        text = "  " + "原图(" + file.length() / 1024 + "K)";

                    } else {

                        DecimalFormat df = new DecimalFormat(".00");
                        text = "  " + "原图(" + df.format(ff / 1024.0f) + "M)";
                    }

                    orgImgCheckBox.setText(text);

                } else {
                    orgImgCheckBox.setButtonDrawable(R.drawable.chat_pick_image_pick_org_d);
                }
            }
        });

        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.id_top_ly);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        // The bar grows by the status bar height and is padded down by the same amount, so its
        // content sits below the status bar. With a 48px bar and a 24px status bar, it becomes
        // 72px tall with 24px top padding.
        int topHeight = AppUtils.getDimensionPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(this);
        params.height = topHeight;
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        topLayout.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the back button by clearing the shared selection and finishing. It returns
        // true so the default Back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BitmapLoader.selectedImages.clear();
            finish();
            return true;
        }
        // Only Back is consumed here; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
