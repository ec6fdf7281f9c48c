/*
 * Collects a star rating, an anonymous flag and free text for the record whose id arrives as the
 * "recordId" intent extra, and posts them through the registration ApiCall. The activity is its
 * own TextWatcher: beforeTextChanged snapshots the text and cursor, onTextChanged restores that
 * snapshot when the new text no longer fully matches contentPattern, and afterTextChanged removes
 * input once the earlier text was over 200 characters. onClick validates the form and calls
 * submitComment. That request is kept in currentCall so it can be cancelled on resubmit or
 * destroy, and onResponse reports the outcome.
 */
package com.jalvirix.ui.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.jalvirix.R;
import com.jalvirix.net.ApiCall;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.ui.base.BaseActivity;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        ApiCallbacks.ResponseCallback {
    private final static String TAG = "CommentActivity";

    private int textLength;
    /**
     * Snapshot taken in beforeTextChanged: afterTextChanged checks its length, while lastText and
     * lastCursorPos are what onTextChanged restores.
     */
    private CharSequence previousText;
    private String lastText;
    private int lastCursorPos;
    /**
     * True while setText is restoring lastText, so the nested watcher callbacks that setText
     * triggers neither overwrite the snapshot nor run the check again.
     */
    private boolean revertingText;

    private RatingBar ratingBar;
    private EditText commentEdit;
    private CheckBox anonymousBox;
    /**
     * Every character must belong, since matches() tests the whole text: ASCII word characters,
     * digits, CJK ideographs U+4E00 to U+9FFF, full- and half-width comma, period and exclamation
     * mark, and space.
     */
    private Pattern contentPattern = Pattern.compile("[\\w\\d\\u4e00-\\u9fff\\，\\。\\！\\,\\.\\!\\ ]+");

    private Call currentCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initViews();
    }

    /**
     * Read from the intent on each call; getStringExtra gives null when no recordId extra was
     * passed.
     */
    private String getRecordId() {
        return getIntent().getStringExtra("recordId");
    }

    private void initViews() {
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        commentEdit = (EditText) findViewById(R.id.edt_comment);
        anonymousBox = (CheckBox) findViewById(R.id.checkBox);
        commentEdit.addTextChangedListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    /**
     * The loading dialog appears first, then any earlier call is cancelled so a second tap
     * replaces the pending submission; the result comes back to this activity's onFailure or
     * onResponse.
     */
    private void submitComment(String recordId, String anonymous, String level, String content) {
        showLoadingDialog(this);
        cancelRequest();
        ApiCall requestCall = (ApiCall) new RequestBuilder<>().setType(RequestType.REGISTRATION);
        currentCall = requestCall.submit(this, recordId, anonymous, level, content, this);
    }

    private void cancelRequest() {
        if (currentCall != null && !currentCall.isCanceled()) {
            currentCall.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // During a revert the snapshot is left alone so it still holds the last accepted text and
        // cursor.
        if (!revertingText) {
            lastCursorPos = commentEdit.getSelectionEnd();
            lastText = s.toString();
            previousText = s;
        }
        Logger.log(TAG, "beforeTextChanged :  s : " + s + " start : " + start + " before :  count : " + before
                        + " cur pos : " + lastCursorPos);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.log(TAG, "onTextChanged :  s : " + s + " start : " + start + " before : " + before + " count : " + count);
        // Restore the previous text when the input contains characters that are not allowed
        if (!revertingText) {
            // Only changes that insert characters (count >= 1) are checked. Example: typing "@"
            // after "ok" gives "ok@", which fails the pattern, so the text goes back to "ok" and
            // the cursor to its saved position.
            if (count >= 1) {
                if (!contentPattern.matcher(s.toString()).matches()) {
                    // Set before setText because setText fires this watcher again at once; that
                    // nested onTextChanged takes the else branch and clears the flag.
                    revertingText = true;
                    commentEdit.setText(lastText);
                    commentEdit.setSelection(lastCursorPos);
                    commentEdit.invalidate();
                }
            }
        } else {
            revertingText = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no selection the two are equal, so the range below is the single character before
        // the cursor.
        int selStart = commentEdit.getSelectionStart();
        int selEnd = commentEdit.getSelectionEnd();
        // Drop the character before the cursor once the text is longer than 200 characters
        if (previousText.length() > 200 && selStart > 0) {
            s.delete(selStart - 1, selEnd);
            commentEdit.setText(s);
            commentEdit.setSelection(commentEdit.length());
        }

        textLength = s.length();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_submit) {
            // The rating is truncated, so 2.5 stars sends 2 and anything under one star counts as
            // 0 and is rejected below.
            int level = (int) ratingBar.getRating();
            int anonymous = anonymousBox.isChecked() ? 1 : 0;
            String recordId = getRecordId();
            String content = commentEdit.getText().toString();
            if (level == 0) {
                showToast(this, R.string.comment_level_toast, false);
                return;
            }
            if (TextUtils.isEmpty(content)) {
                showToast(this, R.string.comment_content_toast, false);
                return;
            }
            // Every value goes as a string: anonymous as "1" or "0", level as the truncated star
            // count.
            submitComment(recordId, String.valueOf(anonymous), String.valueOf(level), content);
        } else if (v.getId() == R.id.backBtn) {
            finish();
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Only the dialog is dismissed; no message is shown and the form stays open for another
        // try.
        hideLoadingDialog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        hideLoadingDialog();
        // The body is read once into result, which serves both the success check and the error
        // message.
        String result = response.body().string();
        Logger.log(TAG, " onResponse : " + result);
        // Success needs both an HTTP 2xx status and JsonUtils.isSuccess on the body.
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
            showToast(this, R.string.comment_successfully, false);
            String recordId = getRecordId();
            Intent intent = getIntent();
            // The caller gets the same intent back, with recordId put again, under result code
            // 7008.
            intent.putExtra("recordId", recordId);
            setResult(7008, intent);
            // The follow-up is posted to handler2 as a task holding this activity rather than run
            // inside the network callback.
            handler2.post(new FinishCommentTask(this));
        } else {
            // handleErrorResponse goes first; only when it returns false is the body's "msg"
            // shown, or an empty message if the body does not parse.
            boolean handled = handleErrorResponse(result);
            if (!handled) {
                JSONObject jsonObject = JsonUtils.parse(result);
                String msg = jsonObject != null ? jsonObject.optString("msg") : "";
                showMessage(this, msg, true);
            }
        }
    }
}
