/*
 * Declares the abstract Room database root, where each abstract getter hands out one DAO; when
 * looking one up, go by the return type rather than the getter name.
 */
package com.app.hero.model

import androidx.room.RoomDatabase
import app.dao.CategoryDao
import app.dao.ChatDao
import app.dao.EntryDao
import app.dao.KeyedEntryDao

// 数据库主类
abstract class AppDatabase : RoomDatabase() {
    abstract fun getPlayDao(): CategoryDao
    abstract fun getSongDao(): KeyedEntryDao
    abstract fun getCarDao(): EntryDao
    abstract fun getLiveDao(): ChatDao

    companion object
}
