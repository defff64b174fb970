package repository;

import android.app.Activity;

import java.util.ArrayList;

import app.error.DataFetchException;
import app.error.NetworkException;
import app.talent.model.SongRecord;

/** The blacklist screen's source: pages of blocked users, and the way to a user's space. */
public interface BlackListRepository {
    ArrayList<SongRecord> fetchItems(int pageIndex, int pages) throws NetworkException, DataFetchException;

    void openUserSpace(Activity activity, String aliasId);
}
