/*
 * Stores the given network service in the repository's networkManager field, replacing any earlier
 * one.
 */
package app.binding;

import app.network.NetworkService;

public final class ItemBinder {
    public static void bindSession(AppRemoteRepository repository, NetworkService networkService) {
        repository.networkManager = networkService;
    }
}
