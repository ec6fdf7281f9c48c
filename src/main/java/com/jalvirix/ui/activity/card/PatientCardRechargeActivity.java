/*
 * Lets the user enter a recharge amount for a patient card, pick one of two pay options and submit
 * the payment through PayCallbacks. An input filter and this TextWatcher limit the amount to five
 * characters and two decimal places, and enable the button only for a nonzero entry. The button
 * maps the selected option to a pay code and submits it with hospital data from AppContext and
 * family data from the local table. A PAY_ORDER_NO result stores the order number, and a later
 * success or failure message opens the detail screen for that order and closes this one.
 */
package com.jalvirix.ui.activity.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvirix.R;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.AppContext;
import com.jalvirix.entities.Family;
import com.jalvirix.entities.Hospital;
import com.jalvirix.listener.PayListener;
import com.jalvirix.net.PayCallbacks;
import com.jalvirix.ui.activity.recharge.RechargeRecordActivity;
import com.jalvirix.ui.activity.recharge.RecharkInfoActivity;
import com.jalvirix.ui.base.BaseActivity;

import java.util.Map;

/**
 * 就诊卡--充值
 */
public class PatientCardRechargeActivity extends BaseActivity implements TextWatcher,View.OnClickListener,PayListener,PayCallbacks.PayResultListener {
    public static final String TAG = "PatientCardRechargeActivity";

    /**
     * These keys differ from the "extra_..." keys on the balance screen, so callers must use these
     * constants.
     */
    public static final String EXTRA_FAMILY_ID = "family_id";
    public static final String EXTRA_CARD_NO = "card_no";

    private ImageView alipaySelected;
    private ImageView wxpaySelected;
    private Button rechargeButton;
    private EditText amountEdit;
    /**
     * Set by onPayResult from a PAY_ORDER_NO message and used by the detail screen and the status
     * query. Null until then.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_patientcard_recharge);
        initViews();
        // Paired with unregisterEvents in onDestroy.
        registerEvents();
    }

    private void initViews() {
        alipaySelected = (ImageView) findViewById(R.id.img_selected);
        wxpaySelected = (ImageView) findViewById(R.id.img_selected_2);
        amountEdit = (EditText) findViewById(R.id.edt_amount);
        rechargeButton = (Button) findViewById(R.id.btn_recharge);

        // setFilters replaces any filters set in the layout with this single filter.
        limitAmountInput(amountEdit);
        amountEdit.addTextChangedListener(this);
        rechargeButton.setOnClickListener(this);

        findViewById(R.id.btn_recharge).setOnClickListener(this);
        findViewById(R.id.layout_alipay).setOnClickListener(this);
        findViewById(R.id.layout_wxpay).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_pay_record).setOnClickListener(this);
    }

    private String getCardNo() {
        String cardNo = getIntent().getStringExtra(EXTRA_CARD_NO);
        return TextUtils.isEmpty(cardNo) ? "" : cardNo;
    }

    private int getFamilyId() {
        // Returns -1 when the extra is absent.
        return getIntent().getIntExtra(EXTRA_FAMILY_ID, -1);
    }

    private Family queryFamily() {
        // Embeds the int id in the where clause, such as familyid='7'.
        Family family = FamilyDao.findFamily(this, "familyid='" + getFamilyId() + "'", null, false);
        return family;
    }

    private String getAmountText() {
        return amountEdit.getText().toString().trim();
    }

    /**
     * Returns 0 or 1 for whichever check mark is visible, 2 if the pay-way layout shows neither,
     * and -1 if that layout is hidden.
     */
    private int getPayWay() {
        if (findViewById(R.id.layout_pay_way).getVisibility() == View.VISIBLE) {
            if (alipaySelected.getVisibility() == View.VISIBLE) {
                return 0;
            } else if (wxpaySelected.getVisibility() == View.VISIBLE) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return -1;
        }
    }

    /**
     * Shows one check mark and hides the other. Any other value changes nothing.
     */
    private void selectPayWay(int way) {
        if (way == 0) {
            alipaySelected.setVisibility(View.VISIBLE);
            wxpaySelected.setVisibility(View.INVISIBLE);
        } else if (way == 1) {
            wxpaySelected.setVisibility(View.VISIBLE);
            alipaySelected.setVisibility(View.INVISIBLE);
        }
    }

