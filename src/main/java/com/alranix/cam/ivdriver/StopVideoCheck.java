package com.alranix.cam.ivdriver;

class StopVideoCheck implements Runnable {
    final MainActivity activity;

    StopVideoCheck(MainActivity mainActivity) {
        activity = mainActivity;
    }
    @Override
    public void run() {
        if(MainActivity.device.getStatus() == 2) {
            MainActivity.device.startRecord();
        }
    }
}
