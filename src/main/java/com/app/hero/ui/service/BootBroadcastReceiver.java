/*
 * Rebuilds the daily sign-reminder alarms whenever this receiver gets a broadcast. `scheduleAll`
 * first cancels every existing reminder `PendingIntent`. `loadSignList` then parses the sign list
 * JSON saved in preferences, stores the message template, jump URL and advance value in fields,
 * and returns the selected times. Each "H:M" time becomes a daily repeating RTC_WAKEUP alarm that
 * starts `SignReminderService`. Request codes are handed out as 0, 1, 2 and so on, in the order
 * times parse successfully, and `cancelAlarm` relies on that run without gaps. `loadSignList` must
 * run first, because `scheduleAlarm` reads `jumpUrl` from the field it sets.
 */
package com.app.hero.ui.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.ProtocolApi;

import app.emoji.bean.AlbumInfo;
import app.emoji.bean.NamedItem;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.util2.PrefsHelper;

public class BootBroadcastReceiver extends BroadcastReceiver {
    /**
     * Reminder text from the parsed list's cover field; each "$time$" in it is replaced with the
     * alarm's time.
     */
    private String template = null;

    private String jumpUrl = null;

    /**
     * Taken from the parsed list's `trackCount`; `scheduleAlarm` moves each alarm earlier by this
     * value divided by 60, in minutes.
     */
    private int advanceMinutes = 0;

    private void scheduleAll(Context context) {
        cancelAlarm(context);

        List<String> timeList = loadSignList();

        try {
            // Entries with a non-numeric time are skipped; other exceptions are caught outside
            // the loop.
            if (timeList != null && timeList.size() > 0) {
                // Counts only times that parsed, so request codes stay contiguous. For example,
                // "08:00", "bad", "20:30" get codes 0 and 1.
                int scheduled = 0;
                for (int i = 0; i < timeList.size(); i++) {
                    String time = timeList.get(i);

                    String content = template;
                    if (content != null && content.contains("$time$")) {
                        content = content.replace("$time$", time);
                    }

                    String[] parts = time.split(":");
                    // A time with more or fewer than two parts, such as "07:30:00", is skipped.
                    if (parts == null || parts.length != 2) continue;

                    int hour, min;
                    try {
                        // Values outside clock ranges still parse. A lenient `Calendar` rolls them
                        // over, so "25:00" becomes 01:00 of the next day.
                        hour = Integer.parseInt(parts[0]);
                        min = Integer.parseInt(parts[1]);
                    } catch (NumberFormatException ex) {
                        continue;
                    }

                    scheduleAlarm(context, hour, min, advanceMinutes, content, scheduled++);
                }
            } else {
                cancelAlarm(context);
            }
        } catch (Exception ex) {}
    }

    /**
     * Cancels reminder alarms with request codes 0, 1, 2 and so on until the first code for which
     * `FLAG_NO_CREATE` finds no `PendingIntent`. Intent matching ignores extras, so this action
     * and component are enough to find the ones `scheduleAlarm` made.
     */
    private void cancelAlarm(Context context) {
        // alarm intent
        Intent intent = new Intent(context, SignReminderService.class);
        intent.setAction("com.app.hero.ui.service.SignReminderService");
        // Request codes run from 0 without gaps, so stop at the first one that does not exist.
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; ; i++) {
            PendingIntent pi = PendingIntent.getService(context, i, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pi == null) break;

            // cancel
            am.cancel(pi);
            // Cancelling the `PendingIntent` itself makes later `FLAG_NO_CREATE` lookups return
            // null for this code, which is how a later loop knows where to stop.
            pi.cancel();
        }
    }

    private List<String> loadSignList() {
        // With no saved list, or a blank one, this returns null and `scheduleAll` only cancels.
        String data = PrefsHelper.getStringPref("SAVE_SIGN_LIST_JSON", "");

        if (data != null && data.trim().length() > 0) {
            AlbumInfo albumInfo = ProtocolApi.parseSignList(data);
            template = albumInfo.cover;
            jumpUrl = albumInfo.publishTime;
            // The three fields are overwritten on each load and read by `scheduleAll` and
            // `scheduleAlarm`.
            advanceMinutes = albumInfo.trackCount;

            String timeStr = selectedTimes(albumInfo);
            if (timeStr == null || timeStr.trim().length() <= 0) return null;

            // The pipe is escaped because `split` takes a regular expression.
            String[] list = timeStr.split("\\|");

            if (list != null) return Arrays.asList(list);
        }
        return null;
    }

    /** The chosen times of the sign list (items of weight 1), joined by "|". */
    private static String selectedTimes(AlbumInfo albumInfo) {
        StringBuilder times = new StringBuilder();
        if (albumInfo.artists != null) {
            for (NamedItem item : albumInfo.artists) {
                // For example, items weighted 1, 0 and 1 with urls "08:00", "09:00" and "21:00"
                // give "08:00|21:00".
                if (item.weight == 1) times.append(times.length() > 0 ? "|" : "").append(item.url);
            }
        }
        return times.toString();
    }

    /**
     * `FLAG_UPDATE_CURRENT` replaces the extras of an existing `PendingIntent` with the same
     * request code, so a reschedule carries the new content and jump URL.
     */
    private void scheduleAlarm(Context context, int hour, int minute, int advanceMinutes, String content, int index) {
        // alarm intent
        Intent intent = new Intent(context, SignReminderService.class);
        intent.setAction("com.app.hero.ui.service.SignReminderService");
        intent.putExtra("title", "K歌达人");
        intent.putExtra("content", content);
        intent.putExtra("jumpUrl", jumpUrl);
        intent.putExtra("id", index);
        PendingIntent pi = PendingIntent.getService(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // start
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long current = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(current);
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Today's date at the requested hour and minute, with seconds and milliseconds zeroed.
        long trigger = calendar.getTimeInMillis();

        // Integer division, so 120 moves the alarm 2 minutes earlier and 59 does not move it.
        calendar.add(Calendar.MINUTE, -(advanceMinutes / 60));

        // The past check compares the current time with the unshifted time; once it has passed
        // today, the alarm starts tomorrow. For example, at 09:00 a time of "08:00" first fires at
        // 08:00 on the next day.
        if (current > trigger) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Repeats every day from the first trigger, waking the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so any broadcast delivered here reschedules all
        // reminders.
        scheduleAll(context);
    }
}
