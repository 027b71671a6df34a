/*
 * Confirm button of the delete dialog. It closes the dialog, then has the activity remove the
 * bound file from the list and from disk.
 */
package com.alranix.cam.ivdriver;

import android.view.View;

import java.io.File;

class DeleteClickListener implements View.OnClickListener {
    final PhotosListAcitivity activity;
    private final File file;
    DeleteClickListener(PhotosListAcitivity listActivity, File f) {
        activity = listActivity;
        file = f;
    }
    @Override
    public void onClick(View v) {
        activity.confirmDialog.dismiss();
        activity.deleteFile(file);
    }
}
