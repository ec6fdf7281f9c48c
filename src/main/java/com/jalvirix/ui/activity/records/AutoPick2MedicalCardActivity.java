/*
 * Lets the user pick or type a hospital or department name and returns it to the caller as the
 * "result" extra. The intent's "extra" text selects the mode and becomes the title, and
 * AutoPick2MedicalCardLoadTask runs on a background thread to load options. Each accepted edit is
 * checked against namePattern, copied into the header row and used to filter the list. Each
 * accepted edit is also followed 150 ms later by an AutoPick2MedicalCardEmptyTask on the handler.
 * The text watcher callbacks share previousText, previousCursor and suppressChange so that
 * rejected input can be rolled back.
 */
package com.jalvirix.ui.activity.records;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.ui.adapter.SearchableArrayAdapter;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoPick2MedicalCardActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "AutoPick2MedicalCardActivity";

    private final static int MIN_INPUT_LENGTH = 3;

    private final static int MODE_HOSPITAL = 0;
    private final static int MODE_DEPARTMENT = 1;

    private EditText autoEdit;

    ListView listView;
    RelativeLayout headerLayout;
    private TextView itemText;

    SearchableArrayAdapter<String> adapter;     //自定义的Adapter

    private CharSequence extra;

    /**
     * Set just before a rollback setText, so the nested onTextChanged that call triggers clears
     * the flag and skips validation and filtering of the restored text.
     */
    private boolean suppressChange;

    /**
     * The text and the cursor end from before each user edit, restored when that edit is rejected.
     */
    private String previousText;
    private int previousCursor;

    /**
     * Applies to the whole string: one or more CJK ideographs in U+4E00 to U+9FA5, ASCII letters,
     * digits or the middle dot. "协和Hospital1" passes, while anything containing a space or other
     * punctuation fails.
     */
    private Pattern namePattern = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9\\·]+$");

    private List<String> items = new ArrayList<String>();
    List<String> suggestions = new ArrayList<String>();

    List<Set<String>> selectionSets = new ArrayList<Set<String>>();

    int mode = MODE_HOSPITAL;

    Handler handler = new AutoPick2MedicalCardHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_choice_hospital);
        mode = readMode();
        initViews();
        loadOptions();
        super.onCreate(savedInstanceState);
    }

    /**
     * Any extra other than the pick_hospital string selects department mode, not only the
     * department string; the raw extra is kept for the title.
     */
    private int readMode() {
        extra = getIntent().getCharSequenceExtra("extra");
        return extra.equals(getString(R.string.pick_hospital)) ? MODE_HOSPITAL : MODE_DEPARTMENT;
        //判读启动医院拾取器(MODE_HOSPITAL)，还是科室拾取器(MODE_DEPARTMENT)
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.title);
        autoEdit = (EditText) findViewById(R.id.tv_auto);
        listView = (ListView) findViewById(R.id.list);
        headerLayout = (RelativeLayout) findViewById(R.id.layout_header);
        itemText = (TextView) findViewById(R.id.item_tv);

        adapter = new SearchableArrayAdapter<String>(this, R.layout.auto_adapter_list_item, items, 10);

        autoEdit.addTextChangedListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        headerLayout.setOnClickListener(this);

        //根据引导不同，转到相应的选择列表   医院|科室
        if (mode == MODE_HOSPITAL) {
            autoEdit.setHint(R.string.toast_input_hospital_error);
        } else {
            autoEdit.setHint(R.string.toast_input_department_error);
        }
        titleText.setText(extra);

        findViewById(R.id.btn_clear).setOnClickListener(this);      //清除按钮
        findViewById(R.id.backBtn).setOnClickListener(this);        //返回按钮

    }

    public void loadOptions() {
        Thread thread = new Thread(new AutoPick2MedicalCardLoadTask(this));
        thread.start();
    }

    /**
     * Returns the chosen text with RESULT_OK under "result" and closes the picker.
     */
    private void returnSelection(CharSequence selection) {      //返回选中值
        Intent intent = new Intent();
        intent.putExtra("result", selection);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_clear) {
            autoEdit.setText("");
        } else if (v.getId() == R.id.backBtn) {
            finish();
        } else if (v.getId() == R.id.layout_header) {             // 判断医院名称是否合理
            // Typed text from the header row is accepted only at 2 to 20 characters inclusive; a
            // single character shows the current mode's name error toast and the picker stays
            // open.
            String name = itemText.getText().toString();
            if (name.length() < 2 || name.length() > 20) {
                if (mode == MODE_HOSPITAL) {
                    ToastUtils.show(this, R.string.toast_hospital_name_error, Toast.LENGTH_SHORT);
                } else if (mode == MODE_DEPARTMENT) {
                    ToastUtils.show(this, R.string.toast_department_name_error, Toast.LENGTH_SHORT);
                }
                return;
            }
            returnSelection(itemText.getText().toString());
        }
    }                                     //输入框下方文字，点击后返回

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {      // 点击医院 返回医院
        // Read through the list's adapter because the position refers to the rows currently shown,
        // which filtering may have reduced.
        String found = (String) parent.getAdapter().getItem(position);
        returnSelection(found);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Skipped during a rollback so that the saved state remains the last accepted text.
        if (!suppressChange) {
            previousCursor = autoEdit.getSelectionEnd();
            previousText = s.toString();
        }

        Logger.debug(TAG, "beforeTextChanged :  s : " + s + " start : " + start + " before :  count : " + count + " cur pos : " + previousCursor);
    }                                                                    // 编辑框变化前

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.debug(TAG, "onTextChanged :  s : " + s + " start : " + start + " before : " + before + " count : " + count);
        if (!suppressChange) {

            // Validation runs only when characters were inserted. Pure deletions are always
            // accepted, so the field can be emptied even though the pattern needs at least one
            // character.
            if (count >= 1) {
                String text = s.toString();
                Matcher matcher = namePattern.matcher(text);
                // Rejection example: the field holds "协和" and the user types "#", so the whole
                // text fails and the previous text and cursor are restored. The setText below
                // re-enters the watcher, which clears the flag, and this call then continues with
                // the restored text.
                if (!matcher.matches()) {
                    suppressChange = true;

                    // 不可输入的字符直接不显示
                    autoEdit.setText(previousText);
                    autoEdit.setSelection(previousCursor);
                    autoEdit.invalidate();

                }
            }

            // Runs after any rollback, so it reads the field's current text rather than s.
            Editable editable = autoEdit.getText();             //editable正在变化的字符串
            itemText.setText(editable);
            adapter.getFilter().filter(editable);               //filter方法实现过滤功能
            // Queued with a 150 ms delay on every accepted change; tasks queued earlier are not
            // removed.
            handler.postDelayed(new AutoPick2MedicalCardEmptyTask(this, editable), 150);
        } else {
            // The second pass caused by the rollback setText only clears the flag.
            suppressChange = false;
        }

    }                                                                    //编辑框变化时

    @Override
    public void afterTextChanged(Editable s) {
        Logger.debug(TAG, "afterTextChanged :  s length : " + s.length() + "  to string ");

        // The clear button is shown only while the field has text.
        if (!TextUtils.isEmpty(autoEdit.getText())) {
            findViewById(R.id.btn_clear).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_clear).setVisibility(View.GONE);
        }

    }                                                                     //编辑框变化后
}
