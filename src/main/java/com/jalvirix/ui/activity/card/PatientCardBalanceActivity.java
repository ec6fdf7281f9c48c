/*
 * Queries a patient card's balance for the current hospital and shows the available and total
 * balance, the card owner, the hospital and the card number. onCreate leaves at once for
 * logged-out users; otherwise it binds views and sends the query with the card number from the
 * intent and the hospital code and id from AppContext. onResponse parses the two balances and
 * posts a Runnable that fills the views, looking up the owner name in the local family table by
 * the intent's family id. The trade-record link opens TradeRecordsActivity for the same card.
 */
package com.jalvirix.ui.activity.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.config.ApiConstants;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.AppContext;
import com.jalvirix.entities.Family;
import com.jalvirix.entities.Hospital;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 就诊卡--查询余额
 */
public class PatientCardBalanceActivity extends BaseActivity implements View.OnClickListener, ApiCallbacks.ResponseCallback {
    private static final String TAG = "PatientCardBalanceActivity";
    private static final String REQUEST_TAG = ApiConstants.CARD_BALANCE;
    public static final String EXTRA_CARD_NO = "extra_card_no";
    /**
     * Read here as a String, but passed on to TradeRecordsActivity as an int under the same key.
     */
    public static final String EXTRA_FAMILY_ID = "extra_family_id";
    /**
     * Request code used with startActivityForResult for the trade-record screen.
     */
    private static final int REQUEST_TRADE_RECORD = 1001;
    /**
     * When true, the back button sets RESULT_OK before finishing.
     */
    private boolean needsResult;
    private TextView balanceText;
    private TextView allBalanceText;
    private TextView hospitalText;
    private TextView carNoText;
    private TextView ownerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a logged-out user neither sees the layout nor triggers
        // the query.
        if (!isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_patientcard_balance);
        initViews();
        loadBalance();
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_recharge).setOnClickListener(this);
        findViewById(R.id.tv_trade_record).setOnClickListener(this);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        allBalanceText = (TextView) findViewById(R.id.tv_all_balance);
        hospitalText = (TextView) findViewById(R.id.tv_hospital);
        carNoText = (TextView) findViewById(R.id.tv_car_no);
        ownerText = (TextView) findViewById(R.id.tv_card_owner);
    }

    private String getCardNo() {
        String cardNo = getIntent().getStringExtra(EXTRA_CARD_NO);
        // Returns "" instead of null for both the query and the card-number view.
        return TextUtils.isEmpty(cardNo) ? "" : cardNo;
    }

    private String getFamilyId() {
        return getIntent().getStringExtra(EXTRA_FAMILY_ID);
    }

    private Family queryFamily() {
        String familyId = getFamilyId();
        // Only an optional minus sign followed by digits reaches the DAO, such as "12" or "-3".
        // Null, "" or "12a" return null, and the owner view then shows blank.
        if (familyId == null || !familyId.matches("-?\\d+")) {
            return null;
        }
        // Builds the where clause from the checked digits; the remaining two arguments are null
        // and false.
        Family family = FamilyDao.findFamily(this, "familyid='" + familyId + "'", null, false);
        return family;
    }

    private void loadBalance() {
        // The callback is attached here, just before the balance request is sent.
        attachCallback(this);
        showLoadingDialog(this);
        ApiRequest request = (ApiRequest) new RequestBuilder().build(RequestBuilder.RequestType.PATIENTCARD);
        String cardNo = getCardNo();
        // Needs AppContext to already hold a hospital; its code and pkregHospitalId select where
        // the card is queried.
        Hospital hospital = AppContext.getInstance().hospital;
        Call balance = request.queryBalance(this, cardNo, hospital.code, hospital.pkregHospitalId, this);
        addRequest(REQUEST_TAG, balance);
    }

    /**
     * Returns [enablebalance, allbalance] in that order. The UI reads index 0 as available and
     * index 1 as total. Missing keys give "" through optString.
     */
    private List<String> parseBalance(String json) {
        JSONObject root = JsonUtils.parse(json);
        // "data" holds a nested JSON object as a string, so it is parsed in a second step.
        JSONObject result = JsonUtils.parse(root.optString("data"));
        String balance = result.optString("enablebalance");
        String allBalance = result.optString("allbalance");
        List<String> list = new ArrayList<>();
        list.add(balance);
        list.add(allBalance);
        return list;
    }

    private void openTradeRecords(int familyId, String cardNo, int type, String title) {
        Intent intent = new Intent(this, TradeRecordsActivity.class);
        // SINGLE_TOP reuses a TradeRecordsActivity already at the top of the task instead of
        // stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_FAMILY_ID, familyId);
        intent.putExtra(EXTRA_CARD_NO, cardNo);
        // TradeRecordsActivity reads the type 1 and the title under these literal keys.
        intent.putExtra("type", type);
        intent.putExtra("extra_title", title);
        startActivityForResult(intent, REQUEST_TRADE_RECORD);
    }

    private void setResultOk() {
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        cancelCalls();
        super.onDestroy();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        hideLoadingDialog();
        // Only logs the failure. The views stay empty and no message is shown.
        Logger.log(TAG, " onFailure : ");

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            // Both branches finish; they differ only in whether RESULT_OK is set first.
            if (needsResult) {
                setResultOk();
                finish();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.btn_recharge) {

        } else if (v.getId() == R.id.tv_trade_record) {
            // A missing or non-integer family id extra is sent as -1, the receiver's own default.
            int familyId;
            try {
                familyId = Integer.parseInt(getFamilyId());
            } catch (NumberFormatException e) {
                familyId = -1;
            }
            openTradeRecords(familyId, getCardNo(), 1, getString(R.string.trade_record));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        hideLoadingDialog();
        String raw = response.body().string();
        Logger.log(TAG, " onResponse : " + raw);
        if (response.isSuccessful() && JsonUtils.isSuccess(raw)) {
            String reqUrl = response.request().url().toString();
            // The views update only when the request URL string equals REQUEST_TAG exactly. Any
            // other URL leaves them unchanged.
            if (TextUtils.equals(reqUrl, REQUEST_TAG)) {
                final List<String> balances = parseBalance(raw);
                // The views are filled inside the handler Runnable, and the family lookup also
                // runs there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        balanceText.setText(balances.get(0));
                        allBalanceText.setText(balances.get(1));
                        Family family = queryFamily();
                        ownerText.setText(family != null ? family.name : "");
                        hospitalText.setText(AppContext.getInstance().hospital.name);
                        carNoText.setText(getCardNo());
                    }
                });
            }
        } else if (!handleErrorResponse(raw)) {
            JSONObject jo = JsonUtils.parse(raw);
            String msg = jo != null ? jo.optString("msg") : "";
            if (!TextUtils.isEmpty(msg)) {
                showMessage(this, msg, true);
            } else {
                String reqUrl = response.request().url().toString();
                // With no server "msg", the generic balance-error toast appears only for the
                // balance URL.
                if (TextUtils.equals(reqUrl, REQUEST_TAG)) {
                    showToast(this, R.string.toast_balance_error, true);
                }
            }
        }
    }
}
