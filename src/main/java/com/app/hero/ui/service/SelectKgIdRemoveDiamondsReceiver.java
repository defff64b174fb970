/*
 * Reads the subDiamonds amount from each broadcast it receives and passes it to the listener, if
 * one is set.
 */
package com.app.hero.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 选择KgId消除砖石的广播
 */

public class SelectKgIdRemoveDiamondsReceiver extends BroadcastReceiver {
    private DiamondsListener listener;
    private int subDiamonds;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Becomes 0 when the extra is absent. The value is stored before the listener check.
        subDiamonds = intent.getIntExtra("subDiamonds", 0);
        if (listener != null) {
            listener.onDiamondsRemoved(subDiamonds);
        }
    }

    public interface DiamondsListener {
        void onDiamondsRemoved(int diamonds);
    }
}
