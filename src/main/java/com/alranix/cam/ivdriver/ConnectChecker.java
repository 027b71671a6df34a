/*
 * Polls the camera connection. While the device is not connected it retries and reposts itself one
 * second later on the shared handler. Once connected it refreshes the background and starts a
 * triggered recording.
 */
package com.alranix.cam.ivdriver;

class ConnectChecker implements Runnable {
    final MainActivity activity;

    ConnectChecker(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        if (!activity.isConnected()) {
            activity.connectWifi();
            MainActivity.handler.postDelayed(activity.connectChecker, 1000);
        } else {
            activity.updateBackground();
            if (MainActivity.triggerState == 1) {
                activity.startVideo(true);
            }
        }
    }
}
