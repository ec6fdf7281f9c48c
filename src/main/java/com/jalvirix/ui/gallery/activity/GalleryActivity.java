/*
 * Lets the user pick images for upload from external storage, or a single head-portrait image, and
 * can take a new photo with the camera. Once storage permission is granted, loadImages shows a
 * progress dialog and starts LoadImagesTask on a background thread. That task fills imagePaths,
 * folderList and currentDirPath, and GalleryHandler then builds the grid adapter and the folder
 * popup on the main thread. The selection lives in static state in GalleryAdapter and in
 * selectedCount, which this activity keeps in step and resets in onDestroy. Results go back
 * through setResult: a list under "datas" for multi-pick, or one path under "head_portrait".
 */
package com.jalvirix.ui.gallery.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.gallery.model.FolderItem;
import com.jalvirix.ui.gallery.view.DirPopupWindow;
import com.jalvirix.ui.gallery.view.MoveGridview;
import com.jalvirix.ui.view.ToastUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * An activity which displays images from sdcard.
 * Requests permissions at runtime
 * <ul>
 * <li>android.permission.WRITE_EXTERNAL_STORAGE</li>
 * <li>android.permission.CAMERA</li>
 * </ul>
 */

public class GalleryActivity extends BaseActivity implements
        View.OnClickListener, GalleryAdapter.OnImageClickListener,
        GalleryAdapter.OnSelectChangeListener, MoveGridview.OnSlideListener,
        DirPopupWindow.OnDirSelectListener {
    /**
     * Max number of images which can be selected.
     */
    private static final int MAX_SELECT = 9;
    /**
     * Request code for the capture intent started in startCamera; onActivityResult matches it to
     * add the new photo.
     */
    private static final int REQUEST_CAMERA = 3023;
    /**
     * Request code for the preview screen, whose result carries the edited selection under
     * "datas".
     */
    public static final int PICK_REQUEST = 1;
    /**
     * Static, so the count outlives one activity instance; onDestroy sets it back to zero, and
     * each update also rewrites the "(n/9)" label.
     */
    private static int selectedCount = 0;
    private static String tempImageName = "";
    @SuppressLint("HandlerLeak")
    Handler handler = new GalleryHandler(this);
    /**
     * Directory shown as the first "latest" folder; LoadImagesTask sets it from the newest image,
     * and onActivityResult moves it to the camera photo's directory.
     */
    String currentDirPath;
    ProgressDialog progressDialog;
    int totalFileCount = 0;
    private boolean isHeadPortrait = false;
    private MoveGridview gridView;
    private Animation slideAnimation;
    private GalleryAdapter imageAdapter;
    /**
     * Paths shown in the grid; the same list object is handed to each new GalleryAdapter, and the
     * background loader clears and refills it.
     */
    List<String> imagePaths = new ArrayList<>();
    private TextView selectedCountView;
    private Button backButton;
    private RelativeLayout bottomLayout;
    private TextView dirNameView;
    ImageView arrowView;
    /**
     * Bottom layout state
     * 1 initial state
     * 2 bottom layout shown
     * 3 bottom layout slid down
     */
    private int slideState = 1;
    /**
     * Directories already turned into a FolderItem during a load, used to skip repeats.
     */
    HashSet<String> dirPathSet = new HashSet<>();
    List<FolderItem> folderList = new ArrayList<>();
    private File photoDir;
    private File currentDir;
    private String cameraPhotoPath;
    private DirPopupWindow dirPopup;
    private int screenHeight;
    private static final String TAG = "GalleryActivity";
    private int loadCount;

    public static void setSelectedCount(int count) {
        selectedCount = count;
    }

    /**
     * init the main GridView.
     */
    final void initImageGrid() {
        // An empty list means nothing to show. A single entry is the camera placeholder left by an
        // empty MediaStore query; folderList is then empty, so "/" is used instead of reading its
        // first item.
        if (imagePaths.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.no_scan_photo,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (imagePaths.size() > 1) {
                currentDir = new File(folderList.get(0).getDir());
            } else {
                currentDir = new File("/");
            }
            imageAdapter = new GalleryAdapter(GalleryActivity.this, imagePaths,
                    R.layout.gallery_grids_item, currentDir.getAbsolutePath(),
                    isHeadPortrait);
            imageAdapter.setImageClickListener(this);
            gridView.setAdapter(imageAdapter);
            imageAdapter.setSelectChangeListener(this);
        }
    }

    /**
     * create a popup window
     */
    final void initDirPopup() {
        // The popup spans the full width and 70% of the screen height, e.g. 1920 px gives 1344 px,
        // so screenHeight must already be measured in onCreate.
        dirPopup = new DirPopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.7), folderList, LayoutInflater.from(getApplicationContext()).inflate(R.layout.gallery_list_dir, null));
        dirPopup.setOnDismissListener(new PopupDismissListener(this));
        dirPopup.setOnDirSelectListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_main);
        // Read before initViews, which hides the confirm button in head-portrait mode.
        isHeadPortrait = readHeadPortraitFlag();


        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        initViews();
        // Nothing is loaded here; loading starts from onPermissionGranted once storage access is
        // granted.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean readHeadPortraitFlag() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getBooleanExtra("head_portrait", false);
        }
        return false;
    }

    private void restoreSelected() {
        Intent intent = getIntent();
        if (intent != null) {
            // Selection passed in by the caller becomes the shared adapter selection, and the
            // label shows its size, e.g. three paths give "(3/9)".
            List<String> savedChecked = intent.getStringArrayListExtra("datas");
            if (savedChecked != null) {
                GalleryAdapter.setSelected(savedChecked);
                GalleryActivity.setSelectedCount(savedChecked.size());
                selectedCountView.setText(getString(R.string.gallery_ok) + "(" + selectedCount + "/9)");
            }
        }
    }

    /**
     * Load images from SDCard into screen.
     */
    void loadImages(boolean isHeadPortrait, String curCameraPhotoPath) {
        // Without mounted external storage there is nothing to scan, so only a toast is shown.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.no_external_storage,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Posting the dialog before starting the thread puts it ahead of the loader's completion
        // message in the same queue, so GalleryHandler finds progressDialog already set.
        handler.post(new ShowProgressTask(this));
        new Thread(new LoadImagesTask(this, isHeadPortrait, curCameraPhotoPath)).start();
    }

    private void initViews() {
        gridView = (MoveGridview) findViewById(R.id.id_gridView);
        dirNameView = (TextView) findViewById(R.id.id_choose_dir);
        arrowView = (ImageView) findViewById(R.id.imageView);
        selectedCountView = (TextView) findViewById(R.id.tv_selected);
        backButton = (Button) findViewById(R.id.backBtn);
        bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        selectedCountView.setText(getString(R.string.gallery_ok) + "(" + selectedCount + "/9)");
        bottomLayout.setOnClickListener(this);
        selectedCountView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        gridView.setOnBelowLayout(this);
        // In head-portrait mode a single tap returns the image, so the confirm button is hidden;
        // INVISIBLE keeps its space in the layout.
        if (isHeadPortrait) {
            selectedCountView.setEnabled(true);
            selectedCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * clear the count of selected items
     */
    public void resetSelectedCount() {
        GalleryActivity.setSelectedCount(0);
    }

    /**
     * list out all the images in a passed directory.
     *
     * @param dir directory to scan
     */
    private void listImagesInDir(File dir) {
        // The suffix match is case-sensitive, so a name such as "IMG.JPG" is skipped.
        String[] list = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg");
            }
        });
        // list is null when dir cannot be listed; otherwise names are added in the reverse of the
        // order File.list returned them.
        if (list != null) {
            for (int j = list.length - 1; j >= 0; j--) {
                imagePaths.add(dir + "/" + list[j]);
            }
        }
    }

    /**
     * callback method when a directory is selected
     */
    @Override
    public void onDirSelected(FolderItem folderBean) {
        // Only the "latest" folder (same path as currentDirPath) gets the camera placeholder at
        // index 0, so the take-photo cell appears only there.
        imagePaths.clear();
        currentDir = new File(folderBean.getDir());
        if (currentDir.getAbsolutePath().equals(currentDirPath)) {
            listImagesInDir(currentDir);
            // placeholder entry for the camera item
            imagePaths.add(0, "2130837675");
        } else {
            listImagesInDir(currentDir);
        }
        // A fresh adapter is built for the chosen directory, reusing the same imagePaths list.
        imageAdapter = new GalleryAdapter(GalleryActivity.this, imagePaths,
                R.layout.gallery_grids_item, currentDir.getAbsolutePath(),
                isHeadPortrait);
        imageAdapter.setImageClickListener(this);
        gridView.setAdapter(imageAdapter);
        imageAdapter.setSelectChangeListener(this);
        dirNameView.setText(folderBean.getName());
        dirPopup.dismiss();
    }

    private void loadMediaStoreImages() {
        Uri mImaggeUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        // Queries JPEG and PNG rows newest first and keeps only files directly inside
        // currentDirPath.
        Cursor mCursor = mContentResolver.query(mImaggeUri, null,
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png", "image/jpg"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        while (mCursor.moveToNext()) {
            String path = mCursor.getString(mCursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            // The parent is the text before the last "/", e.g. "/sdcard/DCIM/a.jpg" gives
            // "/sdcard/DCIM".
            String parentName = path.substring(0, path.lastIndexOf("/"));
            if (parentName.equals(currentDirPath)) {
                imagePaths.add(path);
            }
        }
    }

    private void startCamera() {
        try {
            tempImageName = System.currentTimeMillis() + ".jpg";
            // The camera app is asked to write to a timestamped file in the public DCIM folder;
            // the path is kept in cameraPhotoPath for onActivityResult.
            cameraPhotoPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath()
                    + "/" + System.currentTimeMillis() + ".png";
            Logger.log(TAG, " mCurCameraPhotoPath : " + cameraPhotoPath);

            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(cameraPhotoPath)));
            startActivityForResult(cameraIntent,
                    REQUEST_CAMERA);
        } catch (Exception e) {
            // Any failure while building or starting the intent ends in a toast instead of a
            // crash.
            Toast.makeText(GalleryActivity.this, R.string.open_camera,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void returnHeadPortrait(String headPortraitPath) {
        Intent data = new Intent();
        data.putExtra("head_portrait", headPortraitPath);
        setResult(RESULT_OK, data);
        finish();
    }

    boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onDestroy() {
        // Clears the static count so the next gallery opens at zero, then releases the adapter's
        // image cache.
        resetSelectedCount();
        if (imageAdapter != null) {
            imageAdapter.clearImageCache();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the preview screen: its "datas" list replaces the shared selection, and the
        // grid redraws so its checkmarks match.
        if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && data != null) {
            GalleryAdapter.setSelected(data.getStringArrayListExtra("datas"));
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
            GalleryActivity.setSelectedCount(GalleryAdapter.getSelected().size());
            selectedCountView.setText(getString(R.string.gallery_ok) + "(" + selectedCount + "/9)");
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            if (cameraPhotoPath == null) return;
            String picPath = new String(cameraPhotoPath);
            String parentName = picPath.substring(0, picPath.lastIndexOf("/"));
            // A photo outside the shown directory makes that directory current and, after 300 ms,
            // triggers a head-portrait-mode reload with the photo placed near the front.
            if (!parentName.equals(currentDirPath)) {
                currentDirPath = parentName;
                handler.postDelayed(new PermissionReloadTask(this, picPath), 300);
            }
            // Index 1 puts the photo just after the camera placeholder at index 0.
            imagePaths.add(1, picPath);
            if (!isHeadPortrait) {
                List<String> selectedChecked = new ArrayList<>(GalleryAdapter.getSelected());
                selectedChecked.add(picPath);
                // The photo is selected only if the total stays within MAX_SELECT; e.g. 9 already
                // chosen plus this one gives 10, which shows a toast and leaves the selection
                // unchanged.
                if (selectedChecked.size() > MAX_SELECT) {
                    Toast.makeText(GalleryActivity.this, R.string.upload_num_file_decs, Toast.LENGTH_SHORT).show();
                } else {
                    GalleryAdapter.setSelected(selectedChecked);
                    GalleryActivity.setSelectedCount(GalleryAdapter.getSelected().size());
                    selectedCountView.setText(getString(R.string.gallery_ok) + "(" + selectedCount + "/9)");
                }
                imageAdapter.notifyDataSetChanged();
            } else {
                returnHeadPortrait(picPath);
            }
            // Asks the media scanner to index the file so later MediaStore queries include it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(picPath))));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSelectChanged(int selectedCount, String imagePath,
                                boolean isSelected) {
        GalleryActivity.setSelectedCount(selectedCount);
        selectedCountView.setText(getString(R.string.gallery_ok) + "(" + selectedCount + "/9)");
    }

    @Override
    public void onClick(View v) {
        // Opening the folder popup dims the window to half alpha and swaps the arrow icon;
        // PopupDismissListener reverts both.
        if (v == bottomLayout) {
            if (dirPopup != null) {
                dirPopup.setAnimationStyle(R.style.gallery_anim_popup_dir);
                dirPopup.showAsDropDown(bottomLayout, 0, 0);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .5f;
                getWindow().setAttributes(lp);
                arrowView.setImageResource(R.drawable.ic_photoicon_sel);
            }
        } else if (v == selectedCountView) {
            if (GalleryAdapter.getSelected().isEmpty()) {
                ToastUtils.show(this, R.string.toast_choose_upload_photo_error, Toast.LENGTH_SHORT);
            } else {
                // A copy of the shared selection is returned, so later changes to the shared list
                // do not alter the result.
                List<String> tempCheckedList = new ArrayList<>();
                tempCheckedList.addAll(GalleryAdapter.getSelected());
                Intent data = new Intent();
                data.putStringArrayListExtra("datas", (ArrayList<String>) tempCheckedList);
                setResult(RESULT_OK, data);
                finish();
            }

        } else if (v == backButton) {
            finish();
        }

    }

    @Override
    public void onImageClick(View view, String image_url) {
        // Real files are absolute paths and are returned directly; any other entry is the camera
        // placeholder, which asks for camera permission and opens the camera once it is granted.
        if (image_url.startsWith(("/"))) {
            returnHeadPortrait(image_url);
        } else {
            requestPermission(Manifest.permission.CAMERA);
        }
    }

    @Override
    public void hideBelowLayout() {
        Log.v(TAG, "200000002");

        // Slides down only from states 1 or 2; in state 3 the layout is already down, so repeated
        // calls add no extra offset.
        if (slideState == 1 || slideState == 2) {

            // Moves the layout 150 px down over one second, and setFillAfter keeps it there after
            // the animation ends.
            slideAnimation = new TranslateAnimation(0, 0, 0, 150);
            slideAnimation.setDuration(1000);
            slideAnimation.setFillAfter(true);

            bottomLayout.startAnimation(slideAnimation);

            slideState = 3;
        }
    }

    @Override
    public void showBelowLayout() {
        Log.v(TAG, "100000001");

        // From the initial state nothing has moved, so only the state changes; from state 3 the
        // layout slides back up by the same 150 px.
        if (slideState == 1) {
            slideState = 2;
        }
        if (slideState == 3) {

            slideAnimation = new TranslateAnimation(0, 0, 150, 0);
            slideAnimation.setDuration(1000);
            slideAnimation.setFillAfter(true);

            bottomLayout.startAnimation(slideAnimation);

            slideState = 2;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only logs presses and releases; every event still goes through the normal dispatch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG,
                        "GalleryActivity-dispatchTouchEvent-ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG,
                        "GalleryActivity-dispatchTouchEvent-ACTION_UP");
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onPermissionGranted(String permission) {

        // Storage access restores the caller's selection and then starts a normal load; camera
        // access opens the camera.
        if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            restoreSelected();
            loadImages(false, null);
        } else if (permission.equals(android.Manifest.permission.CAMERA)) {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Granted results with code 110 go to onPermissionGranted with the first requested permission.
            case PERMISSION_REQUEST_CODE:
                // Only the first permission's result is checked, and a denial does nothing.
                if (permissions.length > 0 && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[0]);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
