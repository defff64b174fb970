/*
 * Shows one of four prompts for buying a rank with points and diamonds. The prompt is chosen by a
 * mode number set through setData. show inflates the layout through onCreate, looks up the views
 * and fills them for the mode. The buy button then does one of three things: it reports the
 * purchase to the room listener with a kind code of 1 or 2, it opens a fresh BuyCarDialog2 in
 * another mode, or it sends the user to the diamond purchase page. setData must run before show,
 * because updateContent and onClick read the stored numbers and car as they are.
 */
package app.dialog2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import app.download2.AccountDbManager;
import app.gift2.SongInfo;
import app.message2.MessageManager;
import app.room.callback.RoomEventListener;
import app.ui.dialog.CustomDialog;
import app.util2.AppUtils;

/**
 * 购买爵位对话框
 */
public class BuyCarDialog2  extends CustomDialog implements View.OnClickListener {

    /**
     * Points the user already has, compared against car.getYear() as the amount the rank needs.
     */
    private int points = 0;
    private int diamonds = 0;
    /**
     * Chooses both the text updateContent writes and what the buy button does; a value outside 1
     * to 4 shows only the balance lines, and the buy button then only dismisses.
     */
    private int mode = 1;// 1=现有积分   2=已有该爵位      3=帮助     4 = 钻石不够
    /**
     * Read without a null check in onClick for modes 1 and 2, so those modes need a car set.
     */
    private SongInfo car = null;
    private TextView carNameView = null;
    private TextView tipView = null;
    private TextView tipNumView = null;
    private TextView tipTwoView,tipThreeView,diamondView, pointsView;
    private Activity activity = null;
    private String userId = null;
    private RoomEventListener listener= null;//房间事件监听者

