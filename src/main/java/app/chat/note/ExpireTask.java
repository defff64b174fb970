/*
 * Counts down a pending request once per scheduled run: while the value stays non-negative it
 * posts an ExpireUpdater, and once it drops below zero it ends the countdown and asks the adapter
 * to reload.
 */
package app.chat.note;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.emoji.entity.MessageInfo;

import java.util.TimerTask;

class ExpireTask extends TimerTask {

    final NoteListAdapter adapter;
    final MessageInfo info;
    final TextView view;
    final ProgressBar bar;

    ExpireTask(NoteListAdapter noteListAdapter, MessageInfo message, TextView textView, ProgressBar progressBar) {
        this.adapter = noteListAdapter;
        this.info = message;
        this.view = textView;
        this.bar = progressBar;

    }

    @Override
    public void run() {
        info.timeMillis--;
        if (info.timeMillis >= 0) {
            adapter.activity.runOnUiThread(new ExpireUpdater(this));
        } else {
            // Cancelling refreshTimer stops this task too; submitRequest mode 1 then reloads the
            // request status while the bar shows.
            adapter.refreshTimer.cancel();

            adapter.activity.runOnUiThread(() -> bar.setVisibility(View.VISIBLE));
            adapter.submitRequest(info, 1);
        }
    }
}
