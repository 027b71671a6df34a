/*
 * Lists the newest saved photos or videos in a grid, chosen by the type extra (1 means videos),
 * and lets the user open or delete them. loadFiles fills the shared files list from the folder,
 * keeps the five newest files and deletes the older ones along with video thumbnails. The same
 * list is handed to PicAdapter, so deletions change it in place and then notify the adapter.
 * Deletion goes through a confirm dialog whose buttons are DeleteClickListener and
 * DismissClickListener. Coming back from a viewer with RESULT_OK reloads the list.
 */
package com.alranix.cam.ivdriver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.common.view.ConnectDialog;
import com.alranix.cam.util.StoragePaths;
import com.alranix.cam.vcarr.R;
import com.alranix.gallery.adapter.OnDeleteListener;
import com.alranix.gallery.adapter.PicAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PhotosListAcitivity extends Activity implements View.OnClickListener,
    AdapterView.OnItemClickListener, OnDeleteListener {
    GridView photoGrid = null;
    PicAdapter adapter;
    int screenWidth;
    int screenHeight;
    /**
     * Shared with the adapter. loadFiles clears and refills this same object rather than replacing
     * it.
     */
    List files = new ArrayList();
    int mediaType;
    ConnectDialog confirmDialog;
    private void loadFiles() {
        String photoPath = StoragePaths.appRoot + File.separator + "ivdriver" + StoragePaths.imageDir;
        String videoPath = StoragePaths.appRoot + File.separator + "ivdriver" + StoragePaths.videoDir;
        String path = mediaType == 1 ? videoPath : photoPath;
        File folder = new File(path);
        File[] fileArray = folder.listFiles();
        // listFiles returns null when the folder is missing or cannot be read. In that case files
        // keeps its previous contents.
        if (fileArray != null) {
            files.clear();
            List list = Arrays.asList(fileArray);
            // Sorting only happens when there are more than five files; with five or fewer, every
            // file is kept in listFiles order. For example, with 8 files sorted oldest first, i =
            // 0..2 give length - i of 8, 7 and 6, all above 5, so those are deleted; i = 3..7 are
            // kept.
            int max = 5;
            int length = list.size();
            if (fileArray.length > max) {
                sortFiles(list);
            }
            // keep only the newest files, delete the older ones
            for (int i = 0; i < length; ++i) {
                if (length - i > max) {
                    deleteFileAndThumb((File) list.get(i));
                } else {
                    files.add(list.get(i));
                }
            }
        }
    }

    private void sortFiles(List list) {
        // Sorts oldest first via FileTimeComparator, so the files to delete sit at the front. This
        // sorts the array that backs the Arrays.asList view.
        Collections.sort(list, new FileTimeComparator(this));
    }

    private void initViews() {
        View goBackButton = findViewById(R.id.iv_back);
        goBackButton.setOnClickListener(this);
        photoGrid = findViewById(R.id.gv_photos);
        // Spacing scales with screen height at 50 px per 640 px of height. For example, a height
        // of 1280 px gives 100 px.
        photoGrid.setVerticalSpacing(screenHeight * 50 / 640);
        photoGrid.setOnItemClickListener(this);
        // The adapter receives the files list itself, which deleteFile and loadFiles later change.
        adapter = new PicAdapter(this, files, this);
        photoGrid.setAdapter(adapter);
    }

    final void deleteFile(File file) {
        // The file is removed from the shared list before it is deleted on disk, and then the
        // adapter is told to redraw.
        files.remove(file);
        deleteFileAndThumb(file);
        adapter.notifyDataSetChanged();
    }

    private void refreshList() {
        loadFiles();
        adapter.setItems(files);
    }

    private void deleteFileAndThumb(File file) {
        file.delete();
        // For a video, the thumbnail path swaps .mp4 for .png and the video folder for the
        // thumbnail folder. For example, videoDir/a.mp4 becomes thumbnailDir/a.png. Photos have no
        // thumbnail deleted, and failed deletes are ignored.
        String path = file.getAbsolutePath();
        if (path.contains(".mp4")) {
            path = path.replace(".mp4", ".png").replace(
                StoragePaths.videoDir, StoragePaths.thumbnailDir);
            File thumb = new File(path);
            thumb.delete();
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDelete(File file) {
        String path = file.getAbsolutePath();
        // The prompt is chosen by the .mp4 extension. The dialog is kept in confirmDialog so both
        // button listeners can dismiss it.
        String message = path.contains(".mp4") ? "Are you sure to delete videos " : "Are you sure to delete photos";
        confirmDialog = ConnectDialog.showConnectDialog(
            this,
            message,
            new DismissClickListener(this),
            new DeleteClickListener(this, file));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning with RESULT_OK reloads from disk, which trims to the five newest again.
        if (resultCode == RESULT_OK) {
            refreshList();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishWithResult();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localfiles_layout);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Intent intent = getIntent();
        // Defaults to 0 (photos) when the extra is absent; only 1 selects the video folder.
        mediaType = intent.getIntExtra("type", 0);
        // loadFiles runs before initViews, so the adapter starts with the already-trimmed list.
        loadFiles();
        initViews();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes the same list the adapter shows. A path containing .mp4 opens as video;
        // anything else opens as an image.
        String path = ((File) files.get(position)).getAbsolutePath();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (path.contains(".mp4")) {
            intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        }

        startActivityForResult(intent, 0);
    }
}
