/*
 * Runnable that starts recording on the shared MainActivity.device only when that device reports
 * status 2.
 */
package com.alranix.cam.ivdriver;

class StartRecordCheck implements Runnable {
    final MainActivity activity;

    StartRecordCheck(MainActivity mainActivity) {
        activity = mainActivity;
    }
    @Override
    public void run() {
        if(MainActivity.device.getStatus() == 2) {
            MainActivity.device.startRecord();
        }
    }
}
