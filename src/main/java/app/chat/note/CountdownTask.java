/*
 * Ticks a request row's countdown: each run lowers info.timeMillis by one and, while it stays at
 * zero or above, posts a CountdownUpdater to the UI thread to redraw the label.
 */
package app.chat.note;

import android.widget.TextView;

import app.emoji.entity.MessageInfo;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

    final NoteListAdapter adapter;
    final MessageInfo info;
    final TextView view;

    CountdownTask(NoteListAdapter noteListAdapter, MessageInfo message, TextView textView) {
        this.adapter = noteListAdapter;
        this.info = message;
        this.view = textView;

    }

    @Override
    public void run() {
        info.timeMillis--;
        if (info.timeMillis < 0) return;
        adapter.activity.runOnUiThread(new CountdownUpdater(this));
    }
}
