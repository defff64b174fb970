/*
 * Activity that edits a single text value and either hands it straight back to the caller or saves
 * it to a server before returning it. The static start methods put the hint, title, length limit,
 * initial text and mode values into the Intent. onCreate reads them into fields and builds the
 * input box and title bar, and those mode fields then decide what the right title button does. In
 * plain mode the button returns the text at once. Otherwise onClick checks for empty input and
 * starts a WeakAsyncTask that shows a loading dialog, runs buildSaveMessage or submitEditInfo in
 * its async step, and passes the resulting Message to handleResult. Message.what codes are shared
 * between those builders and handleResult: 1 network error, 2 success, 3 failure, 5 profile-edit
 * failure.
 */
package com.app.hero.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import app.download2.AccountDbManager;
import api.AccountApi;
import api.FamilyApi;
import api.WelfareApi;

import app.async.function.Consumer;
import app.emoji.bean.RawResponse;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.http.UserSpaceService;
import app.data.model.ListQuery;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

/**
 * 公共编辑界面
 */
public class TalentEditInfoActivity extends SwipeBackActivity implements View.OnClickListener {

    /** 上下文传递的键：输入框提示文案 */
    private static final String KEY_HINT = "KEY_HINT";

    /** 上下文传递的键：标题栏文案 */
    private static final String KEY_TITLE = "KEY_TITLE";

    /** 上下文传递的键：最大输入长度 */
    private static final String KEY_LENGTH = "KEY_LENGTH";

    /** 上下文传递的键：初始文本内容 */
    private static final String KEY_INIT_INFO = "KEY_INIT_INFO";

    /** 上下文传递的键：界面模式类型 */
    private static final String KEY_CURR_TYPE = "KEY_CURR_TYPE";

    /** 上下文传递的键：事件分类 */
    private static final String KEY_EVENT_TYPE = "KEY_EVENT_TYPE";

    /** 上下文传递的键：家族 Id */
    private static final String KEY_FAMILYID = "KEY_FAMILYID";

    /** 结果数据的返回键 */
    public static final String RESULT_EDIT_INFO = "RESULT_EDIT_INFO";

    private final int CODE_ONE = 1;

    private final int CODE_TWO = 2;

    private final int CODE_THREE = 3;

    private final int CODE_FOUR = 4;

    /**
     * Besides being the Message.what code for failed profile edits, this value is compared with
     * editType, where 5 selects the nickname rules in validateInput.
     */
    private final int CODE_FIVE = 5;

    /** 输入提示、画面标题、允许的最大长度、初始文本、界面模式、事件类型 */
    private String hint = null;

    private String title = null;

    private String initInfo = null;

    /**
     * Read from KEY_LENGTH with default 0. In multi-line mode it drives the countdown; otherwise a
     * value of 0 means no LengthFilter is installed.
     */
    private int maxLength = 0;

    /**
     * currType 1 gives the multi-line box with a remaining-count label, and 2 makes the save a
     * remark-name update. Any other value is a single-line box.
     */
    private int currType = 0;

    /**
     * eventType 1, 2 and 3 pick the family name, tag and notice updates in buildSaveMessage. 0
     * makes the title button just return the text without saving.
     */
    private int eventType = 0;

    /** 家族 Id、设置备注名时使用的 Id */
    private String familyId = null;

    /**
     * Filled instead of familyId when currType is 2, from the same KEY_FAMILYID extra.
     */
    private String remarkFamilyId = null;

    /** 输入框、清空按钮、剩余字数文本 */
    private EditText infoEdit = null;

    private ImageView clearButton = null;

    private TextView countText = null;

    /** 备注名与家族信息相关服务 */
    private UserSpaceService remarkService = null;

    private FamilyApi familyService = null;

    /** 线程池（本组件暂未使用） */
    private ExecutorService executor = null;

    /**
     * -1, the default when the extra is absent, selects the currType/eventType modes. Any other
     * value enables editType mode, and only 1818 routes the save to submitEditInfo.
     */
    private int activityType = -1;

    private int editType = -1;

    /**
     * editInfoService and userSession are created on first use inside submitEditInfo.
     */
    private AccountApi editInfoService = null;

