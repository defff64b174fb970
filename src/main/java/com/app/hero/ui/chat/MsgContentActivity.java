package com.app.hero.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.live.LivePrivateChatActivity;

import app.emoji.entity.MessageItem;
import app.util2.AppUtils;
import app.util2.PrefsHelper;

/**
 * The chat with one user, opened from the chat lists; it is the private chat screen, plus the
 * chat content settings the chat screens share.
 */
public class MsgContentActivity extends LivePrivateChatActivity {

    /**
     * Set from the server config ("sa" == 1). While on, tapping a picture in a chat opens the
     * gallery of all the chat's pictures at the tapped one; while off, only the tapped picture.
     */
    public static boolean keepAutoScroll = false;

    /** The member count of the family whose chat list opened the chat. */
    public static int familyMemberNum = 0;

    /** The open chat, which takes a picture picked in the photo picker (input type 0). */
    public static PhotoImgsActivity.PhotoSelectListener currentActivity;

    /**
     * Opens the chat with the user of item: its key is the user's id, sender the nickname and
     * preview the avatar. mode says where the chat was opened from (3 sharing a song, 4 the
     * friend pickers, else the chat list's read state).
     */
    public static void start(Activity activity, MessageItem item, int mode) {
        Intent intent = new Intent(activity, MsgContentActivity.class);
        intent.putExtra("showAudio", false);
        intent.putExtra("loginName", PrefsHelper.getStringPref(AppUtils.nickNameKey, ""));
        intent.putExtra("loginLv", 0);
        intent.putExtra("recUserId", item.getKey());
        intent.putExtra("recUserHeadUrl", item.getPreview());
        intent.putExtra("recUserName", item.getSender());
        intent.putExtra("recUserLv", 0);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentActivity == this) {
            currentActivity = null;
        }
    }
}
