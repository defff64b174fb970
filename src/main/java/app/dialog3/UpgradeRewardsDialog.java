/*
 * Shows a level-up dialog built from a TrackInfo. The tip text has the code inserted, and up to
 * three reward slots each get an icon chosen from the entry's start value and a digit image of its
 * end value. setUpgradeInfo must be called before the first show, because initViews runs only once
 * in onCreate. When the info is null, initViews returns early and no click listeners are attached.
 * Both buttons simply dismiss.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.model3.LevelReward;
import app.model3.TrackInfo;

import app.util2.AppUtils;
import app.util2.ImageUtils;

public class UpgradeRewardsDialog extends Dialog implements View.OnClickListener{
    private Activity activity;

    public UpgradeRewardsDialog(Activity act){
        super(act, R.style.myDialogTheme);
        this.activity = act;
    }

    /**
     * Read only by initViews during onCreate; changing it later does not redraw.
     */
    private TrackInfo upgradeInfo = null;

    private void initViews(){
        if(upgradeInfo == null){
            return;
        }
        //初始化
        ImageView closeIcon = (ImageView)findViewById(R.id.closeIV);
        ImageView getRewardsButton = (ImageView)findViewById(R.id.getRewardsBtn);
        closeIcon.setOnClickListener(this);
        getRewardsButton.setOnClickListener(this);

        TextView text = (TextView)findViewById(R.id.tipsText);
        // String.replace swaps every "#" in the template for the code.
        text.setText(AppUtils.getStringRes(R.string.upgrade_tips3).replace("#",
                upgradeInfo.getCode()));
        showRewards(upgradeInfo.getRanges());
    }

    private void showRewards(ArrayList<LevelReward> rangeList){
        // Entries 0..2 each reveal and fill their own slot; entries beyond the third are iterated
        // but drawn nowhere.
        if((rangeList != null) && (rangeList.size() > 0)){
            for(int i=0; i<rangeList.size(); i++){
                if(i == 0){
                    ((LinearLayout)findViewById(R.id.rewards1Layout)).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.rewards1IV)).setImageResource(
                            getRewardIcon(rangeList.get(i).getStart()));
                    ((ImageView)findViewById(R.id.rewards1NumIV)).setImageBitmap(
                        ImageUtils.renderDigits(R.drawable.diamond_num, ""+rangeList.get(i).getEnd()));
                }else if(i == 1){
                    ((LinearLayout)findViewById(R.id.rewards2Layout)).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.rewards2IV)).setImageResource(
                            getRewardIcon(rangeList.get(i).getStart()));
                    ((ImageView)findViewById(R.id.rewards2NumIV)).setImageBitmap(
                        ImageUtils.renderDigits(R.drawable.diamond_num, ""+rangeList.get(i).getEnd()));
                }else if(i == 2){
                    ((LinearLayout)findViewById(R.id.rewards3Layout)).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.rewards3IV)).setImageResource(
                            getRewardIcon(rangeList.get(i).getStart()));
                    ((ImageView)findViewById(R.id.rewards3NumIV)).setImageBitmap(
                        ImageUtils.renderDigits(R.drawable.diamond_num, ""+rangeList.get(i).getEnd()));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Close and get-rewards both only dismiss; no reward action runs here.
        if(v.getId() == R.id.closeIV){
            dismiss();
            return;
        }
        if(v.getId() == R.id.getRewardsBtn){
            dismiss();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, which Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upgrade_rewards_dialog);
        initViews();
    }

    private int getRewardIcon(int type){
        // Type 1 maps to the diamond icon and 4 to the post icon; any other value, such as 2,
        // falls back to the coin icon.
        return type == 1 ? R.drawable.level_rewards_diamond
                : type == 4 ? R.drawable.level_rewards_post
                : R.drawable.level_rewards_coin;
    }

    public void setUpgradeInfo(TrackInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }
}
