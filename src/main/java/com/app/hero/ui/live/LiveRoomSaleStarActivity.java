/*
 * Lets the user pick a star for a song chosen elsewhere. The song arrives as the "song" extra. A
 * WeakAsyncTask fetches the current user's actor list off the main thread and returns a Message,
 * and the Message's what code decides whether the list, a network error, a fetch failure or a
 * no-auction notice is shown. Tapping a row builds a SongInfo2 from the song, the current user's
 * nickname and head URL, and the chosen star, then hands it to LiveRoomManager.addSong.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.emoji.bean.SongItem2;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.gift2.SongInfo2;
import app.gift2.UserInfo;
import app.live.adapter.SaleStarAdapter;
import app.live2.LiveRoomManager;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import api.RoomApi;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;

import java.util.ArrayList;

public class LiveRoomSaleStarActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * These are the what codes that loadStars sets and handleMessage dispatches on.
     */
    private final int msgNetError = 1;
    
    private final int msgFail = 2;
    
    private final int msgSuccess = 3;
    
    private SongItem2 selectedSong = null;
    
    private ListView listView = null;
    
    private TextView errorView = null;
    
    private LinearLayout listLayout = null;
    
    private LinearLayout progressLayout = null;
    
    /**
     * Filled only on success; onItemClick maps a row position to a star through it.
     */
    private ArrayList<UserInfo> starList = null;
    
    /**
     * Built from the first non-empty list and reused by any later showStarList call.
     */
    private SaleStarAdapter starAdapter = null;
    
    private void initTitleBar()
    {
        TextView titleTV = findViewById(R.id.titleTV);
        titleTV.setText(R.string.live_room_sale_star_select);
        
        View leftView = findViewById(R.id.topLeftLayout);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
    }
    
    private void handleMessage(Message msg)
    {
        if (msg == null)
        {
            return;
        }
        switch (msg.what)
        {
            case msgNetError:
                showNetError();
                break;
            case msgFail:
                showGetDataFail();
                break;
            case msgSuccess:
                starList = (ArrayList<UserInfo>)msg.obj;
                showStarList(starList);
                break;
        }
    }
    
    private void showStarList(ArrayList<UserInfo> userList)
    {
        // A null or empty list falls through to the no-auction notice.
        if (userList != null && userList.size() > 0)
        {
            if (starAdapter == null)
            {
                starAdapter = new SaleStarAdapter(this, userList, listView);
            }
            listView.setAdapter(starAdapter);
            listLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            showNoAuction();
        }
    }
    
    private void showGetDataFail()
    {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(AppUtils.getStringRes(R.string.get_data_fail));
        listLayout.setVisibility(View.GONE);
    }
    
    private void showNetError()
    {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(AppUtils.getStringRes(R.string.net_error));
        listLayout.setVisibility(View.GONE);
    }
    
    private void showNoAuction()
    {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(AppUtils.getStringRes(R.string.live_room_sale_no_auction));
        listLayout.setVisibility(View.GONE);
    }
    
    public static void start(Activity activity, SongItem2 selectSong)
    {
        Intent intent = new Intent(activity, LiveRoomSaleStarActivity.class);
        intent.putExtra("song", selectSong);
        activity.startActivity(intent);
    }
    
    private void initData()
    {
        selectedSong = (SongItem2)getIntent().getSerializableExtra("song");
        initTitleBar();
        initViews();
        // The pre-execute stage shows the spinner, loadStars runs in the background, and the done
        // callback hides the spinner and dispatches; each stage receives the activity as a
        // parameter instead of capturing it.
        WeakAsyncTask.factory.<LiveRoomSaleStarActivity, Message>create(this).setPreExecute(activity -> activity.showLoading()).setAsyncExec(activity -> activity.loadStars())
                .setDoneCallback((activity, msg) -> activity.hideLoadingAndHandle(msg)).start();
    }
    
    private void showLoading()
    {
        progressLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
    }
    
    private Message loadStars()
    {
        // The -1000 placeholder is overwritten on every normal return, either by the success code
        // or by one of the two catch blocks.
        Message msg = Message.obtain();
        msg.what = -1000;
        RoomApi api = new RoomApi();
        try
        {
            msg.obj = api.getActorList(AccountDbManager.getInstance().getCurrentUserId());
            // Success is recorded only after getActorList returns, so either caught exception
            // leaves obj unset.
            msg.what = msgSuccess;
        }
        catch (NetworkException e)
        {
            e.printStackTrace();
            msg.what = msgNetError;
        }
        catch (DataFetchException e)
        {
            e.printStackTrace();
            msg.what = msgFail;
        }
        return msg;
    }
    
    private void hideLoadingAndHandle(Message msg)
    {
        // The spinner is hidden before dispatching, so every outcome ends with it gone.
        progressLayout.setVisibility(View.GONE);
        handleMessage(msg);
    }
    
    private void initViews()
    {
        listView = findViewById(R.id.lvContent);
        listView.setOnItemClickListener(this);
        errorView = findViewById(R.id.tvError);
        listLayout = findViewById(R.id.listViewLayout);
        progressLayout = findViewById(R.id.progressLayout);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_sale_star_layout);
        initData();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String letterPinyin = "";
        // Only a status of -1 uses sourceId, and only when it is non-blank after trimming; for
        // example, a sourceId of "  " leaves letterPinyin as "".
        if (selectedSong.getStatus() == -1)
        {
            if (selectedSong.sourceId != null && selectedSong.sourceId.trim().length() > 0)
            {
                letterPinyin = selectedSong.sourceId;
            }
        }
        // The star is taken from starList at the tapped position, next to the current user's
        // nickname and head URL and a fixed 0.
        LiveRoomManager
                .getInstance()
                .addSong(this,
                        new SongInfo2(selectedSong.getSongId(), selectedSong.getSinger(), selectedSong.getSongHash(), AccountDbManager
                                .getInstance().getNickName(AccountDbManager.getInstance().getCurrentUserId()), AccountDbManager.getInstance()
                                .getHeadUrl(AccountDbManager.getInstance().getCurrentUserId()), selectedSong.getStatus(), selectedSong.getState(),
                                starList.get(position), 0, selectedSong.getAlbumId(), selectedSong.getAlbum(), letterPinyin));
    }
}
