/*
 * Holds one shared instance that checks replies from a fixed set of server addresses for an
 * account status and shows a one-button alert about it on the top activity. parseErrorResponse
 * stores the status and its error_msg text in errorCode and errorMessage. handleErrorMessage then
 * posts the alert, and closing it may finish the activity or, for status -1000, open
 * VerifyAccountActivity. dialog and dialogPending keep at most one alert posted or showing.
 * sendRequest separately sends a GET to one endpoint and returns null on success or an error text.
 */
package app.error2;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.account.VerifyAccountActivity;
import com.app.hero.ui.context.ActivityStackManager;

import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.ui.dialog.IosAlertDialog;
import app.util2.JsonUtil;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ServerErrorHandler {

    private NetworkClient apiClient = null;

    public String errorMessage = null;
    /**
     * 0 until parseErrorResponse stores -1000, -1001 or -1002. Only -1000 opens the verify screen
     * when the alert closes.
     */
    private int errorCode = 0;
    /**
     * Written by handleErrorMessage even when an alert is already pending, so the newest value
     * applies when that alert closes.
     */
    private boolean finishOnClose = false;

    private static ServerErrorHandler instance;

    public static ServerErrorHandler getInstance() {
        if(instance == null)
            instance = new ServerErrorHandler();
        return instance;
    }

    private ServerErrorHandler() {

    }

    private IosAlertDialog dialog = null;

    /**
     * True from posting until showErrorDialog runs. It is volatile because the UI thread clears it
     * outside the lock that postShowDialog holds while reading it.
     */
    private volatile boolean dialogPending = false;

    /**
     * dialog is cleared first so the next alert can be posted. Only which == 1 acts: with
     * finishOnClose and status -1000, the activity is finished and still starts
     * VerifyAccountActivity.
     */
    private void onDialogClosed(Activity activity, int which) {
        dialog = null;
        if(which == 1) {
            if(finishOnClose)
                activity.finish();
            if(errorCode == -1000)
                activity.startActivity(new Intent(activity, VerifyAccountActivity.class));
        }
    }

    private void showErrorDialog(Activity activity) {
        // dialog is assigned before dialogPending is cleared, so between posting and closing the
        // guard in postShowDialog never sees both clear.
        dialog = new IosAlertDialog(activity, which -> onDialogClosed(activity, which));
        dialogPending = false;
        dialog.setTitle("温馨提示");
        dialog.setMessage(errorMessage);
        dialog.setButtons("确定", null);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Does nothing while a dialog is up or posted. The message shown is whatever errorMessage
     * holds when the UI thread runs showErrorDialog.
     */
    private synchronized void postShowDialog() {
        if(dialogPending || dialog != null)
            return;
        dialogPending = true;
        Activity activity = ActivityStackManager.getInstance().getTopActivity();

        activity.runOnUiThread(
                () -> showErrorDialog(activity)
        );
    }

    /**
     * Returns true and does nothing unless url is non-null and equal to the stored errorMessage.
     * On a match it posts the alert and returns false.
     */
    public boolean handleErrorMessage(final String url, boolean finishOnClose) {
        if(url == null || errorMessage == null)
            return true;
        if(!url.equals(errorMessage))
            return true;

        this.finishOnClose = finishOnClose;
        postShowDialog();
        return false;
    }

    /**
     * Returns false only when url matches a listed endpoint and result is JSON whose "o" is -1000,
     * -1001 or -1002. Any other status, a missing "o", or a null or unparsable result leaves the
     * fields unchanged and returns true.
     */
    public boolean parseErrorResponse(final String url, final String result) {

        if(url == null)
            return true;

        boolean ret = true;
        // Matching is by substring against each resolved address and stops at the first hit.
        // GET_ROOM_INFO and CREATE_ROOM go through resolveApiUrl, and the rest through resolveUrl.
        boolean match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.UPLOAD_SONG));
        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.UPDATE_DEL_BACK));


        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.JOIN_K_GAME));

        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.SHARE_TALENT_SPACE));
        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.ADD_SHARE_URL3));
        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.ADD_COMMENT));
        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.USER_ADD_REPLY));

        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.GET_ORG_SHARE_INFO));

        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.TALENT_UPDATE_USER_INFO));

        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.UPLOAD_PHOTO));

        if(!match)
            match = url.contains(UrlConfig.resolveApiUrl(ApiEndpoint.GET_ROOM_INFO));

        if(!match)
            match = url.contains(UrlConfig.resolveApiUrl(ApiEndpoint.CREATE_ROOM));
        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.SEND_MSG));
        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.ADD_FAMILY_SHARE));
        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.ADD_FAMILY_COMMENT_URL2));
        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.ADD_FAMILY_REPLY_URL2));
        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.UPDATE_FAMILY_INFO));
        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.UPDATE_FAMILY_ITEM_INFO));
        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.ADD_STAR_RECORD));
        if(!match)
            match = url.contains(UrlConfig.resolveUrl(ApiEndpoint.OTHERSHARECHECK));

        if(match) {
            try {
                JSONObject obj = new JSONObject(result);
                if(!obj.isNull("o")) {
                    int status = JsonUtil.getJsonInt(obj,"o");
                    if(status == -1000 || status == -1001 ||
                            status == -1002) {
                        errorCode = status;
                        errorMessage = JsonUtil.getJsonString(obj, "error_msg");
                        ret = false;
                    }
                }
            }
            catch (Exception e) {
            }
        }

        return ret;
    }

    /**
     * Returns null only when the reply's "o" is 0. A non-zero "o" gives the reply's "m" or the
     * default text. An exception gives its message. Being offline gives the network text, and a
     * blank reply or one without "o" gives the default.
     */
    public String sendRequest(Map<String, String> params) {
        String ret;

        try {

            boolean netAvailable = NetworkClient.isNetworkAvailable();
            ret = "服务器异常";
            if (!netAvailable)
                return "网络连接异常";

            if(apiClient == null)
                apiClient = new NetworkClient();
            String apiUrl = UrlConfig.resolveUrl(ApiEndpoint.OTHERSHARECHECK);



            // Pairs are joined by & in the map's iteration order, and only values are URL-encoded.
            // Example: iterating q="a b" then n=null gives "q=a+b&n=". An empty map leaves the
            // address ending in "?".
            StringBuffer strParams = new StringBuffer();
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                strParams.append(entry.getKey().toString()).append("=").append((entry.getValue() == null) ? "" : URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append(iter.hasNext() ? "&" : "");
            }

            apiUrl += ("?" + strParams.toString());

            String result = apiClient.sendGet2(apiUrl);

            if (result != null && result.trim().length() > 0) {
                JSONObject jsonObj = new JSONObject(result);
                if(!jsonObj.isNull("o")) {
                    int code = JsonUtil.getJsonInt(jsonObj, "o");
                    if (code != 0) {
                        // 有错误发生
                        String msg;
                        if(!jsonObj.isNull("m"))
                            msg = JsonUtil.getJsonString(jsonObj, "m");
                        else
                            msg = "服务器异常";
                        if (msg != null)
                            ret = msg;
                    } else {
                        ret = null;
                    }
                }
            }
        }
        catch (Exception e) {
            ret = (e.getMessage() != null) ? e.getMessage() : "服务器异常";
        }

        return ret;
    }
}
