/*
 * Builds a swiping ad banner inside a given RelativeLayout. Each SongEntry gets one page showing
 * the image named by its title, and a tap opens the entry's url through WebViewController and
 * sends a click report. A ViewPager fed by BannerAdapter shows the pages. With more than two items
 * the adapter reports Integer.MAX_VALUE pages and maps each position back to an item by modulo. A
 * main-thread Handler advances the pager every five seconds. PageChangeListener keeps that Handler
 * in step with swipes and updates the indicators. Each constructor runs init, and destroy or
 * release stops the Handler.
 */
package app.talent.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewController;

import app.download2.AccountDbManager;
import app.image.ImageLoader;
import app.order.SongEntry;
import app.report.ReportManager;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.ImageUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 广告栏控制器
 * 支持自定义banner样式
 */

public class BannerController implements View.OnTouchListener {

    private Activity activity;
    /**
     * Stays 0 until a constructor sets it. The style and point-group constructors set 1, and the
     * int constructor takes bannerMode as given. Only mode 1 reads images from the banner cache
     * dir and fills the external point dots.
     */
    private int mode = 0;
    // 广告信息集合
    private ArrayList<SongEntry> items;
    private ViewPager viewPager;
    private RelativeLayout container;
    private LinearLayout indicatorGroup, pointGroup;
    private List<RelativeLayout> pageViews;
    private WebViewController webHelper;
    private Drawable defaultDrawable;
    private final int MSG_SCROLL = 1;
    private final int MSG_PAGE_SET = 4;
    /**
     * Milliseconds between automatic advances, and also the wait after a drag ends before
     * advancing resumes.
     */
    private final long SCROLL_DELAY = 5000;
    /**
     * Virtual pager position that auto-advance counts from. MSG_PAGE_SET updates it after user
     * swipes.
     */
    private int currentPage = 0;
    /**
     * Stays 0 for two or fewer items; otherwise init sets it to the starting virtual position. A
     * non-zero value disables the wrap to 0 in MSG_SCROLL, because the pager is effectively
     * endless then.
     */
    private int baseIndex = 0;
    private final BannerStyle style;

