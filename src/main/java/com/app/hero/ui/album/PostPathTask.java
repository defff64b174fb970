/*
 * Runs on the activity's handler and adds the one path picked in UploadThread to the grid,
 * creating photoPaths again if it was cleared. A null path is ignored.
 */
package com.app.hero.ui.album;

import java.util.ArrayList;

class PostPathTask implements Runnable {

    final UploadThread uploadThread;

    PostPathTask(UploadThread uploadThread) {
        this.uploadThread = uploadThread;
    }

    @Override
    public void run() {
        if (uploadThread.path != null) {
            if (uploadThread.activity.photoPaths == null) {
                uploadThread.activity.photoPaths = new ArrayList<String>();
            }
            ArrayList<String> rst = new ArrayList<String>();
            rst.add(uploadThread.path);
            uploadThread.activity.updatePhotoList(rst, false);
        }
    }
}
