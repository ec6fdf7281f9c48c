/*
 * Collects feedback text, keeps its length for the remaining-count display and sends it through
 * UserService. onCreate posts a first WordCountRunnable so the counter shows before any typing,
 * and each text change stores textLength and then posts another. A submit trims the text, refuses
 * blank input or no network, cancels any earlier unfinished request and keeps the new Call so that
 * onDestroy can cancel it.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;

/**
 * 意见反馈：最多 500 字，剩余字数由 WordCountRunnable 显示，提交成功后 FeedbackCommitCallback 清空输入。
 */
public class UserCommitActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    EditText feedbackEdit;
    TextView wordCountView;
    /**
     * Character count of the whole current text, set in afterTextChanged; it is 0 until the first
     * edit.
     */
    int textLength;

    private UserService userService = new RequestBuilder<UserService>().build(RequestType.USER);

    /**
     * The most recent feedback call. It is replaced on each submit and cancelled on destroy if
     * still unfinished.
     */
    private Call request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_feedback);
        CommonUtils.bindBackButton(this);
        feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
        wordCountView = (TextView) findViewById(R.id.feedback_count);
        feedbackEdit.addTextChangedListener(this);
        findViewById(R.id.feedback_commit).setOnClickListener(this);
        handler2.post(new WordCountRunnable(this));
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so input made only of spaces or newlines counts as blank and is never sent.
        String content = feedbackEdit.getText().toString().trim();
        if (CommonUtils.isBlank(content)) {
            ToastUtils.show(this, "请输入反馈内容", Toast.LENGTH_SHORT);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.toast_check_network, Toast.LENGTH_SHORT);
            return;
        }
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        request = userService.commitFeedback(this, content, new FeedbackCommitCallback(this));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts characters, not words: typing "ab c" gives 4, and a space counts like a letter.
        textLength = s.length();
        handler2.post(new WordCountRunnable(this));
    }

    @Override
    protected void onDestroy() {
        // Cancels a submit still in progress when the screen goes away.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        super.onDestroy();
    }
}