    /**
     * Bound to the main looper because it drives setCurrentItem on the ViewPager. release sets it
     * to null, after which the null-guarded callers stop scheduling.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, the drag signal included, drops a queued advance once currentPage
            // differs from baseIndex. MSG_SCROLL then queues a fresh one, so duplicates do not
            // pile up.
            if (handler.hasMessages(MSG_SCROLL)) {
                if (currentPage != baseIndex) {
                    handler.removeMessages(MSG_SCROLL);
                }
            }
            switch (msg.what) {
                case MSG_SCROLL:
                    // Wraps only in the finite case: with two items the page goes 0, 1, 0. With
                    // more items currentPage keeps counting up, e.g. 1073741820 to 1073741821,
                    // which the adapter maps to item 1 of 4.
                    if (baseIndex == 0 && items != null && currentPage == (items.size() - 1)) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }
                    // Skips moving the pager while the activity is finishing but still queues the
                    // next advance.
                    if (!activity.isFinishing()) {
                        viewPager.setCurrentItem(currentPage, true);
                    }
                    handler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY);
                    break;
                case MSG_PAGE_SET:
                    // arg1 is the raw virtual position from onPageSelected, so the next advance
                    // continues from where the user swiped.
                    currentPage = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    };

    public BannerController(Activity activity, RelativeLayout container, ArrayList<SongEntry> items, BannerStyle style) {
        this.activity = activity;
        this.container = container;
        this.items = items;
        this.mode = 1;
        this.style = style;
        init();
    }

    public BannerController(Activity activity, RelativeLayout container, ArrayList<SongEntry> items, int bannerMode) {
        this.activity = activity;
        this.container = container;
        this.items = items;
        this.mode = bannerMode;
        this.style = BannerStyle.DefaultBannerStyle.INSTANCE;
        init();
    }

    public BannerController(Activity activity, RelativeLayout container, ArrayList<SongEntry> items, LinearLayout pointGroup) {
        this.activity = activity;
        this.container = container;
        this.items = items;
        this.pointGroup = pointGroup;
        this.mode = 1;
        this.style = BannerStyle.DefaultBannerStyle.INSTANCE;
        init();
    }

    /**
     * Appends a 4dp-high dot to the caller's pointGroup and marks it selected for the first item.
     * It does nothing without a point group. Dots are added in item order so updateIndicators can
     * address them with getChildAt(i).
     */
    private void addPoint(int index) {
        if (pointGroup != null) {
            ImageView pv = new ImageView(activity);
            int pointHeight = AppUtils.dpToPxWithContext(activity, 4);
            if (index == 0) {
                pv.setBackgroundResource(R.drawable.ktv_page_point_select_bg);
            } else {
                pv.setBackgroundResource(R.drawable.ktv_page_point_unselect_bg);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            lp.height = pointHeight;
            lp.setMargins(0, 0, AppUtils.dpToPxWithContext(activity, 10), 0);
            pointGroup.addView(pv, lp);
        }
    }


    /**
     * Adds one indicator, sized from the style's dp values with a 4dp right gap. Only the first
     * indicator starts selected.
     */
    private void addIndicator(int index){
        if (indicatorGroup == null)
            return;
        ImageView iv = new ImageView(activity);
        int indicatorWidth = AppUtils.dpToPxWithContext(activity, style.getIndicatorWidthDp());
        int indicatorHeight = AppUtils.dpToPxWithContext(activity, style.getIndicatorHeightDp());
        if (index == 0) {
            iv.setBackgroundResource(style.getSelectedIndicatorRes());
        } else {
            iv.setBackgroundResource(style.getUnselectedIndicatorRes());
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        lp.width = indicatorWidth;
        lp.height = indicatorHeight;
        lp.setMargins(0, 0, AppUtils.dpToPxWithContext(activity, 4), 0);
        indicatorGroup.addView(iv, lp);
    }

    /**
     * Creates one layout per item, in item order, each holding an ImageView at child 0, the slot
     * that loadImage and instantiateItem read. No image is loaded here; images load when a page is
     * instantiated or selected.
     */
    private void buildPages() {
        RelativeLayout.LayoutParams rootLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Both LayoutParams objects are shared by every page, so changing them later changes all
        // pages. The 12.5dp side margins inset each image.
        int padding = AppUtils.dpToPxWithContext(activity, 12.5f);
        imageLayout.setMargins(padding, 0, padding, 0);

        for (int i = 0; i < items.size(); i++) {
            // 页面
            RelativeLayout pageLayout = new RelativeLayout(activity);
            // Copied for the lambda; this is the real item index, not the virtual pager position.
            final int index = i;
            pageLayout.setOnClickListener(view -> onItemClick(index, view));

            // 图片
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(imageLayout);

            pageLayout.addView(imageView, 0);
            pageLayout.setLayoutParams(rootLayout);
            pageViews.add(pageLayout);
        }
    }

    private void onItemClick(int position, View view) {
        webHelper.handleOrder(items.get(position).url, null);
        reportClick(items.get(position).url);
    }

    /**
     * Uses the item's title as the image name and stores it as the page tag.
     */
    private void loadImage(int index, RelativeLayout layout) {
        String imgName = items.get(index).title;
        ImageView imgView = (ImageView) layout.getChildAt(0);
        layout.setTag("" + imgName);
        String path;
        // 若无图片 则设置默认图片
        if (imgName != null && !"".equals(imgName)) {
            // Mode 1 looks in the banner cache dir and other modes in the "/ad" data dir, with the
            // name passed through encodeUrlName. loadRounded shows the default square ad image
            // until the file loads and rounds corners by the style radius.
            if (mode == 1) {
                path = CacheKeys.getBannerImageDir() + "/" + DataCacheUtil.INSTANCE.encodeUrlName(imgName);
            } else {
                path = DataCacheUtil.INSTANCE.resolvePath("/ad") + "/" + DataCacheUtil.INSTANCE.encodeUrlName(imgName);
            }

            ImageLoader.loadRounded(imgView, path, imgName, R.drawable.talent_squaread_default, (int) style.getCornerRadius());
        } else {
            // 设置默认图片
            imgView.setBackground(defaultDrawable);
        }
    }

    /**
     * Serves the shared pageViews list; one layout object is reused for every virtual position
     * that maps to its item.
     */
    public class BannerAdapter extends PagerAdapter {

        private List<RelativeLayout> pages;

        public BannerAdapter(List<RelativeLayout> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches views here only when there are fewer than two pages. With more than two
            // pages, instantiateItem does the detaching instead.
            if (pages.size() < 2) {
                if (pages != null && position < pages.size()) {
                    container.removeView(pages.get(position));
                }
            }
        }

        @Override
        public int getCount() {
            // With more than two items the count is effectively endless, so swiping never reaches
            // an edge; init starts near the middle.
            return (pages.size() > 2 ? Integer.MAX_VALUE : pages.size());
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (pages == null)
                return null;
            if (pages.size() > 2) {
                // Maps the virtual position to an item index, e.g. 1073741823 with 3 items gives
                // 0. The negative branch keeps the index in range.
                position %= pages.size();
                if (position < 0) {
                    position = pages.size() + position;
                }
            }
            RelativeLayout layout = pages.get(position);
            ImageView imgView = (ImageView) layout.getChildAt(0);
            if (pages.size() > 2){
                if (pages != null && position < pages.size()) {
                    // A layout may still be attached under another virtual position, so it is
                    // removed before being added again.
                    container.removeView(layout);
                }
            }
            // Reloads the image only when AppUtils.isBitmapRecycled reports the current background
            // as recycled.
            if (AppUtils.isBitmapRecycled(imgView.getBackground()))
                loadImage(position, layout);
            container.addView(layout);
            return layout;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Events arriving after release find handler null and are ignored.
            if (handler == null)
                return;
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Queues the next advance once the pager settles, after either a drag or an
                    // automatic move.
                    handler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // Message 2 has no case in handleMessage. Its only effect is the
                    // pending-scroll check there, which cancels the queued advance while the user
                    // drags.
                    handler.sendEmptyMessage(MSG_SCROLL + 1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Sends the position before the modulo so currentPage stays a virtual pager position.
            if (handler != null)
                handler.sendMessage(Message.obtain(handler, MSG_PAGE_SET, position, 0));
            if (pageViews.size() > 2) {
                // Converts to an item index only in the endless case; with two or fewer items the
                // position already is one.
                position = position % pageViews.size();
                if (position < 0) {
                    position = position + pageViews.size();
                }
            }
            updateIndicators(position);


        }
    }

    /**
     * Loads the selected page's image, then marks the matching indicator and point selected and
     * all others unselected. Both loops index children by item, so each group must hold one child
     * per item.
     */
    private void updateIndicators(int position) {
        loadImage(position, pageViews.get(position));
        if (indicatorGroup != null) {
            for (int i = 0; i < items.size(); i++) {
                indicatorGroup.getChildAt(i).setBackgroundResource(style.getSelectedIndicatorRes());
                if (position != i) {
                    indicatorGroup.getChildAt(i).setBackgroundResource(style.getUnselectedIndicatorRes());
                }
            }
        }
        // Points refresh only in mode 1, the same condition under which init creates them.
        if (pointGroup != null && mode == 1) {
            for (int i = 0; i < items.size(); i++) {
                pointGroup.getChildAt(i).setBackgroundResource(R.drawable.ktv_page_point_select_bg);
                if (position != i) {
                    pointGroup.getChildAt(i).setBackgroundResource(R.drawable.ktv_page_point_unselect_bg);
                }
            }
        }
    }

    /**
     * Builds a pipe-separated record of the form 7|1|time|user|url|version and queues it with
     * ReportManager as type 7. It does nothing for a null or blank url.
     */
    private void reportClick(String url) {
        try {
            if (url != null && url.trim().length() > 0) {
                // 上报用户
                String userId = AccountDbManager.getInstance().getCurrentUserId();
                // 时间
                String ontime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                // 版本
                String version = DeviceInfo.getAppVersionName();
                // UTF-8 URL encoding turns spaces into "+" and colons into %3A, and any "|" in the
                // url into %7C, so the pipe separators stay unambiguous.
                ontime = URLEncoder.encode(ontime, "UTF-8");
                userId = URLEncoder.encode(userId, "UTF-8");
                version = URLEncoder.encode(version, "UTF-8");
                String reportLink = url;

                reportLink = URLEncoder.encode(reportLink, "UTF-8");
                // 上报内容
                String msgWithServerParam = "7|1|" + ontime + "|" + userId + "|" + reportLink + "|"
                        + version;

                // 上传广告点击事件
                ReportManager.getInstance().uploadRecordAsync(msgWithServerParam, 7);
            }
        } catch (Exception e) {
            // Any exception while building or queuing the report is printed and swallowed. The
            // navigation in onItemClick has already run by then.
            e.printStackTrace();
        }

    }

    //广告栏销毁
    public void release() {
        // Clears all three message types and drops the handler, which ends auto-advance for good.
        // startScrolling, pauseScrolling and the listener become no-ops afterwards.
        if (handler != null) {
            handler.removeMessages(MSG_SCROLL);
            handler.removeMessages(MSG_SCROLL + 1);
            handler.removeMessages(MSG_PAGE_SET);
            handler = null;
        }
    }

    /**
     * Order matters here: the starting position comes first, then the pager goes into the emptied
     * container. Next come the rounded placeholder, indicators, points and pages, then the adapter
     * and listeners, and last the first advance.
     */
    public void init() {
        currentPage = 0;
        if (items != null && items.size() > 2) {
            // Gives the largest multiple of the item count not above Integer.MAX_VALUE / 2, so the
            // first item shows with room to swipe either way. For example, with 4 items:
            // 1073741823 - 3 = 1073741820.
            currentPage = baseIndex = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % items.size();
        }
        webHelper = new WebViewController(activity);
        viewPager = new ViewPager(activity); // Main viewPager
        if (container != null) {
            container.removeAllViews();
            container.addView(viewPager);
        }
        defaultDrawable =
                HeroApplication.getInstance().getResources().getDrawable(R.drawable.talent_squaread_default);
        Bitmap defaultBitmap = ImageUtils.loadRawBitmap(activity, R.drawable.talent_squaread_default);
        // Rounds the placeholder by the style's corner radius so empty-title pages match images
        // rounded by loadRounded.
        defaultDrawable = ImageUtils.bitmapToDrawable(ImageUtils.toRoundedCorners(defaultBitmap, style.getCornerRadius()));
        // Indicators appear only with two or more items.
        if (items != null && items.size() > 1) {
            indicatorGroup = new LinearLayout(activity);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int indicatorRightMargin = 0;
            //是否水平居中
            if (((style.getAlignment()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                indicatorRightMargin = AppUtils.dpToPxWithContext(activity, 22.5f);
            }
            rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicatorGroup.setLayoutParams(rp);
            indicatorGroup.setGravity(Gravity.LEFT | Gravity.CLIP_HORIZONTAL);
            // The 15 bottom padding is in raw pixels, not dp.
            indicatorGroup.setPadding(0, 0, indicatorRightMargin, 15);
            for (int i = 0; i <= items.size() - 1; i++) {
                addIndicator(i);
            }
            if (indicatorGroup != null && container != null) {
                container.addView(indicatorGroup);
            }
        }
        if (mode == 1 && pointGroup != null && items != null && items.size() > 0) {
            pointGroup.setVisibility(View.VISIBLE);
            for (int i = 0; i <= items.size() - 1; i++) {
                addPoint(i);
            }
        }
        pageViews = new ArrayList<>();
        buildPages();
        // pageViews must be filled before the adapter is created, because the adapter keeps this
        // same list.
        viewPager.setAdapter(new BannerAdapter(pageViews));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setOnTouchListener(this);
        // Jumps to baseIndex without animation so the first item is shown from the middle of the
        // virtual range.
        viewPager.setCurrentItem(currentPage);
        if (items != null && items.size() > 1)
            handler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY);
    }

    /**
     * Returns the list passed to the constructor, not a copy.
     */
    public ArrayList<SongEntry> getItems() {
        return items;
    }

    /**
     * Cancels queued messages but keeps the handler, so startScrolling can resume later.
     */
    public void pauseScrolling() {
        if (handler == null)
            return;
        handler.removeMessages(MSG_SCROLL);
        handler.removeMessages(MSG_SCROLL + 1);
        handler.removeMessages(MSG_PAGE_SET);
    }

    /**
     * Each call queues another advance. Extra queued advances are trimmed by handleMessage once
     * currentPage differs from baseIndex.
     */
    public void startScrolling() {
        if (handler == null)
            return;
        handler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY);
    }

    /**
     * Stops the handler, destroys the web view and detaches the views this controller added to the
     * container. The caller's pointGroup is emptied but kept.
     */
    public void destroy() {
        release();
        if (webHelper != null) {
            webHelper.destroyWebView();
        }
        if (container != null && viewPager != null)
            container.removeView(viewPager);
        if (container != null && indicatorGroup != null)
            container.removeView(indicatorGroup);
        if (pointGroup != null)
            pointGroup.removeAllViews();
    }

    /**
     * Registered on the pager itself. It hands each event to the pager's own onTouchEvent and
     * returns whether the event was consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return viewPager.onTouchEvent(motionEvent);
    }
}
