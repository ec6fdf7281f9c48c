/*
 * Scans the MediaStore on a background thread and writes the results straight into the activity's
 * imagePaths, folderList, dirPathSet and currentDirPath, then messages GalleryHandler to build the
 * views. The first folder entry stands for the directory of the newest image. One entry per
 * distinct directory follows, each with its newest image as cover and a count of matching files.
 * Only files in currentDirPath go into imagePaths, with the camera placeholder in front.
 */
package com.jalvirix.ui.gallery.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.jalvirix.R;
import com.jalvirix.ui.gallery.model.FolderItem;

import java.io.File;
import java.io.FilenameFilter;

class LoadImagesTask implements Runnable {

    final GalleryActivity activity;
    final boolean headPortraitMode;
    final String selectedPath;

    LoadImagesTask(GalleryActivity activity, boolean headPortraitMode, String selectedPath) {
        this.activity = activity;
        this.headPortraitMode = headPortraitMode;
        this.selectedPath = selectedPath;
    }

    @Override
    public void run() {
        String mFirstImage = null;
        // Earlier results are dropped so a reload does not duplicate entries.
        activity.imagePaths.clear();
        activity.folderList.clear();
        activity.dirPathSet.clear();
        FolderItem folderBean;

        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = activity.getContentResolver();
        Cursor mCursor = mContentResolver.query(mImageUri, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png", "image/jpg"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // With no matching rows, the grid gets only the camera placeholder and folderList stays
        // empty.
        if (mCursor == null
                || mCursor.getCount() == 0) {
            // placeholder entry for the camera item
            activity.imagePaths.add(0, "2130837675");
            // No message is sent once the activity is finishing, so the handler does not touch
            // views being torn down.
            if (!activity.isFinishing()) {
                activity.handler.sendEmptyMessage(0x110);
            }
            return;
        }
        mCursor.moveToFirst();
        folderBean = new FolderItem();
        String firstImgPath = mCursor.getString(mCursor
                .getColumnIndex(MediaStore.Images.Media.DATA));
        // In head-portrait mode, currentDirPath keeps the directory that onActivityResult set for
        // the new photo.
        if (!headPortraitMode) {
            String relativeParentPath = firstImgPath.substring(0,
                    firstImgPath.lastIndexOf("/"));
            activity.currentDirPath = relativeParentPath;
        }

        Log.d("GalleryActivity",
                " first dir path : "
                        + activity.currentDirPath);
        folderBean.setDir(activity.currentDirPath);
        folderBean.setFirstImagePath(firstImgPath);
        folderBean.setName(activity.getString(R.string.latest_photo));
        folderBean.setSelected(true);
        activity.folderList.add(folderBean);

        // Rewinds to before the first row, so the loop also visits the row just read.
        mCursor.moveToPosition(-1);

        while (mCursor.moveToNext()) {
            String path = mCursor.getString(mCursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            if (mFirstImage == null) {
                mFirstImage = path;
            }
            File parentFile = new File(path).getParentFile();
            if (parentFile == null)
                continue;
            String dirPath = parentFile.getAbsolutePath();

            // Rows come newest first, so the first row seen for a directory supplies its cover
            // image and later rows for it are skipped.
            if (activity.dirPathSet.contains(dirPath)) {
                continue;
            } else {
                activity.dirPathSet.add(dirPath);
                folderBean = new FolderItem();
                folderBean.setDir(dirPath);
                folderBean.setFirstImagePath(path);
                // The name is the last path segment, e.g. "/sdcard/DCIM/Camera" becomes "Camera".
                folderBean.setName(dirPath.substring(dirPath.
                        lastIndexOf("/") + 1));
            }
            String[] mFilenames = parentFile.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".jpg") || filename.endsWith(".png")
                            || filename.endsWith(".jpeg");
                }

            });

            // Every directory is listed to count its files, but only the current directory's files
            // go into the grid.
            if (mFilenames != null && dirPath.equals(activity.currentDirPath)) {
                for (int i = mFilenames.length - 1; i >= 0; i--) {
                    activity.imagePaths.add(parentFile + "/" + mFilenames[i]);
                }
            }
            int picSize = mFilenames == null ? 0 : mFilenames.length;
            activity.totalFileCount += picSize;
            folderBean.setCount(picSize);

            activity.folderList.add(folderBean);
        }
        mCursor.close();
        // The first entry's count is the number of grid images, taken before the placeholder is
        // inserted.
        activity.folderList.get(0).setCount(activity.imagePaths.size());
        // The contains check keeps a single placeholder at index 0.
        if(!activity.imagePaths.contains("2130837675")) {
            activity.imagePaths.add(0, "2130837675");
        }
        if (headPortraitMode) {
            // 拍摄的照片放在第一位
            activity.imagePaths.remove(selectedPath);
            activity.imagePaths.add(1, selectedPath);
        }
        if (!activity.isFinishing()) {
            activity.handler.sendEmptyMessage(0x110);
        }
    }
}
