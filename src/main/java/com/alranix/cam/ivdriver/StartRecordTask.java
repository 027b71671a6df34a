/*
 * Runnable that, when run, tells the given VideoActivity's camera to start recording.
 */
package com.alranix.cam.ivdriver;

class StartRecordTask implements Runnable {
    final VideoActivity activity;

    StartRecordTask(VideoActivity videoActivity) {
        activity = videoActivity;
    }

    @Override
    public void run() {
        activity.camera.startRecord();
    }
}
