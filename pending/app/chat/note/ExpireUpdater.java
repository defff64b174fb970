package app.chat.note;

import app.util2.TextUtil;

class ExpireUpdater implements Runnable{

    final ExpireTask task;
    ExpireUpdater(ExpireTask expireTask) {
        this.task = expireTask;
    }

    @Override
    public void run() {
        // Posted by ExpireTask while seconds remain; writes the HH:MM:SS countdown title.
        task.view.setText(TextUtil.concat(task.info.url, " (倒计时", task.adapter.formatDuration(task.info.timeMillis), ")"));
    }

}
