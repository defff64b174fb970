/*
 * Pairs a public chat message with its sender. Every ExtendedSong member comes from the sender
 * except text, which comes from the message. The class adds message fields and a priority flag,
 * and its equality and hashing cover message, sender and flag.
 */
package com.app.hero.ui.page.live.audience

import app.entity.LivePublicChatMsg
import com.app.hero.model.ExtendedSong
import com.app.hero.model.MessageType

class LivePublicChatMsgItem(
  private val msg: LivePublicChatMsg,
  private val user: ExtendedSong,
  private val priority: Boolean = false,
) : ExtendedSong by user {

  override val text get() = msg.content

  /**
   * The timestamp is the message id.
   */
  val timestamp get() = msg.id

  val tags get() = msg.keyArrays

  val images get() = msg.keyColorArrays

  val badges get() = msg.keyLinkArrays

  val isPriority get() = priority

  /**
   * count and createdAt read the message's rcvUserId and sendUserId as they stand.
   */
  val count: Long get() = msg.rcvUserId

  val createdAt: Long get() = msg.sendUserId

  val msgType: MessageType get() = msg.type

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LivePublicChatMsgItem) return false
    if (msg != other.msg) return false
    if (user != other.user) return false
    if (priority != other.priority) return false
    return true
  }

  override fun hashCode(): Int {
    var result = msg.hashCode()
    result = 31 * result + user.hashCode()
    // The priority flag adds 1 when true and 0 when false.
    result = 31 * result + if (priority) 1 else 0
    return result
  }

  override fun toString(): String {
    return "LivePublicChatMsgItem(msg=$msg, user=$user, priority=$priority)"
  }
}