    private void limitAmountInput(final EditText amountInput) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source,
                    int start,
                    int end, Spanned dest, int dstart, int dend) {
                // In an empty field, typing "." or "0" inserts "0." instead, so typing 0 shows
                // "0.".
                if ((source.equals(".") || source.equals("0")) && dest.toString().length()==0) {
                    return  "0.";
                }
                // Deleting from "0." (an empty source on two-character text) clears the field and
                // disables the button.
                if (dest.toString().contains("0.") && dest.toString().length()==2 && TextUtils.isEmpty(source)){
                    amountInput.setText("");
                    rechargeButton.setEnabled(false);
                }
                // Looks at the point and the digits after it. At length 3 two decimals are already
                // present: "12.34" gives ".34", and returning "" drops the new input.
                if (dest.toString().contains(".")) {
                    int index = (dest.toString().indexOf("."));
                    String mamimumStr = dest.toString().substring(index);
                    if (mamimumStr.length() == 3) {
                        return "";
                    }
                }
                // Returning null keeps the input as typed.
                return null;
            }
        };
        amountInput.setFilters(filters);
    }

    private void submitRecharge(int payWay) {
        PayCallbacks callbacks = new PayCallbacks(this, this, payWay);
        Hospital hospital = AppContext.getInstance().hospital;
        Family family = queryFamily();
        // Reads id, patientUid and name straight from the family row, so a row must exist for
        // getFamilyId. The amount is sent as the trimmed text.
        callbacks.submit(getAmountText(), String.valueOf(family.id), getCardNo(),
                hospital.name, hospital.code, family.patientUid, hospital.pkregHospitalId, family.name, "4", String.valueOf(payWay));
    }

    private void openRechargeInfo() {
        Intent intent = new Intent(this, RecharkInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The order number stored earlier by onPayResult.
        intent.putExtra("bsOrderNo", orderNo);
        startActivity(intent);
    }

    private void openRechargeRecords() {
        Intent intent = new Intent(this, RechargeRecordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_CARD_NO, getCardNo());
        startActivity(intent);
    }

    private void registerEvents() {
        EventBus.getInstance().register(this);
    }

    private void unregisterEvents() {
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        unregisterEvents();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.layout_alipay) {
            selectPayWay(0);
        } else if (v.getId() == R.id.layout_wxpay) {
            selectPayWay(1);
        } else if (v.getId() == R.id.btn_recharge) {
            // Maps option 0 to code 2 and option 1 to code 3. The other results of getPayWay (2
            // and -1) pass through unchanged.
            int payWay = getPayWay();
            if (payWay == 0){
                payWay = 2;
            }else if(payWay == 1){
                payWay = 3;
            }
            // The dialog stays up until a pay callback hides it.
            showLoadingDialog(this);
            submitRecharge(payWay);
        }else if (v.getId() == R.id.tv_pay_record){
            openRechargeRecords();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Enables the button for any non-empty text except "0", "0.", "0.0" and "0.00".
        if ( charSequence.toString().length() > 0 && !TextUtils.equals(charSequence.toString(),"0")
                && !TextUtils.equals(charSequence.toString(),"0.") && !TextUtils.equals(charSequence.toString(),"0.0") && !TextUtils.equals(charSequence.toString(),"0.00") ){
            rechargeButton.setEnabled(true);
        }else{
            rechargeButton.setEnabled(false);
        }
        Editable editable = amountEdit.getText();
        int len = editable.length();
        // Keeps at most five characters, so "123456" becomes "12345". The setText call re-enters
        // this watcher, but the text is then five long, so no further trimming happens.
        if (len > 5) {
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();

            String newStr = str.substring(0, 5);
            amountEdit.setText(newStr);
            editable = amountEdit.getText();
            int newLen = editable.length();
            // Clamps the saved cursor position to the shorter text so setSelection gets a valid
            // index.
            if (selEndIndex > newLen) {
                selEndIndex = editable.length();
            }
            Selection.setSelection(editable, selEndIndex);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    @Override
    public void onCancel(String code) {
        hideLoadingDialog();
    }

    @Override
    public void onPayResult(String msg, Map<String, String> result) {
        // Success and failure end the same way: the detail screen opens for orderNo and this
        // activity finishes.
        if (msg.contains(PayCallbacks.PAY_SUCCESS) || msg.contains(PayCallbacks.PAY_FAILED)) {
            hideLoadingDialog();
            openRechargeInfo();
            finish();
        } else if (msg.contains(PayCallbacks.PAY_ORDER_NO)) {
            // Stored for openRechargeInfo and the status query.
            orderNo = result.get("orderNo");
        }
    }

    @Override
    public void onPayError(String code, Map<String, String> result, String msg) {
        hideLoadingDialog();
        // Hands the error message to the base handler; no toast is shown here.
        handleErrorResponse(msg);
    }


    @Override
    public void onNetworkError(String code) {
        hideLoadingDialog();
        showToast(this, R.string.network_error, true);
    }

    @Override
    public void onStatusResult(String status) {
        // On SUCCESS, a new PayCallbacks asks for this order's status while the dialog stays up.
        // On FAIL, the dialog closes and a toast is shown. Other statuses do nothing.
        if (status.equals("SUCCESS")) {
            PayCallbacks callbacks = new PayCallbacks(this, this,3);
            callbacks.queryStatus(orderNo, 4);
        } else if (status.equals("FAIL")) {
            hideLoadingDialog();
            showToast(this, R.string.toast_recharge_fail, true);
        }
    }
}
