package com.app.hero.ui.chat;

import android.app.Activity;

import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.live.LivePrivateChatActivity;

import app.emoji.entity.MessageItem;
import app.util2.AppUtils;
import app.util2.PrefsHelper;

/**
 * Chat content settings shared by the chat screens, and the way into a chat with one user.
 */
public class MsgContentActivity {

    /**
     * Set from the server config ("sa" == 1). While on, tapping a picture in a chat opens the
     * gallery of all the chat's pictures at the tapped one; while off, only the tapped picture.
     */
    public static boolean keepAutoScroll = false;

    /** The member count of the family whose chat list opened the chat. */
    public static int familyMemberNum = 0;

    /** The open chat that takes a picture picked in the photo picker (input type 0). */
    public static PhotoImgsActivity.PhotoSelectListener currentActivity;

    /**
     * Opens the chat with the user of item: its key is the user's id, sender the nickname and
     * preview the avatar. mode says where the chat was opened from (3 sharing a song, 4 the
     * friend pickers, else the chat list's read state).
     */
    public static void start(Activity activity, MessageItem item, int mode) {
        LivePrivateChatActivity.start(activity, false, PrefsHelper.getStringPref(AppUtils.nickNameKey, ""), 0,
                item.getKey(), item.getPreview(), item.getSender(), 0);
    }
}
