package app.ui.adapter4;

/**
 * Taps of the user space list that its host screen handles: the sticky tab bar, its expand and
 * collapse, album, song and profile rows.
 */
public interface UserSpaceActionListener {
    void onBangTabClick(int tab);

    void onHeaderExpanded();

    void onHeaderCollapsed();

    void onTabBackClick();

    void onTabMoreClick();

    void onPlayAllClick();

    void onMakeAlbumClick();

    void onAlbumClick(int position);

    void onAlbumCoverClick(int position);

    void onSongMoreClick(int position);

    void onLevelClick();

    void onLiveRoomLevelClick();

    void onActivityRewardClick();

    void onFamilyClick();

    void onChatClick();

    void onGiveGiftClick();

    void onCarClick();
}
