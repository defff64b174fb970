/*
 * Shows the end-of-song result in a non-cancelable inner Dialog built from its own layout.
 * showResult fills it from a CacheRecInfo with a title, song name, reward line, completion
 * percentage and a song or user icon. showRewards can swap the reward line for a two-line panel.
 * The panel's receive button claims the award on a worker thread and, on success, resets
 * AwardManager, marks it drawn and swaps the panel back. The again button mutes the PlayActivity
 * and closes the dialog; the exit button closes it and reports through DismissListener.
 */
package app.karaoke.award;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;

import app.emoji.bean.CacheRecInfo;
import app.net.UrlConfig;
import app.ktv.KtvNoteRepository;
import app.image.ImageLoader;
import app.ui.dialog.CustomDialog;
import app.util2.DataCacheUtil;
import app.util2.Md5Util;
import app.util2.ToastDialogHelper;

/**
 * K歌结果弹窗
 */
public class ScoreResultDialog extends CustomDialog {
    // 弹窗控件
    private Dialog dialog = null;
    // 歌曲图标
    private ImageView songIcon = null;
    // 标题文本
    private TextView titleView = null;
    // 歌曲名称文本
    private TextView songNameView = null;
    // 奖励文本
    private TextView rewardView = null;
    // 完成度文本
    private TextView completeView = null;
    // 奖励图层
    private ConstraintLayout rewardsLayout = null;
    // 监听器对象
    private DismissListener listener;

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * 构造函数
     * @param context 上下文对象
     */
    public ScoreResultDialog(Context context) {
        // showResult and the buttons work on the inner Dialog created below. All views are looked
        // up from the inflated content before it is attached.
        super(context);

        // 加载布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.ktv_score_result_view_layout, null);
        // 获取弹窗控件
        songIcon = contentView.findViewById(R.id.result_song_icon);
        titleView = contentView.findViewById(R.id.result_title);
        songNameView = contentView.findViewById(R.id.result_song_name);
        rewardView = contentView.findViewById(R.id.result_reward);
        completeView = contentView.findViewById(R.id.result_complate_bl);
        rewardsLayout = contentView.findViewById(R.id.ktv_score_result_rewards_layout);
        // 退出按钮
        View exitBtn = contentView.findViewById(R.id.result_exit);

        // 设置退出按钮点击监听器
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onDismiss fires only if the dialog was still showing, so repeat taps after
                // dismissal do nothing.
                if (dialog != null && dialog.isShowing()) {
                    // 关闭弹窗
                    dialog.dismiss();
                    // 调用监听器的onDismiss方法
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            }
        });

        // 创建弹窗
        dialog = new Dialog(context, R.style.AlertDialogIOSStyle);
        // 设置点击外部不消失
        dialog.setCancelable(false);
        // The back key and outside touches cannot close it. Within this class, only the exit and
        // again buttons and showResult(null) dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);
    }

    /**
     * 领取奖励
     * @param activity 播放Activity
     * @param recInfo 录音信息
     * @param rootView 点击的视图
     */
    private void receiveReward(PlayActivity activity, CacheRecInfo recInfo, View rootView) {
        // 显示加载对话框
        activity.showLoadingDialog(null);
        // The claim is a blocking call, so it runs on a plain thread while the loading dialog
        // shows. An exception counts as a failed claim.
        new Thread() {
            public void run() {
                boolean isOk = false;
                try {
                    // 请求领取奖励
                    KtvNoteRepository dataRepository = new KtvNoteRepository();
                    isOk = dataRepository.receiveAward(recInfo);
                } catch (Exception e) {
                    // 忽略异常
                }
                final boolean result = isOk;
                // View and toast updates must run on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The rewards layout is hidden only when the claim succeeded. The loading
                        // dialog is dismissed either way.
                        if (result) {
                            // 重置奖励状态
                            AwardManager.getInstance().reset();
                            // reset clears the texts and drawn flag, then markDrawn sets drawn, so
                            // the manager reports no texts and a completed claim.
                            AwardManager.getInstance().markDrawn();
                            // 领取成功
                            ToastDialogHelper.showSuccessToast("领取成功");
                            // 隐藏奖励图层
                            rewardsLayout.setVisibility(View.GONE);
                            rewardView.setVisibility(View.VISIBLE);
                        } else {
                            ToastDialogHelper.showFailToast("领取失败");
                        }
                        // 隐藏等待窗
                        activity.dismissLoadingDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * 再唱一首
     * @param activity 播放Activity
     * @param rootView 点击的视图
     */
    private void onAgain(PlayActivity activity, View rootView) {
        // Closes the dialog without calling DismissListener.onDismiss.
        activity.onMute();
        // 关闭弹窗
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 设置奖励文本
     * @param reward 奖励文本
     */
    public void setRewardText(String reward) {
        // A null or whitespace-only reward shows the none label.
        if (rewardView != null && reward != null && reward.trim().length() > 0) {
            rewardView.setText("本次奖励:" + reward);
        } else {
            rewardView.setText("本次奖励:无");
        }
    }

    /**
     * 显示结果
     * @param recInfo 录音信息
     */
    public void showResult(CacheRecInfo recInfo) {
        // 空值校验
        if (recInfo == null) {
            // 取消弹窗显示
            if (dialog.isShowing()) {
                // A null record closes an open dialog instead of showing an empty one.
                dialog.dismiss();
            }
            return;
        }
        // 如果已经显示，则不显示
        if (dialog.isShowing()) return;
        // 显示弹窗
        dialog.show();

        // 显示本次得分
        if (recInfo.getBitrate() > 0 && recInfo.getState() == 1) {
            // The score appears only for state 1 with a positive getBitrate value.
            titleView.setText("恭喜完成了演唱" + " 获得" + recInfo.getBitrate() + "分");
        } else {
            titleView.setText("恭喜完成了演唱");
        }
        // 显示歌曲名称
        songNameView.setText("《" + recInfo.getAlbumId() + "》");
        // 显示本次奖励
        String rewardText = recInfo.extraInfo;
        // extraInfo holds the prize text AwardManager stored from the reply's e field; empty or
        // whitespace text shows none.
        if (rewardText != null && rewardText.trim().length() > 0) {
            rewardView.setText("本次奖励:" + recInfo.extraInfo);
        } else {
            rewardView.setText("本次奖励:无");
        }
        // 显示完成度
        if (recInfo.codecId > 0) {
            // Completion is channels as a percentage of codecId with integer division, so 150 and
            // 200 give 75%. A codecId of 0 or less shows 100%.
            int recDuration = recInfo.channels;
            int duration = recInfo.codecId;
            int factor = recDuration * 100 / duration;
            completeView.setText("完成度:" + factor + "%");
        } else {
            completeView.setText("完成度:100%");
        }

        // 显示歌曲图标
        String posterUrl = recInfo.getLyricsKey();
        // When getFileKey equals getUrl, getLyricsKey is used as the image URL and cached in the
        // data dir under its MD5. Duration 0 prefixes UrlConfig's iconBase. Duration 2 caches it
        // in the image dir with the user placeholder. Anything else shows the default song icon.
        if (recInfo.getFileKey().equals(recInfo.getUrl())) {
            String posterPath = DataCacheUtil.INSTANCE.getDataDirPath(Md5Util.stringMd5(posterUrl));
            ImageLoader.loadWithPlaceholder(songIcon, posterUrl, posterPath, R.drawable.song_default_icon);
        } else if (recInfo.getDuration() == 0) {
            String avatarUrl = UrlConfig.getInstance().iconBase + recInfo.getLyricsKey();
            String iconPath = DataCacheUtil.INSTANCE.getDataDirPath(Md5Util.stringMd5(avatarUrl));
            ImageLoader.loadWithPlaceholder(songIcon, avatarUrl, iconPath, R.drawable.song_default_icon);
        } else if (recInfo.getDuration() == 2) {
            // 用户头像
            String imageUrl = recInfo.getLyricsKey();
            String iconName = Md5Util.stringMd5(imageUrl);
            String iconPath = DataCacheUtil.INSTANCE.getImagePath(iconName);
            ImageLoader.loadWithPlaceholder(songIcon, imageUrl, iconPath, R.drawable.user_default_icon);
        } else {
            songIcon.setImageResource(R.drawable.song_default_icon);
        }
    }

    /**
     * 显示奖励
     * @param activity 播放Activity
     * @param recInfo 录音信息
     * @param show 是否显示
     * @param firstReward 第一个奖励文本
     * @param secondReward 第二个奖励文本
     */
    public void showRewards(PlayActivity activity, CacheRecInfo recInfo, boolean show, SpannableString firstReward, SpannableString secondReward) {
        // show true hides the plain reward line and fills the panel. The click listeners are set
        // again on each call, so they capture the latest activity and record.
        if (show) {
            rewardView.setVisibility(View.GONE);

            TextView reward1View = rewardsLayout.findViewById(R.id.ktv_score_result_rewards_tv1);
            reward1View.setText(firstReward);
            TextView reward2View = rewardsLayout.findViewById(R.id.ktv_score_result_rewards_tv2);
            reward2View.setText(secondReward);
            // 领取按钮
            TextView receiveBtn = rewardsLayout.findViewById(R.id.ktv_score_result_receive_btn);
            receiveBtn.setOnClickListener(view -> receiveReward(activity, recInfo, view));
            // 再唱一首按钮
            TextView againBtn = rewardsLayout.findViewById(R.id.ktv_score_result_again_btn);
            againBtn.setOnClickListener(view -> onAgain(activity, view));

            // 显示奖励
            rewardsLayout.setVisibility(View.VISIBLE);
        } else {
            // show false restores the plain reward line, the same layout a successful claim leaves
            // behind.
            rewardsLayout.setVisibility(View.GONE);
            rewardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置关闭监听器
     * @param listener 关闭监听器
     */
    public void setListener(DismissListener listener) {
        // The listener is called only by the exit button, and only while the dialog is showing.
        this.listener = listener;
    }
}
