/*
 * Keeps the nickname field matching nickNamePattern by reverting any insertion that breaks it. It
 * also shows the clear button only while the field has text. The activity's changed flag marks a
 * revert in progress, so the text events raised by the watcher's own setText do not take a new
 * snapshot or trigger another revert.
 */
package com.jalvirix.ui.activity.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.jalvirix.common.utils.CommonUtils;

import java.util.regex.Matcher;

class NickNameTextWatcher implements TextWatcher {

  final AlterNickNameActivity nickNameActivity;

  NickNameTextWatcher(AlterNickNameActivity nickNameActivity) {
    this.nickNameActivity = nickNameActivity;
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    if (!nickNameActivity.changed) {
      // The snapshot is taken before each user edit. For example, "ab" with the cursor at 2 stores
      // 2 and "ab", ready for a revert.
      nickNameActivity.nickNameMaxLength = nickNameActivity.nickNameInput.getSelectionEnd();
      nickNameActivity.nickName = s.toString();
    }
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    if (!nickNameActivity.changed) {
      // Only edits that add characters are checked; deletions are never reverted.
      if (count >= 1) {
        String str = s.toString();
        Matcher m = nickNameActivity.nickNamePattern.matcher(str);
        if (!m.matches()) {
          // The flag is set before setText, because setText fires this watcher again. That nested
          // event then sees changed and resets it instead of checking again.
          nickNameActivity.changed = true;
          nickNameActivity.nickNameInput.setText(nickNameActivity.nickName);
          // Restores the cursor to where it stood before the rejected insertion.
          nickNameActivity.nickNameInput.setSelection(nickNameActivity.nickNameMaxLength);
          nickNameActivity.nickNameInput.invalidate();
        }
      }
    } else {
      nickNameActivity.changed = false;
    }
  }

  @Override public void afterTextChanged(Editable s) {
    // This runs after every change, including a revert, so the clear button tracks what the field
    // ends up holding.
    if (CommonUtils.isBlank(nickNameActivity.nickNameInput.getText())) {
      nickNameActivity.clearButton.setVisibility(View.GONE);
    } else {
      nickNameActivity.clearButton.setVisibility(View.VISIBLE);
    }
  }
}
