/*
 * Asks the user to confirm a song export and shows their avatar and monthly export quota from the
 * given Item. VIP users get an enabled export button wired to the listener. Other users see an
 * upgrade hint and a disabled button. Both the export and close buttons dismiss the dialog, and
 * touches outside do not.
 */
package app.export.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.CircleImageView;

import app.image.ImageLoader;
import app.util2.DataCacheUtil;
import model.Item;

/**
 * 导歌对话框
 */
public class ExportSongDialog extends Dialog implements View.OnClickListener {

    /**
     * Callback for the export button. It receives exportInfo.remainCount as read at click time.
     */
    public interface ExportListener{
        void onExportClicked(int remainingCount);
    }

    /**
     * Kept after construction so onClick can read remainCount when the button is pressed.
     */
    private Item exportInfo = null;

    /**
     * May be null; onClick then just dismisses without reporting.
     */
    private ExportListener listener = null;

    /**
     * Fragments joined around vipText, totalCount and remainCount to build the title and quota
     * line.
     */
    private final String[] tipTexts = new String[]{"您当前为", "本月可导出歌曲", "首，还剩", "首"};

    public ExportSongDialog(Context context, Item exportInfo, ExportListener listener) {
        super(context);
        this.exportInfo = exportInfo;
        this.listener = listener;
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.AlertDialogIOSStyle);
        this.setContentView(R.layout.export_song_dialog);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        CircleImageView icon = (CircleImageView)this.findViewById(R.id.export_avatar);
        // The head URL serves both as the load key and as the key for the local cache path, so the
        // loader can reuse a cached copy before falling back to the placeholder.
        String accessKey = exportInfo.userInfo.headUrl;
        String localPath = DataCacheUtil.INSTANCE.getAppImagePath(accessKey);
        ImageLoader.loadWithPlaceholder(icon, accessKey, localPath, R.drawable.user_default_icon);
        if (exportInfo.isVip) {
            TextView title = (TextView) this.findViewById(R.id.export_title);
            title.setText(tipTexts[0] + exportInfo.vipText);
            TextView text = (TextView) this.findViewById(R.id.export_text);
            // With totalCount 30 and remainCount 12 this yields "本月可导出歌曲30首，还剩12首".
            text.setText(tipTexts[1] + exportInfo.totalCount +
                    tipTexts[2] + exportInfo.remainCount + tipTexts[3]);
            // The click listener is attached only in the VIP branch, so non-VIP users cannot
            // trigger onExportClicked.
            this.findViewById(R.id.export_btn).setOnClickListener(this);
        } else {
            // The button is disabled and no click listener is set, so it stays inert.
            this.findViewById(R.id.export_btn).setEnabled(false);
            TextView title = (TextView) this.findViewById(R.id.export_title);
            title.setText("您当前非VIP");
            TextView text = (TextView) this.findViewById(R.id.export_text);
            text.setText("开通VIP享受特权");
        }
        this.findViewById(R.id.export_close_btn).setOnClickListener(this);
        // Outside touches are ignored, so the dialog closes only through one of its buttons.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The listener runs before dismiss, so it still receives the count while the dialog is
        // showing.
        if (id == R.id.export_btn) {
            if (this.listener != null) {
                this.listener.onExportClicked(exportInfo.remainCount);
            }
            this.dismiss();
        }
        else if (id == R.id.export_close_btn) {
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
