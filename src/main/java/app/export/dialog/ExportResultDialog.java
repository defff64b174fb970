/*
 * Shows the outcome of a song export as a full-screen dialog. The constructor picks a failure or
 * success look from whether an error message was passed. The close button or a touch outside the
 * dialog dismisses it.
 */
package app.export.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.CircleImageView;

/**
 * 导歌结果对话框
 */
public class ExportResultDialog extends Dialog implements View.OnClickListener {

    /**
     * A null or empty error means success; any other text is shown to the user as the failure
     * reason.
     */
    public ExportResultDialog(Context context, String error) {
        super(context);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.AlertDialogIOSStyle);
        this.setContentView(R.layout.export_song_result_dialog);
        window.setBackgroundDrawableResource(R.color.transparent);
        // The transparent background and MATCH_PARENT layout let the inflated layout draw its own
        // card over the whole screen.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        ImageView icon = (CircleImageView)this.findViewById(R.id.export_result_icon);
        TextView title = (TextView)this.findViewById(R.id.export_result_title);
        TextView tips = (TextView)this.findViewById(R.id.export_result_tips);
        // For example, an error of "" falls to the success branch just as null does.
        if (error != null && error.length() > 0) {
            icon.setImageResource(R.drawable.export_song_failed);
            title.setText("导出歌曲失败！");
            title.setTextColor(Color.parseColor("#333333"));
            tips.setText(error);
        } else {
            icon.setImageResource(R.drawable.export_song_success);
            title.setText("导出歌曲成功！");
            title.setTextColor(Color.parseColor("#ff7495"));
            tips.setText("导出的歌曲将被保存至ktv/mp3目录，打开手机自带的音乐播放器即可播放哦～");
        }

        this.findViewById(R.id.export_close_btn).setOnClickListener(this);
        // Unlike the export prompt dialog, this result dialog can be dismissed by tapping outside
        // it.
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.export_close_btn) {
            this.dismiss();
        }
    }
}
