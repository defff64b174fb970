/*
 * Callback used to ask the owner to fetch the poster list again.
 */
package app.dialog3;

public interface PosterReloadListener {

    void reloadPosters();
}
