/*
 * Shows a cancelable dialog that previews sharing a song into a chat: the sender's avatar and name
 * taken from a message, the song name, and a text box for a note. bind stores the song, chat id
 * and message. show builds the avatar URL, loads the image with a placeholder, fills the labels
 * and opens the dialog. The send button passes the chat id, message and typed text to
 * ShareSongListener.onSend. Neither button closes the dialog itself, so closing is left to
 * dismiss().
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.emoji.entity.MessageItem;
import app.image.ImageLoader;
import app.net.UrlConfig;
import app.util2.DataCacheUtil;

public class ShareSongDialog {
    private Context context = null;
    private Dialog dialog = null; // 对话框
    private ImageView userIcon = null;
    private TextView userName = null;
    private TextView songName = null;
    private EditText wordInput = null;
    private Button cancelButton = null;
    private Button ensureButton = null;
    private String iconUrl = null;
    private String userNameText = null;
    private String songNameText = null;
    private String chatId = null;
    private String message = null;
    /**
     * This is the message bound last, and it is passed back unchanged in onSend.
     */
    private MessageItem target = null; // 目标
    private ShareSongListener listener = null; // 监听器

    public ShareSongDialog(Context context, ShareSongListener l) {
        this.context = context;
        this.listener = l;
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        View parent = LayoutInflater.from(context).inflate(R.layout.share_song_to_chat_dialog_layout, null);
        userIcon = (ImageView) parent.findViewById(R.id.user_icon_iv);
        userName = (TextView) parent.findViewById(R.id.user_name_tv);
        songName = (TextView) parent.findViewById(R.id.song_name_tv);
        wordInput = (EditText) parent.findViewById(R.id.word_editText);
        cancelButton = (Button) parent.findViewById(R.id.cancle_btn);
        ensureButton = (Button) parent.findViewById(R.id.ensure_btn);

        // 取消与确定
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at the moment of the tap; an empty box gives "".
                message = wordInput.getText().toString();
                if (listener != null) {
                    listener.onSend(chatId, target, message);
                }
            }
        });

        // 设置对话框的参数
        dialog = new Dialog(context, R.style.PlayerDialogStyle);
        // The back key and an outside touch close the dialog without any listener call.
        dialog.setCancelable(true); // 可以返回取消
        dialog.setCanceledOnTouchOutside(true); // 可以点击外面取消
        dialog.setContentView(parent);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * msg must not be null, because its preview and sender are read at once. bind must run before
     * show, which reads these fields.
     */
    public void bind(String songName, String chatId, MessageItem msg) {
        this.iconUrl = msg.getPreview();
        this.userNameText = msg.getSender();
        this.songNameText = songName;
        this.chatId = chatId;
        this.target = msg;
    }

    public void show() {
        // A relative icon path is joined to the head image base with a slash, so "u/1.jpg" becomes
        // base + "/u/1.jpg". The joined form is written back into iconUrl.
        if (!UrlConfig.isAbsoluteUrl(this.iconUrl)) {
            String head = UrlConfig.getInstance().headImageBase;
            this.iconUrl = head + "/" + this.iconUrl;
        }
        String url = this.iconUrl;
        // 加载用户图标
        String path = DataCacheUtil.INSTANCE.getAppImagePath(url);
        ImageLoader.loadWithPlaceholder(this.userIcon, url, path, R.drawable.user_default_icon);
        // A null value leaves its label as it was, so a rebind with nulls still shows the earlier
        // text.
        if (this.userNameText != null) {
            this.userName.setText(this.userNameText);
        }
        if (this.songNameText != null) {
            this.songName.setText("[音乐]" + this.songNameText);
        }
        dialog.show();

        // 设置显示的宽度
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(100); // 宽度
        dialog.getWindow().setAttributes(p); // 设置生效
    }

    public interface ShareSongListener {
        void onSend(String chatId, MessageItem target, String message);

        void onCancel();
    }
}
