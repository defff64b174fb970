package com.app.hero.ui.chat;

/**
 * Chat content settings shared by the chat screens.
 */
public class MsgContentActivity {

    /**
     * Set from the server config ("sa" == 1). While on, tapping a picture in a chat opens the
     * gallery of all the chat's pictures at the tapped one; while off, only the tapped picture.
     */
    public static boolean keepAutoScroll = false;
}
