/*
 * Shows the stored user's avatar, nickname and phone, and lets the user change the avatar or the
 * nickname. The avatar takes two result round trips: GalleryActivity returns a path under
 * "head_portrait", that path goes to CropImageActivity as "data", and the cropped path it returns
 * is drawn into the avatar view. The profile is read again from UserDao in every onResume, so
 * changes stored while another screen was on top show on return.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.gallery.activity.GalleryActivity;

/**
 * 个人信息：头像（相册 -> 裁剪上传）、昵称、手机号。返回时以 "nickname" 交回当前昵称。
 */
public class UserInfoManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which screen answered; they only need to differ
     * from one another.
     */
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP = 102;
    private static final int REQUEST_NICKNAME = 103;

    private ImageView avatarView;
    private TextView nicknameView, phoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_info_manager);
        avatarView = (ImageView) findViewById(R.id.userinfo_avatar);
        nicknameView = (TextView) findViewById(R.id.userinfo_nickname);
        phoneView = (TextView) findViewById(R.id.userinfo_phone);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.userinfo_avatar_row).setOnClickListener(this);
        findViewById(R.id.userinfo_nickname_row).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserInfo user = UserDao.findFirstByState0(this);
        // With no matching user row, the views keep whatever they showed before.
        if (user != null) {
            CommonUtils.displayImage(user.headshotUrl, avatarView);
            // A blank nickname shows the "unset" text instead of an empty row.
            nicknameView.setText(CommonUtils.isBlank(user.nickName) ? getString(R.string.a2_userinfo_unset) : user.nickName);
            phoneView.setText(user.phone);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backBtn) {
            finish();
        } else if (id == R.id.userinfo_avatar_row) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("head_portrait", true);
            // SINGLE_TOP reuses a gallery that is already on top instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQUEST_PICK);
        } else if (id == R.id.userinfo_nickname_row) {
            startActivityForResult(new Intent(this, AlterNickNameActivity.class), REQUEST_NICKNAME);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results change nothing, so backing out of the gallery or the cropper
        // leaves the screen as it was. A nickname result needs no handling because onResume reads
        // the stored name again.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK) {
            String path = data.getStringExtra("head_portrait");
            // An empty path ends the chain here, so the cropper is opened only when the gallery
            // returned a path.
            if (!TextUtils.isEmpty(path)) {
                Intent intent = new Intent(this, CropImageActivity.class);
                intent.putExtra("data", path);
                startActivityForResult(intent, REQUEST_CROP);
            }
        } else if (requestCode == REQUEST_CROP) {
            String path = data.getStringExtra("data");
            if (!TextUtils.isEmpty(path)) {
                // Draws the cropped file at the returned path into the avatar view.
                avatarView.setImageBitmap(CommonUtils.loadGalleryBitmap(path, avatarView));
            }
        }
    }

    @Override
    public void finish() {
        // Overriding finish means every exit, through the back button or system back, hands the
        // stored nickname back; it is null when there is no user row.
        UserInfo user = UserDao.findFirstByState0(this);
        Intent data = new Intent();
        // The stored nickname is sent, not the text view's content, so the "unset" placeholder
        // never reaches the caller.
        data.putExtra("nickname", user == null ? null : user.nickName);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
