/*
 * Main-thread step of the elapsed-time display. It formats the activity's elapsedSeconds with
 * TimeUtils and shows the result in the time text view.
 */
package com.alranix.cam.ivdriver;

import com.alranix.cam.util.TimeUtils;

class TimeTextUpdater implements Runnable {
    final VideoTimeTask task;

    TimeTextUpdater(VideoTimeTask timeTask) {
        task = timeTask;
    }

    @Override
    public void run() {
        String str = TimeUtils.formatDuration(task.activity.elapsedSeconds);
        task.activity.timeText.setText(str);
    }
}
