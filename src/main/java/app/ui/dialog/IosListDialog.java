/*
 * Builds a bottom-anchored, full-width action sheet with rows from a ScanOptions list and an
 * optional advert banner whose image comes through the data cache. Callers construct it, then call
 * setTitle, setItems and showAdvert before show. Row taps, the cancel button and every other
 * dismissal report to one weakly held IndexSelectListener. The advertClicked flag links the click
 * handlers to onDismissed so each dismissal reports to the listener once. The state field records
 * how the banner was left, and that value goes into the advert report sent on an image tap or on
 * dismissal.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.emoji.bean.ScanOptions;
import app.order.SongEntry;
import app.report.ReportManager;
import app.talent.widget.CenteredImageSpan;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.webview.WebViewController;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.UInt;

public class IosListDialog implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView cancelView;
    private ScrollView scrollView;
    private Dialog dialog;
    private boolean hasTitle = false;
    /**
     * Held weakly, so the dialog does not keep the listener alive; if it has been collected,
     * selections are dropped without error.
     */
    private WeakReference<IndexSelectListener> listener = null;
    private List<ScanOptions> items = null;
    private ImageView advertImage;
    private Drawable advertDrawable;
    private RelativeLayout advertLayout;
    private RelativeLayout advertCloseLayout;
    /**
     * Set true once a selection has been sent to the listener, so onDismissed does not also send
     * 6168; onDismissed clears it again for the next show.
     */
    private boolean advertClicked = false;
    /**
     * onShown resets this to 1 on every show, onAdvertCloseClick sets 3 and the image tap sets 2.
     */
    private int state = 1;    // 广告条显示状态（1 关闭，2 点击，3 关闭X）
    private SongEntry advert;
    /**
     * True only while an advert image is on screen, between showing it and dismissal; it gates
     * both advert reports.
     */
    private boolean advertShown = false;

    // 打开网页时间限制。
    private long lastClickTime;
    private WebViewController webView;

    /**
     * Creates the web controller lazily on the activity at the top of the stack on first use and
     * reuses it for later taps.
     */
    private void openAdvertUrl(final String url) {
        if (webView == null) {
            webView = new WebViewController(ActivityStackManager.getInstance().getTopActivity());
            webView.setReady(false);
        }
        webView.openTaobao(url);
    }

    public IosListDialog(Context context, IndexSelectListener listener) {
        this.context = context;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        activity = (Activity) this.context;
        this.listener = new WeakReference<IndexSelectListener>(listener);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.listdialog_ios_layout, null);
        view.setMinimumWidth(ScreenAdapter.screenWidth);
        scrollView = (ScrollView) view.findViewById(R.id.sLayout_content);
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        cancelView = (TextView) view.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(this::onCancelClick);
        advertLayout = (RelativeLayout) view.findViewById(R.id.advert_layout);
        advertCloseLayout = (RelativeLayout) view.findViewById(R.id.advertclose_layout);
        // The banner starts hidden and appears only once showAdvert has an image; the close strip
        // stays tappable throughout and dismisses the whole dialog.
        advertLayout.setVisibility(View.GONE);
        advertCloseLayout.setVisibility(View.VISIBLE);
        advertCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        ImageView closeBtn = (ImageView) view.findViewById(R.id.closeBtn);
        advertImage = (ImageView) view.findViewById(R.id.advertImg);
        advertImage.setOnClickListener(this);
        closeBtn.setOnClickListener(this::onAdvertCloseClick);
        dialog = new Dialog(context, R.style.ListDialogIOSStyle);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(this::onShown);
        dialog.setOnDismissListener(this::onDismissed);
        Window window = dialog.getWindow();
        // Bottom-left gravity with zero offsets and the screen width pin the sheet to the bottom
        // edge across the full screen.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ScreenAdapter.screenWidth; // 设置宽度
        window.setAttributes(lp);
    }

    private void fillItems() {
        // A null or empty list returns before removeAllViews, so rows from an earlier setItems
        // stay in place.
        if (items == null || items.size() <= 0)
            return;

        contentLayout.removeAllViews();
        int count = items.size();
        // Content height is one row height per item plus one divider fewer than the items; with
        // 100 px rows, 1 px dividers and 10 items it is 1009 px, so on a 1000 px tall screen the
        // scroll view is capped at 900 px and the rows scroll.
        int allHeight = AppUtils.getDimensionPixels(R.dimen.actionsheet_height) * count +
                AppUtils.getDimensionPixels(R.dimen.list_sp_line_h) * (count - 1);
        if (allHeight > ScreenAdapter.screenHeight - 100) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            lp.height = ScreenAdapter.screenHeight - 100;
            scrollView.setLayoutParams(lp);
        }
        // The index runs from 1 so it can be compared with count for the divider choice; the item
        // itself is at i - 1.
        for (int i = 1; i <= count; i++) {
            final ScanOptions item = items.get(i - 1);
            TextView textView = new TextView(context);
            // A value of -1 in start, mode or end means unset and selects the default colour,
            // plain text or dimension size.
            if (item.start != -1) {
                textView.setTextColor(item.start);
            } else {
                textView.setTextColor(AppUtils.getColorCompat(R.color.actionsheet_black));
            }
            //设置图片显示位置
            if (item.mode != -1) {
                // 小图标替换
                textView.setText(item.name);
                // The name is set as text first, then a second copy is appended with the resized
                // bitmap drawn over all its characters, so the row shows the name followed by the
                // image.
                Bitmap bitmap = ImageUtils.loadResourceResized(item.mode,
                        AppUtils.dpToPxWithContext(context, 62f),
                        AppUtils.dpToPxWithContext(context, 22f));
                CenteredImageSpan centeredImageSpan = new CenteredImageSpan(context, bitmap);
                SpannableString spannableString = new SpannableString(item.name);
                spannableString.setSpan(centeredImageSpan, 0, item.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.append(spannableString);
            } else if (item.force) {
                // 前导图标
                Bitmap bitmap = ImageUtils.loadResourceResized(R.drawable.sel_background,
                        ScreenAdapter.scaleIntToPx(25),
                        ScreenAdapter.scaleIntToPx(25));
                CenteredImageSpan centeredImageSpan = new CenteredImageSpan(context, bitmap);
                // The four-character placeholder is fully covered by the icon span, and two spaces
                // and the name follow it.
                SpannableString spannableString = new SpannableString("icon");
                spannableString.setSpan(centeredImageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
                textView.append("  " + item.name);
            } else {
                textView.append(item.name);
            }
            View lineView;
            if (item.end != -1) {
                // setTextSize(float) uses scaled-pixel units, whereas the default branch passes
                // raw pixels from the dimension resource.
                textView.setTextSize(item.end);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixels(R.dimen.actionsheet_size));
            }
            textView.setGravity(Gravity.CENTER);

            //split line
            if (count == 1) {
                if (hasTitle) {
                    lineView = new View(context);
                } else {
                    lineView = new View(context);
                }
            } else {
                if (hasTitle) {
                    lineView = new View(context);
                } else {
                    if (i >= 1 && i < count) {
                        lineView = new View(context);
                    } else {
                        lineView = new View(context);
                    }
                }
            }
            lineView.setBackgroundColor(AppUtils.getColorCompat(R.color.actionsheet_line));
            lineView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.getDimensionPixels(R.dimen.list_sp_line_h)));
            //add line
            contentLayout.addView(lineView);

            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.getDimensionPixels(R.dimen.actionsheet_height)));
            // The lambda captures this row's item, so a tap reports the item's type rather than
            // its position.
            textView.setOnClickListener(v -> onItemClick(item, v));
            contentLayout.addView(textView);
        }
    }

    /**
     * Sends 6168 and marks the selection as reported before dismissing, so onDismissed does not
     * send it a second time.
     */
    private void onCancelClick(View v) {
        if (listener != null) {
            IndexSelectListener l = listener.get();
            if (l != null) {
                l.onIndexSelected(6168);
            }
            advertClicked = true;
        }
        dialog.dismiss();
    }

    // 点击关闭-X
    private void onAdvertCloseClick(View view) {
        if (advert != null) {
            // Decrements the counter stored under "ADVERT_SHOW_TIME", falling back to the advert's
            // sortIndex when none is stored; with no stored value and sortIndex 3 it writes 2.
            // With no advert the tap does nothing.
            PrefsHelper.putIntPref("ADVERT_SHOW_TIME", PrefsHelper.getIntPref("ADVERT_SHOW_TIME", advert.sortIndex) - 1);
            state = 3;
            advertLayout.setVisibility(View.GONE);
        }
    }

    private void onDismissed(DialogInterface dialog) {
        // Dismissal by back key, outside touch or the close strip arrives here with the flag false
        // and reports 6168; after a row or cancel tap the flag is true and the report is skipped.
        if (listener != null && !advertClicked) {
            IndexSelectListener l = listener.get();
            if (l != null) {
                l.onIndexSelected(6168);
            }
        }
        advertClicked = false;
        // A banner tap has already reported state 2 from onClick, so only states 1 and 3 are
        // reported here, and only if the image was actually shown.
        if (advert != null && advertShown && state != 2) {
            ReportManager.getInstance().reportAdAsync(advert.artist, state);
        }
        // The banner hides with the picture released below; showAdvert shows it again.
        setAdvertVisible(false);
        AppUtils.recycleDrawable(advertDrawable);
    }

    private void onShown(DialogInterface dialog) {
        state = 1;
    }

    private void onItemClick(final ScanOptions item, final View view) {
        if (listener != null) {
            IndexSelectListener l = listener.get();
            if (l != null) {
                l.onIndexSelected(item.type);
            }
            advertClicked = true;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public IosListDialog setTitle(String title) {
        // A null or blank title leaves the title view as it was; hasTitle is never set back to
        // false.
        if (title != null && title.trim().length() > 0) {
            hasTitle = true;
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        return this;
    }

    public void setListener(IndexSelectListener listener) {
        this.listener = new WeakReference<IndexSelectListener>(listener);
    }

    public void showAdvert(final SongEntry advert) {
        if (advert != null) {
            this.advert = advert;
            String title = advert.title;
            // The advert's title is used as the image URL; an empty or null one hides the banner.
            if (title == null || "".equals(title)) {
                setAdvertVisible(false);
            } else {
                DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
                // A file already cached at the URL's local path is shown at once; otherwise the
                // image is downloaded to that path and onAdvertLoaded completes the work.
                String locPath = dataCache.getPathByUrl(title);
                advertDrawable = ImageUtils.loadDrawableFile(locPath);
                if (advertDrawable == null) {
                    dataCache.downloadAsync(title, locPath, this::onAdvertLoaded);
                } else {
                    if (advertImage != null) {
                        // setAdvertVisible(true) only records the flag, so the layout is made
                        // visible explicitly below.
                        setAdvertVisible(true);
                        advertImage.setBackground(advertDrawable);
                        advertLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            setAdvertVisible(false);
        }
    }

    /**
     * Success is decided by decoding the file at path, not by the succ flag; the null return
     * satisfies the callback's return type.
     */
    private UInt onAdvertLoaded(String url, String path, Boolean succ) {
        advertDrawable = ImageUtils.loadDrawableFile(path);
        if (advertDrawable == null) {
            setAdvertVisible(false);
        } else {
            if (advertImage != null && dialog != null) {
                setAdvertVisible(true);
                advertImage.setBackground(advertDrawable);
                advertLayout.setVisibility(View.VISIBLE);
            }
        }
        return null;
    }

    /**
     * Only hiding touches the view; showing just sets advertShown, and callers make the layout
     * visible themselves.
     */
    public void setAdvertVisible(boolean visible) {
        advertShown = visible;
        if (advertLayout != null && !visible) {
            advertLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the rows immediately, so it can be called before or after show.
     */
    public IosListDialog setItems(List<ScanOptions> items) {
        this.items = items;
        fillItems();
        return this;
    }


    @Override
    public void onClick(final View view) {
        long time = System.currentTimeMillis();
        // Taps within 500 ms of the last accepted one are ignored; lastClickTime starts at 0, so
        // the first tap always passes.
        if ((time - lastClickTime) < 500) {
            return;
        }
        lastClickTime = time;
        switch (view.getId()) {
            case R.id.advertImg:
                // A tap with no advert or an empty url does nothing beyond updating the debounce
                // time.
                if (advert != null && advert.url != null && advert.url.length() > 0) {
                    openAdvertUrl(advert.url);
                    // State 2 is reported here at once, and onDismissed skips state 2 so it is not
                    // reported twice.
                    state = 2;
                    if (advert != null && advertShown) {
                        ReportManager.getInstance().reportAdAsync(advert.artist, state);
                    }
                }
                break;
        }
    }
}
