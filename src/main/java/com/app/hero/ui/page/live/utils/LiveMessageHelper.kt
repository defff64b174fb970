package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import androidx.annotation.StringRes

/**
 * Base class for building and sending live room messages.
 *
 * Uses a `Resources` object to look up string resources and sends messages through [ChatChannel].
 */
abstract class LiveMessageHelper(private val resources: Resources) {

    /**
     * "-1" maps to the Manager role's color instead of a user lookup. The result keeps the input's
     * order and length.
     */
    protected fun mapUserIds(usrIds: List<String>) = usrIds.map { userId ->
        (if (userId == "-1") LiveRole.Manager else ChatChannel.config.getUserInfo(userId)).keyColor
    }

    // Same fixed color for every entry.
    protected fun List<String>.placeholderColors() = this.map { "158|158|158" }

    /**
     * This uses currentFlag(), while sendLiveMsg defaults to defaultFlag().
     */
    protected fun sendMessage(msg: LiveMessage) =
        ChatChannel.config.sendLiveMsg(msg, ChatChannel.config.currentFlag())

    protected fun getString(@StringRes resId: Int) = resources.getString(resId)

    protected fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any) =
        resources.getString(resId, *formatArgs)

    protected fun sendLiveMsg(msg: LiveMessage, flag: Int = ChatChannel.config.defaultFlag()) {
        ChatChannel.config.sendLiveMsg(msg, flag)
    }

    companion object
}
