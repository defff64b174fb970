package com.app.hero.model

/** The song id as reported: songs of source type 3 carry no catalogue id and report "-1". */
fun LiveSong.getSafeId(): String = if (songType == 3) "-1" else songId.toString()
