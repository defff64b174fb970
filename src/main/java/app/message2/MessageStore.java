/*
 * Thin wrapper that forwards each account and per-user read or write to a single AdCacheStore
 * created in the constructor.
 */
package app.message2;

import app.cache.AdCacheStore;
import app.model3.Account;
import app.storage.CacheStore;

public class MessageStore {

    private CacheStore storage = null;

    public MessageStore(){
        this.storage = new AdCacheStore();
    }

    public void saveMessage(Account sModel){
        this.storage.saveProfile(sModel);
    }

    public Account loadMessage(String userID){
        return this.storage.loadProfile(userID);
    }

    /**
     * Reads the text slot that setLastId writes through putText.
     */
    public String getMessageText(String userID){
        return this.storage.getText(userID);
    }

    public int getCountOf(String userID){
        return this.storage.getCount(userID);
    }

    /**
     * Returns the name slot, which setText fills through putName.
     */
    public String getStatusOf(String userID){
        return this.storage.getName(userID);
    }

    public void setText(String userId, String nickName){
        this.storage.putName(userId, nickName);
    }

    public void setCount(String userId, int downHead){
        this.storage.putCount(userId, downHead);
    }

    /**
     * Stored through putLevel, so none of the getters here reads it back.
     */
    public void setStatus(String userId, int downAge){
        this.storage.putLevel(userId, downAge);
    }

    public void setFlag(String userId, boolean isNew){
        this.storage.putFlag(userId, isNew);
    }

    public void setLastId(String userId, String photo){
        this.storage.putText(userId, photo);
    }

    /**
     * Passes the time range, friend-only flag and intro to saveEntry unchanged.
     */
    public void saveRange(String userId, long startTime, long endTime, boolean onlyFriend, String intro){
        this.storage.saveEntry(userId, startTime, endTime, onlyFriend, intro);
    }

    public void saveRecord(String userId, String male, String a, String p){
        this.storage.saveRecord(userId, male, a, p);
    }
}
