/*
 * Shows the current user's emoticon packs in a paged list and handles buying, downloading and
 * unpacking them. onCreate fetches the first page on a WeakAsyncTask. Each background step returns
 * a Message whose what code dispatchMessage routes on the main thread. Scrolling to the footer or
 * tapping it loads the next page, and the loading flag lets only one such request run at a time. A
 * download click calls buyEmoji in the background, and on success the pack zip is queued in a
 * DownloadQueue whose PlayerCallback events update item status and finally unzip the pack under
 * the emoji directory.
 */
package com.app.hero.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.listener2.PlayerCallback;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import app.emoji.bean.RawResponse;
import app.emoji.entity.DownloadItem;
import app.emoji.entity.MessageSection;
import app.chat.EmojiManager;
import app.chat.note.EmoticonAdapter;
import app.download2.AccountDbManager;
import app.live2.DownloadQueue;
import app.task.WeakAsyncTask;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ToastDialogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EmoticonsActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener, EmoticonAdapter.DownloadListener,PlayerCallback,AdapterView.OnItemClickListener {

    /**
     * Message what codes that dispatchMessage switches on: first page ready, next page ready,
     * start the download of a bought item, and show a failure toast.
     */
    private final int initialCode = 1;
    private final int moreCode = 2;
    private final int saveCode = 3;
    private final int errorCode = 4;

    private TextView errorView = null;
    private ListView emojiListView = null;
    private EmoticonAdapter adapter = null;
    private ArrayList<DownloadItem> emoticons = null;

    private View topRightLayout = null;
    private View footerView = null;
    private LinearLayout footerLayout = null;
    private TextView footerText = null;
    private String userId = null;
    /**
     * Number of the last page already shown. It starts at 1, fetchFirstPage requests it directly,
     * and fetchNextPage requests pageIndex+1.
     */
    private int pageIndex = 1;
    /**
     * Set when a page response has visible false or a next page comes back empty. It hides the
     * footer and stops onScrollStateChanged from loading more.
     */
    private boolean reachedEnd = false;
    /**
     * Set by loadMore and cleared in onMoreLoaded before the finishing check, so the flag is reset
     * even when the result is thrown away.
     */
    private boolean loading = false;

    /**
     * Created on the first saveCode message with this activity as its callback, and cancelled in
     * onDestroy.
     */
    private DownloadQueue downloader = null;

    /**
     * Resolves root plus key canonically and accepts only a path strictly inside the root. For
     * example, key abc gives root/abc and passes, key ../x escapes the root and fails the prefix
     * test, and key . resolves to the root itself and fails the length test.
     */
    private static boolean isUnderRoot(String key) {
        if (key == null) {
            return false;
        }
        try {
            String base = CacheKeys.getEmojiDir() + "/";
            String basePath = new File(base).getCanonicalPath();
            // The trailing separator keeps a sibling such as rootX from matching the prefix of
            // root.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            String target = new File(base + key).getCanonicalPath();
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on a background thread. A null response or an exception gives errorCode with no text,
     * so the default toast is shown. Code 0 gives saveCode carrying the item, and any other code
     * gives errorCode carrying the server message.
     */
    private Message prepareDownload(DownloadItem item) {
        Message msg =Message.obtain();
        try {
            RawResponse  response = EmojiManager.getInstance().buyEmoji(userId,item.id);
            if(response == null) {
                msg.what = errorCode;
                return msg;
            }

            if(response.code == 0) {
                //下载这个表情包
                msg.what = saveCode;
                msg.obj = item;
            }else {
                msg.what = errorCode;
                msg.obj = response.message;
            }
        }catch (Exception e){
            msg.what = errorCode;
        }
        return msg;
    }

    /**
     * Done callback of the download task. It drops the result if the activity is finishing or
     * already destroyed, because the views may be gone.
     */
    private static void onDownloadResult(EmoticonsActivity ac,Message msg) {
        if (ac.isFinishing() || ac.destroyed) {
            return;
        }
        ac.dispatchMessage(msg);
    }

    private final int startPage = 1;

    /**
     * Always returns initialCode, even when the call fails. emoticons is replaced only when the
     * response index is 0, so on failure it stays null and showEmoticons shows the error view.
     */
    private Message fetchFirstPage() {
        Message msg =Message.obtain();
        msg.what = initialCode;

        try {
            MessageSection resp = EmojiManager.getInstance().getEmojiList(userId,pageIndex);
           if(resp!=null) {
               if(resp.index == 0){
                   emoticons = resp.items;
                   if(resp.visible == false){
                       reachedEnd = true;
                   }
               }
            }
        }catch (Exception e){ }
        return msg;
    }

    /**
     * Hides the loading dialog opened before the first fetch, unless the activity is already going
     * away.
     */
    private static void onInitialLoaded(EmoticonsActivity ac, Message msg) {
        if(ac.isFinishing() || ac.destroyed) {
            return;
        }
        ac.dismissLoadingDialog();
        ac.dispatchMessage(msg);
    }

    /**
     * Asks for pageIndex+1 but leaves pageIndex alone. appendEmoticons advances it only after the
     * items are added, so an empty or failed page is requested again next time. loading is cleared
     * on the main thread when the result is handled.
     */
    private Message fetchNextPage() {
        Message msg =Message.obtain();
        msg.what = moreCode;
        try {
            MessageSection resp = EmojiManager.getInstance().getEmojiList(userId,pageIndex+1);
           if(resp!=null) {
               if(resp.index == 0){
                   msg.obj = resp.items;
                   if(resp.visible == false){
                       reachedEnd = true;
                   }
               }
            }
        }catch (Exception e){
            msg.what = errorCode;
        }

        return msg;
    }

    /**
     * Every branch runs on the main thread, because all callers are WeakAsyncTask done callbacks.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null) return;

        switch (msg.what) {
            case initialCode:
                showEmoticons();
                break;
            case moreCode:
                // obj stays null when the response was null or its index was not 0, so a failed
                // page is treated the same as an empty one and ends paging.
                ArrayList<DownloadItem> moreList = (ArrayList<DownloadItem>) msg.obj;

                if (moreList != null && moreList.size() > 0) {
                    appendEmoticons(moreList);
                } else {
                    reachedEnd = true;
                    updateFooter();
                }
                break;
            case saveCode:
                DownloadItem item = (DownloadItem) msg.obj;
                // The key is checked again before it becomes part of the zip path that is written.
                if (!isUnderRoot(item.id)) {
                    ToastDialogHelper.showFailToast("下载失败");
                    break;
                }
                if(downloader == null) {
                    downloader = new DownloadQueue(this);
                }
                // Same root/key.zip name that installEmoticon later unzips. Any file left from an
                // earlier attempt is deleted so the queue writes a fresh one.
                final String tmpName = CacheKeys.getEmojiDir() +"/"+ item.id + ".zip";

                if (DataCacheUtil.INSTANCE.fileExists(tmpName)) {
                    DataCacheUtil.INSTANCE.deleteFile(tmpName);
                }
                downloader.enqueue(item.previewUrl,tmpName);
                break;
            case errorCode:
                // obj is null for exception or null-response failures, and blank text falls back
                // to the default message.
                String fail = (String) msg.obj;
                if (fail == null || fail.trim().length() <= 0) {
                    fail = "下载失败";
                }
                ToastDialogHelper.showFailToast(fail);
                break;
            default:
                break;
        }
    }

    /**
     * Statuses are computed before the adapter sees the list. The adapter is built once over the
     * same emoticons list, so later changes need only a notify.
     */
    private void showEmoticons() {
        if (emoticons != null && emoticons.size() > 0) {
            refreshDownloadStates(emoticons);
            topRightLayout.setVisibility(View.VISIBLE);
            emojiListView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new EmoticonAdapter(this,this, emoticons);
                emojiListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            updateFooter();
        } else {
            emojiListView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        // The footer starts invisible and becomes visible only in updateFooter, so scroll paging
        // cannot start before the first page is shown.
        footerLayout.setVisibility(View.INVISIBLE);
        footerText = (TextView) footerView.findViewById(R.id.moreTxt);
        footerText.setOnClickListener(this);
    }

    /**
     * If emoticons is null because the first page failed, the new items are dropped and pageIndex
     * is not advanced.
     */
    private void appendEmoticons(ArrayList<DownloadItem> moreList) {
        refreshDownloadStates(moreList);
        if (emoticons != null) {
            emoticons.addAll(moreList);
            adapter.setItems(emoticons);
            adapter.notifyDataSetChanged();
            pageIndex++;
        }
        updateFooter();
    }

    private void initTitleBar() {
        TextView textView = (TextView) findViewById(R.id.titleTV);
        textView.setText("表情");
        View layout = findViewById(R.id.topLeftLayout);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(this);

        // The settings button opens EmoticonsSetupActivity through onClick with request code 1.
        topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.GONE);
        textView = (TextView) findViewById(R.id.topRightTV);
        textView.setVisibility(View.VISIBLE);
        textView.setText("设置");
        topRightLayout.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener(this);
    }

    private void initViews() {
        initTitleBar();
        initFooter();

        errorView = (TextView) findViewById(R.id.errorTV);

        emojiListView = (ListView) findViewById(R.id.emoji_list_lv);
        // The footer is added before any adapter is set, as older ListView versions require for
        // addFooterView.
        emojiListView.addFooterView(footerView);
        emojiListView.setOnScrollListener(this);
        emojiListView.setOnItemClickListener(this);
    }

    private static void onMoreLoaded(EmoticonsActivity ac, Message message) {
        ac.loading = false;
        if(ac.isFinishing() || ac.destroyed) {
            return;
        }
        ac.dismissLoadingDialog();
        ac.dispatchMessage(message);
    }

    private void loadMore() {
        if(loading){
            return;
        }
        loading = true;
        // preExecute shows the dialog on the main thread, background fetches pageIndex+1, and done
        // passes the Message to onMoreLoaded.
        WeakAsyncTask.Companion.<EmoticonsActivity, Message>of(this).preExecute(ac -> showLoadingBeforeMore(ac)).background(ac -> loadNextInBackground(ac)).done((ac, message) -> onMoreLoaded(ac, message)).execute();
    }

    private static void showLoadingBeforeMore(EmoticonsActivity ac) {
        ac.showLoadingDialog(null);
    }

    private static Message loadNextInBackground(EmoticonsActivity ac) {
        return ac.fetchNextPage();
    }

    /**
     * Runs when a download reports done. It marks the item cached, wipes any earlier extraction at
     * <root>/<key>, then unzips <root>/<key>.zip into the root with the item's password (checksum) and
     * deletes the zip. Keys outside the root are skipped before anything is touched.
     */
    private void installEmoticon(DownloadItem info) {
        if (!isUnderRoot(info.id)) {
            return;
        }
        //缓存已经下载过的表情包
        EmojiManager.getInstance().cacheItem(userId,info);

        final String path = CacheKeys.getEmojiDir()+"/";
        final String unzipDirName = path+info.id;
        final String tmpName = unzipDirName +".zip";
        DataCacheUtil.INSTANCE.clearDirectory(unzipDirName,true);
        if (DataCacheUtil.INSTANCE.fileExists(tmpName)) {
            DataCacheUtil.INSTANCE.unzipFile(tmpName,path,info.checksum);
            DataCacheUtil.INSTANCE.deleteFile(tmpName);
        }

    }

    /**
     * Shows the footer while more pages may exist. Once reachedEnd is set, both the layout and its
     * tappable text are hidden.
     */
    private void updateFooter() {
        footerLayout.setVisibility(View.VISIBLE);
        if (reachedEnd) {
            footerLayout.setVisibility(View.GONE);
            footerText.setVisibility(View.GONE);
        }
    }

    /**
     * State 1 (installed) requires all of these: a cache hit, enabled (installable) set, a key under the
     * root, and an existing extracted path. Anything else resets to 0, including an in-progress
     * state.
     */
    private void refreshDownloadStates(ArrayList<DownloadItem> moreList) {
        if (moreList != null && moreList.size() > 0) {
            for (int i = 0; i < moreList.size(); i++) {
                DownloadItem item = moreList.get(i);
                boolean download = EmojiManager.getInstance().isCached(userId,item.id);
                String checkPath = CacheKeys.getEmojiDir() + "/"+ item.id;
                // Example: a pack cached for the user whose extracted folder has since disappeared
                // gets status 0, so it is shown as downloadable again.
                if (download && item.enabled && isUnderRoot(item.id) && DataCacheUtil.INSTANCE.fileExists(checkPath)) {
                    moreList.get(i).status = 1;
                } else {
                    moreList.get(i).status = 0;
                }
            }
        }
    }

    /**
     * Download callbacks map to these states: 2 means started at 0, 4 means in progress with a
     * percentage, and 1 means done at 100. Only the first item whose zip url (previewUrl) matches is
     * updated. The adapter refresh is posted with runOnUiThread, so it runs on the main thread
     * whichever thread reports.
     */
    private void updateEmoticonState(String dlUrl, int state, int progress) {
        if (emoticons != null && emoticons.size() > 0) {
            for (int i = 0; i < emoticons.size(); i++) {
                DownloadItem xx = emoticons.get(i);
                // Downloads are enqueued with previewUrl as their url, which is why items are
                // matched on it. Installation runs on the callback thread before the adapter
                // refresh is posted.
                if (dlUrl != null && (dlUrl.equals(xx.previewUrl))) {
                    emoticons.get(i).status = state;
                    emoticons.get(i).progress = progress;
                    if(state == 1) {
                        installEmoticon(xx);
                    }
                    break;
                }
            }
        }

        runOnUiThread( () -> {
            if (adapter != null) {
                adapter.setItems(emoticons);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPlayStart(String dlUrl) {
        updateEmoticonState(dlUrl, 2, 0);
        downloader.startWorker();
    }

    @Override
    public void onDownloadClick(DownloadItem item) {
        WeakAsyncTask.Companion.<EmoticonsActivity, Message>of(this).background(ac -> downloadInBackground(item,ac)).done((ac, message) -> onDownloadResult(ac, message)).execute();
    }

    private static Message downloadInBackground(DownloadItem item, EmoticonsActivity ac) {
        return ac.prepareDownload(item);
    }

    @Override
    public void finish() {
        Intent it = new Intent();
        setResult(RESULT_OK, it);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            refreshDownloadStates(emoticons);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.topLeftLayout) {
            finish();
        } else if (id == R.id.topRightLayout) {
            Intent it = new Intent(this, EmoticonsSetupActivity.class);
            startActivityForResult(it, 1);
        } else if (id == R.id.moreTxt) {
            loadMore();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_activity_layout);
        userId = AccountDbManager.getInstance().getCurrentUserId();
        initViews();
        WeakAsyncTask.Companion.<EmoticonsActivity, Message>of(this).preExecute(ac -> showLoadingBeforeFirst(ac)).background(ac -> loadFirstInBackground(ac)).done((ac, message) -> onInitialLoaded(ac, message)).execute();
    }

    private static void showLoadingBeforeFirst(EmoticonsActivity ac) {
        ac.showLoadingDialog(null);
    }

    private static Message loadFirstInBackground(EmoticonsActivity ac) {
        return ac.fetchFirstPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(downloader != null){
            downloader.cancelAll();
        }
        if (emoticons != null) {
            emoticons.clear();
            emoticons = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (emoticons == null || position >= emoticons.size()) {
            return;
        }
        final DownloadItem info = emoticons.get(position);
        if (info == null) {
            return;
        }

        final Intent intent = new Intent(this, EmoticonsDetailActivity.class);
        intent.putExtra("emojiListInfo", info);
        this.startActivityForResult(intent, 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(reachedEnd) {
            return;
        }

        if (view.getLastVisiblePosition() == (view.getCount() - 1) && footerLayout.getVisibility() == View.VISIBLE) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onPlayProgress(String dlUrl,int progress) {
        updateEmoticonState(dlUrl, 4,progress);
    }

    @Override
    public void onPlayStop(String dlUrl) {
        updateEmoticonState(dlUrl, 1, 100);
        downloader.startWorker();
    }
}
