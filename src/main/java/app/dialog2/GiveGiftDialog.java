/*
 * Lets the user pick a count for a gift and send it to a named target through a ProxyListener.
 * setGift stores the GiftItem and refreshes its free-gift notice. show() then binds the count
 * input, the gift's name, image and price, the detail text, the give button and the user's coin,
 * diamond and welfare balances from MessageManager, and registers with NotifyManager; dismiss()
 * removes that registration. The count is typed into an EditText, with input past six characters
 * trimmed, or picked from a popup list in the small layout or a wheel picker in the large one.
 * Give checks the count and passes the gift and count string to onLoad.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import app.live.gift.BrowseLinkSpan;
import app.ui.dialog.CustomDialog;
import app.ui.dialog.WheelPickerDialog;
import app.room.callback.ProxyListener;
import app.download2.AccountDbManager;
import app.model3.GiftItem;
import app.message2.MessageManager;
import app.model2.CouponInfo;
import app.gift3.GiftPackManager;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PermissionUtils;
import app.util2.ToastDialogHelper;
import app.image.ImageLoader;
import api.NotifyManager;

public class GiveGiftDialog extends CustomDialog implements View.OnClickListener {

    private GiftItem gift = null;
    private String userId = null;
    private ProxyListener listener;
    private Context context;
    private String targetName;

    /**
     * Uses myDialogTheme and leaves isSmallLayout false, so the full layout and the wheel picker
     * are used.
     */
    public GiveGiftDialog(Context context, ProxyListener listener, String targetName) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        this.listener = listener;
        this.targetName = targetName;
    }

    private TextView revGiftCountTv = null;
    private TextView giftExpireTv = null;
    private EditText numEt = null;
    private TextView priceTv = null;
    private TextView coinTv = null;
    private TextView diamondTv = null;
    private View clickNumView = null;
    private TextView welfareCountTv = null;

    /**
     * isSmallLayout picks the compact layout, the bottom-anchored window from adjustWindow, and
     * the popup list as the count picker.
     */
    public GiveGiftDialog(Context context, ProxyListener listener, boolean isSmallLayout, String targetName) {
        super(context, R.style.ListDialogWhiteBgStyle);
        this.context = context;
        this.listener = listener;
        this.targetName = targetName;
        this.isSmallLayout = isSmallLayout;
    }

    /**
     * Shows gift.getEndpoint() as the detail text; skipped while no gift is set.
     */
    private void refreshDetailText() {
        if (gift != null) {
            ((TextView) findViewById(R.id.detailedTv)).setText(gift.getEndpoint());
        }
    }


    private void initViews() {
        ((TextView) findViewById(R.id.rev_user_name)).setText("送礼物给:" + targetName);

        revGiftCountTv = (TextView) findViewById(R.id.revGiftCount);

        giftExpireTv = (TextView) findViewById(R.id.giftExpireTime);
        // LinkMovementMethod is needed so the BrowseLinkSpan added in updateGiftInfo receives
        // taps.
        giftExpireTv.setMovementMethod(LinkMovementMethod.getInstance());

        numEt = (EditText) findViewById(R.id.numEt);
        // The cursor stays hidden; a click on the field selects all of its text instead (see
        // onClick).
        numEt.setCursorVisible(false);
        clickNumView = findViewById(R.id.clickNumView);

        priceTv = (TextView) findViewById(R.id.tvPrice);
        coinTv = (TextView) findViewById(R.id.coinTv);
        diamondTv = (TextView) findViewById(R.id.diamondTv);
        welfareCountTv = (TextView) findViewById(R.id.welfareCountTv);

        TextView rechargeTv = (TextView) findViewById(R.id.rechargeTv);

        rechargeTv.setOnClickListener(this);
        numEt.setOnClickListener(this);
        // Returns false for every key, so the EditText still handles each key normally.
        numEt.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    event.getAction();
                }
                return false;
            }
        });

        numEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The selection is read before any deletion, because it marks where the newest
                // characters were typed.
                int selectionStart = numEt.getSelectionStart();
                int selectionEnd = numEt.getSelectionEnd();


                int length = s.toString().length();

                // Example: typing a seventh digit at the end of 123456 gives count 1 and deletes
                // range 6 to 7. The deletion fires this watcher again with six characters, which
                // recomputes the price.
                if (length > 6) {
                    // 删除多余的字符
                    int count = length - 6;
                    if ((selectionStart - count) >= 0 && selectionEnd >= 0) {
                        s.delete((selectionStart - count), selectionEnd);
                    }
                } else {
                    if (s.length() > 0) {
                        // Unit price is gift.getRetryCount(): a count of 5 at 20 each shows 100. A
                        // count of six digits at most, multiplied into a long, cannot overflow.
                        long gua = Long.parseLong(s.toString());
                        if (gua > 0) {
                            priceTv.setText("" + (gua * gift.getRetryCount()));
                        } else {
                            priceTv.setText("0");
                        }
                    } else {
                        priceTv.setText("0");
                    }
                }

                // Keeps selectedNum equal to the field, so the popup highlights the current count.
                if (numEt != null) {
                    selectedNum = numEt.getText().toString();
                }
            }
        });
    }


    /**
     * List adapter for the preset counts in the popup. The entry equal to selectedValue is drawn
     * pink (0xffee6380), and every other entry is drawn black.
     */
    public class NumAdapter extends BaseAdapter {

        private Context context = null;
        private String[] items = null;
        public String selectedValue = "";

        public NumAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // With no items the list shows zero rows.
            if (this.items != null) {
                return this.items.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            // Changes are delivered on the main thread: called directly there, otherwise posted
            // through HeroApplication. The helper calls the BaseAdapter version, so the posted
            // call does not repeat the thread check.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.notifyDataSetChanged();
            } else {
                HeroApplication.postToMainThread(() -> notifyDataSetChangedSuper());
            }
        }

        private void notifyDataSetChangedSuper() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NumItemHolder holder = null;
            String item = items[position];

            // Standard holder reuse: only a new row is inflated and tagged, and a recycled row
            // gets its TextView back from the tag.
            if (convertView == null) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.num_sel_listview_item_layout, null);

                holder = new NumItemHolder();
                holder.numText = (TextView) itemView.findViewById(R.id.numTv);
                itemView.setTag(holder);

                convertView = itemView;

            } else {
                holder = (NumItemHolder) convertView.getTag();
            }

            // The comparison is by string, so "10" highlights only the row whose text is exactly
            // "10".
            if (selectedValue != null && selectedValue.equals(item)) {
                holder.numText.setTextColor(0xffee6380);
            } else {
                holder.numText.setTextColor(Color.BLACK);
            }

            holder.numText.setText(item);

            return convertView;
        }

    }


    private class NumItemHolder {
        TextView numText = null;
    }


    /**
     * Used only for the small layout: anchors the window bottom-left at full screen width, with a
     * height equal to the large list-dialog dimension plus 40 scaled pixels.
     */
    private void adjustWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ScreenAdapter.screenWidth;
        wlp.height = AppUtils.getDimensionPixels(R.dimen.gift_list_dialog_large_height) + ScreenAdapter.scaleIntToPx(40);
        window.setAttributes(wlp);
    }

    private WheelPickerDialog numPadDialog = null;
    /**
     * The same presets feed the popup list and the wheel picker; indexOfNum searches them.
     */
    private String[] numOptions = new String[]{"1", "2", "3", "5", "10", "18", "36", "99", "188", "520", "1314"};
    private PopupWindow numPopupWindow = null;
    private int popupWidth = 0;
    private int popupHeight = 0;
    private ListView numListView = null;
    private NumAdapter numAdapter = null;
    /**
     * Mirrors the count field's text; the popup reads it to choose the highlighted and scrolled-to
     * row.
     */
    private String selectedNum = "";

    private boolean isSmallLayout = false;

    /**
     * The popup, its list and its adapter are built once. Later calls only refresh the highlighted
     * value and show it again.
     */
    private void showNumPopup() {

        if (numPopupWindow == null) {
            popupWidth = AppUtils.getDimensionPixels(R.dimen.gift_num_sel_popwindow_width);
            popupHeight = AppUtils.getDimensionPixels(R.dimen.gift_num_sel_popwindow_height);

            numPopupWindow = new PopupWindow(context);
            numPopupWindow.setWidth(popupWidth);
            numPopupWindow.setHeight(popupHeight);

            ColorDrawable dw = new ColorDrawable(0x00000000);
            numPopupWindow.setBackgroundDrawable(dw);
            // Together with the background drawable, outside touch lets a tap outside close the
            // popup.
            numPopupWindow.setOutsideTouchable(true);
            numPopupWindow.setTouchable(true);

            View layout = LayoutInflater.from(context).inflate(R.layout.gift_num_sel_popwindow_layout, null);
            numListView = (ListView) layout.findViewById(R.id.num_sel_listview);
            numListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Picking a row sets both selectedNum and the field; setText fires the
                    // watcher, so the price follows.
                    selectedNum = numOptions[position];
                    numEt.setText(numOptions[position]);
                    numPopupWindow.dismiss();
                }
            });
            numAdapter = new NumAdapter(context, numOptions);
            numListView.setAdapter(numAdapter);
            numPopupWindow.setContentView(layout);
        }
        numAdapter.selectedValue = selectedNum;
        int yOffset = AppUtils.getDimensionPixels(R.dimen.dimens_size_6);
        // clickNumView supplies the window. The popup is centered in it, raised by two fifths of
        // its height, then lowered by yOffset; for example, height 500 and offset 12 give y =
        // -188.
        numPopupWindow.showAtLocation(clickNumView, Gravity.CENTER, 0, -(popupHeight * 2 / 5) + yOffset);

        // The 50 ms delay lets the list lay out before setSelection scrolls to the selected row.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                numListView.setSelection(indexOfNum(selectedNum));
            }
        }, 50);
    }

    private void showNumPadDialog() {
        if (numPadDialog == null) {
            // Built once. Confirm writes the option into the count field, and the text watcher
            // then updates the price and selectedNum.
            numPadDialog = new WheelPickerDialog(getContext(), new WheelPickerDialog.WheelPickerListener() {

                @Override
                public void onConfirm(String option) {
                    numEt.setText(option);
                }

                @Override
                public void onChanged(String option) {

                }
            }, numOptions, 3);
        }
        numPadDialog.setCanceledOnTouchOutside(true);
        numPadDialog.show();
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters the listener that show() added, so a dismissed dialog stops receiving those
        // notifications.
        NotifyManager.getInstance().removeListener("refactorAlertGiftInfo", this);
    }

    /**
     * Returns the position of val in numOptions, for example "10" gives 4. Blank, non-numeric or
     * non-preset values such as "7" give 0, so the list scrolls to "1".
     */
    private int indexOfNum(String val) {

        if (val != null && val.trim().length() > 0 && AppUtils.isNumeric(val)) {
            if (numOptions != null && numOptions.length > 0) {
                for (int kk = 0; kk < numOptions.length; kk++) {
                    if (val.equals(numOptions[kk])) {
                        return kk;
                    }
                }
            }
        }

        return 0;
    }


    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the count field's window token to close the soft keyboard for this dialog.
        inputMethodManager.hideSoftInputFromWindow(numEt.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rechargeTv:
                // Forwards to onEmpty only when a gift is set and a listener exists.
                if (gift != null && listener != null) {
                    listener.onEmpty();
                }
                break;
            case R.id.giveTv:
                String numStr = numEt.getText().toString().trim();
                if (numStr != null && numStr.trim().length() > 0) {
                    // Leading zeros are stripped: "007" becomes "7", and "000" becomes empty,
                    // which shows the warning toast.
                    numStr = numStr.replaceAll("^(0+)", "");
                    if (numStr != null && numStr.trim().length() > 0 && Integer.parseInt(numStr) > 0) {
                        if (listener != null) {

                            // 如果礼物不能填写数量，则赠送次数按1次算
                            if (gift.getRetryCount() <= 0) {
                                numStr = "1";
                            }

                            listener.onLoad(gift, numStr);
                            // Without a listener nothing is sent and the dialog stays open.
                            dismiss();

                        }
                    } else {
                        ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_input_gift_count));
                    }
                } else {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_input_gift_count));
                }
                break;
            case R.id.backIv:
                dismiss();
                break;
            case R.id.numEt:
                // Selecting everything lets the next digit replace the whole count.
                numEt.selectAll();
                break;
            default:
                break;
        }
    }

    private void initData() {
        // Read once at creation; refreshBalances uses this id for every balance lookup.
        userId = AccountDbManager.getInstance().getCurrentUserId();
        // 初始化控件

        initViews();

        bindBackButton();
    }


    private void bindBackButton() {
        ImageView backIv = (ImageView) findViewById(R.id.backIv);

        backIv.setOnClickListener(this);
    }

    /**
     * Bound from show() rather than onCreate, so it is bound again on each show.
     */
    private void bindGiveButton() {
        TextView giveTv = (TextView) findViewById(R.id.giveTv);

        giveTv.setOnClickListener(this);
    }

    /**
     * 绑定赠送数量的点击事件/初始化赠送数量 一般为1 如果送的礼物支持输入赠送数量，赠送数量可以根据输入框输入的数字算
     */
    private void setupNumInput() {
        // Both branches reset the count to "1" with the cursor after it. A free gift hides the
        // input and the picker trigger and puts the fixed count in the label. A paid gift shows
        // both and opens the popup or the wheel picker depending on isSmallLayout.
        TextView numTxtTv = (TextView) findViewById(R.id.numTxtTv);

        if (gift != null) {
            if (gift.getRetryCount() <= 0) {
                numEt.setVisibility(View.GONE);
                numEt.setText("1");
                numEt.setSelection(1);
                numTxtTv.setText(AppUtils.getStringRes(R.string.gift_count) + "1");
                clickNumView.setVisibility(View.GONE);
                clickNumView.setClickable(false);
            } else {
                numEt.setVisibility(View.VISIBLE);
                numEt.setText("1");
                numEt.setSelection(1);
                numTxtTv.setText(AppUtils.getStringRes(R.string.gift_count));
                clickNumView.setVisibility(View.VISIBLE);
                clickNumView.setClickable(true);

                //绑定数量选择事件
                clickNumView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isSmallLayout) {
                            showNumPopup();
                        } else {
                            showNumPadDialog();
                        }
                    }
                });

            }
        }
    }


    /**
     * Loads the gift image from its region value and sets the name from its token. The retry count
     * is the unit price: zero or less shows the free text with no unit icon. Otherwise a version
     * of 0 picks the gold icon and any other version the diamond icon.
     */
    private void bindGiftInfo() {

        if (gift != null) {
            TextView giftTitleTv = (TextView) findViewById(R.id.tvName);

            ImageView giftImgIv = (ImageView) findViewById(R.id.ivGift);
            ImageView giftUnitIv = (ImageView) findViewById(R.id.ivType);

            ImageLoader.loadUrlOrPath(giftImgIv, gift.getRegion(), DataCacheUtil.INSTANCE.getGiftIconPath(gift.getRegion()));

            giftTitleTv.setText(gift.getToken());

            int gifttype = gift.getRetryCount();

            // 免费礼物不需要显示金币钻石
            if (gifttype <= 0) {
                giftUnitIv.setVisibility(View.GONE);
                priceTv.setText(AppUtils.getStringRes(R.string.free));
                priceTv.setCompoundDrawables(null, null, null, null);
            } else {
                priceTv.setText(gifttype + "");
                giftUnitIv.setVisibility(View.VISIBLE);

                if (gift.getVersion() == 0) {
                    giftUnitIv.setImageResource(R.drawable.gold_small);
                } else {
                    giftUnitIv.setImageResource(R.drawable.diamond_small);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The small layout also needs adjustWindow, because the layout alone does not place it at
        // the bottom.
        if (isSmallLayout) {
            setContentView(R.layout.give_gift_dialog_layout_small);
            adjustWindow();
        } else {
            setContentView(R.layout.give_gift_dialog_layout);
        }


        setCanceledOnTouchOutside(true);
        // Must follow setContentView, since initData looks up the inflated views.
        initData();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press on the dialog background hides the keyboard. An emptied count field is restored
        // to "1", and a non-empty one gets its cursor moved to the end.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();

            if (numEt != null) {
                String str = numEt.getText().toString().trim();
                if (str != null && str.trim().length() > 0) {
                    numEt.setSelection(str.length());
                } else {
                    numEt.setText("1");
                    numEt.setSelection(numEt.getText().length());
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Can be called before or after show(); the free-gift notice is refreshed at once.
     */
    public void setGift(GiftItem gift) {
        this.gift = gift;
        updateGiftInfo();
    }

    private void refreshBalances() {
        // Coins, diamonds and welfare count all come from MessageManager, keyed by the current
        // user id.
        coinTv.setText("" + MessageManager.getInstance().getCount(userId));
        diamondTv.setText("" + MessageManager.getInstance().getStatus(userId));
        welfareCountTv.setText("" + MessageManager.getInstance().getFlag(userId));
    }

    @Override
    public void show() {
        super.show();
        // setupNumInput must run before bindGiftInfo. Setting "1" fires the watcher, which writes
        // a computed price, and bindGiftInfo then overwrites it, for example with the free text
        // for a free gift.
        setupNumInput();

        bindGiftInfo();

        refreshDetailText();

        bindGiveButton();

        refreshBalances();

        if (numEt != null) {
            selectedNum = numEt.getText().toString();
        }

        // Registers this dialog with NotifyManager under the method name updateGiftInfo and the
        // key refactorAlertGiftInfo; dismiss() removes it.
        NotifyManager.getInstance().addListener(this, "updateGiftInfo", "refactorAlertGiftInfo");

        // Requests storage permission for the KLive scene with no callback.
        PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.KLive, null);

    }

    /**
     * Looks up the CouponInfo for the gift's host on the calling thread, then updates the views on
     * the main thread. The count and expiry notice show only when the names match, the count is
     * positive and the item list is not empty; otherwise both are hidden.
     */
    public void updateGiftInfo() {
        if (gift != null) {

            CouponInfo sysGift = GiftPackManager.Companion.getOrCreateInstance().getGiftInfo(gift.getHost());

            HeroApplication.postToMainThread(new Runnable() {

                @Override
                public void run() {
                    if (sysGift != null && gift != null && gift.getHost().equals(sysGift.getName())) {
                        if (sysGift.getCount() > 0 && sysGift.getItems().size() > 0) {
                            // 有可送礼物
                            revGiftCountTv.setVisibility(View.VISIBLE);
                            revGiftCountTv.setText("x" + sysGift.getCount());

                            giftExpireTv.setVisibility(View.VISIBLE);
                            String detailStr = "免费礼物详情>";
                            SpannableString spanableInfo = new SpannableString(sysGift.getExpiryNotice() + detailStr);
                            // The link label is appended, so its span normally starts right after
                            // the notice: a 10-character notice puts the 7-character label at 10
                            // to 17. indexOf takes the first match, so a notice that already
                            // contains the label moves the span there.
                            int start = spanableInfo.toString().indexOf(detailStr);
                            int end = start + detailStr.length();
                            if (start != -1) {
                                spanableInfo.setSpan(new BrowseLinkSpan(sysGift), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            giftExpireTv.setText(spanableInfo);

                        } else {
                            revGiftCountTv.setVisibility(View.GONE);
                            giftExpireTv.setVisibility(View.GONE);
                        }
                    } else {
                        // 没有可送出的礼物
                        revGiftCountTv.setVisibility(View.GONE);
                        giftExpireTv.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
