/*
 * Lets the user crop and rotate a picture for a family member's headshot, then uploads the cropped
 * file and stores the member record the server returns. The image path and the FamilyMember arrive
 * as the "data" and "family" intent extras; initViews decodes the file and hands it to a CropImage
 * bound to the CropImageView. Pressing OK saves the crop locally, keeps its path in croppedPath
 * and starts an upload whose Call is held in uploadCall, so a later upload or onDestroy can cancel
 * it. The activity is its own upload callback: on success it updates the local databases, posts a
 * family-changed event and finishes with the cropped path as its result.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ab.view.cropimage.CropImage;
import com.ab.view.cropimage.CropImageView;
import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.BitmapUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 裁剪给亲友用的
 */
public class CropImageForFriendActivity extends BaseActivity implements
		View.OnClickListener, ApiCallbacks.ResponseCallback {
	private static final String TAG16 = "CropImageForFriendActiv";
	public static final int REQUEST_CODE_CROP = 1;
	 private CropImageView cropImageView;
	 private Bitmap bitmap;
	 private CropImage cropImage;
	 private Button okButton, cancelButton, rotateLeftButton, rotateRightButton;
	 public int screenWidth = 0;
	 public int screenHeight = 0;
	 private String imagePath = "CropImageForFriendActivity";
	 /**
	  * Handed to each CropImage built in showBitmap.
	  */
	 private Handler handler10 = new CropImageForFriendHandler(this);
	 private Call uploadCall;//上传头像call
	 private FamilyMember family;
	 /**
	  * Path of the last saved crop; onResponse returns it to the caller, so it is set before the
	  * upload starts.
	  */
	 String croppedPath;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.crop_image);
		initViews();

	}

	@Override
	protected void onStop() {
		super.onStop();

		if (bitmap != null) {
			bitmap = null;
		}
	}

	// 初始化视图控件
	private void initViews() {
		initScreenSize();
		imagePath = getIntent().getStringExtra("data");
		// The member must be present, since buildUploadParams reads its id and onResponse copies
		// its userId.
		family = (FamilyMember) getIntent().getSerializableExtra("family");

		Logger.debug(TAG16, "将要进行裁剪的图片的路径是 = " + imagePath);
		cropImageView = (CropImageView) findViewById(R.id.crop_image);
		okButton = (Button) findViewById(R.id.okBtn);
		cancelButton = (Button) findViewById(R.id.cancelBtn);
		rotateLeftButton = (Button) findViewById(R.id.rotateLeft);
		rotateRightButton = (Button) findViewById(R.id.rotateRight);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		rotateLeftButton.setOnClickListener(this);
		rotateRightButton.setOnClickListener(this);

		// A null bitmap and any exception from decoding end the same way, with a short "image not
		// found" toast and finish, so showBitmap only runs with a decoded image.
		File path = new File(imagePath);
		try {
			bitmap = BitmapUtils.decodeFile(path, 1, 500, 500);
			if (bitmap == null) {
				Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
				finish();
			} else
				showBitmap(bitmap);
		} catch (Exception e) {

			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	// 初始化宽度和高度
	private void initScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
	}

	// 显示图片
	private void showBitmap(Bitmap bitmap) {
		// The view is cleared and a fresh CropImage is built on each call, so cropImage always
		// works on the bitmap shown last.
		cropImageView.clear();

		cropImageView.setImageBitmap(bitmap);
		cropImageView.setImageBitmapResetBase(bitmap, true);
		cropImage = new CropImage(this, cropImageView, handler10);
		cropImage.crop(bitmap);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotateLeft:
			// Left rotation is passed as 270 degrees rather than a negative angle; the right
			// button passes 90.
			cropImage.startRotate(270.0F);
			break;
		case R.id.cancelBtn:
			finish();
			break;
		case R.id.okBtn:
			// The crop is saved before the network check, so with no network the file stays on
			// disk, nothing is uploaded and the screen stays open.
			String path = cropImage.saveToLocal(cropImage.cropAndSave());
			croppedPath = path;
			Logger.info(TAG16, "裁剪后图片的路径是 = " + croppedPath);
			if (!NetworkUtils.isNetworkAvailable(this)) {
				ToastUtils.show(this, R.string.toast_check_network,
						Toast.LENGTH_SHORT);
				return;
			}
			uploadAvatar(new File(croppedPath));
			break;
		case R.id.rotateRight:
			cropImage.startRotate(90.0F);
			break;
		}
	}
	/**
	 * Returns the cropped path under the same "data" key this activity reads its input path from.
	 */
	private void setResultPath(String path) {
		Intent intent = new Intent();
		intent.putExtra("data", path);
		setResult(RESULT_OK, intent);
	}
	
	private void uploadAvatar(File file) {
		showLoadingDialog(this);
		try {
			// Cancelling first keeps an earlier, unfinished upload from also reporting back to
			// this screen.
			cancelUpload();
			Logger.debug(TAG16, file.getName());
			String path=file.getAbsolutePath();
			// The upload name is the file name without its extension, e.g. /sdcard/x/crop_7.jpg
			// gives crop_7; a path with no dot makes substring throw, and the catch only prints
			// the trace.
			String filename=path.substring(
					path.lastIndexOf("/")+1,
					path.lastIndexOf("."));
			uploadCall = ApiCallbacks.uploadFile(
					AppConstants.UPLOAD_FAMILY_HEADSHOT_URL, buildUploadParams(),
					file, filename,CropImageForFriendActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private UserInfo getCurrentUser() {
		return UserDao.findFirstByState0(this);
	}

	private void updateFamilyHeadshot(String result) {
		JSONObject jsonObject = JsonUtils.parse(result);
		Logger.debug(TAG16, "上传亲友头像返回=" + jsonObject);
		String headshotUrl = jsonObject.optString("data");
		family.headshotUrl = headshotUrl;
		FamilyDao.update(this, family, new String[0]);
	}

	@Override
	public void onFailure(Call call, IOException e) {
		// A transport failure only logs and closes the loading dialog; the OK button still works,
		// so the user can try again.
		Logger.debug(TAG16, " onFailure : " + call.toString());
        hideLoadingDialog();
	}

	@Override
	public void onResponse(Call call, Response response)
			throws IOException {
		hideLoadingDialog();
		Logger.debug(TAG16, " onResponse : " + response.toString());
		// The body is read once into result and reused below, because an OkHttp response body can
		// be consumed only a single time.
		String result = response.body().string();
		Logger.debug(TAG16, "上传亲友头像返回实体为＝" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Both the HTTP status and JsonUtils.isSuccess must pass; otherwise
			// handleErrorResponse gets the first chance, and the server's "msg" is shown only if
			// it returns false.
			if (response.isSuccessful() && isResponseOk(result)) {
				FamilyMember f = JsonUtils.parseFamilyMember(jsonObject
						.optJSONObject("data"));
				// The parsed member takes its userId from the member passed in before it is
				// written back.
				f.userId = family.userId;
				FamilyDao.update(this, f, new String[0]);
				UserInfo p = UserDao.findFirstByState0(this);
				// When isRegBySelf is 1 the new headshot URL is also copied onto the current user
				// record (state 0), updating just the headshoturl column.
				if (f.isRegBySelf == 1) {
					p.headshotUrl = f.headshotUrl;
					UserDao.update(this, p, 
							"headshoturl");
				}
				EventBus.getInstance().notifyFamilyChanged(true, f);
				setResultPath(croppedPath);
				finish();

			} else {
				if (!handleErrorResponse(result)) {
					showMessage(CropImageForFriendActivity.this,
							  jsonObject
							.getString("msg"), true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
	}
	/**
	 * Form fields for the upload: the current user's uid and ticket plus the member's id as riid;
	 * it expects a user with state 0 to exist.
	 */
	private HashMap buildUploadParams() {	
		UserInfo currentUser =UserDao.findFirstByState0(this);
		String uid = currentUser.getUid();
		String ticket = currentUser.getTicket();
		HashMap params = new HashMap<>();
		params.put("uid", uid);
		params.put("ticket", ticket);
		params.put("riid", String.valueOf(family.id));
		return params;
	}
	private void cancelUpload() {
		if (uploadCall != null && !uploadCall.isCanceled()) {
			uploadCall.cancel();
		}
	}
	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy keeps an in-flight upload from calling back into a
		// destroyed activity.
		cancelUpload();
		super.onDestroy();
	}
	private boolean isResponseOk(String result) throws IOException {
		return JsonUtils.isSuccess(result);
	}
	
}
