/*
 * The bind button sends one bindCard request for the member, card and hospital taken from the
 * intent, cancelling any call still running first. On a success reply, every stored card with that
 * member and number is marked isBinded 1, and so is the stored member. EventBus listeners are then
 * told the cards changed, and the result is set and the screen finished on handler2's thread.
 * Failures show a toast or a message; the loading dialog shown on click is hidden in both
 * callbacks, and onDestroy cancels an unfinished call.
 */
package com.jalvirix.ui.activity.card;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.MedicalCardDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 绑定就诊卡: binds a member's medical card at its hospital so it can be used to book and pay.
 * Started by MyCardActivity with "extra_family_id" (int), "extra_card_no" and "extra_hospital_key"
 * (the hospital's pkregHospitalId); on success returns "fid", "card_no" and "isbinded" (1).
 */
public class BindPatientCardActivity extends BaseActivity implements View.OnClickListener,
        ApiCallbacks.ResponseCallback {
    private static final String TAG = "BindPatientCardActivity";

    private int familyId;
    private String cardNo;
    private String hospitalKey;
    private Call call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_patient_card);
        CommonUtils.bindBackButton(this);
        // -1 when the extra is missing; that value is still queried and sent as "-1".
        familyId = getIntent().getIntExtra("extra_family_id", -1);
        cardNo = getIntent().getStringExtra("extra_card_no");
        hospitalKey = getIntent().getStringExtra("extra_hospital_key");

        // sqlEscapeString quotes the value, so family 12 gives the selection familyid='12'; the
        // name stays blank if no such member is stored.
        FamilyMember member = FamilyDao.query(this,
                "familyid=" + DatabaseUtils.sqlEscapeString(String.valueOf(familyId)), null, false);
        ((TextView) findViewById(R.id.tv_bind_name)).setText(member != null ? member.name : "");
        ((TextView) findViewById(R.id.tv_bind_card_no)).setText(cardNo);
        findViewById(R.id.btn_bind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bind) {
            // A second tap replaces the earlier request instead of running two at once.
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
            showLoadingDialog(this);
            // The PATIENTCARD builder result is cast to ApiRequest; call keeps the new Call for
            // the next tap and for onDestroy.
            ApiRequest request = (ApiRequest) new RequestBuilder().build(RequestBuilder.RequestType.PATIENTCARD);
            call = request.bindCard(this, String.valueOf(familyId), cardNo, hospitalKey, this);
        }
    }

    @Override
    public void onFailure(Call c, IOException e) {
        hideLoadingDialog();
        // The toast is posted through handler2 rather than shown on the callback's thread; nothing
        // is retried, so the user can tap again.
        handler2.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(BindPatientCardActivity.this, R.string.card_bind_failed, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onResponse(Call c, Response response) throws IOException {
        // The body can be read only once, so json serves the log, the success check and the error
        // message.
        final String json = response.body().string();
        Logger.debug(TAG, "绑定就诊卡返回=" + json);
        hideLoadingDialog();
        if (!JsonUtils.isSuccess(json)) {
            // handleErrorResponse gets the reply first; only when it returns false is the reply's
            // msg shown, or an empty message if the JSON does not parse.
            if (!handleErrorResponse(json)) {
                JSONObject object = JsonUtils.parse(json);
                showMessage(this, object != null ? object.optString("msg") : "", true);
            }
            return;
        }
        // The stored card and member now count as bound.
        List<MedicalCard> cards = MedicalCardDao.queryList(this,
                "subjection=" + DatabaseUtils.sqlEscapeString(String.valueOf(familyId))
                        + " AND cardNum=" + DatabaseUtils.sqlEscapeString(String.valueOf(cardNo)), null, false);
        // A null list is skipped; several stored copies of the same card are all marked.
        if (cards != null) {
            for (MedicalCard card : cards) {
                card.isBinded = 1;
                MedicalCardDao.update(this, card);
            }
        }
        FamilyMember member = FamilyDao.query(this,
                "familyid=" + DatabaseUtils.sqlEscapeString(String.valueOf(familyId)), null, false);
        if (member != null) {
            member.isBinded = 1;
            FamilyDao.update(this, member);
        }
        // Sent only after the card and member updates above have been issued.
        EventBus.getInstance().notifyCardsChanged(true);
        handler2.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // fid is the int familyId, so -1 comes back if the extra was missing.
                intent.putExtra("fid", familyId);
                intent.putExtra("card_no", cardNo);
                intent.putExtra("isbinded", 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        super.onDestroy();
    }
}
