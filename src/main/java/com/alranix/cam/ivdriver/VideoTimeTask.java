/*
 * Bridges the timer thread to the UI. Each run posts a new TimeTextUpdater to
 * VideoActivity.handler.
 */
package com.alranix.cam.ivdriver;

class VideoTimeTask implements Runnable {
    final VideoActivity activity;

    VideoTimeTask(VideoActivity videoActivity) {
        activity = videoActivity;
    }

    @Override
    public void run() {
        VideoActivity.handler.post(new TimeTextUpdater(this));
    }
}
