/*
 * Hosts a barcode scanner screen built on the journeyapps CaptureManager and DecoratedBarcodeView.
 * onCreate inflates the layout, enables the immersion bar, sets the top bar, pushes the scanner
 * view down by the status-bar height and starts decoding from the launching intent. The pause,
 * resume, destroy, save-state and permission-result callbacks are passed on to the CaptureManager,
 * which onCreate must have created first. The top bar also offers a "my QR code" button: it opens
 * QRCodeActivity for the logged-in user, or the login page when no user is logged in.
 */
package com.app.hero.ui.qrcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.family.QRCodeActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import app.account.binding.LoginLauncher;
import app.download2.AccountDbManager;
import app.util2.DeviceInfo;
import app.util2.PermissionUtils;

public class CustomCaptureActivity extends SwipeBackActivity {
    private DecoratedBarcodeView barcodeView;
    private CaptureManager captureManager;

    /**
     * Must run after setContentView because it looks up views in the inflated layout; the left
     * button just finishes the activity.
     */
    private void initTopBar() {
        View topLayout = findViewById(R.id.topLayout);
        View topLeftLayout = topLayout.findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = (TextView) topLayout.findViewById(R.id.titleTV);
        tvTitle.setText("扫一扫");
        findViewById(R.id.zxing_my_qrcode_view).setOnClickListener(this::onMyQrCodeClicked);
    }

    /**
     * The (DialogInterface, int) signature lets this serve as the click callback given to
     * requestCameraPermission. It starts QRCodeActivity with the same extras as the direct path
     * below.
     */
    private void openQrCodeActivity(DialogInterface dialogInterface,int id){
        Intent intent3 = new Intent(this, QRCodeActivity.class);
        intent3.putExtra("type", 1);
        intent3.putExtra("isSelf", true);
        intent3.putExtra("familyId", AccountDbManager.getInstance().getCurrentUserId());
        startActivity(intent3);
    }

    private void onMyQrCodeClicked(View view) {
        if (AccountDbManager.getInstance().hasLoginUser()) {
            // Skips the launch when QRCodeActivity is already the top activity, so a second copy
            // is not stacked.
            if (ActivityStackManager.getInstance().getTopActivity().getClass() != QRCodeActivity.class) {

                // A true return starts the activity right here; otherwise starting it is left to
                // openQrCodeActivity, passed in as the callback.
                if (PermissionUtils.requestCameraPermission(PermissionUtils.PermissionScene.QRCode,this::openQrCodeActivity)) {
                    Intent intent3 = new Intent(this, QRCodeActivity.class);
                    intent3.putExtra("type", 1);
                    intent3.putExtra("isSelf", true);
                    intent3.putExtra("familyId", AccountDbManager.getInstance().getCurrentUserId());
                    startActivity(intent3);
                }
            }
        } else {
            openLoginPage();
        }
    }

    private void openLoginPage() {
        Bundle extras = new Bundle();
        // The login launcher gets this flag in its extras and is started with false.
        extras.putBoolean("start_activity_state", true);
        LoginLauncher loginLauncher = new LoginLauncher(CustomCaptureActivity.this);
        loginLauncher.putExtras(extras);
        loginLauncher.start(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_layout);// 设置布局文件
        ImmersionBar
                .with(this)
                .keyboardEnable(true)
                .init();
        // The top bar is set up before the scanner so both lookups happen on the inflated layout.
        initTopBar();
        initCaptureExtras();
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        // 扫描视图顶部留出状态栏高度
        int statusHeight = DeviceInfo.getStatusBarHeight(this);
        // The cast requires the scanner's parent in the layout to be a FrameLayout; the top margin
        // keeps the scan area below the status bar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) barcodeView.getLayoutParams();
        params.setMargins(0, statusHeight, 0, 0);
        barcodeView.setLayoutParams(params);

        // captureManager is assigned only here, and every lifecycle override below calls it, so it
        // must be set before onPause, onResume or onDestroy run.
        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    private void initCaptureExtras() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees key events first, and only unconsumed keys reach the default
        // activity handling, such as back.
        boolean result = barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded to the CaptureManager so it can react to the camera
        // permission it asked for.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
