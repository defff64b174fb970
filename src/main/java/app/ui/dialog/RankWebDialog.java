/*
 * Shows a full-screen dialog that the user cannot cancel, holding a WebView driven by
 * WebViewController for the given url, and registers itself for the controller's load callbacks.
 * When a page whose URL ends in the rank result path starts loading, it calls that page's
 * get_challenge_data JavaScript function with the param given at construction.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.webview.WebLoadListener;
import com.app.hero.ui.webview.WebViewController;

// 排行榜
public class RankWebDialog implements WebLoadListener {
    private String url = null;
    private String param = null;
    private Activity activity = null;
    private Dialog dialog = null;
    private View contentView = null;
    private WebViewController webController = null;
    private WebView webView = null;

    /**
     * @param act
     * @param url，对话框的url
     * @param param，传给js函数的参数
     */
    public RankWebDialog(Activity act, String url, String param) {
        this.activity = act;
        this.url = url;
        this.param = param;

        setupDialog();
    }

    private void setupDialog() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.ksong_rank_dialog_layout, null);
        webView = (WebView) contentView.findViewById(R.id.webView);

        dialog = new Dialog(activity, R.style.PlayerDialogStyle);
        // Neither the back key nor an outside touch closes it; only dismissDialog does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);

        webController = new WebViewController(activity, webView, url);
        webController.setOverlay(this); // 回调接口
        webController.setDataSource(this);
        // A transparent WebView background lets the dialog style show beneath the page.
        webView.setBackgroundColor(0); // WebView下面透明
    }

    public void dismissDialog() {
        if (dialog != null) {
            // The web view is destroyed before the dialog is dismissed.
            webController.destroyWebView();
            dialog.dismiss();
        }
    }

    public void showDialog() {
        dialog.show();

        // The attributes are read and written after show, once the window exists; width and height
        // take ScreenAdapter's screen size.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = ScreenAdapter.screenWidth; // 宽度
        p.height = ScreenAdapter.screenHeight; // 高度为全屏
        dialog.getWindow().setAttributes(p); // 设置生效

        // The page is reloaded on every show.
        webController.reloadPage();
    }

    @Override
    public void onWebError(int error, String desc) {
    }

    @Override
    public void onLoadStateChanged(boolean isLoaded) {
    }

    @Override
    public void onPageStarted(String urlstr) {
        // Only the rank result page receives the data; other pages load with no JavaScript call.
        if (urlstr != null && urlstr.endsWith("/view/kge_rank/result.html")) {
            webController.callJsWithArg("get_challenge_data", param);
        }
    }
}
