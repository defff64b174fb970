/*
 * Displays a live room's details from a serialized RoomDetail: a blurred header background with a
 * head icon, the room name and ID, a notice text and a grid of room managers. Whenever columns
 * equals 2, the code switches which RoomDetail fields supply the tag, header image URL and room
 * name, and it also shows the family tag and the family button. Tapping a manager opens a
 * UserInfoDialog. Its callbacks either return a result to the caller or, through onRecord, launch
 * LiveGiftTypeActivity with request code 1. A positive price in that activity's result plays a
 * FloatingScoreView over the root layout, and onAnimationEnd removes the view again.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog2.MessageCallback;
import app.dialog2.UserInfoDialog;
import app.download2.AccountDbManager;
import app.gift2.RoomDetail;
import app.gift2.SongInfo2;
import app.gift2.UserInfo2;
import app.image.ImageLoader;
import app.live.adapter.RoomManagerAdapter;
import app.live2.LiveRoomManager;
import app.room.callback.MemberClickListener;
import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;
import app.transform.BlurTransformation;
import app.util2.DataCacheUtil;
import app.util2.TextUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.family.FamilyInfoActivity;

/**
 * Shows the room detail passed in as "INTENT_DATA" and answers its caller through setResult, with
 * RESULT_TYPE 1 from onMentionUser or 2 from onMessageFrom.
 */
public class LiveRoomInfoActivity extends BaseFragmentActivity implements MemberClickListener, View.OnClickListener, MessageCallback, OnAnimationEndListener
{
    /**
     * Read once in initData and null when the intent carries no INTENT_DATA; in that case the
     * header, grid, notice, name and ID setup are all skipped.
     */
    private RoomDetail roomInfo = null;
    
    /**
     * Created on the first member click and reused afterwards; its activity, listener and user
     * data are set again on every call.
     */
    private UserInfoDialog messageSender = null;
    
    /**
     * Created on the first animation and reused; onAnimationEnd detaches it from rootLayout.
     */
    private FloatingScoreView giftAnimView = null;
    
    /**
     * Looked up on the first animation; until then onAnimationEnd has nothing to remove from.
     */
    private FrameLayout rootLayout = null;

    private void initTitleBar()
    {
        TextView titleTV = findViewById(R.id.titleTV);
        titleTV.setText(R.string.live_room_info);
        
        View lefView = findViewById(R.id.topLeftLayout);
        lefView.setVisibility(View.VISIBLE);
        lefView.setOnClickListener(v -> onTopLeftClick(v));
    }

    private void initManagerGrid()
    {
        GridView gvMember = findViewById(R.id.gvManager);
        String tag = null;
        // Only family rooms (columns 2) pass sourceTitle as the adapter tag; every other room
        // passes null.
        if (roomInfo.columns == 2)
        {
            tag = roomInfo.sourceTitle;
        }
        RoomManagerAdapter adapter = new RoomManagerAdapter(roomInfo.subItems, this, gvMember, tag);
        gvMember.setAdapter(adapter);
        gvMember.setFocusable(false);
    }

    private void initRoomHeader()
    {
        TextView familyTagView = findViewById(R.id.familyTagView);
        if (roomInfo.columns == 2)
        {
            familyTagView.setVisibility(View.VISIBLE);
        }
        else
        {
            familyTagView.setVisibility(View.GONE);
        }

        ImageView headView = findViewById(R.id.ivHead);
        final ImageView headBgView = findViewById(R.id.ivHeadBg);
        String urlText = null;
        // The same URL feeds both the blurred background and the sharp head icon, so both images
        // show the same picture.
        if (roomInfo.columns == 2)
        {
            urlText = roomInfo.secondaryText;
        }
        else
        {
            urlText = roomInfo.brief;
        }
        // Both loads below receive this cache path, which is derived from the URL.
        String cachePath = DataCacheUtil.INSTANCE.getAppImagePath(urlText);
        ImageLoader.loadFull(headBgView, urlText, cachePath, R.drawable.user_default_icon, 0, 0, new BlurTransformation(14, 3));
        ImageLoader.Companion.load(headView, cachePath, urlText, R.drawable.user_default_icon);
    }

    private synchronized void showGiftAnimation(int score, int type)
    {
        if (giftAnimView == null)
        {
            giftAnimView = new FloatingScoreView(this);
            giftAnimView.setListener(this);
        }
        if (rootLayout == null)
        {
            rootLayout = findViewById(R.id.rootLayout);
        }
        // Removing first keeps the single reused view from being added twice when a new animation
        // starts before the previous one ended; addView throws if the child already has a parent.
        rootLayout.removeView(giftAnimView);
        rootLayout.addView(giftAnimView);
        // Type 1 is shown with mode 1; any other type maps to mode 3, including 0 from a missing
        // extra.
        if (type == 1)
        {
            giftAnimView.show(score, 1);
        }
        else
        {
            giftAnimView.show(score, 3);
        }
        giftAnimView.start();
    }

    private void sendRoomMessage(String userId, String nickName, String headUrl, String giftTarget)
    {
        if (messageSender == null)
        {
            messageSender = new UserInfoDialog();
        }
        messageSender.setActivity(this);
        messageSender.setListener(this);
        // The final argument is always 0L here.
        messageSender.setUserData(userId, nickName, headUrl, giftTarget, 0L);
        messageSender.showDialog();
    }

