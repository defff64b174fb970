/*
 * Bottom-anchored dialog that lets the current user pick one ID from a server-supplied list shown
 * in a grid, and reports the pick through SelectIdListener. onCreate binds the container views,
 * starts loadData's background AccountApi.getKgidInfo fetch, then initViews wires the grid,
 * buttons and window. The fetch result is posted back to the UI thread, fills items and hands them
 * to a new IdGridAdapter. Tapping refresh calls getReplaceInfo and, on success, fetches the list
 * again and rebuilds items in place for the same adapter. items, selectedPosition, showFlag and
 * diamondFlag are shared by the grid click handler, the refresh flow and the confirm button, and
 * are changed only on the UI thread.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.message2.MessageManager;
import app.ui.adapter2.IdGridAdapter;
import app.ui.dialog.CustomDialog;
import app.ui.dialog.LoadingProgressDialog;
import app.ui.dialog.RecordDialog;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import api.AccountApi;

import app.emoji.bean.NickItem;

import app.util2.PrefsHelper;

import com.app.hero.ui.R;

import java.util.ArrayList;

// 挑选ID的对话框
public class SelectIdDialog extends CustomDialog implements View.OnClickListener {

    /**
     * Passed to the superclass and used to build the adapter; activity is kept separately because
     * runOnUiThread, window sizing and the child dialogs need it.
     */
    private Context context;
    SelectIdListener listener;
    Activity activity;
    IdGridAdapter adapter;
    TextView willSpendText;
    private LinearLayout allLayout;
    private TextView waitingText;
    /**
     * Text from index 2 of a successful fetch, shown in willSpendText; the refresh flow later
     * parses that label back into a number.
     */
    String message;
    String userId;
    /**
     * One NickItem per name from the last successful fetch; the adapter holds this list, so its
     * selected flags drive the grid highlight and its order defines the positions the click
     * handler and confirm button index.
     */
    ArrayList<NickItem> items = new ArrayList<NickItem>();
    ArrayList<String> names = new ArrayList<String>();
    private GridView gridView;
    // 当前选中的Position
    protected int selectedPosition = -1;
    /**
     * A value of 1 shows refreshLayout; any other value hides it.
     */
    Integer showFlag = 1;
    /**
     * A value of 0 gives the normal refresh background and any other value the gray one; -1 also
     * makes refresh taps do nothing.
     */
    Integer diamondFlag = 0;
    private LinearLayout refreshLayout;

    /**
     * exchangeDialog and exchangeListener are created lazily by showCostDialog and nulled again
     * when that dialog closes; loadingDialog is replaced on each showLoading call.
     */
    private RecordDialog exchangeDialog = null;
    private RecordDialog.RecordDialogListener exchangeListener = null;
    private LoadingProgressDialog loadingDialog = null;

    /**
     * Shared by the initial load and both refresh calls; loadData recreates it if it is null.
     */
    AccountApi api = new AccountApi();

    /**
     * onIdCountChanged receives the amount parsed from willSpendText after a successful replace;
     * onIdChosen receives true with the selected name, or false with null, just before the dialog
     * closes.
     */
    public interface SelectIdListener {
        void onIdCountChanged(int count);

        void onIdChosen(boolean chosen, String str);
    }

    public SelectIdDialog(Activity activity, Context context, int theme, SelectIdListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * The result array is read as: [0] status, with "0" meaning success; [1] warning text on
     * failure; [2] the cost message; [3] the list of names; [4] and [5] the two flags.
     */
    private void loadData() {
        userId = AccountDbManager.getInstance().getCurrentUserId();
        if (api == null) {
            api = new AccountApi();
        }
        // These two views are used synchronously here, which is why onCreate binds them before
        // calling loadData.
        allLayout.setVisibility(View.INVISIBLE);
        waitingText.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception here is only printed and nothing is posted, so the waiting text
                    // stays visible.
                    final Object[] info = api.getKgidInfo(userId);
                    // Posted from a worker thread, this runnable cannot run until onCreate has
                    // returned, so gridView, refreshLayout and willSpendText from initViews are
                    // already bound.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            allLayout.setVisibility(View.VISIBLE);
                            waitingText.setVisibility(View.INVISIBLE);
                            if (info != null) {
                                if (info[0].toString().equals("0")) {
                                    message = info[2].toString();        // 提示将消耗钻石
                                    showFlag = AppUtils.parseIntSafe(info[4].toString());
                                    diamondFlag = AppUtils.parseIntSafe(info[5].toString());
                                    if (names==null) names = new ArrayList<String>();
                                    names = (ArrayList<String>) info[3];
                                    // items is cleared in place and refilled with unselected
                                    // entries, one per name in the order received; three names
                                    // give positions 0 to 2.
                                    if (items==null) items = new ArrayList<NickItem>();
                                    else items.clear();
                                    for (int i=0; i<names.size(); i++) {
                                        NickItem sItem = new NickItem();
                                        sItem.name = names.get(i);
                                        sItem.selected = false;
                                        items.add(sItem);
                                    }
                                    updateLabels();
                                } else {
                                    ToastDialogHelper.showWarningToast(info[1].toString());
                                }
                            }
                            // The adapter is built even when info is null or the status is not
                            // "0", so the grid then shows whatever items holds, which is empty on
                            // the first load.
                            adapter = new IdGridAdapter(context, items);
                            gridView.setAdapter(adapter);
                            // message stays null until a fetch succeeds, so until then the label
                            // keeps the text from the layout.
                            if (message!=null) willSpendText.setText(message.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Applies both flags to refreshLayout; it runs after each successful fetch because initViews
     * leaves the button invisible until then.
     */
    final void updateLabels() {
        if (showFlag.intValue() == 1) {
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.GONE);
        }
        if (diamondFlag.intValue() == 0) {
            refreshLayout.setBackgroundResource(R.drawable.shape_id_diamond_radius);
        } else {
            refreshLayout.setBackgroundResource(R.drawable.shape_id_diamond_grayradius);
        }
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.id_gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {            
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
                // Only acts when the grid's adapter is an IdGridAdapter, which is the type
                // loadData always sets.
                Adapter adapter = adapterView.getAdapter();
                if (adapter instanceof IdGridAdapter) {
                    IdGridAdapter arrayAdapter = (IdGridAdapter) adapter;
                    // The selected position is stored in Prefs under CURRENT_POSITION_FLAG, with
                    // 999 meaning none. Tapping another item moves the selection, and tapping the
                    // stored one clears it. Only a selection made in this dialog counts as the
                    // current one.
                    int TARGET_POSITION = selectedPosition >= 0 ? selectedPosition : 999;
                    // With the selection at 2, tapping 5 clears items[2], sets items[5] and stores
                    // 5; tapping 5 again finds TARGET_POSITION equal to position, clears items[5],
                    // resets to -1 and stores 999.
                    selectedPosition = position;
                    if (TARGET_POSITION != position) {
                        if (TARGET_POSITION != 999) {
                            items.get(TARGET_POSITION).selected = false;
                        }
                        items.get(selectedPosition).selected = true;
                        PrefsHelper.putIntPref("CURRENT_POSITION_FLAG", selectedPosition);
                        arrayAdapter.notifyDataSetChanged();
                    } else {
                        items.get(TARGET_POSITION).selected = false;
                        selectedPosition = -1;
                        PrefsHelper.putIntPref("CURRENT_POSITION_FLAG", 999);
                        arrayAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        findViewById(R.id.pop_finish).setOnClickListener(this);
        findViewById(R.id.pop_complete).setOnClickListener(this);
        refreshLayout = (LinearLayout) findViewById(R.id.refresh_allId);
        refreshLayout.setOnClickListener(this);
        willSpendText = (TextView) findViewById(R.id.willspend_nums);
        // Stays hidden until updateLabels applies showFlag from the first successful fetch.
        refreshLayout.setVisibility(View.INVISIBLE);

        // The window fills the screen width, is 300dp tall and sits at the bottom of the screen.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = AppUtils.dpToPxWithContext(activity, 300.0f);
        window.setAttributes(wl);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Either button dismisses the dialog and nulls both fields, so the next call builds a fresh
     * listener and dialog. A hint of 0 returns after creating the dialog but before showing it; a
     * hint of 20 puts 20 into the tip text as the diamond amount spent.
     */
    final void showCostDialog(int hint) {
        if (exchangeListener == null) {
            exchangeListener = new RecordDialog.RecordDialogListener() {
                @Override
                public void onCancel(boolean flag) {
                    exchangeDialog.dismiss();
                    exchangeListener = null;
                    exchangeDialog = null;
                }

                @Override
                public void onConfirm() {
                    exchangeDialog.dismiss();
                    exchangeListener = null;
                    exchangeDialog = null;
                }

            };
        }
        if (exchangeDialog == null) {
            exchangeDialog = new RecordDialog(activity, exchangeListener, 1);
        }
        if (hint == 0) return;
        exchangeDialog.setTipText("恭喜小主，" + "花费" + hint + "钻石，"+"更换了一批靓号！");
        exchangeDialog.setEnsureText("确定");
        exchangeDialog.show();
    }

    /**
     * The prompt text comes from the exch_gold_lack3 string resource, not from msg; msg only
     * decides whether the prompt appears, so a null or empty msg shows nothing.
     */
    final void showLackGold(String msg) {
        if (msg != null && msg.length() > 0) {
            String strMsg = AppUtils.getStringRes(R.string.exch_gold_lack3);
            String userId = AccountDbManager.getInstance().getCurrentUserId();
            MessageManager.getInstance().showConfirmDialog(strMsg, activity, userId, 10);
        }
    }

    /**
     * Any earlier loading dialog is dismissed first so that only one is on screen; cancelling the
     * new one also dismisses it.
     */
    private void showLoading(Activity activity) {
        hideLoading();
        loadingDialog = new LoadingProgressDialog(activity, new LoadingProgressDialog.CancelCallback() {
            @Override
            public void onCancelled() {
                hideLoading();
            }
        });
        loadingDialog.setMessage(AppUtils.getStringRes(R.string.please_waiting));
        loadingDialog.show();
    }

    /**
     * Does nothing if showLoading has never run.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Used from worker-thread catch blocks, because dismissing a dialog has to happen on the UI
     * thread.
     */
    private void hideLoadingOnUi() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_finish:
                dismiss();
                break;
            case R.id.pop_complete:
                String gender = null;
                boolean sFlag = false;
                // Only positions 0 to 11 count as a choice; with -1, meaning nothing selected, the
                // listener gets false and a null name.
                if (selectedPosition >= 0 && selectedPosition < 12) {
                    gender = items.get(selectedPosition).name;
                    sFlag = true;
                }
                if (listener != null) {
                    listener.onIdChosen(sFlag, gender);
                }
                // The dialog closes after the listener returns, whether or not a choice was made.
                dismiss();
                break;
            case R.id.refresh_allId:
                // With diamondFlag at -1 the tap is ignored entirely, and no loading dialog is
                // shown.
                if (diamondFlag.intValue() == -1) return;
                // The tap is dropped unless AppUtils.canTriggerClick returns true.
                boolean canTriggerClick = AppUtils.canTriggerClick();
                if (canTriggerClick) {
                    // On the success path the loading dialog stays up across both fetches. Each
                    // final branch hides it, and hideLoadingOnUi hides it when an exception is
                    // thrown.
                    showLoading(activity);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Status "0" means the replacement went through and the list is
                                // fetched again; "1" leads to the lack-of-gold prompt; any other
                                // status shows info[1] as a warning.
                                final Object[] info = api.getReplaceInfo(userId);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (info != null) {
                                            if (info[0].toString().equals("0")) {
                                                // This code is already on the UI thread, so
                                                // runOnUiThread runs this runnable at once instead
                                                // of posting it.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateLabels();

                                                        // Read before the second fetch rewrites
                                                        // willSpendText, so the listener and the cost dialog
                                                        // both get the amount shown when the user tapped; a
                                                        // label reading 30 gives 30.
                                                        final int diamond = AppUtils.parseIntSafe(willSpendText.getText().toString());
                                                        if (listener!=null) listener.onIdCountChanged(diamond);

                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    final Object[] result = api.getKgidInfo(userId);
                                                                    activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Hidden before the status check so that it closes
                                                                            // on every outcome of the second fetch.
                                                                            hideLoading();
                                                                            if (result != null) {
                                                                                if (result[0].toString().equals("0")) {
                                                                                    // Uses the amount captured before this fetch; an
                                                                                    // amount of 0 shows nothing.
                                                                                    showCostDialog(diamond);
                                                                                    message = result[2].toString();
                                                                                    showFlag = AppUtils.parseIntSafe(result[4].toString());
                                                                                    diamondFlag = AppUtils.parseIntSafe(result[5].toString());
                                                                                    if (names==null) names = new ArrayList<String>();
                                                                                    names = (ArrayList<String>) result[3];
                                                                                    // items is rebuilt in place and handed to the
                                                                                    // existing adapter, so all selected flags are
                                                                                    // dropped, and selectedPosition is reset.
                                                                                    selectedPosition = -1;
                                                                                    if (items==null) items = new ArrayList<NickItem>();
                                                                                    else items.clear();
                                                                                    for (int i=0; i<names.size(); i++) {
                                                                                        NickItem sItem = new NickItem();
                                                                                        sItem.name = names.get(i);
                                                                                        sItem.selected = false;
                                                                                        items.add(sItem);
                                                                                    }
                                                                                    // The existing adapter is pointed at the refilled
                                                                                    // list and redrawn, and the flags are reapplied
                                                                                    // because the new result may change them.
                                                                                    adapter.setItems(items);
                                                                                    adapter.notifyDataSetChanged();
                                                                                    willSpendText.setText(message.toString());
                                                                                    updateLabels();
                                                                                } else {
                                                                                    ToastDialogHelper.showWarningToast(result[1].toString());
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    hideLoadingOnUi();
                                                                }
                                                            }
                                                        }).start();
                                                    }
                                                });
                                                //刷新
                                            } else if (info[0].toString().equals("1")) {
                                                hideLoading();
                                                if (info[1].toString() != null && info[1].toString().length() > 0) {
                                                    showLackGold(info[1].toString());
                                                }
                                            } else {
                                                hideLoading();
                                                ToastDialogHelper.showWarningToast(info[1].toString());
                                            }
                                        } else {
                                            hideLoading();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                hideLoadingOnUi();
                            }
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because Android rejects window features once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.id_select_pop);
        // Outside taps do not close the dialog, so it ends through pop_finish or pop_complete.
        setCanceledOnTouchOutside(false);
        allLayout = (LinearLayout) findViewById(R.id.allLayout);
        allLayout.setVisibility(View.INVISIBLE);
        waitingText = (TextView) findViewById(R.id.waitingText);
        // loadData runs before initViews because it needs only allLayout and waitingText right
        // away; its posted result uses the views that initViews binds next.
        loadData();
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

}
