/*
 * Gives default handling for the OkeLiveListener callbacks, for subclasses to override as needed.
 * Audio buffers, voice volume, connection, enter-room and record-opened events go on to the
 * mediator. Deleting a user or a user leaving cancels that user's pending sing request, and a
 * deletion that involves the local user is also reported. All other callbacks only write a log
 * line, and onHostMicGetSongDuration returns 0.
 */
package com.app.hero.ui.page.live.utils

import app.live2.LiveRoomManager
import app.report.ReportManager
import com.welrafen.okelive.OkeLiveListener
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import logging.AppLogger

abstract class LiveListenerAdapter(
    protected val mediator: LiveManagerMediator = LiveRoomManager.getInstance() as LiveManagerMediator
) : OkeLiveListener {

    override fun onReceiveOkPlayerState(aState: Int, time: Float) {
        AppLogger.e("onReceiveOkPlayerState $aState $time")
    }

    override fun on16kBufOut(p0: ByteArray?, p1: Int) {
        // Passes the buffer and length on unchanged, null buffer included; this adapter does no
        // checks or copying.
        mediator.on16kBufOut(p0, p1)
    }

    override fun onAcceptChorus(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        AppLogger.e("onAcceptChorus")
    }

    override fun onDeleteUser(aDeledUser: QueueUser?, aUser: QueueUser?) {

        // Since && binds tighter than ||, the report is sent when either the deleted user or the
        // acting user is the local user. The room id is turned into a string by the template.
        if (aDeledUser != null && aDeledUser.isSelf() || aUser != null && aUser.isSelf()) {
            ReportManager.getInstance().reportDeleteUserAsync(aDeledUser, aUser, "${ChatChannel.config.roomId}")
        }

        // Runs whether or not a report was sent, so every deleted user's sing request is
        // cancelled. A null deleted user is skipped.
        aDeledUser?.let {
            mediator.cancelSingRequest(it.userId)
        }
    }

    override fun onDisConnected() {
        mediator.onDisConnected()
    }

    override fun onEnterSuccess() {
        mediator.onEnterSuccess()
    }

    override fun onExitChorus(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        AppLogger.e("onExitChorus")
    }

    override fun onGameDataCallBack(p0: ByteArray?) {
        AppLogger.e("onGameDataCallBack")
    }

    override fun onGetSongCount(aSongCount: Short) {
        AppLogger.e("onGetSongCount $aSongCount")
    }

    override fun onHostMicGetSongDuration(p0: QueueSong?): Int {
        AppLogger.e("onHostMicGetSongDuration")
        // Zero is the default duration here, and subclasses override this to give a real value.
        return 0
    }

    override fun onHostModeGiveupSing(p0: QueueSong?) {
        AppLogger.e("onHostModeGiveupSing")
    }

    override fun onHostModeNextSong(p0: QueueSong?, p1: QueueUser?) {
        AppLogger.e("onHostModeNextSong")
    }

    override fun onHostModeSongAdd(p0: QueueSong?, p1: QueueUser?) {
        AppLogger.e("onHostModeSongAdd")
    }

    override fun onHostModeSongListChanged(p0: Array<out QueueSong>?) {
        AppLogger.e("onHostModeSongListChanged")
    }

    override fun onHostModeSpecifySing(p0: QueueSong?) {
        AppLogger.e("onHostModeSpecifySing")
    }

    override fun onHostModeSpecifySingTiemout(p0: QueueSong?) {
        AppLogger.e("onHostModeSpecifySingTiemout")
    }

    override fun onHostModeStartSing(p0: QueueSong?) {
        AppLogger.e("onHostModeStartSing")
    }

    override fun onHostModeStopSing(p0: QueueSong?) {
        AppLogger.e("onHostModeStopSing")
    }

    override fun onKeyChanged(p0: Byte) {
        AppLogger.e("onKeyChanged")
    }

    override fun onLmAllOffline(aSong: QueueSong?, aUser: QueueUser?) {
        AppLogger.e("onLmAllOffline")
    }

    override fun onMoveSong(aSong: QueueSong?, aUser: QueueUser?) {
        AppLogger.e("onMoveSong")
    }

    override fun onPriorityCountChanged(aSong: QueueSong?) {
        AppLogger.e("onPriorityCountChanged")
    }

    override fun onPrioritySong(aSong: QueueSong?, aUser: QueueUser?, aCount: Int) {
        AppLogger.e("onPrioritySong")
    }

    override fun onReqChorus(aSong: QueueSong?, aUser: QueueUser?) {
        AppLogger.e("onReqChorus")
    }

    override fun onRestoreSong(aSong: QueueSong?) {
        AppLogger.e("onRestoreSong")
    }

    override fun onSongAdd(aSong: QueueSong?, aUser: QueueUser?) {
        AppLogger.e("onSongAdd")
    }

    override fun onStramPlayerPlayTimeChanged(time: Float) {
        AppLogger.e("onStramPlayerPlayTimeChanged $time")
    }

    override fun onUserExit(aUser: QueueUser?) {

        // Same cancellation as in onDeleteUser, so a queued request from a user who has left is
        // not kept. A null user does nothing.
        aUser?.let {
            mediator.cancelSingRequest(it.userId)
        }
    }

    override fun onVoiceVolume(p0: Float, p1: Long) {
        mediator.onVoiceVolume(p0, p1)
    }

    override fun onRecordIsOpend() {
        AppLogger.e("onRecordIsOpend")
        // The event is logged first and then forwarded.
        mediator.onRecordIsOpend()
    }
}
