/*
 * Shows a paged list of a family's members and lets the current user act on one of them. The first
 * page loads on a single background thread, is sorted and the user's own role is found, and the
 * result is posted to the handler, whose messages all go through handleMessage9 on the UI thread.
 * Later pages come from scrolling or from tapping the footer retry text, and each page is merged
 * into the same list and sorted again. The current user's role and the selected entry decide
 * whether a tap opens the member's space or a menu. Menu actions run through a WeakAsyncTask with
 * a loading dialog, and on success the list is edited in place. When started with "isSign" set, a
 * tap instead returns the chosen member's path to the caller and finishes.
 */
package com.app.hero.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import api.FamilyApi;
import app.async.function.Consumer;
import app.emoji.bean.ScanOptions;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.download2.AccountDbManager;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.family.MemberSelectListener;
import app.family.FamilyMemberAdapter;
import app.data.model.Attachment;
import app.data.model.AttachmentList;
import app.data.model.ListQuery;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 家族成员列表
 *
 */
public class FamilyMemberActivity extends SwipeBackActivity
        implements View.OnClickListener, AbsListView.OnScrollListener,
        MemberSelectListener, IndexSelectListener {

    /**
     * What codes handled by handleMessage9; the two load-error codes are also passed to
     * showLoadError to choose the footer text.
     */
    private final int MSG_SHOW_MEMBERS = 0;
    private final int MSG_SHOW_LOAD_FAIL = 1;
    private final int MSG_SHOW_NETWORK_ERROR = 2;
    private final int MSG_APPEND_MEMBERS = 3;
    private final int MSG_SHOW_LOAD_NET_ERROR = 4;
    private final int MSG_SHOW_LOAD_ERROR = 5;
    private final int MSG_NET_TOAST = 6;
    private final int MSG_UPDATE_MEMBERS = 7;
    private final int MSG_ACTION_ERROR = 8;

    /**
     * Compared against Attachment.getStatus(); a memberRole of 0 means the current user was not
     * found in the loaded list.
     */
    private final int ROLE_CREATOR = 1;
    private final int ROLE_MANAGER = 2;
    private final int ROLE_MEMBER = 3;

    private boolean loadingMore = false;
    /**
     * Set once a page returns fewer than AppUtils.textSizeSmall entries; from then on scrolling no
     * longer loads and updateFooter hides the footer.
     */
    private boolean noMoreData = false;

    /**
     * Number of the last page merged into members; loadMore asks for the next one, and only
     * appendMembers advances it, so a failed page is asked for again.
     */
    private int pageIndex = 1;
    /**
     * Set before runAction, because performAction on the background thread and both result
     * handlers read it to know which action ran.
     */
    private int actionType = 1;
    /**
     * Status of the current user's own entry, filled in by findCurrentRole; it stays 0 until a
     * matching entry is found.
     */
    private int memberRole = 0;

    private String familyId = null;
    /**
     * Passed to every page request along with familyId.
     */
    private String userId = null;
    /**
     * Id of the signed-in account; it is compared with Attachment.getName(), so getName carries a
     * user id here.
     */
    private String currentUserId = null;

    /**
     * Set together in onMemberSelected; updateMembersAfterAction removes the entry at this
     * position, so it must still point at selectedMember when the action returns.
     */
    private int selectedPosition = 0;
    private Attachment selectedMember = null;

    /**
     * Kept after the first load so the kick-out dialog can show its getLoaded and getTotal values.
     */
    private AttachmentList memberResponse = null;

    /**
     * Written by the background thread during the first load, then changed only on the UI thread
     * by appends, sorting and action results; the adapter is given this same list.
     */
    private ArrayList<Attachment> members = null;

    private FamilyApi api = null;

    private FamilyMemberAdapter adapter = null;

    /**
     * The footer has two states: footerLayout visible means ready to load (scroll triggers a
     * load), footerText visible means the last load failed and a tap retries.
     */
    private View footerView;
    private TextView footerText;
    private LinearLayout footerLayout;

    private LinearLayout progressLayout = null;

    private StickyListHeadersListView listView = null;
    private TextView errorText = null;
    private ExecutorService executor = null;

    private IosAlertDialog confirmDialog = null;

    /**
     * Read from the "isSign" extra; start() never sets it, so activities opened through start()
     * stay in normal mode.
     */
    private boolean signRequired = false;

    /**
     * Every message is forwarded to handleMessage9; returning false lets the Handler's own
     * handleMessage run too, which does nothing here.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleMessage9(msg);
            return false;
        }
    }).get());

    /**
     * Built once and reused; its items are replaced on each show.
     */
    private IosListDialog actionMenu = null;
    /**
     * Ids given to the menu items and also the values stored in actionType; actionSetFail matches
     * none of the three server calls, so showActionError treats it with the generic text.
     */
    private final int actionSetManager = 1;
    private final int actionCancelManager = 2;
    private final int actionCancelMember = 3;
    private final int actionSetFail = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ids are null when the extras are missing; they are passed to the api as they are.
        familyId = getIntent().getStringExtra("family_id");
        userId = getIntent().getStringExtra("user_id");
        signRequired = getIntent().getBooleanExtra("isSign", false);

        setContentView(R.layout.family_member_layout);

        init();
    }

    /**
     * Confirms a kick-out before running it. The dialog and its message are built on the first
     * call only, so later calls show the same text.
     */
    private void showCancelMemberDialog() {
        if (confirmDialog == null) {
            confirmDialog = new IosAlertDialog(this, new DialogResultListener() {
                @Override
                public void onResult(int index) {
                    // Only index 1 starts the action; every result, this one included, closes the
                    // dialog.
                    if (index == 1) {
                        // start this action
                        runAction();
                    }

                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
                    AppUtils.getStringRes(R.string.dia_cancel_str));
            confirmDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
            // Needs memberResponse to be non-null, which holds once members are shown, since
            // members come from it.
            confirmDialog.setMessage(String.format(AppUtils.getStringRes(R.string.family_cancel_mem_tip),
                    memberResponse.getLoaded()+"", AppUtils.getCoinOrDiamondText(memberResponse.getTotal())));
        }

        if (confirmDialog != null) {
            confirmDialog.show();
        }
    }

    /**
     * The items are rebuilt each time because they depend on memberRole and the currently selected
     * member.
     */
    private void showMemberMenu() {
        if (actionMenu == null) {
            actionMenu = new IosListDialog(this, this);
        }

        actionMenu.setItems(buildMenuItems());
        actionMenu.show();
    }

    private void showNoData() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(String.format(
                AppUtils.getStringRes(R.string.family_research_no_data), familyId));

        listView.setVisibility(View.GONE);
    }

    /**
     * Opens the list in normal mode; the caller gets no result back.
     */
    public static void start(Activity activity, String familyId, String userId) {
        Intent it = new Intent(activity, FamilyMemberActivity.class);
        it.putExtra("family_id", familyId);
        it.putExtra("user_id", userId);
        activity.startActivity(it);
    }

    /**
     * called in background
     */
    private Message performAction() {
        Message msg = Message.obtain();
        // replaced by the result code below
        msg.what = -1000;

        ListQuery query = null;

        // Each call sends the selected member's id, the family id and the current user's id; an
        // actionType other than the three server actions leaves query null and ends as an action
        // error.
        try {
            if (actionType == actionSetManager) { // 设置为管理员
                query = api.setManager(familyId, selectedMember.getName(), currentUserId);
            } else if (actionType == actionCancelManager) { // 取消管理员
                query = api.cancelManager(familyId, selectedMember.getName(), currentUserId);
            } else if (actionType == actionCancelMember) { // 开除成员
                query = api.kickOut(familyId, selectedMember.getName(), currentUserId);
            }

            if (query != null) {
                // A sort type of 0 is read as success; any other value is a failure whose keyword
                // is passed on as the error text to show.
                if (query.getSortType() == 0) {
                    msg.what = MSG_UPDATE_MEMBERS;
                    msg.obj = query.getTag();
                } else {
                    msg.what = MSG_ACTION_ERROR;
                    msg.obj = query.getKeyword();
                }
            } else {
                // With no obj set, showActionError falls back to the per-action message.
                msg.what = MSG_ACTION_ERROR;
            }
        } catch (NetworkException e) {
            msg.what = MSG_NET_TOAST;
        } catch (DataFetchException e) {
            msg.what = MSG_ACTION_ERROR;
        }

        return msg;
    }

    /**
     * Builds the menu for the selected member from the current user's role. A creator gets three
     * items whose second depends on whether the target is a plain member; a manager gets two; any
     * other role gets an empty list. The string arrays must hold at least that many titles.
     */
    private ArrayList<ScanOptions> buildMenuItems() {
        ArrayList<ScanOptions> options = new ArrayList<ScanOptions>();

        if (memberRole == ROLE_CREATOR) {
            String[] menuTitles = null;

            // A plain member gets the cancel-manager item here, while any other status gets the
            // kick-out item.
            if (selectedMember.getStatus() == ROLE_MEMBER) {
                menuTitles = AppUtils.getStringArray2(R.array.family_member_creater_menu2);

                options.add(new ScanOptions(actionSetManager, menuTitles[0]));
                options.add(new ScanOptions(actionCancelManager, menuTitles[1]));
                options.add(new ScanOptions(actionSetFail, menuTitles[2]));
            } else {
                menuTitles = AppUtils.getStringArray2(R.array.family_member_creater_menu1);

                options.add(new ScanOptions(actionSetManager, menuTitles[0]));
                options.add(new ScanOptions(actionCancelMember, menuTitles[1]));
                options.add(new ScanOptions(actionSetFail, menuTitles[2]));
            }
        } else if (memberRole == ROLE_MANAGER) {
            String[] menuTitles = AppUtils.getStringArray2(R.array.family_member_manager_menu);

            options.add(new ScanOptions(actionSetManager, menuTitles[0]));
            options.add(new ScanOptions(actionSetFail, menuTitles[1]));
        }

        // Empty for plain members and for a user whose role is still 0.
        return options;
    }

    /**
     * Created lazily and single-threaded, so the first load and any page loads run one after
     * another in the order they were submitted.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    private void handleMessage9(Message msg) {
        if (msg == null) return;

        // Late messages arriving after destruction are dropped so no view is touched.
        if (destroyed) return;
        switch (msg.what) {
            case MSG_SHOW_MEMBERS:
                showMembers();
                break;
            case MSG_SHOW_LOAD_FAIL:
                showLoadFail();
                break;
            case MSG_SHOW_NETWORK_ERROR:
                showNetworkError();
                break;
            case MSG_APPEND_MEMBERS:
                appendMembers(msg);
                break;
            case MSG_SHOW_LOAD_NET_ERROR:
                showLoadError(MSG_SHOW_LOAD_NET_ERROR);
                break;
            case MSG_SHOW_LOAD_ERROR:
                showLoadError(MSG_SHOW_LOAD_ERROR);
                break;
            case MSG_NET_TOAST:
                ToastDialogHelper.showShortToast(AppUtils.getStringRes(R.string.net_error));
                break;
            case MSG_UPDATE_MEMBERS:
                updateMembersAfterAction();
                break;
            case MSG_ACTION_ERROR:
                // The object may be null, for example on a network-free failure; showActionError
                // handles that case.
                String error = (String) msg.obj;
                showActionError(error);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        initFooter();

        listView = (StickyListHeadersListView) findViewById(R.id.lvContent);
        errorText = (TextView) findViewById(R.id.tvError);
        progressLayout = (LinearLayout) findViewById(R.id.progress);

        // The footer is added here, before showMembers sets the adapter, and the scroll listener
        // drives paging.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
    }

    /**
     * Loads page pageIndex (1 at start) with page size AppUtils.textSizeSmall. Sorting and the
     * role lookup run on the background thread before MSG_SHOW_MEMBERS is posted, so the UI sees
     * the list in its final order.
     */
    private void loadMembers() {
        progressLayout.setVisibility(View.VISIBLE);

        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    memberResponse = api.getUserPage(familyId, userId, pageIndex, AppUtils.textSizeSmall);
                    // A result that arrives after destruction is dropped and no message is sent,
                    // so the progress view is left as it is.
                    if (destroyed) return;

                    if (memberResponse != null) {
                        members = memberResponse.getAttachments();
                        if (members != null) {
                            // Example: with a page size of 20, a first page of 12 entries sets
                            // noMoreData and showMembers then hides the footer.
                            if (members.size() < AppUtils.textSizeSmall) {
                                noMoreData = true;
                            }
                            sortMembers();
                            findCurrentRole();
                            handler.sendEmptyMessage(MSG_SHOW_MEMBERS);
                        } else {
                            handler.sendEmptyMessage(MSG_SHOW_LOAD_FAIL);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_SHOW_LOAD_FAIL);
                    }
                } catch (NetworkException e) {
                    handler.sendEmptyMessage(MSG_SHOW_NETWORK_ERROR);
                    e.printStackTrace();
                } catch (DataFetchException e) {
                    handler.sendEmptyMessage(MSG_SHOW_LOAD_FAIL);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inflated without a parent because the list adds it as a footer; it starts in the
     * ready-to-load state.
     */
    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        footerLayout.setVisibility(View.VISIBLE);

        footerText = (TextView) footerView.findViewById(R.id.moreTxt);
        footerText.setOnClickListener(this);
    }

    /**
     * Reorders members in place into the creator, then managers, then every other status, keeping
     * the order within each group. Example: statuses [3,2,1,3,2] become [1,2,2,3,3]. If several
     * entries carry the creator status, only the last one is kept.
     */
    private void sortMembers() {
        ArrayList<Attachment> managers = new ArrayList<Attachment>();
        ArrayList<Attachment> members1 = new ArrayList<Attachment>();
        Attachment creator = null;

        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getStatus() == ROLE_MANAGER) {
                managers.add(members.get(i));
            } else if (members.get(i).getStatus() == ROLE_CREATOR) {
                creator = members.get(i);
            } else {
                members1.add(members.get(i));
            }
        }

        members.clear();
        if (creator != null)
            members.add(creator);
        members.addAll(managers);
        members.addAll(members1);
    }

    private void initTitleBar() {
        TextView titleText = (TextView) findViewById(R.id.titleTV);
        titleText.setText(AppUtils.getStringRes(R.string.family_member_tip));

        View goBackView = findViewById(R.id.topLeftLayout);
        goBackView.setVisibility(View.VISIBLE);
        goBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Static so the done callback reaches the activity only through its parameter; it does nothing
     * once the activity is finishing or destroyed, and closes the loading dialog before handling
     * the result.
     */
    private static void handleMessageSafely(FamilyMemberActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) return;

        activity.dismissLoadingDialog();
        activity.handleMessage9(msg);
    }

    private void loadMore(){
        // Guards against scroll events and footer clicks starting the same page twice. The flag is
        // cleared on the UI thread after the result has been handled, whatever the outcome.
        if(loadingMore)return;
        loadingMore = true;

        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The local list shadows the field; it is merged only on the UI thread in
                    // appendMembers.
                    ArrayList<Attachment> members = api.getFamilyUsers(familyId, userId, pageIndex + 1, AppUtils.textSizeSmall);
                    if (destroyed) return;

                    if (members != null) {
                        Message msg = Message.obtain();
                        msg.what = MSG_APPEND_MEMBERS;
                        msg.obj = members;

                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(MSG_SHOW_LOAD_ERROR);
                    }
                } catch (NetworkException e) {
                    handler.sendEmptyMessage(MSG_SHOW_LOAD_NET_ERROR);
                    e.printStackTrace();
                } catch (DataFetchException e) {
                    handler.sendEmptyMessage(MSG_SHOW_LOAD_ERROR);
                    e.printStackTrace();
                }finally {
                    // Posted after the result message on the same handler, so the flag clears only
                    // after that result has been handled; it also runs when the destroyed check
                    // returns early.
                    handler.post(() -> loadingMore = false);
                }
            }
        });
    }

    private void init() {
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        api = new FamilyApi();

        initTitleBar();
        initViews();
        loadMembers();
    }

    /**
     * Switches the footer to the retry text, with text and toast chosen by the failure code.
     */
    private void showLoadError(int code) {
        footerLayout.setVisibility(View.GONE);
        footerText.setVisibility(View.VISIBLE);

        if (code == MSG_SHOW_LOAD_ERROR) {
            footerText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
            ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
        } else if (code == MSG_SHOW_LOAD_NET_ERROR) {
            footerText.setText(AppUtils.getStringRes(R.string.net_error_str));
            ToastDialogHelper.showShortToast(AppUtils.getStringRes(R.string.net_error));
        }
    }

    /**
     * Prefers the server's non-blank message; otherwise picks a fixed text by actionType, the
     * generic one covering actionSetFail and any other value.
     */
    private void showActionError(String error) {
        if (error != null && error.trim().length() > 0) {
            ToastDialogHelper.showShortToast(error);
        } else {
            if (actionType == actionSetManager) {
                ToastDialogHelper.showShortToast(AppUtils.getStringRes(R.string.family_set_manager_fail));
            } else if (actionType == actionCancelManager) {
                ToastDialogHelper.showShortToast(AppUtils.getStringRes(R.string.family_cancel_manager_fail));
            } else if (actionType == actionCancelMember) {
                ToastDialogHelper.showShortToast(AppUtils.getStringRes(R.string.family_cancel_mem_fail));
            } else {
                ToastDialogHelper.showShortToast(AppUtils.getStringRes(R.string.family_set_fail));
            }
        }
    }

    /**
     * The loading dialog is shown first. Back on it cancels the background step.
     */
    private void runAction() {
        // The three steps show the loading dialog, call performAction in the background and hand
        // the Message to handleMessageSafely. None of the lambdas refers to this; each gets the
        // activity from the builder.
        WeakAsyncTask.AsyncBuilder<FamilyMemberActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        builder.setPreExecute((Consumer<FamilyMemberActivity>) activity -> doAction(builder, activity))
            .setAsyncExec(activity -> buildActionMessage(activity))
            .setDoneCallback((activity, msg) -> handleMessageSafely(activity, msg))
            .start();
    }

    /**
     * Applies a successful action to the local list without reloading it, then refreshes the
     * adapter.
     */
    private void updateMembersAfterAction() {
        if (actionType == actionSetManager) {
            // Assumes selectedPosition still indexes selectedMember.
            members.remove(selectedPosition);

            selectedMember.setStatus(ROLE_MANAGER);
            boolean find = false;
            // Inserts the new manager just before the first plain member, so it ends last among
            // the managers. Example: [C, M1, P1, P2] with P2 selected becomes [C, M1, P2, P1].
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getStatus() == ROLE_MEMBER) {
                    members.add(i, selectedMember);
                    find = true;
                    break;
                }
            }

            if (!find) {
                members.add(selectedMember);
            }
        } else if (actionType == actionCancelManager) {
            members.remove(selectedPosition);

            selectedMember.setStatus(ROLE_MEMBER);
            boolean find = false;
            // Puts the former manager among the plain members in descending getProgress order,
            // the last member included. If no place is found, the member is appended.
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getStatus() == ROLE_MEMBER) {
                    // Example with plain progress [90, 50, 10]: 60 goes after 90 (60 < 90 and 60 >
                    // 50) giving [90, 60, 50, 10]; 100 goes before 90 via the else branch; 5
                    // reaches the last entry and goes after 10; on a tie such as 50 it goes before
                    // the equal entry.
                    if (selectedMember.getProgress() < members.get(i).getProgress() && (i + 1 == members.size()
                            || selectedMember.getProgress() > members.get(i + 1).getProgress())) {
                        members.add(i + 1, selectedMember);
                        find = true;
                        break;
                    }

                    if (selectedMember.getProgress() < members.get(i).getProgress()) {
                        continue;
                    } else {
                        members.add(i, selectedMember);
                        find = true;
                        break;
                    }
                }
            }

            if (!find) {
                members.add(selectedMember);
            }
        } else if (actionType == actionCancelMember) {
            // Removing the kicked-out member needs no reordering.
            members.remove(selectedPosition);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty list shows the no-data text; otherwise the adapter is created once and given the
     * current list. Both paths hide the progress view and apply noMoreData to the footer.
     */
    private void showMembers() {
        if (members != null && members.size() <= 0) {
            showNoData();
        } else {
            if (adapter == null) {
                adapter = new FamilyMemberAdapter(this, listView, this);
            }

            adapter.setMembers(members);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        }

        progressLayout.setVisibility(View.GONE);
        updateFooter();
    }

    private void showLoadFail() {
        progressLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
    }

    /**
     * Only hides the footer; nothing here shows it again.
     */
    private void updateFooter() {
        if (noMoreData) {
            footerLayout.setVisibility(View.GONE);
            footerText.setVisibility(View.GONE);
        }
    }

    /**
     * Merges a later page. A short page sets noMoreData first so the footer is hidden even when
     * the page is empty.
     */
    private void appendMembers(Message msg) {
        if (msg != null && msg.obj != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Attachment> members = (ArrayList<Attachment>) msg.obj;
            if (members == null || members.size() < AppUtils.textSizeSmall) {
                noMoreData = true;
            }
            updateFooter();

            if (members != null && members.size() > 0) {
                this.members.addAll(members);
                // The whole list is sorted again so managers or the creator from the new page move
                // into their group.
                sortMembers();
                adapter.notifyDataSetChanged();
            }
            // Advanced even for an empty page, so the next request asks for the page after it.
            pageIndex++;
        }
    }

    private void showNetworkError() {
        progressLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.net_error));
    }

    /**
     * Finds the current user's entry by id and copies its status into memberRole; with no
     * signed-in id or no match the role keeps its previous value.
     */
    private void findCurrentRole() {
        if (currentUserId == null || currentUserId.trim().length() <= 0) return;

        for (int i = 0; i < members.size(); i++) {
            Attachment temp = members.get(i);
            if (temp.getName() == null) continue;

            if (currentUserId.equals(temp.getName())) {
                memberRole = members.get(i).getStatus();
                break;
            }
        }
    }

    @Override
    public void onIndexSelected(int index) {
        // Each case that acts on a member sets actionType first because the background step reads
        // it; case 4 waits for the confirmation dialog before running.
        switch (index) {
        case 1: // 查看成员
            openMemberSpace();
            break;
        case 2: // 设置为管理员
            actionType = actionSetManager;
            runAction();
            break;
        case 3: // 取消管理员
            actionType = actionCancelManager;
            runAction();
            break;
        case 4:
            actionType = actionCancelMember;
            showCancelMemberDialog();
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Reacts only while the retry text is shown: it starts the load and puts the footer back
        // in the loading state.
        if (footerText == v && footerText.getVisibility() == View.VISIBLE) {
            loadMore();
            footerLayout.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // shutdown lets queued loads finish, and those loads check destroyed after their network
        // call.
        super.onDestroy();

        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (noMoreData) return;

        int lastPosition = view.getLastVisiblePosition();
        // The count includes the footer, so this fires when the footer row comes into view.
        // Example: 20 members make a count of 21, so it loads when the last visible position is
        // 20, and never while the footer shows the retry text.
        if (lastPosition == view.getCount() - 1 &&
                footerLayout.getVisibility() == View.VISIBLE) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onMemberSelected(int position) {
        // Pick mode returns a chosen member to the caller instead of opening a menu; the user's
        // own entry and entries without an id are refused with a toast.
        if (signRequired) {
            try {
                Attachment selectUser = members.get(position);
                if (selectUser == null || selectUser.getName() == null
                        || selectUser.getName().equals(currentUserId)) {
                    ToastDialogHelper.showWarningToast("不能@自己哦！");
                } else {
                    Intent intent = new Intent();
                    // The result carries the member's path under "userName", not its id.
                    intent.putExtra("userName", selectUser.getPath());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } catch (Exception e) {

            }
        } else {
            // Kept for openMemberSpace, buildMenuItems and updateMembersAfterAction, which all
            // read these fields later.
            selectedPosition = position;
            selectedMember = members.get(position);

            // 自己不能对自己操作
            if (currentUserId != null && currentUserId.equals(selectedMember.getName())) {
                return;
            }

            // A manager may act only on plain members; the creator and other managers open their
            // space instead.
            if (memberRole == ROLE_MANAGER) { // 族谱管理员
                if (selectedMember.getStatus() == ROLE_CREATOR ||
                        selectedMember.getStatus() == ROLE_MANAGER) {

                    openMemberSpace();
                } else {
                    showMemberMenu();
                }
            } else if (memberRole == ROLE_MEMBER || memberRole == 0) { // 族谱普通成员
                openMemberSpace();
            } else {
                showMemberMenu();
            }
        }
    }

    /**
     * Uses the member stored by the last selection, which is also the one the menu's view item
     * refers to.
     */
    private void openMemberSpace() {
        UserSpaceInfoActivity.launch(this, selectedMember.getName());
    }

    /**
     * Cancels the builder. It is called back from the loading dialog.
     */
    private static void dismissDialog(WeakAsyncTask.AsyncBuilder builder) {
        builder.cancel();
    }

    /**
     * Shows the loading dialog with a cancel hook that cancels the builder, so backing out stops
     * the background step.
     */
    private static void doAction(WeakAsyncTask.AsyncBuilder builder, FamilyMemberActivity activity) {
        activity.showLoadingDialog(() -> dismissDialog(builder));
    }

    /**
     * Runs on the builder's background thread; the returned Message is what handleMessageSafely
     * receives.
     */
    private static Message buildActionMessage(FamilyMemberActivity activity) {
        return activity.performAction();
    }
}
