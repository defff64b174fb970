package app.binding

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.runBlocking
import logging.AppLogger
import java.io.IOException

/**
 * A singleton object that provides an interface to interact with DataStore.
 */
object PreferenceStore {
    /**
     * The shared store is created once per process and kept when initialize runs again for another
     * user.
     */
    private lateinit var dataStore: DataStore<Preferences>
    private lateinit var dataStoreUser: DataStore<Preferences>

    /**
     * One DataStore per userId, reused on later switches. DataStore allows only one active
     * instance per file, and each DataStoreProvider makes a new delegate, so a second provider for
     * the same name would open the file twice.
     */
    private val userStores = mutableMapOf<String, DataStore<Preferences>>()

    /**
     * Must run before any read or write. A later call with another userId sends per-user keys to
     * that user's store.
     */
    fun initialize(context: Context, userId: String) {
        if (!::dataStore.isInitialized) dataStore = DataStoreProvider(context).dataStore2
        dataStoreUser = userStores.getOrPut(userId) { DataStoreProvider(context, userId).dataStore2 }
    }

    /**
     * Per-user keys are kept in the current user's store, all other keys in the shared store.
     */
    private fun storeFor(key: String): DataStore<Preferences> {
        // Only the keys listed here are stored per user. A new per-user key must be added here, or
        // it is shared by all users. Moving a key between lists leaves its old value behind in the
        // other file.
        return when (key) {
            "key_recent_gift_ids",
            "key_live_gift_volume",
            "key_live_sing_volume",
            "key_live_reward_volume",
            "key_live_chat_background",
            "key_chat_msg_last_id",
            "key_chat_background",
            "key_show_vip_renewal",
            "key_last_fans_id",
            "key_push_set" -> dataStoreUser

            else -> dataStore
        }
    }

    private class DataStoreProvider(context: Context, userId: String = "") {
        private val name = "ExampleAppDataStore_"
        /**
         * The file name is the prefix plus userId, so the default empty userId names the shared
         * file.
         */
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = name + userId)
        private val dataStore = context.dataStore
        val dataStore2: DataStore<Preferences>
            get() = dataStore
    }

    /**
     * The runtime type of data picks the key type, so null or any other type throws
     * IllegalArgumentException. A key name must always be used with the same type.
     */
    private fun <T> createKey(key: String, data: T): Preferences.Key<T> {
        @Suppress("UNCHECKED_CAST")
        val preferencesKey: Preferences.Key<T> = when (data) {
            is Int -> intPreferencesKey(key)
            is String -> stringPreferencesKey(key)
            is Long -> longPreferencesKey(key)
            is Boolean -> booleanPreferencesKey(key)
            is Float -> floatPreferencesKey(key)
            is Double -> doublePreferencesKey(key)
            else -> throw IllegalArgumentException("This type can not be saved into DataStore")
        } as Preferences.Key<T>
        return preferencesKey
    }

    /**
     * Provides a flow of the value associated with the specified key.
     * If the value is not found, it returns the provided default value.
     *
     * @param key The key to lookup the value.
     * @param defaultValue The default value to return if the key is not found.
     * @return A Flow emitting the value associated with the key or the default value.
     */
    fun <T> observe(key: String, defaultValue: T): Flow<T> {
        // A failed file read is logged and treated as empty preferences, so defaultValue is
        // emitted. Any other exception reaches the collector.
        val dbStream = storeFor(key).data.catch { exception ->
            if (exception is IOException) {
                AppLogger.error(exception)
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        // The store is read on Dispatchers.IO. A value is emitted on every change
        // to the store, including changes to other keys.
        return dbStream.flow(key, defaultValue).flowOn(Dispatchers.IO)
    }

    /**
     * Retrieves a value for the given key. If the key does not exist in the datastore then the default value is returned.
     * @param key The key to look for in the data store.
     * @param defaultValue The value of the default Parameter.
     */
    fun <T> getValueBlocking(key: String, defaultValue: T) =
        runBlocking { getValue(key, defaultValue) }

    /**
     * Stores a value in the preferences DataStore.
     *
     * @param key The key to associate with the value in the DataStore.
     * @param value The value to be stored.
     */
    fun <T> setValueBlocking(key: String, value: T) =
        runBlocking { setValue(key, value) }

    /**
     * Retrieves the value associated with the specified key asynchronously.
     * If the value is not found, it returns the provided default value.
     *
     * @param key The key to lookup the value.
     * @param defaultValue The default value to return if the key is not found.
     * @return The value associated with the key or the default value.
     */
    suspend fun <T> getValue(key: String, defaultValue: T): T =
        observe(key, defaultValue).first()

    /**
     * Stores a value in the preferences DataStore.
     *
     * @param key The key to associate with the value in the DataStore.
     * @param value The value to be stored.
     */
    suspend fun <T> setValue(key: String, value: T) {
        // The edit is one atomic read-modify-write. A null value throws before anything is
        // written.
        storeFor(key).edit { preferences ->
            preferences[createKey(key, value)] = value
        }
    }

    /**
     * Extension function to transform a [Flow] of [Preferences] into a [Flow] emitting values associated with the specified key.
     *
     * @param key The key to look up in the DataStore.
     * @param defaultValue The default value to return if the key is not found.
     * @return A Flow emitting the value associated with the key, or the default value if not found.
     */
    private fun <T> Flow<Preferences>.flow(key: String, defaultValue: T): Flow<T> {
        return object : Flow<T> {
            @Suppress("UNCHECKED_CAST")
            override suspend fun collect(collector: FlowCollector<T>) {
                this@flow.collect(object : FlowCollector<Preferences> {
                    override suspend fun emit(value: Preferences) {
                        // The key type comes from defaultValue, so a null default throws here on
                        // the first emission.
                        val data = value[createKey(key, defaultValue)]
                        // An absent key yields defaultValue. A stored value of another type is
                        // cast unchecked and fails only where it is used.
                        collector.emit((data as T?) ?: defaultValue)
                    }
                })
            }
        }
    }
}
