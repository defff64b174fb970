/*
 * Asks for confirmation before showing a car: setData stores a nickname, an avatar URL and a
 * target image view, and tapping the sure layout hands all three to the AvatarListener's
 * showAvatar. A click on either bound layout dismisses the dialog afterwards.
 */
package app.dialog2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.MyCircleImageView;

import app.ui.dialog.CustomDialog;
import app.room.callback.AvatarListener;

public class CarAddTipDialog extends CustomDialog implements View.OnClickListener {

    public CarAddTipDialog(Activity activity, AvatarListener listener) {
        super(activity, R.style.myDialogTheme);
        this.activity = activity;
        this.listener = listener;
    }

    private Activity activity = null;
    private AvatarListener listener;
    private String nickname = null;
    private String avatarUrl = null;
    private MyCircleImageView avatarView = null;

    private void bindClickListeners() {
        findViewById(R.id.closeLayout).setOnClickListener(this);
        findViewById(R.id.sureLayout).setOnClickListener(this);

    }

    /**
     * Must be called before the user confirms; the values are passed on unchanged.
     */
    public void setData(String nickname, String avatarUrl, MyCircleImageView avatarView) {
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.avatarView = avatarView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sureLayout:
                // 显示坐骑
                if (listener != null) {
                    listener.showAvatar(nickname, avatarUrl, avatarView);
                }
                break;
            default:
                break;
        }
        // Runs for every clicked id, after any listener call, so close and sure both end the
        // dialog.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_preview_car_add_car_tip_layout);

        bindClickListeners();
    }

}
