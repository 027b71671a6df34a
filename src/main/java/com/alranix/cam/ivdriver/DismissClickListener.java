/*
 * Cancel button of the delete dialog. It only closes the dialog and leaves the file untouched.
 */
package com.alranix.cam.ivdriver;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final PhotosListAcitivity activity;

    DismissClickListener(PhotosListAcitivity listActivity) {
        activity = listActivity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmDialog.dismiss();
    }
}
