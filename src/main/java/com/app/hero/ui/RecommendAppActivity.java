/*
 * Fetches a list of recommended apps from a server and shows it as a list; selecting a row opens
 * the app's download URL with ACTION_VIEW. onCreate shows the loading view and starts a
 * WeakAsyncTask. The async step builds a binary request body, posts it to one of two endpoints
 * chosen by PayOrderManager.isInProgress(), and parses the XML reply with AppXmlHandler into
 * appList. The done callback hides the loading view and calls handleLoaded, which shows the list,
 * the empty layout or a network-error toast. appList is written in the async step and read on the
 * UI side and in onSelect.
 */
package com.app.hero.ui;

import app.listener.SelectCallback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackBaseActivity;

import app.emoji.bean.App;

import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;

import app.pay.PayOrderManager;

import app.task.WeakAsyncTask;
import app.task.WeakAsyncTask.AsyncBuilder;

import app.ui.adapter2.RecommendAppAdapter;

import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.DeviceInfo;

import app.xml.AppXmlHandler;

import java.util.ArrayList;

public class RecommendAppActivity extends SwipeBackBaseActivity implements SelectCallback {
    /**
     * The only Message.what value that handleLoaded treats as a successful load.
     */
    private final int resultOk = 1;
    private View loadingView = null;
    private LinearLayout emptyLayout = null;
    private RecommendAppAdapter appAdapter = null;
    private ArrayList<App> appList = null;

    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText(R.string.hot_software_recommends);
        View backLayout = findViewById(R.id.topLeftLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * The loading view is hidden before the result is handled, and both are skipped once the
     * activity is finishing or destroyed.
     */
    private static void dispatchResult(RecommendAppActivity activity, Message msg) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.loadingView.setVisibility(View.GONE);
            activity.handleLoaded(msg);
        }
    }

    /**
     * Exceptions from the request or the parsing are logged, and a message whose what is not
     * resultOk is returned, so handleLoaded shows the network error instead of the empty layout.
     */
    private Message fetchAppsMessage() {
        try {
            appList = requestApps();
        } catch (Exception e) {
            e.printStackTrace();
            return Message.obtain();
        }
        Message message = Message.obtain();
        message.what = resultOk;
        return message;
    }

    /**
     * Concatenates the fields with no separators in a fixed order. The order is channel id, device
     * id length and bytes, platform type, version name length and bytes, channel group, model
     * length and bytes, and resolution length and bytes. Every length field is encoded with
     * ByteUtils.intToBytes(..., false), the same encoding as the int fields.
     */
    private byte[] buildRequestBody() {
        byte[] channelIdByteArray = ByteUtils.intToBytes(DeviceInfo.getChannelId(), false);
        byte[] deviceIdSize = ByteUtils.intToBytes(DeviceInfo.loadDeviceId().length(), false);
        byte[] deviceIdContent = DeviceInfo.loadDeviceId().getBytes();
        byte[] platformType = ByteUtils.intToBytes(DeviceInfo.getPlatformType(), false);
        byte[] appVersionNameSize = ByteUtils.intToBytes(DeviceInfo.getAppVersionName().length(), false);
        byte[] appVersionNameContent = DeviceInfo.getAppVersionName().getBytes();
        byte[] channelGroup = ByteUtils.intToBytes(DeviceInfo.getChannelGroup(), false);
        byte[] handsetModelContent = DeviceInfo.getHandsetModel().getBytes();
        byte[] handsetModelSize = ByteUtils.intToBytes(handsetModelContent.length, false);
        // For a 1080 by 1920 screen this gives "1080X1920", whose length field holds 9.
        String resolution = ScreenAdapter.screenWidth + "X" + ScreenAdapter.screenHeight;
        byte[] handsetResolutionSize = ByteUtils.intToBytes(resolution.length(), false);
        byte[] handsetResolutionContent = resolution.getBytes();
        // Sized as the exact sum of all parts, so the copies below fill the array with no unused
        // bytes at the end.
        byte[] temp = new byte[channelIdByteArray.length + deviceIdSize.length + deviceIdContent.length + platformType.length +
                appVersionNameSize.length + appVersionNameContent.length + channelGroup.length + handsetModelSize.length +
                handsetModelContent.length + handsetResolutionSize.length + handsetResolutionContent.length];
        // Advances by each part's length after each copy. The last part needs no advance because
        // nothing follows it.
        int targetWriterIndex = 0;
        System.arraycopy(channelIdByteArray, 0, temp, targetWriterIndex, channelIdByteArray.length);
        targetWriterIndex += channelIdByteArray.length;
        System.arraycopy(deviceIdSize, 0, temp, targetWriterIndex, deviceIdSize.length);
        targetWriterIndex += deviceIdSize.length;
        System.arraycopy(deviceIdContent, 0, temp, targetWriterIndex, deviceIdContent.length);
        targetWriterIndex += deviceIdContent.length;
        System.arraycopy(platformType, 0, temp, targetWriterIndex, platformType.length);
        targetWriterIndex += platformType.length;
        System.arraycopy(appVersionNameSize, 0, temp, targetWriterIndex, appVersionNameSize.length);
        targetWriterIndex += appVersionNameSize.length;
        System.arraycopy(appVersionNameContent, 0, temp, targetWriterIndex, appVersionNameContent.length);
        targetWriterIndex += appVersionNameContent.length;
        System.arraycopy(channelGroup, 0, temp, targetWriterIndex, channelGroup.length);
        targetWriterIndex += channelGroup.length;
        System.arraycopy(handsetModelSize, 0, temp, targetWriterIndex, handsetModelSize.length);
        targetWriterIndex += handsetModelSize.length;
        System.arraycopy(handsetModelContent, 0, temp, targetWriterIndex, handsetModelContent.length);
        targetWriterIndex += handsetModelContent.length;
        System.arraycopy(handsetResolutionSize, 0, temp, targetWriterIndex, handsetResolutionSize.length);
        targetWriterIndex += handsetResolutionSize.length;
        System.arraycopy(handsetResolutionContent, 0, temp, targetWriterIndex, handsetResolutionContent.length);
        return temp;
    }

    private void startLoad() {
        AsyncBuilder<RecommendAppActivity, Message> activityAsyncBuilder = WeakAsyncTask.factory.create(this);
        activityAsyncBuilder.setPreExecute(activity -> showLoading(activity))
                .setAsyncExec(activity -> fetchAppsMessageOf(activity))
                .setDoneCallback((activity, msg) -> dispatchResult(activity, msg))
                .start();
    }

    private static void showLoading(RecommendAppActivity activity) {
        activity.loadingView.setVisibility(View.VISIBLE);
    }

    private static Message fetchAppsMessageOf(RecommendAppActivity activity) {
        return activity.fetchAppsMessage();
    }


    private ArrayList<App> requestApps() throws Exception {
        NetworkClient httpHelper = new NetworkClient();
        byte[] requestBody = this.buildRequestBody();
        // While a pay order is in progress the fee endpoint is used; otherwise the no-fee endpoint
        // is used.
        ApiEndpoint urlString = PayOrderManager.isInProgress() ? ApiEndpoint.RECOMMEND_APP_FEE : ApiEndpoint.RECOMMEND_APP_NO_FEE;
        String locateAddress = UrlConfig.resolveUrl(urlString);
        String xmlString = httpHelper.sendPostForString(locateAddress, requestBody);
        // A null reply is turned into an exception carrying the net_error text. fetchAppsMessage
        // catches it and returns a non-resultOk message, which leads to the toast.
        if (xmlString == null) {
            throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
        }
        AppXmlHandler xmlHandler = new AppXmlHandler();
        // android.util.Xml.parse feeds the whole reply string through the SAX handler. getApps
        // then returns what the handler collected.
        Xml.parse(xmlString, xmlHandler);
        ArrayList<App> apps = xmlHandler.getApps();
        return apps;
    }

    private void handleLoaded(Message message) {
        if (message == null) {
            return;
        }
        if (message.what == resultOk) {
            // A successful request with a null or empty list shows the empty layout rather than an
            // error.
            if (appList != null && appList.size() > 0) {
                appAdapter = new RecommendAppAdapter(this, appList, getListView(), this);
                setListAdapter(appAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSelect(int index) {
        // Rows are looked up in appList, the same list given to the adapter, so the index from the
        // adapter matches.
        if (appList != null && appList.size() > 0 && appList.get(index) != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri downloadUri = Uri.parse(appList.get(index).getDownloadUrl());
            intent.setData(downloadUri);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_app_list);
        emptyLayout = (LinearLayout) findViewById(R.id.no_data);
        loadingView = findViewById(R.id.loadingLayout);
        // Made visible before the task starts. showLoading repeats this in the pre-execute step.
        loadingView.setVisibility(View.VISIBLE);
        startLoad();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the layout tree through AppUtils and drops the list and adapter references when
        // the activity is destroyed.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        appList = null;
        appAdapter = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
