/*
 * UI-thread step of ExpireTask that writes the note's url and the formatted remaining seconds into
 * the request title.
 */
package app.chat.note;

import app.util2.AppUtilsKt;

class ExpireUpdater implements Runnable{

    final ExpireTask task;
    ExpireUpdater(ExpireTask expireTask) {
        this.task = expireTask;
    }

    @Override
    public void run() {
        task.view.setText(AppUtilsKt.joinValues(task.info.url, " (倒计时", task.adapter.formatDuration(task.info.timeMillis), ")"));
    }

}
