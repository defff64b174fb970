package com.app.hero.model

import kotlinx.coroutines.flow.MutableStateFlow

/** Whether any song in the room queue belongs to [uid]. */
fun <T : LiveSong> MutableStateFlow<VersionedList<T>>.containsUser(uid: Long): Boolean = value.any { it.uid == uid }
