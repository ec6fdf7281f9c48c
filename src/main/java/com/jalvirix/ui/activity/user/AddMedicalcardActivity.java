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
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.entities.Hospital;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds or edits a medical card (就诊卡): a hospital that issues cards and the card number. The
 * choice goes back to the caller; the caller saves it. Callers read the hospital as "strHospital"
 * or "hospitalname" with its "hospitalcode", the number as "strMedicalCard" or "result", and an
 * edited card's key as "pkcard".
 */
public class AddMedicalcardActivity extends BaseActivity implements View.OnClickListener {

    private Spinner hospitalSpinner;
    private EditText cardNumberEdit;
    private List<Hospital> hospitals = new ArrayList<Hospital>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medicalcard);
        CommonUtils.bindBackButton(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getScreenTitle());
        hospitalSpinner = (Spinner) findViewById(R.id.sp_hospital);
        cardNumberEdit = (EditText) findViewById(R.id.edt_card_number);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // Only hospitals that issue medical cards; the callers look the name up among the same ones.
        List<Hospital> list = HospitalDao.query(this, "ismedicalcard='1'", null, false);
        if (list != null) {
            hospitals.addAll(list);
        }
        List<String> names = new ArrayList<String>();
        for (Hospital hospital : hospitals) {
            names.add(hospital.name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hospitalSpinner.setAdapter(adapter);

        // An edited card comes with its number and hospital.
        String cardNum = getIntent().getStringExtra("cardnum");
        if (cardNum != null) {
            cardNumberEdit.setText(cardNum);
        }
        int index = names.indexOf(getIntent().getStringExtra("hospitalname"));
        if (index >= 0) {
            hospitalSpinner.setSelection(index);
        }
    }

    /** "extraflag" on edit; else "extra" unless it only carries a card type number. */
    private String getScreenTitle() {
        String title = getIntent().getStringExtra("extraflag");
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra("extra");
        }
        if (TextUtils.isEmpty(title) || TextUtils.isDigitsOnly(title)) {
            title = getString(R.string.card_add_medical);
        }
        return title;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            save();
        }
    }

    private void save() {
        int position = hospitalSpinner.getSelectedItemPosition();
        String cardNum = cardNumberEdit.getText().toString().trim();
        if (position < 0 || position >= hospitals.size()) {
            ToastUtils.show(this, R.string.card_choose_hospital, Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(cardNum)) {
            ToastUtils.show(this, R.string.card_input_number, Toast.LENGTH_SHORT);
            return;
        }
        Hospital hospital = hospitals.get(position);
        Intent intent = new Intent();
        intent.putExtra("strHospital", hospital.name);
        intent.putExtra("hospitalname", hospital.name);
        intent.putExtra("hospitalcode", hospital.code);
        intent.putExtra("strMedicalCard", cardNum);
        intent.putExtra("result", cardNum);
        intent.putExtra("pkcard", getIntent().getStringExtra("pkcard"));
        setResult(RESULT_OK, intent);
        finish();
    }
}
