/*
 * Lets the user crop a picture whose path comes in the "data" extra, upload it as the headshot,
 * and return the stored URL to the caller. The file is decoded to a bitmap bounded at 500x500 and
 * handed to CropImage. The OK button saves the crop locally and, when the network is available,
 * uploads it with the uid and ticket of the state-0 user. A successful reply stores the URL on the
 * user and on the self-registered Family row, notifies EventBus, sets the result and finishes. One
 * upload call is kept, cancelled before a new one and on destroy.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ab.view.cropimage.CropImage;
import com.ab.view.cropimage.CropImageView;
import com.jalvirix.R;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.BitmapUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CropImageActivity extends BaseActivity implements View.OnClickListener,ApiCallbacks.ResponseCallback{

    private CropImageView cropView;//截图控件
    private Button okButton, cancelButton, rotateLeftButton, rotateRightButton; //确定、取消、向左旋转、向右旋转
    private Bitmap bitmap; // 要操作的bitmap
    private CropImage cropper;
    public int screenWidth = 0;
    public int screenHeight = 0;

    /**
     * Replaced by the "data" extra when loading, and later by the path of the saved crop.
     */
    private String imagePath = "CropImageActivity"; // 照片地址
    private static final String TAG = "CropImageActivity";

    public static final int REQUEST_CROP = 1;

    /**
     * 裁剪完成后从这里回调
     */
    private Handler cropHandler = new CropImageHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        loadImageFromIntent();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if(bitmap!=null){
            bitmap = null;
        }
    }

    /**
     * 从intent中获取图片地址
     *
     */
    private void loadImageFromIntent() {
        measureScreen();
        imagePath = getIntent().getStringExtra("data");
        Log.d(TAG,"将要进行裁剪的图片的路径是 = " + imagePath);
        cropView = (CropImageView) findViewById(R.id.crop_image);
        okButton = (Button) findViewById(R.id.okBtn);
        cancelButton = (Button) findViewById(R.id.cancelBtn);
        rotateLeftButton = (Button) findViewById(R.id.rotateLeft);
        rotateRightButton = (Button) findViewById(R.id.rotateRight);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);
        // 获取原图对应的bitmap
        File imageFile = new File(imagePath);
        try {
            // A null bitmap and an exception both show the not-found toast and finish, so the crop
            // frame never starts without an image.
            bitmap = BitmapUtils.decodeFile(imageFile, 1, 500, 500);
            if(bitmap == null){
                Toast.makeText(this, R.string.nofind_picture, Toast.LENGTH_SHORT).show();
                this.finish();
            } else {
                // 显示裁剪框
                showCropImage(bitmap);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.nofind_picture, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * 测量屏幕的宽和高
     */
    private void measureScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * 显示裁剪框
     * @param mbitmap
     */
    private void showCropImage(Bitmap mbitmap) {
        cropView.clear();
        cropView.setImageBitmap(mbitmap);
        cropView.setImageBitmapResetBase(mbitmap, true);
        cropper = new CropImage(this, cropView, cropHandler);
        cropper.crop(mbitmap);// 开启裁剪
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okBtn:
                // cropAndSave returns the cropped bitmap; saveToLocal writes it and returns the
                // file path that is then uploaded.
                Bitmap mbitmap = cropper.cropAndSave();
                imagePath = cropper.saveToLocal(mbitmap);
                Log.i(TAG, "裁剪后图片的路径是 = " + imagePath);
                if(!NetworkUtils.isNetworkAvailable(CropImageActivity.this)) {
                    ToastUtils.show(CropImageActivity.this, R.string.toast_check_network, Toast.LENGTH_SHORT);
                } else {
                    uploadAvatar(new File(imagePath));
                }
                break;

            case R.id.rotateLeft:
                // Rotation is given in degrees: 270 turns left and 90 turns right.
                cropper.startRotate(270);
                break;

            case R.id.rotateRight:
                cropper.startRotate(90);
                break;

            case R.id.cancelBtn:
                finish();
                break;
        }
    }

    /**
     * Only sets the result; the caller finishes the activity afterwards.
     */
    private void returnImagePath(String path) {
        Intent intent = new Intent();
        intent.putExtra("data", path);
        setResult(RESULT_OK, intent);
    }
    /**
     * 上传照片
     */
    private Call uploadCall;
    private void uploadAvatar(File file) {
        showLoadingDialog(this);
        try {
            // Any earlier upload is cancelled first so only one reply reaches onResponse.
            cancelUpload();

            final String filePath = file.getAbsolutePath();
            // The upload name is the file name without its extension, for example "/x/crop_12.jpg"
            // gives "crop_12"; a path with no dot makes substring throw, which the catch below
            // prints.
            final String pictureName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));

            uploadCall = ApiCallbacks.uploadFile(AppConstants.UPLOAD_HEADSHOT_URL, buildUploadParams(), file, pictureName, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private UserInfo getCurrentUser() {
        return UserDao.findFirstByState0(this);
    }

    private boolean isSuccessResponse(String string) throws IOException {
        if (JsonUtils.isSuccess(string)) {
            return true;
        }
        return false;
    }

    /**
     * 保存照片地址
     *
     * @param saveData
     */
    private void saveHeadShotUrl(String saveData) {
        UserInfo user = getCurrentUser();
        user.headshotUrl = saveData;
        UserDao.update(this, user, "headshoturl");
    }

    private void onAvatarUploaded(String responseBody) {
        UserInfo user = getCurrentUser();
        FamilyMember myself = FamilyDao.query(this, "userID='"+user.uid+"' AND isregbyself='1'",null,false);

        // 防止同样的头像上传多次导致完善度增加
        if(null != myself && user.headshotUrl.endsWith("icon.png")) {
            String completion = myself.infoCompletion;
            int progress = Integer.parseInt(completion.substring(0, completion.length() - 1));
            progress = progress + 10;
            myself.infoCompletion = progress + "%";
        }

        JSONObject jsonObject = JsonUtils.parse(responseBody);
        Logger.debug(TAG, "上传个人头像返回=" + jsonObject);
        String saveData = jsonObject.optString("data");
        Logger.debug(TAG, " saveData : " + saveData);
        // The server's "data" field is the stored headshot URL; it replaces the local path on the
        // user row.
        user.headshotUrl = saveData;
        UserDao.update(this, user, "headshoturl");

        // The Family row is updated only when a self-registered member exists.
        if (null != myself) {
            myself.headshotUrl = saveData;
            FamilyDao.update(this,myself, new String[0]);
            EventBus.getInstance().notifyFamilyChanged(true, myself);
        }
    }

    /**
     * The uid and ticket of the state-0 user go with the file as form fields.
     */
    private HashMap buildUploadParams() {
        UserInfo user = UserDao.findFirstByState0(this);

        final String uid = user.getUid();
        final String ticket = user.getTicket();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("ticket", ticket);
        return map;
    }

    private void cancelUpload() {
        if (uploadCall != null && !uploadCall.isCanceled()) {
            uploadCall.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        cancelUpload();
        super.onDestroy();
    }



    @Override
    public void onFailure(Call call, IOException e) {
        // A failure only hides the dialog; no message is shown and the screen stays open.
        hideLoadingDialog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        hideLoadingDialog();
        final String responseBody = response.body().string();
        Logger.debug(TAG, "上传个人头像返回实体为＝" + responseBody);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBody);
            // The body is parsed before the success check, so a non-JSON reply throws
            // JSONException, which is only printed.
            if (response.isSuccessful() && isSuccessResponse(responseBody)) {
                onAvatarUploaded(responseBody);
                // Re-reads the user row so the returned path is the URL just saved by
                // onAvatarUploaded.
                String filepath = UserDao.findFirstByState0(CropImageActivity.this).headshotUrl;

                returnImagePath(filepath);
                finish();
            } else if (!handleErrorResponse(responseBody)) {
                showMessage(this, jsonObject.getString("msg"), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
