/*
 * Adds no members to SongItem and serves only as a distinct type.
 */
package com.app.hero.model

interface DBSongInfo : SongItem
