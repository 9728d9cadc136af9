/*
 * Deletes, on a background thread, the three files of a RowItem: its path, source path and
 * coordinates file, skipping any that no longer exist.
 */
package com.evvemex.zombie.gallery;

import android.os.AsyncTask;

import com.evvemex.zombie.RowItem;

import java.io.File;

public class DeleteThumbFileAsync extends AsyncTask<RowItem, Void, Void> {
    @Override
    protected Void doInBackground(RowItem... rowItem) {
        // Only the first item passed in is handled.
        RowItem item = rowItem[0];
        deleteFile(item.path);
        deleteFile(item.getSource_path());
        deleteFile(item.getCoordinates_file());
        return null;
    }

    private void deleteFile(String path){
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
