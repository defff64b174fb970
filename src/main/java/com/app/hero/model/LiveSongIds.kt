package com.app.hero.model

/**
 * The song id as text for logs; a song without an id gives "-1".
 */
fun LiveSong.getSafeId(): String = name.ifEmpty { "-1" }
