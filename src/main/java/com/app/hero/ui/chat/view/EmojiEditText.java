/*
 * Text input that, once the platform has handled a context-menu action, reports the cursor
 * position to a registered listener if that action was a paste. Menu item clicks are routed
 * through the same context-menu path, so a paste from either source notifies the listener.
 */
package com.app.hero.ui.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.EditText;

import app.listener3.PasteListener;

/**
 * 自定义的输入框，粘贴后把光标位置通知给监听者
 */
@SuppressLint("AppCompatCustomView")
public class EmojiEditText extends EditText implements MenuItem.OnMenuItemClickListener {
    private final Context context;
    private PasteListener pasteListener;

    public EmojiEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass performs the paste first, so getSelectionStart afterwards gives the
        // cursor just past the inserted text.
        final boolean consumed = super.onTextContextMenuItem(id);
        switch (id){
            case android.R.id.paste:
                int cursor = getSelectionStart();
                // The listener is optional; with none set the paste still happens and nothing is
                // reported.
                if (pasteListener != null) {
                    pasteListener.onPaste(cursor);
                }
                break;
        }
        return consumed;
    }

    public void setPasteListener(PasteListener listener){
        this.pasteListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Routing through onTextContextMenuItem means a menu item carrying the paste id also
        // notifies the listener.
        return onTextContextMenuItem(item.getItemId());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
