/*
 * Holds one picked image path and posts a PostPathTask to the activity's handler, so the list
 * update runs on the handler's thread.
 */
package com.app.hero.ui.album;

class UploadThread extends Thread {

    final AlbumUploadActivity activity;
    final String path;

    UploadThread(AlbumUploadActivity activity, String path) {
        super();
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        activity.handler.post(new PostPathTask(this));
    }
}
