package com.app.hero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.download2.NavigationHelper;
import app.download2.UpdateManager;

import app.net.ApiEndpoint;
import app.net.UrlConfig;

import app.pay.PayOrderManager;

import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

/**
 * 关于应用 
 */
public class AboutActivity extends SwipeBackActivity implements View.OnClickListener
{

    private CheckBox agreementCheckBox;
    
    @Override
    public void onClick(View clicked_view)
    {
        if (clicked_view.getId() == R.id.check_new_version_layout)
        {// 检查新版本

          
            {
            // Clearing this flag before hiding the tag means setupViews, which needs both
            // canShowUpdate and this flag, will not show the tag again when the screen is rebuilt.
            AppUtils.clipboardWatching = false;
            hideNewVersionTag();
            UpdateManager.getInstance().checkUpdate(AboutActivity.this);
            }
            
        }
        else if (clicked_view.getId() == R.id.userProtocal)
        {
            // Each web entry first checks the activity on top of the stack, so a tap made while a
            // WebViewOfBrowseActivity is already in front starts no second copy.
            Class<?> topActClz = ActivityStackManager.getInstance().getTopActivity().getClass();
               
            if (topActClz != WebViewOfBrowseActivity.class ) {                
                Intent intent = new Intent(AboutActivity.this,WebViewOfBrowseActivity.class);
                String url = UrlConfig.resolveUrl(ApiEndpoint.USER_AGREEMENT);
                intent.putExtra("key_url", url);
                // The UI type differs per entry: 4 for the agreement, 13 for the two fixed
                // external links and 6 for help. Only the agreement entry also sends
                // USERAGREEMENT_TYPE.
                intent.putExtra("key_ui_type", 4 );
                intent.putExtra("USERAGREEMENT_TYPE", 2);              
                AboutActivity.this.startActivity(intent);
            }

            

        }
        else if (clicked_view.getId() == R.id.appWeibo)
        {//微博官方连接
           
            Class<?> topActClz = ActivityStackManager.getInstance().getTopActivity().getClass();
               
            if (topActClz != WebViewOfBrowseActivity.class ) {                
                Intent intent = new Intent(AboutActivity.this,WebViewOfBrowseActivity.class);
                // Unlike the agreement and help entries, this link and the filing link below are
                // fixed strings and are not resolved through UrlConfig.
                String url = "http://weibo.com/1000000001";
                intent.putExtra("key_url", url);
                intent.putExtra("key_ui_type", 13 );
             
                AboutActivity.this.startActivity(intent);
            }
        }
        // 备案连接
        else if (clicked_view.getId() == R.id.copyright_beianText)
        {
            Class<?> topActClz = ActivityStackManager.getInstance().getTopActivity().getClass();
               
            if (topActClz != WebViewOfBrowseActivity.class ) {                
                Intent intent = new Intent(AboutActivity.this,WebViewOfBrowseActivity.class);
                String url = "https://beian.miit.gov.cn/#/home";
                intent.putExtra("key_url", url);
                intent.putExtra("key_ui_type", 13 );
             
                AboutActivity.this.startActivity(intent);
            }
        }
        else if (clicked_view.getId() == R.id.rlHelp)
        {//帮助

            
            Class<?> topActClz = ActivityStackManager.getInstance().getTopActivity().getClass();
               
            if (topActClz != WebViewOfBrowseActivity.class ) {                
                Intent intent = new Intent(AboutActivity.this,WebViewOfBrowseActivity.class);
                String url = UrlConfig.resolveUrl(ApiEndpoint.HELP);
                intent.putExtra("key_url", url);
                intent.putExtra("key_ui_type", 6 );

                AboutActivity.this.startActivity(intent);
            }

        }
        else if (clicked_view.getId() == R.id.get_pay_state_layout){//缴费状态
            // The payment-state entry opens no page itself; it hands off to
            // NavigationHelper.openHome. It is only clickable when updatePayStateLayout made it
            // visible.
            NavigationHelper navigationHelper = new NavigationHelper(AboutActivity.this);
            navigationHelper.openHome();

        }
        else if (clicked_view.getId() ==R.id.rlWelcom){//欢迎页面

            // The false argument is passed through to WelcomeActivity.startWelcome, whose handling
            // of it lies there.
            WelcomeActivity.startWelcome(this, false);
        }
        
        //点击的是文字，需要通知CheckBox
        else if (clicked_view.getId() == R.id.ensure_agreement_Tv)
        {
            if (agreementCheckBox != null)
            {
                boolean isChecked = agreementCheckBox.isChecked();
                // Flipping the current state makes a tap on the label behave like a tap on the
                // box.
                agreementCheckBox.setChecked(!isChecked);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initTitleBar and setupViews look up views in it by
        // id.
        setContentView(R.layout.about);
       
        initTitleBar();
        setupViews();
    }
    
    
    
    private void initTitleBar(){
        TextView titleTV = findViewById(R.id.titleTV);
        titleTV.setText(AppUtils.getStringRes(R.string.about));
        View backView = findViewById(R.id.topLeftLayout);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Runs after super.onDestroy and passes the root layout to AppUtils.unbindLayout.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        
        if (agreementCheckBox != null)
        {
            // This runs on every resume, so the box always shows the stored preference when the
            // screen returns and replaces any earlier toggle.
            boolean isChecked = PrefsHelper.isRemoteFlagSet();
            agreementCheckBox.setChecked(isChecked); 
        } 
       
    }

    /**
     * 隐藏关于界面中的有新版本提示
     */
    private void hideNewVersionTag()
    {
        final ImageView tagView = findViewById(R.id.check_new_version_tag);

        tagView.setVisibility(View.GONE);
    }

    /**
     * 在关于界面中显示有新版本提示
     */
    private void showNewVersionTag()
    {
        final ImageView tagView = findViewById(R.id.check_new_version_tag);

        tagView.setVisibility(View.VISIBLE);
    }

    

    private void openWebPage(View clicked_view)
    {
        String url = UrlConfig.getInstance().getCustomBase();
        // Opens the custom base URL from UrlConfig with mode 0. It goes through the static
        // openWebView helper and has no top-activity check.
        WebViewOfBrowseActivity.openWebView(this, url, 0);
    }

    /**
     * 设置各个界面控件
     */
    private void setupViews()
    {
        RelativeLayout checkLayout = findViewById(R.id.check_new_version_layout);
        checkLayout.setOnClickListener(this);
        boolean canShowUpdate = UpdateManager.getInstance().canShowUpdate();
        // The tag appears only when UpdateManager allows an update prompt and
        // AppUtils.clipboardWatching is still true. A tap on the row clears that flag.
        if (canShowUpdate && AppUtils.clipboardWatching)
        {
            showNewVersionTag();
        }
     
        // When AppUtils.flagV is set, the whole update row is hidden, so neither the row nor its
        // tag can be tapped.
        if (AppUtils.flagV)
        {
            checkLayout.setVisibility(View.GONE);
        }
        else
        {
            checkLayout.setVisibility(View.VISIBLE);
        }
         findViewById(R.id.userProtocal).setOnClickListener(this);
       
        findViewById(R.id.appWeibo).setOnClickListener(this);

        findViewById(R.id.userSQGF).setOnClickListener(v -> {
            this.openWebPage(v);
        });

        TextView appName = findViewById(R.id.appName);
        // Joins the app name, " V" and the version name from DeviceInfo into one label.
        appName.setText(AppUtils.getStringRes(R.string.app_name)
                +" V" 
                +DeviceInfo.getAppVersionName());

        
        
        TextView co_tv = findViewById(R.id.copy_right_tv);
        // The year comes from the stored systemTime preference, and an empty string is the default
        // when it was never saved.
        String systemTime = PrefsHelper.getStringPref("systemTime","");
        try{
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
          // The pattern yyyy reads the leading year digits of the stored value. An empty or
          // non-numeric value makes parse throw, so the catch below falls back to the device's
          // current year.
          Date date = simpleDateFormat.parse(systemTime);
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(date);
          String format = "" + calendar.get(Calendar.YEAR);
          co_tv.setText("Copyright©"
                  + (format == null || format.trim().length() <= 0 ? "" + Calendar.getInstance().get(Calendar.YEAR) : format)
                  + " All Rights Reserved");
        }catch (Exception e){
          co_tv.setText("Copyright©" + Calendar.getInstance().get(Calendar.YEAR) + " All Rights Reserved");
        }

        findViewById(R.id.rlHelp).setOnClickListener(this);
        findViewById(R.id.rlWelcom).setOnClickListener(this);

        // Must run after the layout is set, because it looks up the payment-state row.
        updatePayStateLayout();

        findViewById(R.id.copyright_beianText).setOnClickListener(this);

    }

    /**
     * 更新缴费状态
     */
    private void updatePayStateLayout() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.get_pay_state_layout);
        // The null check skips all work if the layout has no view with this id.
        if (layout != null) {
            // While a payment order is in progress the row is hidden. Only in the other branch
            // does it get a click listener, so the onClick branch for it is reached only then.
            if (PayOrderManager.isInProgress()) {
                layout.setVisibility(View.GONE);
            }
            else {
                layout.setVisibility(View.VISIBLE);
                layout.setOnClickListener(this);
            }
        }
    }


}