    public BuyCarDialog2(Activity context,RoomEventListener listener) {
        super(context, R.style.myDialogTheme);
        this.activity = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.closeLayout: {
                dismiss();
            }break;
            case R.id.tv_buy:{
                if(mode == 2){  //已经有改爵位
                    // Here the difference is a surplus. With 600 points and getYear() of 500 it is
                    // 100, so the listener is told with kind 1; with 400 points it is -100, and
                    // the dialog reopens in mode 1 to show the 100-point shortfall.
                    int lackPoints = points - car.getYear();
                    if(lackPoints >= 0){//通知上位
                        // With no listener the purchase is not reported, but the dialog still
                        // closes below.
                        if(listener != null){
                            listener.onUserJoin(AccountDbManager.getInstance().getCurrentUserId(), car.getTitle(), 1);
                        }
                    }else{//积分不够
                        // The new dialog copies this one's balances and car; this one is still
                        // dismissed below, so only the replacement stays on screen.
                        BuyCarDialog2 dialog = new BuyCarDialog2(activity, listener);
                        dialog.setData(diamonds,points,car ,1);
                        dialog.show();
                    }
                }else if(mode == 1){//
                    int lackPoints = car.getYear() - points;    //积分差了多少

                    // Mode 1 pays the shortfall in diamonds, which must be strictly greater than
                    // it: with 300 points and getYear() of 500 the shortfall is 200, so 201
                    // diamonds pass and 200 open the mode 4 prompt.
                    if(diamonds > lackPoints){//通知上位
                        if(listener != null){
                            listener.onUserJoin(AccountDbManager.getInstance().getCurrentUserId(), car.getTitle(), 2);
                        }
                    }else{//钻石不够
                        BuyCarDialog2 dialog = new BuyCarDialog2(activity, listener);
                        dialog.setData(diamonds,points,car, 4);
                        dialog.show();
                    }
                }else if(mode == 4){
                    // userId is read in onCreate, so it is set once the dialog has been shown.
                    MessageManager.openDiamondPurchase(activity, userId);
                }
                // Runs for every mode, including 3, where the button does nothing else.
                dismiss();
            }break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_buy_car_lack_poins_dialog_layout);
        setCanceledOnTouchOutside(true);
        // Cached here for the diamond purchase page opened from mode 4.
        userId = AccountDbManager.getInstance().getCurrentUserId();
    }

    @Override
    public void show() {
        super.show();
        // Views are looked up only after super.show, because the first show runs onCreate, which
        // sets the layout; looking them up earlier would find nothing.
        bindViews();
        updateContent();
    }

    /**
     * 对控件进行事件绑定
     */
    private void bindViews(){
        // 绑定购买事件
        TextView buyBtn = (TextView)findViewById(R.id.tv_buy);
        buyBtn.setOnClickListener(this);

        //绑定关闭事件
        LinearLayout closeLayout = (LinearLayout)findViewById(R.id.closeLayout) ;
        closeLayout.setOnClickListener(this);

        //车名称
        carNameView = (TextView)findViewById(R.id.tv_carName);
        //提示1
        tipView = (TextView)findViewById(R.id.tv_tip);
        //提示2 缺少多少积分
        tipNumView = (TextView)findViewById(R.id.tv_tipNum);
        //提示三
        tipTwoView = (TextView)findViewById(R.id.tv_tip_two);
        //提示四
        tipThreeView = (TextView)findViewById(R.id.tv_tip_three);
        //钻石数
        diamondView = (TextView)findViewById(R.id.tv_myDiamond);
        //积分数
        pointsView = (TextView)findViewById(R.id.tv_myPoints);
    }

    /**
     * Writes the title, tips and colours for the current mode, then shows the diamond and point
     * balances in every mode except 3 and 4, which hide them.
     */
    private void updateContent(){

        /** 需要购买的积分: 帮助， 已经有该车型， 现有积分**/
        int lackPoints = 0;
        if(mode == 1){
            if(car != null){
                // Shortfall shown in both tip lines; e.g. getYear() of 500 with 320 points gives
                // 180. When car is null, mode 1 writes nothing and leaves the layout's own text.
                lackPoints = car.getYear() - points;

                tipTwoView.setVisibility(View.GONE);
                tipThreeView.setVisibility(View.GONE);

                carNameView.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_lack_point_title));
                tipView.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_buy_car_lack_points), lackPoints));

                tipNumView.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_buy_car_lack_points_tip), lackPoints));
            }

        }else if(mode == 2){
            tipTwoView.setVisibility(View.GONE);
            tipThreeView.setVisibility(View.GONE);

            carNameView.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_has_type));
            tipView.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_has_type_day));
            tipView.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
            tipNumView.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_has_type_sure));
            tipNumView.setTextColor(AppUtils.getColorCompat(R.color.live_room_show_car_dialog_tip));
        }else if(mode == 3){
            tipTwoView.setVisibility(View.VISIBLE);
            tipThreeView.setVisibility(View.VISIBLE);

            carNameView.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_help));
            tipView.setText(AppUtils.getStringRes(R.string.live_room_car_buy_point_one));
            tipView.setTextColor(AppUtils.getColorCompat(R.color.live_room_buy_car_help_tip_two));
            tipTwoView.setText(AppUtils.getStringRes(R.string.live_room_car_buy_point_two));
            tipTwoView.setTextColor(AppUtils.getColorCompat(R.color.live_room_buy_car_help_tip_one));
            tipThreeView.setText(AppUtils.getStringRes(R.string.live_room_car_help_dialog_one));
            tipThreeView.setTextColor(AppUtils.getColorCompat(R.color.live_room_buy_car_help_tip_two));

            tipNumView.setText(AppUtils.getStringRes(R.string.live_room_car_help_dialog_two));
            tipNumView.setTextColor(AppUtils.getColorCompat(R.color.live_room_buy_car_help_tip_two));
        }else if(mode == 4){
            // Mode 4 keeps only the title and tipNumView; INVISIBLE rather than GONE keeps the
            // space of the hidden lines in the layout.
            tipView.setVisibility(View.INVISIBLE);
            tipThreeView.setVisibility(View.INVISIBLE);
            tipTwoView.setVisibility(View.INVISIBLE);

            carNameView.setText(AppUtils.getStringRes(R.string.dia_warm_prompt));
            tipNumView.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_lack_diamond));
        }

        if(mode == 4 || mode == 3){
            diamondView.setVisibility(View.INVISIBLE);
            pointsView.setVisibility(View.INVISIBLE);
        }else{
            diamondView.setVisibility(View.VISIBLE);
            pointsView.setVisibility(View.VISIBLE);
            diamondView.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_car_buy_dialog_my_diamond), diamonds));
            pointsView.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_car_buy_dialog_my_points), points));
        }

    }

    /**
     * Stores the balances, rank and mode read by the next show and by the buy button;
     * myCurrentLevelPoints becomes points.
     */
    public void setData(int diamonds,int myCurrentLevelPoints,SongInfo car,int mode){
        this.diamonds = diamonds;
        this.points = myCurrentLevelPoints;
        this.car = car;
        this.mode = mode;   //1=现有积分   2=已有该爵位      3=帮助     4 = 钻石不够
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
