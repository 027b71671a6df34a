/*
 * Orders files by last-modified time, oldest first, so the list activity can sort before trimming
 * old files. As a raw Comparator, it casts both arguments to File.
 */
package com.alranix.cam.ivdriver;

import java.io.File;
import java.util.Comparator;

class FileTimeComparator implements Comparator {
    final PhotosListAcitivity activity;

    FileTimeComparator(PhotosListAcitivity listActivity) {
        activity = listActivity;
    }

    /**
     * Explicit comparison keeps the sign right for any two long timestamps. For example, 5000 vs
     * 3000 gives 1, so the older file sorts first. A missing file reports 0 and sorts to the
     * front.
     */
    public int compareByModified(File child1, File child2) {
        long firstModified = child1.lastModified();
        long lastModified = child2.lastModified();
        if (firstModified == lastModified) {
            return 0;
        }
        if (firstModified > lastModified) {
            return 1;
        }
        return -1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByModified((File) o1, (File) o2);
    }
}
