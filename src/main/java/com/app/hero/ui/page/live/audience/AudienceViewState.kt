/*
 * Holds the streams the audience page collects: paged song requests, users, vehicles, private chat
 * conversations and priority entries, plus the vehicle and priority counts. Equality, hash and
 * text form cover all seven streams in the order they are declared.
 */
package com.app.hero.ui.page.live.audience

import app.entity.LivePrivateChatConvoDetail
import androidx.paging.PagingData
import com.app.hero.model.ExtendedSong
import kotlinx.coroutines.flow.Flow

class AudienceViewState(
  val songList: Flow<PagingData<LiveUserSong>>,
  val userList: Flow<PagingData<ExtendedSong>>,
  val vehicleCount: Flow<Int>,
  val vehicleList: Flow<PagingData<ExtendedSong>>,
  val privateChatConvo: Flow<PagingData<LivePrivateChatConvoDetail>>,
  val priorityCount: Flow<Int>,
  val priorityList: Flow<PagingData<ExtendedSong>>,
) {
  /**
   * Two states are equal only when each of the seven streams equals its counterpart under that
   * stream's own equals.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AudienceViewState) return false
    if (songList != other.songList) return false
    if (userList != other.userList) return false
    if (vehicleCount != other.vehicleCount) return false
    if (vehicleList != other.vehicleList) return false
    if (privateChatConvo != other.privateChatConvo) return false
    if (priorityCount != other.priorityCount) return false
    if (priorityList != other.priorityList) return false
    return true
  }

  override fun hashCode(): Int {
    // Folds the hashes in field order with multiplier 31. Int overflow wraps as usual, so large
    // sums never throw.
    var result = songList.hashCode()
    result = 31 * result + userList.hashCode()
    result = 31 * result + vehicleCount.hashCode()
    result = 31 * result + vehicleList.hashCode()
    result = 31 * result + privateChatConvo.hashCode()
    result = 31 * result + priorityCount.hashCode()
    result = 31 * result + priorityList.hashCode()
    return result
  }

  override fun toString(): String {
    return "AudienceViewState(songList=$songList, userList=$userList, vehicleCount=$vehicleCount, vehicleList=$vehicleList," +
        " privateChatConvo=$privateChatConvo, priorityCount=$priorityCount, priorityList=$priorityList)"
  }
}
