/*
 * Robolectric tests of PhotosListAcitivity, a grid chosen by the "type" extra: 1 lists MP4 videos
 * with their PNG thumbnails, and 0 lists PNG images. Each test empties its folders under appRoot
 * plus "/ivdriver" with emptyDir, creates files, opens the activity and works its grid, adapter
 * and delete dialog directly. MainActivityTest reuses emptyDir for its recordings.
 */
package com.alranix.cam.ivdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alranix.cam.util.StoragePaths;
import com.alranix.cam.vcarr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PhotosListTest {

    static File emptyDir(String name) {
        File dir = new File(StoragePaths.appRoot + "/ivdriver" + name);
        // Creates the folder if needed and deletes every file in it, so file counts start from
        // zero.
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        return dir;
    }

    static PhotosListAcitivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosListAcitivity.class).putExtra("type", type);
        return Robolectric.buildActivity(PhotosListAcitivity.class, intent).setup().get();
    }

    @Test
    public void keepsFiveNewestVideosShowsThumbnailsDeletesOnOkAndOpensVideos() throws IOException {
        File videos = emptyDir(StoragePaths.videoDir);
        File thumbs = emptyDir(StoragePaths.thumbnailDir);
        for (int i = 0; i < 7; i++) {
            File video = new File(videos, "2026010100000" + i + ".mp4");
            assertTrue(video.createNewFile() && new File(thumbs, "2026010100000" + i + ".png").createNewFile());
            // Modification times of 1e9 × (i+1) ms make file 6 the newest and file 0 the oldest.
            video.setLastModified(1_000_000_000L * (i + 1));
        }
        PhotosListAcitivity activity = open(1);
        // Opening the list keeps only the five newest videos, so files 0 and 1 and their
        // thumbnails are deleted from disk.
        assertEquals(5, activity.files.size());
        for (int i = 0; i < 7; i++) {
            assertEquals(i >= 2, new File(videos, "2026010100000" + i + ".mp4").exists());
            assertEquals(i >= 2, new File(thumbs, "2026010100000" + i + ".png").exists());
        }

        View cell = activity.adapter.getView(0, null, activity.photoGrid);
        File first = (File) activity.files.get(0);
        File thumb = new File(thumbs, first.getName().replace(".mp4", ".png"));
        // The grid cell loads the PNG with the same name as the video. Only the start of
        // ImageLoader's loading URI is compared.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(
            (ImageView) cell.findViewById(R.id.iv_pic_gridivew)).startsWith(Uri.fromFile(thumb).toString()));

        cell.findViewById(R.id.iv_delete_icon_gridview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete videos ",
            ((TextView) dialog.findViewById(R.id.tv_title_connect_dialog)).getText().toString());
        // tv_goto_wifi_dialog closes the dialog and keeps both files, while tv_goto_play_dialog
        // below confirms the delete.
        dialog.findViewById(R.id.tv_goto_wifi_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(first.exists() && thumb.exists());
        cell.findViewById(R.id.iv_delete_icon_gridview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_goto_play_dialog).performClick();
        // Confirming removes the video, its thumbnail and its entry in files.
        assertFalse(first.exists() || thumb.exists());
        assertEquals(4, activity.files.size());

        // Position 0 now holds a different file, and clicking it opens that file as video.
        activity.photoGrid.performItemClick(cell, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.fromFile((File) activity.files.get(0)), view.getData());

        activity.findViewById(R.id.iv_back).performClick();
        // Back returns RESULT_OK and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photosOpenAsImages() throws IOException {
        assertTrue(new File(emptyDir(StoragePaths.imageDir), "20260101000000.png").createNewFile());
        PhotosListAcitivity activity = open(0);
        // A null view works here, because only the position decides what opens.
        activity.photoGrid.performItemClick(null, 0, 0);
        assertEquals("image/*", shadowOf(activity).getNextStartedActivity().getType());
    }
}
