/*
 * Lets the signed-in user write one custom quick message for a live room and returns the updated
 * list to the calling screen. onCreate reads the user id, then sets up the title bar and the input
 * views. The send button checks the text and calls submitQuickMessage. That method saves the
 * message through the LiveRoomManager singleton, trims the stored list to 20 entries and finishes
 * with RESULT_OK and the list as an extra. The back button hides the keyboard before closing
 * without a result.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import app.download2.AccountDbManager;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.live2.LiveRoomManager;
import app.gift2.MediaRef;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddLiveQuickMessageActivity extends SwipeBackActivity
{
    
    /**
     * Read once in onCreate before any view is set up, and used as the key for saving, listing and
     * deleting messages.
     */
    private String currentUserId = null;
    
    // 输入框
    private EditText inputEdit = null;
    
    // 文字限制
    private LinearLayout wordsLimitLayout = null;
    
    // 文字提示
    private TextView wordsLimitTv = null;
    
    // 自定义快捷语句.
    private LiveRoomManager liveRoomManager = null;
    
    // 输入法工具类
    private InputMethodManager inputMethodManager = null;
    
    /**
     * 提交语句
     */
    private void submitQuickMessage()
    {
        // Fetched lazily on first submit; onDestroy clears the field again.
        if (null == liveRoomManager)
        {
            liveRoomManager = LiveRoomManager.getInstance();
        }
        
        // 保存自定义语句
        liveRoomManager.saveMessage(currentUserId, inputEdit.getText().toString());
        
        // Read back after the save so that the returned list already holds the new message.
        ArrayList<MediaRef> mCustomQuickMessages = liveRoomManager.getMessageList(currentUserId);
        
        // 只取前20条
        if (mCustomQuickMessages.size() > 20)
        {
            // Walks from the end so that removing index i never shifts an index still to be
            // visited. With 23 entries, indexes 22, 21 and 20 are deleted, leaving 0 to 19.
            for (int i = mCustomQuickMessages.size() - 1; i >= 20; i--)
            {
                // Deletes from the store by name first, then drops the same entry from the
                // in-memory list that is sent back.
                liveRoomManager.deleteQuickMessage(currentUserId, mCustomQuickMessages.get(i).getName());
                mCustomQuickMessages.remove(i);
            }
        }
        
        Intent intent = new Intent();
        // An ArrayList argument resolves to the Serializable overload of putExtra, so the MediaRef
        // elements must be serializable for the result to reach the caller.
        intent.putExtra("CUSTOM_QUICK_MESSAGE_LIST", mCustomQuickMessages);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
        
    }
    
    private void initInputViews()
    {
        // 获取输入数据
        inputEdit = (EditText) findViewById(R.id.input_edit);
        // Focus is taken before the delayed keyboard toggle, so the keyboard opens on this field.
        inputEdit.requestFocus();
        
        // A one-shot timer waits 300 ms, toggles the soft keyboard (which opens it while it is
        // hidden), then cancels itself so its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            
            @Override
            public void run()
            {
                if (null == inputMethodManager)
                {
                    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 300);

        // 监听聊天框输入.
        inputEdit.addTextChangedListener(new TextWatcher()
        {
            // Holds the latest text from onTextChanged; afterTextChanged always follows it, so the
            // counter never reads a stale value.
            private CharSequence currentText;
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                currentText = s;
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // 设置输入文字限制
                wordsLimitTv.setText(Integer.toString(50 - currentText.length()));
            }
        });
        
        // 设置输入文字限制
        wordsLimitLayout = (LinearLayout) findViewById(R.id.words_limit_Layout);
        
        // Tapping the counter area clears the field and resets the counter to 50.
        wordsLimitLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                inputEdit.setText("");
                wordsLimitTv.setText(Integer.toString(50));
            }
        });
        
        // 设置输入文字限制
        wordsLimitTv = (TextView) findViewById(R.id.words_limit_tv);
        // Sets the starting counter from whatever text the field already holds.
        wordsLimitTv.setText(Integer.toString(50 - inputEdit.getText().toString().length()));
        
        // 发送消息按钮
        Button sendBtn = (Button) findViewById(R.id.send_Btn);
        sendBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Trimmed before checking, so text of only spaces counts as empty and shows the
                // warning dialog.
                String data = inputEdit.getText().toString().trim();
                
                if (data != null && data.length() > 0)
                {
                    // The 50 limit is checked on the trimmed length. The toast text is formatted
                    // with that limit.
                    if (data.length() > 50)
                    {
                        ToastDialogHelper.showWarningToast(String.format(AppUtils.getStringRes(R.string.content_execcd2),
                                                                        50));
                    }
                    else
                    {
                        // submitQuickMessage reads the field again without trimming, so leading
                        // and trailing spaces are saved.
                        submitQuickMessage();
                    }
                }
                else
                {
                    showWarning(AppUtils.getStringRes(R.string.content_no_null));
                }
            }
        });
        
    }
    
    // 初始化头部
    private void initTitleBar()
    {
        // 设置标题内容
        TextView tvTitle = (TextView) this.findViewById(R.id.titleTV);
        
        // The title is set only when the layout has this view. The back button view below is used
        // without a check.
        if (tvTitle != null)
        {
            tvTitle.setText("\u6dfb\u52a0\u81ea\u5b9a\u4e49\u8bed\u53e5");
        }

        // 设置返回键
        View topLeft = this.findViewById(R.id.topLeftLayout);
        topLeft.setVisibility(View.VISIBLE);
        topLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is hidden just before the screen closes.
                if (null == inputMethodManager)
                {
                    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                
                // The window token of the input field is needed to close the keyboard before the
                // screen finishes.
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                finish();
            }
        });
    }
    
    /*
     * 显示提示对话框
     * 
     * @param str
     */
    private void showWarning(String str)
    {
        
        // A null or blank message shows no dialog at all.
        if (str == null || str.trim().length() <= 0)
        {
            return;
        }
        // The listener ignores the button index, so the dialog only informs the user.
        final IosAlertDialog alertDialog = new IosAlertDialog(this, new DialogResultListener()
        {
            @Override
            public void onResult(int index)
            {
            }
        });
        alertDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        alertDialog.setMessage(str);
        alertDialog.show();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.add_live_quick_message_layout);
        
        // The user id must be set before the views are wired, because the send path uses it.
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        
        // 设置标题
        initTitleBar();
        // 初始化数据控件
        initInputViews();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Unbinds the root layout's views, then drops the cached manager and input service
        // references.
        AppUtils.unbindLayout(this.findViewById(R.id.rootLayout));
        
        if (null != liveRoomManager)
        {
            liveRoomManager = null;
        }
        
        if (null != inputMethodManager)
        {
            inputMethodManager = null;
        }
    }
    
    @Override
    public void finish()
    {
        super.finish();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