    private WelfareApi userSession = null;

    /**
     * 校验输入的格式与长度，不合法时弹出提示并返回 false，否则返回 true
     */
    private boolean validateInput(String text) {
        // Length is measured in GBK bytes of the trimmed text, where ASCII takes one byte and
        // Chinese characters two. For a nickname, "ab" is 2 bytes and rejected, "张三" is 4 bytes
        // and accepted, and 15 Chinese characters (30 bytes) is the most allowed.
        try {
            if (editType == CODE_FIVE) {
                // A nickname may hold only CJK ideographs in the U+4E00 to U+9FA5 range, ASCII
                // letters, digits, underscore and hyphen. A space inside the trimmed text fails
                // the match.
                if (!Pattern.matches("^[\u4e00-\u9fa5A-Za-z0-9_-]+$", text.trim())) {
                    ToastDialogHelper.showWarningToast(getResources().getString(R.string.check_nick_name));
                    return false;
                }
                if (text.trim().getBytes("GBK").length < 4 || text.trim().getBytes("GBK").length > 30) {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.nick_name_length));
                    return false;
                }
            }else{
                // Every other editType has only an upper bound: 70 Chinese characters make 140
                // bytes and pass, 71 fail. Empty text passes here.
                if (text.trim().trim().getBytes("GBK").length > 140) {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.instro_length));
                    return false;
                }
            }
            return true;
        } catch (Exception ignore) {
            if (editType == CODE_FIVE) {
                ToastDialogHelper.showWarningToast(getResources().getString(R.string.nick_name_length));
            }else{
                ToastDialogHelper.showWarningToast(getResources().getString(R.string.instro_length));
            }
            return false;
        }
    }

    /**
     * 检查输入是否为空，为空时弹出对应的提示
     * @return 输入有效返回 true，否则 false
     */
    private boolean checkEmptyInput() {
        // Called from onClick before either save path. Returning false stops the save after a
        // warning toast.
        String text = infoEdit.getText().toString();
        // A remark name may be empty, so remark mode skips the emptiness check entirely.
        if (currType == 2) {
            return true;
        }
        // Whitespace-only text counts as empty because of trim.
        if (text != null && text.trim().length() > 0) {
            return true;
        }
        if (eventType == 1) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_enter_name_tip));
            return false;
        } else if (eventType == 2) {
            // An empty family tag is allowed and is sent as an empty string.
            return true;
        } else if (eventType == 3) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_enter_pwd_tip));
            return false;
        } else {
            // With no usable hint, a default tip is stored into hint itself, so later toasts reuse
            // it.
            if (hint == null || hint.trim().length() <= 0) {
                hint = AppUtils.getStringRes(R.string.family_enter_content_tip);
            }
            ToastDialogHelper.showWarningToast(hint);
            return false;
        }
    }

    /**
     * 同步执行备注名或家族信息的保存操作，并构造结果消息
     * @return 构造的结果消息
     */
    private Message buildSaveMessage() {
        // Runs as the task's async step via doSave and blocks on the service calls. The -1000
        // placeholder is overwritten on every path below, including each catch.
        Message result = Message.obtain();
        result.what = -1000;
        String text = infoEdit.getText().toString();
        try {
            if (currType == 2) {
                if (remarkService == null) {
                    remarkService = new UserSpaceService();
                }
                // setRemark signals success with a null return and otherwise returns the error
                // text, which becomes obj for the failure toast.
                String err = remarkService.setRemark(remarkFamilyId, text);
                if (err == null) {
                    result.what = 2;
                    result.obj = "设置备注名成功";
                } else {
                    result.what = 3;
                    result.obj = err;
                }
                return result;
            } else {
                ListQuery response = null;
                // When eventType matches none of 1 to 3, no request is sent and response stays
                // null, which is reported as failure code 3.
                if (eventType == 1) {
                    response = getFamilyService().updateFamilyName(familyId, text);
                } else if (eventType == 2) {
                    String t = text == null ? "" : text;
                    response = getFamilyService().updateFamilyTag(familyId, t);
                } else if (eventType == 3) {
                    response = getFamilyService().updateFamilyNotice(familyId, text);
                }
                if (response != null) {
                    // A sort type of 0 marks success. The failure branch uses the keyword as the
                    // error text, which showFailure displays when it is not blank.
                    if (response.getSortType() == 0) {
                        result.what = 2;
                        result.obj = response.getTag();
                    } else {
                        result.what = 3;
                        result.obj = response.getKeyword();
                    }
                } else {
                    result.what = 3;
                }
            }
        } catch (NetworkException e) {
            result.what = 1;
        } catch (DataFetchException e) {
            result.what = 3;
        } catch (Exception e) {
            result.what = 3;
        }
        return result;
    }

    /**
     * Sends the text for the current user and editType together with the pay secret from
     * WelfareApi. Code 2 is returned only when the response code is 0.
     */
    private Message submitEditInfo(String input) {
        Message result = Message.obtain();
        // Preset to 5, so a null response or a thrown exception reaches the generic 修改失败 toast in
        // handleResult. A non-zero response code additionally carries the server message in obj.
        result.what = CODE_FIVE;

        if (editInfoService == null) {
            editInfoService = new AccountApi();
        }
        if (userSession == null) {
            userSession = new WelfareApi();
        }
        try {
            String paySecret = userSession.getPaySecret();
            String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
            RawResponse resp = editInfoService.updateUserInfoByType(currentUserId, editType, paySecret, input);
            if (resp != null) {
                if (resp.code == 0) {
                    result.what = 2;
                    return result;
                } else {
                    result.obj = resp.message;
                }
            }
        } catch (Exception e) {
            result.what = CODE_FIVE;
        }
        return result;
    }

    /**
     * 从 Intent 中读取上下文参数并初始化字段
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        hint = intent.getStringExtra(KEY_HINT);
        title = intent.getStringExtra(KEY_TITLE);
        maxLength = intent.getIntExtra(KEY_LENGTH, 0);
        initInfo = intent.getStringExtra(KEY_INIT_INFO);
        // 未指定 activityType 时按家族/备注名编辑方式读取参数
        activityType = intent.getIntExtra("activityType",-1);
        if (activityType == -1) {
            currType = intent.getIntExtra(KEY_CURR_TYPE, 0);
            eventType = intent.getIntExtra(KEY_EVENT_TYPE, 0);
            if (currType == 2) {
                remarkFamilyId = intent.getStringExtra(KEY_FAMILYID);
            } else {
                familyId = intent.getStringExtra(KEY_FAMILYID);
            }
        } else {
            // In editType mode currType and eventType stay 0. The input is then a single-line box,
            // and, provided editType is not -1, the title button goes through onClick.
            editType = intent.getIntExtra("editType",-1);
        }
    }

    /**
     * 懒加载或获取 FamilyApi 实例
     * @return FamilyApi 实例
     */
    private FamilyApi getFamilyService() {
        // Creates the FamilyApi once and reuses it for later saves from the same activity.
        if (familyService == null) {
            familyService = new FamilyApi();
        }
        return familyService;
    }

    /**
     * 唯一共用的结果消息分发入口
     * @param msg 异步任务构造的结果消息
     */
    private void handleResult(Message msg) {
        // Results that arrive after destruction, and null messages, are dropped without a toast.
        if (destroyed) return;
        if (msg == null) return;
        switch (msg.what) {
            case 1: // 断网
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                return;
            case 2: // 成功
                // On success the text still in the box, not the server's obj, is returned to the
                // caller.
                finishWithResult();
                return;
            case 3: // 失败
                showFailure((String) msg.obj);
                return;
            // Only submitEditInfo produces this code. A blank server message is replaced by a
            // fixed failure text.
            case CODE_FIVE:
                String errMsg = (String) msg.obj;
                if (errMsg == null || errMsg.trim().length() <= 0) {
                    errMsg = "修改失败";
                }
                ToastDialogHelper.showFailToast(errMsg);
                return;
            default:
                return;
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Uses the input box's window token, so infoEdit must already have been set by
        // initInputView.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(infoEdit.getWindowToken(), 0);
    }

    /**
     * 初始化输入框、剩余字数文本、清空按钮及根布局触摸逻辑
     */
    private void initInputView() {
        infoEdit = findViewById(R.id.etInfo);
        if (hint != null && hint.length() > 0) {
            infoEdit.setHint(hint);
        } else {
            infoEdit.setHint(AppUtils.getStringRes(R.string.please_input));
        }
        countText = findViewById(R.id.tvNum);
        // In multi-line mode the limit is enforced by the watcher below rather than by an
        // InputFilter, so the countdown can react to overlong input.
        if (currType == 1) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(maxLength + "");
            infoEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int selectionStart = infoEdit.getSelectionStart();
                    int selectionEnd = infoEdit.getSelectionEnd();
                    int length = s.toString().length();
                    // The count can briefly go negative: with maxLength 10 and 12 characters it
                    // shows -2 before the trim below.
                    countText.setText((maxLength - length) + "");
                    if (length > maxLength) {
                        ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.enter_ch_overlong));
                        // The excess is cut just before the cursor: with maxLength 10, length 12
                        // and the cursor at 12, it deletes [10, 12), the last two characters
                        // entered. That delete fires this watcher again, which then shows 0. If
                        // the cursor sits too near the start, nothing is deleted.
                        if (selectionStart - (length - maxLength) < 0 || selectionEnd < 0) {
                            return;
                        }
                        s.delete(selectionStart - (length - maxLength), selectionEnd);
                    }
                }
            });
        } else {
            countText.setVisibility(View.GONE);
        }
        // Single-line and remark boxes get a hard LengthFilter instead, which drops characters
        // beyond maxLength without a toast.
        if (maxLength != 0 && (currType != 1)) {
            infoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        clearButton = findViewById(R.id.ivDel);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoEdit.setText("");
            }
        });
        if (currType == 1) {
            infoEdit.setMinLines(6);
            infoEdit.setSingleLine(false);
        } else {
            infoEdit.setSingleLine(true);
        }
        // Setting the initial text after the watcher is attached lets the countdown reflect it at
        // once. Blank initial text is not shown.
        if (initInfo != null && initInfo.trim().length() > 0) {
            infoEdit.setText(initInfo);
            infoEdit.requestFocus();
        }
        bindRootTouch();
    }

    /**
     * 绑定根布局触摸监听器，点击空白处时隐藏键盘
     */
    private void bindRootTouch() {
        LinearLayout rootLayout = findViewById(R.id.rootLayout);
        if (rootLayout != null) {
            rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    hideKeyboard();
                    // Returning false leaves the touch unconsumed, so the layout's normal handling
                    // continues after the keyboard is hidden.
                    return false;
                }
            });
        }
    }

    /**
     * 初始化标题栏的左右按钮
     */
    private void initTitleBar() {
        TextView titleText = findViewById(R.id.titleTV);
        if (title != null && title.length() > 0) {
            titleText.setText(title);
        } else {
            titleText.setText(AppUtils.getStringRes(R.string.edit_info));
        }
        View topLeft = findViewById(R.id.topLeftLayout);
        topLeft.setVisibility(View.VISIBLE);
        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        // Every saving mode gets the "complete" button wired to onClick, which checks the input
        // and starts a task.
        if (eventType != 0 || currType == 2 || (activityType != -1 && editType != -1)) {

            View right = findViewById(R.id.topRightLayout);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(this);
            TextView rightText = findViewById(R.id.topRightTV);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(R.string.complete_str);

        } else if (eventType == 0) {
            // Reached only with eventType 0 outside remark and editType modes. Here the button
            // returns the text without any request.
            View right = findViewById(R.id.topRightTV);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventType == 0) {
                        String text = infoEdit.getText().toString();
                        // Blank text is returned only in multi-line mode. Otherwise the activity
                        // finishes without setting a result, so the caller sees the default
                        // cancelled result.
                        if ((text != null && text.trim().length() > 0) || currType == 1) {
                            Intent data = new Intent();
                            data.putExtra(RESULT_EDIT_INFO, text);
                            setResult(RESULT_OK, data);
                        }
                    }
                    exitActivity();
                }
            });
        }

    }

    /**
     * 同步执行保存操作并返回结果消息
     * @param ctx 界面上下文
     * @return 构造的结果消息
     */
    private static Message doSave(TalentEditInfoActivity ctx) {
        // The task's lambdas go through these static helpers, which receive the activity as ctx
        // from the task instead of capturing it.
        return ctx.buildSaveMessage();
    }

    /**
     * 显示不带回调的加载弹窗
     * @param ctx 界面上下文
     */
    private static void showLoading(TalentEditInfoActivity ctx) {
        ctx.showLoadingDialog(null);
    }

    /**
     * 处理保存结果：界面仍有效时关闭加载弹窗并分发结果消息
     * @param ctx  界面上下文，可能在异步过程中被销毁
     * @param msg  异步任务构造的结果消息
     */
    private static void handleSaveResult(TalentEditInfoActivity ctx, Message msg) {
        // A finishing or destroyed activity gets no dialog dismissal and no toast; the message is
        // simply discarded.
        if (ctx.isFinishing() || ctx.destroyed) {
            return;
        }
        ctx.dismissLoadingDialog();
        ctx.handleResult(msg);
    }

    /**
     * 处理编辑结果：界面仍有效时关闭加载弹窗并分发结果消息
     * @param ctx  界面上下文，可能在异步过程中被销毁
     * @param msg  异步任务构造的结果消息
     */
    private static void handleEditResult(TalentEditInfoActivity ctx, Message msg) {
        // Same guard and order as handleSaveResult: the dialog is closed before the result may
        // finish the activity.
        if (ctx.isFinishing() || ctx.destroyed) {
            return;
        }
        ctx.dismissLoadingDialog();
        ctx.handleResult(msg);
    }

    /**
     * 执行异步任务
     * @param builder 弱引用异步任务 Builder
     */
    private static void executeBuilder(WeakAsyncTask.AsyncBuilder builder) {
        // Passed by runWithLoading as the loading dialog's callback. It calls cancel on the
        // builder's task.
        builder.cancel();
    }

    /**
     * 显示加载弹窗，并在其回调中执行异步任务
     * @param builder 弱引用异步任务 Builder
     * @param ctx 界面上下文
     */
    private static void runWithLoading(WeakAsyncTask.AsyncBuilder builder, TalentEditInfoActivity ctx) {
        ctx.showLoadingDialog(() -> executeBuilder(builder));
    }

    /**
     * 显示编辑操作失败的提示
     * @param concreteError 具体失败原因，若为空则使用默认文案
     */
    private void showFailure(String concreteError) {
        // Server-supplied text wins. Without it, the fallback message is chosen by eventType, with
        // a general update-failure text for any other value.
        if (concreteError != null && concreteError.trim().length() > 0) {
            ToastDialogHelper.showWarningToast(concreteError);
        } else {
            if (eventType == 1) {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_name_fail));
            } else if (eventType == 2) {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_post_fail));
            } else if (eventType == 3) {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_pwd_fail));
            } else {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_update_fail));
            }
        }
    }

    /**
     * 编辑成功时将结果写入 Intent 并结束 Activity
     */
    private void finishWithResult() {
        // Returns the box's current text, even in remark mode, where it may be empty.
        Intent data = new Intent();
        data.putExtra(RESULT_EDIT_INFO, infoEdit.getText().toString());
        setResult(RESULT_OK, data);
        exitActivity();
    }

    /**
     * 用弱引用异步任务执行保存操作，并在完成后统一分发结果
     */
    private void runSaveTask() {
        // b1 is referenced inside its own pre-execute lambda so that the loading dialog's callback
        // can act on this same task.
        WeakAsyncTask.AsyncBuilder<TalentEditInfoActivity, Message> b1 = WeakAsyncTask.factory.create(this);
        // The pre-execute step shows the loading dialog, and cancelling it cancels this task.
        // submitNick instead shows the dialog without a callback.
        b1.setPreExecute((Consumer<TalentEditInfoActivity>) (ctx) -> runWithLoading(b1, ctx))
                .setAsyncExec((ctx) -> doSave(ctx))
                .setDoneCallback((ctx, msg) -> handleSaveResult(ctx, msg))
                .start();
    }

    /**
     * 启动公共编辑界面
     * @param activity Activity 上下文
     * @param hint 输入框提示文案
     * @param title 标题栏文案
     * @param limit 最大输入长度
     * @param initInfo 初始文本
     * @param requestCode startActivityForResult 的 RequestCode
     * @param showLimitNum 界面模式类型
     * @param what 事件分类
     */
    public static void startForEdit(Activity activity, String hint, String title, int limit, String initInfo, int requestCode, int showLimitNum, int what) {
        // Same extras as startForRemark minus KEY_FAMILYID, so familyId and remarkFamilyId stay
        // null.
        Intent intent = new Intent(activity, TalentEditInfoActivity.class);
        intent.putExtra(KEY_HINT, hint);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_LENGTH, limit);
        intent.putExtra(KEY_INIT_INFO, initInfo);
        intent.putExtra(KEY_CURR_TYPE, showLimitNum);
        intent.putExtra(KEY_EVENT_TYPE, what);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes no KEY_CURR_TYPE or KEY_EVENT_TYPE, so both read as 0. The literal "activityType" and
     * "editType" keys must match those in readIntentExtras.
     */
    public static void startWithType(Activity activity, int activityType,int editType,String hint, String title, int limit, String initInfo, int requestCode) {
        Intent intent = new Intent(activity, TalentEditInfoActivity.class);
        intent.putExtra("activityType", activityType);
        intent.putExtra("editType", editType);
        intent.putExtra(KEY_HINT, hint);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_LENGTH, limit);
        intent.putExtra(KEY_INIT_INFO, initInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 携带家族 Id 启动公共编辑界面
     * @param activity Activity 上下文
     * @param hint 输入框提示文案
     * @param title 标题栏文案
     * @param limit 最大输入长度
     * @param initInfo 初始文本
     * @param requestCode startActivityForResult 的 RequestCode
     * @param showLimitNum 界面模式类型
     * @param what 事件分类
     * @param familyId 家族 Id
     */
    public static void startForRemark(Activity activity, String hint, String title, int limit, String initInfo, int requestCode, int showLimitNum, int what, String familyId) {
        // showLimitNum 2 makes familyId the remark target. Any other value makes it the family
        // whose name, tag or notice is updated.
        Intent intent = new Intent(activity, TalentEditInfoActivity.class);
        intent.putExtra(KEY_HINT, hint);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_LENGTH, limit);
        intent.putExtra(KEY_INIT_INFO, initInfo);
        intent.putExtra(KEY_CURR_TYPE, showLimitNum);
        intent.putExtra(KEY_EVENT_TYPE, what);
        intent.putExtra(KEY_FAMILYID, familyId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 校验并提交个人信息
     * @param newNick 输入框当前的文本
     */
    private void submitNick(String newNick) {
        // Format checks run only on this path. The family and remark saves rely on checkEmptyInput
        // and the box's length limits.
        if (!validateInput(newNick)) {
            return;
        }
        // Unlike runSaveTask, the loading dialog here has no callback, and the text is captured at
        // click time.
        WeakAsyncTask.factory.<TalentEditInfoActivity, Message>create(this)
                .setPreExecute((ctx) -> showLoading(ctx))
                .setAsyncExec((ctx) -> doSubmitNick(newNick, ctx))
                .setDoneCallback((ctx, msg) -> handleEditResult(ctx, msg))
                .start();
    }

    /**
     * 同步执行个人信息提交操作
     * @param newNick 输入框当前的文本
     * @param ctx 页面上下文
     * @return 结果信息
     */
    private static Message doSubmitNick(String newNick, TalentEditInfoActivity ctx) {
        return ctx.submitEditInfo(newNick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_edit_info_layout);
        // Extras must be read before the views are built, since both init methods branch on the
        // fields set here.
        readIntentExtras();
        initInputView();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitActivity, so it never sets a result, even in plain mode, and the
        // caller receives the default cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topRightLayout:
                if (checkEmptyInput()) {
                    // The profile path needs activityType 1818. Any other set activityType falls
                    // through to runSaveTask.
                    if (activityType == 1818 && editType !=-1) {
                        submitNick(infoEdit.getText().toString());
                    }else{
                        runSaveTask();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 结束当前界面
     */
    private void exitActivity() {
        finish();
    }
}
