/*
 * Storage contract for an Account profile and for name, count, flag, text and level values looked
 * up by key, plus two writes that take several values at once. Names, counts and text have getters
 * that read by the same key as their put methods; flags and levels can only be written through
 * this interface.
 */
package app.storage;

import app.model3.Account;

public interface CacheStore {
    Account loadProfile(String key);

    void saveProfile(Account account);

    String getName(String key);

    void putName(String key, String value);

    int getCount(String key);

    void putCount(String key, int value);

    void putFlag(String key, boolean value);

    String getText(String key);

    void putText(String key, String value);

    void putLevel(String key, int value);

    void saveEntry(String key, long first, long second, boolean flag, String value);

    void saveRecord(String key, String value1, String value2, String value3);
}
