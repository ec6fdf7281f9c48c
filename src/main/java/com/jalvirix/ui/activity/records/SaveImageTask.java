/*
 * Runs on a background thread to copy the detail fragment's cached full image into the photo
 * folder under a ".jpg" name and toast the result. It then inserts a decoded copy into the
 * MediaStore and broadcasts a media-scan request for the copied path. When the loader returns no
 * file, it only toasts an error.
 */
package com.jalvirix.ui.activity.records;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.config.Constants;
import com.jalvirix.common.utils.BitmapUtils;
import com.jalvirix.common.utils.FileUtils;
import com.jalvirix.ui.MyApplication;
import com.jalvirix.ui.view.ToastUtils;

import java.io.File;

class SaveImageTask implements Runnable {

    final ImageDetailFragment fragment;

    SaveImageTask(ImageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final File file = MyApplication.getImageLoader().get(fragment.url);
        if (file == null) { // use toast
            ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.toast_save_file_error), Toast.LENGTH_SHORT);
        } else {
            final String JNY_PHOTO_PATH = Constants.PHOTO_PATH;
            // For example, a cache file named abc becomes PHOTO_PATH/abc.jpg; ".jpg" is appended
            // whatever the file's actual format.
            String destPath = JNY_PHOTO_PATH + "/" + file.getName() + ".jpg";//目标文件地址
            boolean save = FileUtils.copyFile(file.getAbsolutePath(), destPath);
            final Activity activity = fragment.getActivity();
            // The fragment may have detached during the copy; without an activity there is no
            // context for the toasts, the content resolver or the broadcast.
            if (activity == null) {
                return;
            }
            if (save) {
                ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.toast_save_file, JNY_PHOTO_PATH), Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.toast_save_file_error), Toast.LENGTH_SHORT);
            }
            // Decoded with 0, 0 size arguments and inserted under the same ".jpg" name; this step
            // runs whether or not the copy succeeded.
            final Bitmap compress = BitmapUtils.decodeFile(file, 0, 0);
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), compress, file.getName() + ".jpg", null);
            // The scan URI is built from the same path as destPath, so it points at the copied
            // file.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + JNY_PHOTO_PATH + "/" + file.getName() + ".jpg")));
        }
    }
}
