/*
 * Turns a comma-separated string into blocked words, so "a,,b, " gives [a, b]. Entries are not
 * trimmed.
 */
package com.app.hero.ui.page.live

internal suspend fun TagListParser(model: LiveViewModel, blackUserIdList: LiveRoomRepository.BlackUserIdList) {
    val list = blackUserIdList.blackUser.split(",").filter { it.isNotBlank() }
    LiveViewModel.getLiveManager(model).setBlockedWords(list)
}
