/*
 * Runs on the UI thread and rewrites the request title as the note's url plus a countdown suffix
 * built by formatDuration.
 */
package app.chat.note;

import app.util2.AppUtilsKt;

class CountdownUpdater implements Runnable{

    final CountdownTask task;
    CountdownUpdater(CountdownTask countdownTask) {
        this.task = countdownTask;
    }

    @Override
    public void run() {
        task.view.setText(AppUtilsKt.joinValues(task.info.url, " (倒计时", task.adapter.formatDuration(task.info.timeMillis), ")"));
    }

}
