/*
 * Callbacks OkeLive delivers for room, queue, singing, host-mode, chorus, Lm and playback events,
 * with queue entries passed as QueueSong and QueueUser objects. Several methods return a value to
 * the caller rather than only reporting, such as onGetSongModeIsSys, onGetSongFileName and
 * onHostMicGetSongDuration. onNextSong and onStopSing declare InterruptedException, so
 * implementations may block and throw it.
 */
package com.welrafen.okelive;

public interface OkeLiveListener {
    void onEnterSuccess();

    void onDisConnected();

    void onRecordIsOpend();

    /**
     * songCount is a short, so its range tops out at 32767.
     */
    void onGetSongCount(short songCount);

    void onUserListChanged(QueueUser[] usersList);

    void onUserEnter(QueueUser user);

    void onUserExit(QueueUser user);

    void onDeleteUser(QueueUser desUser, QueueUser oprUser);

    void onSongListChanged(QueueSong[] songList);

    void onUpdateCacheUserInfo(long[] userids);   //更新用户信息

    /**
     * newKey arrives as a signed byte, matching the small signed shifts of setKey.
     */
    void onKeyChanged(byte newKey);
    //判断点歌来源，返回值为true表示来自系统歌单
    boolean onGetSongModeIsSys(QueueSong song);
    /**
     * Two overloads: one names the user who added the song, the other gives its queue index and
     * whether it went to the head.
     */
    void onSongAdd(QueueSong song, QueueUser addUser);
    void onSongAdd(QueueSong song, int index, boolean isHead);

    /**
     * Declares InterruptedException so an implementation may wait here; onStopSing does the same.
     */
    void onNextSong(QueueSong song, QueueUser oprUser) throws InterruptedException;
    void onSpecifySing(QueueSong song);
    void onSpecifySingTiemout(QueueSong song);
    void onStartSing(QueueSong song);
    void onGiveupSing(QueueSong song);
    void onStopSing(QueueSong song) throws InterruptedException;

    void onHostModeSongAdd(QueueSong song, QueueUser addUser);
    void onHostModeSongListChanged(QueueSong[] songList);
    void onHostModeSpecifySing(QueueSong song);
    void onHostModeSpecifySingTiemout(QueueSong song);
    void onHostModeNextSong(QueueSong song, QueueUser oprUser);
    void onHostModeStartSing(QueueSong song);
    void onHostModeGiveupSing(QueueSong song);
    void onHostModeStopSing(QueueSong song);

    void onRestoreSong(QueueSong song);
    void onDeleteSong(QueueSong song, QueueUser oprUser);
    void onMoveSong(QueueSong song, QueueUser oprUser);
    void onBgMusicChangedEnd(String path);
    String onGetBgMusicFileNameCallBack(String fileName);

    void onGameDataCallBack(byte[] data);   //接收GameData

    /**
     * Id-based overload of onMoveSong that also reports the resulting song list size.
     */
    void onMoveSong(long songId, long desPos, int songListSize);
    /**
     * Two overloads: ids with a short priority count id, or song and operator objects with an int
     * one.
     */
    void onPrioritySong(long songId, long desUesrId, int songListSize, short nPrioirtyCountId);
    void onPrioritySong(QueueSong song, QueueUser oprUser, int nPrioirtyCountId);
    void onPriorityCountChanged(QueueSong song);
    void onReqChorus(QueueSong song, QueueUser reqUser);
    void onAcceptChorus(QueueSong song, QueueUser touser, QueueUser oper);
    void onExitChorus(QueueSong song, QueueUser touser, QueueUser oper);
    void onReqLm(QueueSong song, QueueUser touser);
    void onAcceptLm(QueueSong song, QueueUser lmuser, QueueUser admin);
    void onExitLm(QueueSong song, QueueUser lmuser, QueueUser admin);
    void onLmSwitch(QueueSong song, QueueUser toUser);
    void onLmAllMicMute(QueueUser touser, QueueUser oper, boolean isMute, boolean isSwitchAllMute);
    void onLmAllOffline(QueueSong song, QueueUser oper);

    String onGetSongFileName(QueueSong song); //返回歌曲的文件名
    void onStramPlayerPlayTimeChanged(float playTime);
    void onVoiceVolume(float vol, long userId);
    void onRecvLyric(byte[] lrc);
    void onFailed(int code, String devMsg); //失败回调

    /**
     * Returns the host song's total duration as an int for the caller to use.
     */
    int onHostMicGetSongDuration(QueueSong src); //获取主播歌曲总时长

    void on16kBufOut(byte[] splprt, int sLen);
    void onPlayerStateChange(boolean isRealTime, int bufferLess);

    void onReceiveOkPlayerState(int msgCmd, float msgValue);

    void onPlayAmbientEnd(int index);

    String onPlayAmbientToneCallBack(int index);

    void onRecvMsg(byte[] usreData, QueueUser user);
}
