/*
 * Assigns the given dao to the downloader's downloadDao field, overwriting any earlier value.
 */
package app.binding;

import app.dao.KeyedEntryDao;

public final class TargetLinker {
    public static void bindChannel(ResourceDownloader downloader, KeyedEntryDao dao) {
        downloader.downloadDao = dao;
    }
}
