/*
 * Creates the Room database stored as kuro_ktv.db and exposes its four DAOs. Each provider only
 * calls a getter on the AppDatabase passed in.
 */
package app.di

import android.content.Context
import androidx.room.Room
import app.dao.ChatDao
import app.dao.EntryDao
import app.dao.KeyedEntryDao
import app.dao.CategoryDao
import com.app.hero.model.AppDatabase

object DatabaseModule {
    /**
     * Each call runs the builder again and returns a separate AppDatabase instance.
     */
    fun provideDatabase(context: Context): AppDatabase {
        return Room.databaseBuilder(context, AppDatabase::class.java, "kuro_ktv.db").build()
    }

    fun provideSongDao(appDatabase: AppDatabase): KeyedEntryDao {
        return appDatabase.getSongDao()
    }

    fun provideArtistDao(appDatabase: AppDatabase): EntryDao {
        return appDatabase.getCarDao()
    }

    fun provideHistoryDao(appDatabase: AppDatabase): ChatDao {
        return appDatabase.getLiveDao()
    }

    fun provideDownloadDao(appDatabase: AppDatabase): CategoryDao {
        return appDatabase.getPlayDao()
    }

}
