/*
 * Lists every stored area by name in a spinner and prefills the number and area from the "cardnum"
 * and "areaname" extras when they are given. Saving checks that an area is selected, unless none
 * are stored, and that the trimmed number is non-empty, then returns the values and finishes.
 * areas and the spinner's names share one index, which ties the selected position to the area
 * whose uid is returned.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.AreaDao;
import com.jalvirix.entities.Area;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds or edits an area-issued card (社保卡 2, 健康卡 3, 市民卡 4) for MyCardActivity: the issuing
 * area and the card number. Returns the number as "result", the area's server id as "mCurAreaID"
 * and an edited card's key as "pkcard"; MyCardActivity saves it.
 */
public class Add2InsuranceCardActivity extends BaseActivity implements View.OnClickListener {

    private Spinner areaSpinner;
    private EditText cardNumberEdit;
    /**
     * Same order as the spinner's names; stays empty when AreaDao returns null.
     */
    private List<Area> areas = new ArrayList<Area>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add2_insurancecard);
        CommonUtils.bindBackButton(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getScreenTitle());
        areaSpinner = (Spinner) findViewById(R.id.sp_area);
        cardNumberEdit = (EditText) findViewById(R.id.edt_card_number);
        findViewById(R.id.btn_save).setOnClickListener(this);

        List<Area> list = AreaDao.findAll(this);
        if (list != null) {
            areas.addAll(list);
        }
        List<String> names = new ArrayList<String>();
        for (Area area : areas) {
            names.add(area.name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(adapter);

        String cardNum = getIntent().getStringExtra("cardnum");
        if (cardNum != null) {
            cardNumberEdit.setText(cardNum);
        }
        // indexOf takes the first area with exactly that name; an unmatched name gives -1 and
        // leaves the spinner at its default item.
        int index = names.indexOf(getIntent().getStringExtra("areaname"));
        if (index >= 0) {
            areaSpinner.setSelection(index);
        }
    }

    /** "extraflag" when editing; when adding, "extra" holds the card type: 2, 3 or 4. */
    private String getScreenTitle() {
        String title = getIntent().getStringExtra("extraflag");
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        String type = getIntent().getStringExtra("extra");
        // Any value other than "3" or "4", including a missing extra, gives the card_add_insurance
        // title.
        if ("3".equals(type)) {
            return getString(R.string.card_add_health);
        } else if ("4".equals(type)) {
            return getString(R.string.card_add_citizen);
        }
        return getString(R.string.card_add_insurance);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            int position = areaSpinner.getSelectedItemPosition();
            // Trimmed, so a number of only spaces counts as empty.
            String cardNum = cardNumberEdit.getText().toString().trim();
            // With no stored areas the card is saved without one.
            if (!areas.isEmpty() && (position < 0 || position >= areas.size())) {
                ToastUtils.show(this, R.string.card_choose_area, Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtils.isEmpty(cardNum)) {
                ToastUtils.show(this, R.string.card_input_number, Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("result", cardNum);
            // With no areas the id is the empty string; otherwise it is the selected area's uid as
            // text, so uid 5 gives "5".
            intent.putExtra("mCurAreaID", areas.isEmpty() ? "" : String.valueOf(areas.get(position).uid));
            // Passed straight through from the starting intent, null if that intent had no
            // "pkcard".
            intent.putExtra("pkcard", getIntent().getStringExtra("pkcard"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
