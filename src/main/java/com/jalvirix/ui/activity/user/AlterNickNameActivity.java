/*
 * Lets the user edit their nickname and sends it to the server through UserService, with this
 * activity acting as the response callback. initViews loads the local user with state 0, turns a
 * stored "null" nickname into empty text and fills the input. Tapping complete checks for
 * non-blank text and submits it. On a successful response the same text is written to the local
 * user row and returned to the caller as the "nickname" extra with RESULT_OK, and the screen
 * finishes. The single request field is cancelled before each new submit and in onDestroy.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.net.ApiCallbacks.ResponseCallback;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.net.UserService;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “用户”页面：修改昵称
 */
public class AlterNickNameActivity extends BaseActivity implements View.OnClickListener,
        ResponseCallback {

    private static final String TAG8 = "AlterNickNameActivity";

    private UserService userService = new RequestBuilder<UserService>().build(RequestType.USER);

    /**
     * 修改昵称URL
     */
    private static final String NICKNAME_URL = AppConstants.NICKNAME_URL;

    EditText nickNameInput;

    ImageButton clearButton;

    String nickName;

    boolean changed;

    int nickNameMaxLength;

    /**
     * Matches one or more CJK ideographs (U+4E00 to U+9FA5), ASCII letters, digits or middle dots;
     * a nickname containing a space or an underscore does not match.
     */
    Pattern nickNamePattern = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9\\·]+$");

    private Call request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_alternickname);
        initViews();
    }

    private void initViews() {
        nickNameInput = (EditText) findViewById(R.id.txt_phone_num);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_complete).setOnClickListener(this);
        clearButton=((ImageButton) findViewById(R.id.ib_clear));
        clearButton.setOnClickListener(this);
        nickNameInput.setOnClickListener(this);
        nickNameInput.addTextChangedListener(new NickNameTextWatcher(this));
        // 获取数据库当前用户
        UserInfo userInfo = UserDao.findFirstByState0(this);
        // 如果用户信息栏-昵称为null,替换为“”
        if (userInfo.nickName.equals("null")) {
            // A nickname stored as the text "null" is shown as empty, and the corrected row is
            // saved back before the input is filled.
            userInfo.nickName = "";
        }
        // 保存数据库
        UserDao.update(this, userInfo, new String[0]);
        nickNameInput.setText(userInfo.nickName);
        try {
            // Puts the caret after the loaded text so typing appends to it.
            nickNameInput.setSelection(nickNameInput.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求网络：修改昵称
     */
    private void submitNickName() {
        showLoadingDialog(this);
        cancelRequest();
        // The text is read here rather than passed in, so what is sent is what the input shows
        // when complete is tapped.
        String nickName = nickNameInput.getText().toString();
        request = userService.updateNickName(this,nickName,this);
    }

    /**
     * 判断请求成功失败
     */
    private boolean isSuccess(String responseStr) throws IOException {
        return JsonUtils.isSuccess(responseStr);
    }

    /**
     * 保存用户昵称到数据库
     */
    private void saveNickName(String nickName) {
        UserInfo userInfo = UserDao.findFirstByState0(this);
        // Writes into the row found with state 0, the same row initViews loaded and displayed.
        userInfo.setNickName(nickName);
        UserDao.update(this, userInfo, new String[0]);
    }

    /**
     * 数据回传：昵称信息
     */
    private void setResultNickName(String nickName) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("nickname", nickName);
        // The screen that started this one for a result can read the new nickname from the
        // "nickname" extra.
        setResult(RESULT_OK, resultIntent);
    }

    /**
     * 解析请求成功后的返回值：JSONObject(data)
     */
    private JSONObject parseResponse(String responseStr) {
        return JsonUtils.parse(responseStr);
    }

    private void cancelRequest() {
        if (request!=null&&!request.isCanceled()) {
            request.cancel();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_complete:
                String nickname = nickNameInput.getText().toString();

                // Blank input stops here, so the server is never asked to set an empty nickname.
                if (CommonUtils.isBlank(nickname)) {
                    ToastUtils.show(this,
                            R.string.nickname_not_null,
                            Toast.LENGTH_SHORT);
                    return;
                }
                checkNetwork();
                submitNickName();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.ib_clear:
                // Clearing only empties the input; nothing is saved until a submit succeeds.
                nickNameInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 检查当前网络是否可用
     */
    private void checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(
                    this, R.string.toast_check_network, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.log(TAG8, " onFailure : " + call.toString());
        // On a transport failure only the loading dialog is hidden, and the input keeps its text
        // so the user can tap complete again.
        hideLoadingDialog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Logger.log(TAG8, " onResponse : " + response.toString());
        JSONObject json;
        // The body is read once into a string, because an OkHttp response body can be consumed
        // only once. Both the JSON parse and the success check then work from that string.
        String responseStr=response.body().string();
        Logger.log(TAG8, "修改昵称返回实体为＝" + responseStr);
        try {
            json = new JSONObject(responseStr);
            if (isSuccess(responseStr)) {
                hideLoadingDialog();
                // 保存昵称到数据库
                String nickName = nickNameInput.getText().toString();
                // The saved and returned nickname is read again from the input, which still holds
                // the submitted text unless it was edited while the request ran.
                saveNickName(nickName);
                // 设置返回值
                setResultNickName(nickName);
                // 页面销毁结束
                finish();
            } else {
                // 失败处理：未被统一处理时提示错误文字
                if (!handleErrorResponse(responseStr)) {
                    // Used only when the shared error handling does not take the response; a
                    // missing "msg" field throws JSONException, which is just printed.
                    String msg = json.getString("msg");
                    showMessage(this, msg, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