    /**
     * The caller receives this activity's result in its onActivityResult under returnCode.
     */
    public static void start(Activity activity, RoomDetail roomInfo, int returnCode)
    {
        Intent intent = new Intent(activity, LiveRoomInfoActivity.class);
        intent.putExtra("INTENT_DATA", roomInfo);
        activity.startActivityForResult(intent, returnCode);
    }

    private void initData()
    {
        initTitleBar();
        roomInfo = (RoomDetail)getIntent().getSerializableExtra("INTENT_DATA");
        if (roomInfo != null)
        {
            initRoomHeader();
            initManagerGrid();
            TextView tvFamilyPost = findViewById(R.id.tvFamilyPost);
            // imageUrl is shown as plain notice text; the view is hidden when TextUtil.isNotBlank
            // rejects it.
            if (TextUtil.isNotBlank(roomInfo.imageUrl))
            {
                tvFamilyPost.setText(roomInfo.imageUrl);
            }
            else
            {
                tvFamilyPost.setVisibility(View.GONE);
            }

            TextView tvRoomName = findViewById(R.id.tvRoomName);
            if (roomInfo.columns == 2)
            {
                tvRoomName.setText(roomInfo.valueText);
            }
            else
            {
                tvRoomName.setText(roomInfo.extra);
            }
            TextView tvRoomId = findViewById(R.id.tvRoomId);
            // For example, a groupId of 1024 shows as "ID:1024".
            tvRoomId.setText("ID:" + roomInfo.groupId);
        }
        Button enterFamilyBtn = findViewById(R.id.enterFamilyBtn);
        // This check is separate from the block above, so the button is also hidden when no detail
        // was passed.
        if (roomInfo != null && roomInfo.columns == 2)
        {
            enterFamilyBtn.setVisibility(View.VISIBLE);
            enterFamilyBtn.setOnClickListener(this);
        }
        else
        {
            enterFamilyBtn.setVisibility(View.GONE);
        }
        final ScrollView scrollView = findViewById(R.id.scrollView);
        // Posting defers scrollTo(0, 0) to a later main-thread message, after onCreate has
        // returned and the grid has been given its adapter.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onMentionUser(String nickName)
    {
        Intent intent = new Intent();
        intent.putExtra("RESULT_TYPE", 1);
        intent.putExtra("RESULT_USER_NAME", nickName);
        setResult(Activity.RESULT_OK, intent);
        // Finishing right after setResult delivers the mention name to the caller straight away.
        finish();
    }

    @Override
    public void onMemberClick(String userId, String headUrl)
    {
        // The dialog receives null for userId, the clicked member's id in the nickName slot and
        // the room's groupId as text for giftTarget.
        sendRoomMessage(null, userId, headUrl, String.valueOf(roomInfo.groupId));
    }

    @Override
    public void onCancel(String nickName)
    {
        
    }

    @Override
    public void onMessageFrom(UserInfo2 user, String nickName)
    {
        Intent intent = new Intent();
        intent.putExtra("RESULT_TYPE", 2);
        intent.putExtra("RESULT_USER_NAME", nickName);
        intent.putExtra("RESULT_USER_INFO", user);
        setResult(Activity.RESULT_OK, intent);
        // The result is set in every case, but the screen closes only for another user; for the
        // current account, or a null user or id, it stays open, and the result set above is
        // delivered when it later finishes.
        if (user != null && user.getUserId() != null && !AccountDbManager.getInstance().getCurrentUserId().equals(user.getUserId()))
        {
            finish();
        }
    }

    @Override
    public void onTextReceived(String text)
    {
        
    }

    @Override
    public void onAnimationEnd()
    {
        if (rootLayout != null)
        {
            rootLayout.removeView(giftAnimView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the LiveGiftTypeActivity launch in onRecord; a missing or zero
        // price plays no animation.
        if (resultCode == Activity.RESULT_OK && requestCode == 1)
        {
            int price = data.getIntExtra("GIFT_ANIM_PRICE_DATA", 0);
            if (price > 0)
            {
                int type = data.getIntExtra("GIFT_ANIM_TYPE_DATA", 0);
                showGiftAnimation(price, type);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.enterFamilyBtn)
        {
            openFamilyInfo();
        }
    }

    @Override
    public void onRecord(String songId, String songName, long seatId)
    {
        SongInfo2 songInfo = null;
        // A nonzero seatId is looked up as a seat, and 0 falls back to a lookup by songId; either
        // lookup's result, null included, is passed on.
        if (seatId != 0)
        {
            songInfo = LiveRoomManager.getInstance().findSeatById(seatId);
        }
        else
        {
            songInfo = LiveRoomManager.getInstance().findSongById(songId);
        }
        // Request code 1 routes the gift result back to onActivityResult.
        LiveGiftTypeActivity.start(this, songId, songName, roomInfo, songInfo, null, 1);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_info_layout);
        initData();
    }
    
    private void openFamilyInfo()
    {
        // The family button that leads here is wired only when columns is 2.
        FamilyInfoActivity.launch(this, roomInfo.key);
    }
    
    private void onTopLeftClick(View view)
    {
        finish();
    }
}
