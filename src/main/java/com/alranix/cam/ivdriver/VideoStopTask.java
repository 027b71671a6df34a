package com.alranix.cam.ivdriver;

class VideoStopTask implements Runnable {
    final VideoActivity activity;

    VideoStopTask(VideoActivity videoActivity) {
        activity = videoActivity;
    }

    @Override
    public void run() {
        activity.camera.startRecord();
    }
}
