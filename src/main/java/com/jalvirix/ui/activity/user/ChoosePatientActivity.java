/*
 * Lists the family members of the user row with state=0 from the local Family table. Depending on
 * the int "extra" in the launching intent, a tap either returns the chosen member to the caller
 * or, in MODE_SELECT, starts a medical-record query and opens the record result screen. The list
 * is rebuilt inline on family-deleted events and through a posted PatientListLoader on
 * family-added events. The activity registers with EventBus as FamilyRefreshListener and
 * ConfirmCallback in onCreate and unregisters both in onDestroy. Network replies arrive in
 * onFailure and onResponse, which turn them into result codes for a delayed PatientInfoSyncTask.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.listener.ConfirmCallback;
import com.jalvirix.listener.FamilyRefreshListener;
import com.jalvirix.common.config.GlobalState;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.common.utils.ListViewUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.MedicalRecordRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.adapter.FamilyAdapter;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.activity.records.ObtainRecordResultActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ChoosePatientActivity extends BaseActivity implements AdapterView.OnItemClickListener, FamilyRefreshListener, ConfirmCallback, ApiCallbacks.ResponseCallback {
    public static final String TAG = "ChoosePatientActivity";

    /**
     * Request code for RealName2Activity; onActivityResult acts only when this code comes back
     * together with RESULT_OK.
     */
    public static final int REQUEST_REAL_NAME = 1007;

    /**
     * Any other "extra" int, including the default 0, takes the return-to-caller branch in
     * onItemClick.
     */
    public static final int MODE_SELECT = 1;

    /**
     * 为 MODE_SELECT 时, 点击后直接查询报告
     */
    private int mode = 0;

    ListView listView;
    FamilyAdapter adapter;

    /**
     * Pending medical-record call; checkMedicalRecord cancels a still-live one before issuing the
     * next, so only the latest query reports back.
     */
    private Call request;

    /**
     * Position of the last MODE_SELECT tap, replayed by onConfirm; it stays -1 until such a tap
     * happens.
     */
    private int selectedPosition = -1;

    List<FamilyMember> patients;

    UserInfo currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_selectfriends);
        mode = getExtraMode();

        CommonUtils.bindBackButton(this);
        listView = (ListView) findViewById(R.id.list_friends);

        // The uid of this row scopes every Family query in this class, including the rebuild in
        // onFamilyDeleted.
        currentUser = UserDao.findOne(this, "state=0", null, false);

        // Descending isregbyself puts the member registered by the user (value 1) first, then the
        // rest with the highest familyid first.
        final String sql = "select * from Family where userID='" + currentUser.getUid() + "' order by isregbyself desc,familyid desc";
        patients = readFamilies(FamilyDao.rawQuery(this, sql));

        if (patients.size() == 0) {
            showEmptyState();
        } else {
            updateSelfFlag(patients);
        }

        if (patients.size() == 0) {
            showEmptyState();
        }

        // The same "extra" key is read here as a string: when present it is parsed as the
        // adapter's preselected index, otherwise -1 means no preselection; a non-numeric value
        // would throw NumberFormatException.
        String extra = getIntent().getStringExtra("extra");

        int selected = -1;
        if (extra != null) {
            selected = Integer.parseInt(extra);
        }

        adapter = new FamilyAdapter(this, patients, selected);
        listView.setAdapter(adapter);
        scrollListToTop(listView, adapter, patients.size());
        listView.setOnItemClickListener(this);
        // Paired with the unregister in onDestroy; without it onFamilyAdded and onFamilyDeleted
        // would never be called.
        EventBus.getInstance().register((FamilyRefreshListener) this);

        LinearLayout ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        // The tips panel is shown only when picking a patient for a record query.
        if (mode == MODE_SELECT) {
            ll_tips.setVisibility(View.VISIBLE);
        } else {
            ll_tips.setVisibility(View.GONE);
        }

        registerRefreshCallback();
    }

    private int getExtraMode() {
        return getIntent().getIntExtra("extra", 0);
    }

    /**
     * 去添加本人或者亲友
     */
    public void gotoaddfriend(View v) {
        Intent intent = new Intent(this, AddPersonActivity.class);
        startActivity(intent);
    }

    /**
     * Sets GlobalState.flag to 1 as soon as a member has isRegBySelf == 1, otherwise to 2 for each
     * member scanned; for example [0,1,0] ends at 1 and [0,0] ends at 2. An empty list leaves the
     * flag unchanged, which is why callers run it only on non-empty lists.
     */
    public void updateSelfFlag(List<FamilyMember> list) {
        for (FamilyMember f : list) {
            if (f.isRegBySelf == 1) {
                GlobalState.flag = 1;
                break;
            } else {
                GlobalState.flag = 2;
            }
        }
    }

    @Override
    public void onFamilyAdded(FamilyMember familyMember) {
        // The reload is posted to handler2 through PatientListLoader instead of being done in this
        // callback.
        handler2.post(new PatientListLoader(this));
    }

    @Override
    public void onFamilyDeleted(FamilyMember familyMember) {
        // Repeats the onCreate query and adapter setup so the list, empty state and self flag
        // reflect the deletion.
        String sql = "select * from Family where userID='" + currentUser.getUid() + "' order by isregbyself desc,familyid desc";
        patients =  readFamilies(FamilyDao.rawQuery(this, sql));

        if (patients.size() == 0) {
            showEmptyState();
        } else {
            updateSelfFlag(patients);
        }

        String extra = getIntent().getStringExtra("extra");

        int selected = -1;
        if (extra != null) {
            selected = Integer.parseInt(extra);
        }


        // A new adapter replaces the old one instead of changing the old one's list.
        adapter = new FamilyAdapter(this, patients, selected);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        scrollListToTop(listView, adapter, patients.size());
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter and then drops both EventBus registrations so no event reaches this
        // destroyed activity.
        adapter.release();
        EventBus.getInstance().unregister((FamilyRefreshListener) this);
        unregisterRefreshCallback();
        super.onDestroy();
    }

    /**
     * Maps the cursor's current row to a FamilyMember by column name. The names here must match
     * the Family table, and the caller positions the cursor first.
     */
    protected FamilyMember readFamily(Cursor cursor) {
        FamilyMember f = new FamilyMember();
        f.id = cursor.getInt(cursor.getColumnIndex("familyid"));
        f.name = cursor.getString(cursor.getColumnIndex("name"));
        f.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
        f.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        f.idCard = cursor.getString(cursor.getColumnIndex("cid"));
        f.isRegBySelf = cursor.getInt(cursor.getColumnIndex("isregbyself"));
        f.relation = cursor.getString(cursor.getColumnIndex("relation"));
        f.relationFlag = cursor.getString(cursor.getColumnIndex("relationflag"));
        f.insuranceId = cursor.getString(cursor.getColumnIndex("insuranceid"));
        f.medicalCardList = cursor.getString(cursor.getColumnIndex("medicalcardlist"));
        f.gender = cursor.getString(cursor.getColumnIndex("gender"));
        f.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
        f.headshotUrl = cursor.getString(cursor.getColumnIndex("headshoturl"));
        f.infoCompletion = cursor.getString(cursor.getColumnIndex("infocompletion"));
        f.createTime = cursor.getString(cursor.getColumnIndex("createtime"));
        f.age = cursor.getString(cursor.getColumnIndex("age"));
        f.userId = cursor.getInt(cursor.getColumnIndex("userID"));
        f.bloodType = cursor.getString(cursor.getColumnIndex("blood_type"));
        f.height = cursor.getString(cursor.getColumnIndex("height"));
        f.weight = cursor.getString(cursor.getColumnIndex("weight"));
        f.isRealName = cursor.getInt(cursor.getColumnIndex("isrealname"));
        return f;
    }

    /**
     * Walks from the first row until past the last. On an empty cursor isAfterLast is already true
     * after moveToFirst, so the list comes back empty, as it does for a null cursor.
     */
    protected List<FamilyMember> readFamilies(Cursor cursor) {
        List<FamilyMember> list = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                list.add(readFamily(cursor));
                cursor.moveToNext();
            }
        }

        return list;
    }

    /**
     * Shows the add-person panel, makes it the list's empty view, and wires its button to
     * AddPatientClickListener.
     */
    final void showEmptyState() {
        View emptyView = findViewById(R.id.ll_addSelfOrFriend);
        emptyView.setVisibility(View.VISIBLE);
        listView.setEmptyView(emptyView);
        Button button = (Button) findViewById(R.id.addSelfOrFriend);
        button.setOnClickListener(new AddPatientClickListener(this));
    }

    /**
     * Cancels a still-live earlier call, then issues a MEDICAL-type request with the family id as
     * a string; the reply comes back to this activity as the ResponseCallback.
     */
    private void checkMedicalRecord(int fid) {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }

        MedicalRecordRequest request = new RequestBuilder<MedicalRecordRequest>().create(RequestBuilder.RequestType.MEDICAL);
        this.request = request.getMedicalRecords(this, this, fid + "");
    }

    protected void showResultDelayed(int result, String response) {
        // Codes used in this class: 0 no history, 1 history found, 3 server or business error, 4
        // network failure; PatientInfoSyncTask runs 800 ms later on handler2.
        handler2.postDelayed(new PatientInfoSyncTask(this, result, response), 800);
    }

    private void openObtainRecord(int fid) {
        Intent intent = new Intent();
        intent.setClass(this, ObtainRecordResultActivity.class);
        // SINGLE_TOP reuses the result screen if it is already on top of the stack instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("familyId", fid);
        intent.putExtra("quick_query", true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REAL_NAME && resultCode == Activity.RESULT_OK) {
            // "fid" is read as a string and passed through sqlEscapeString so it goes into the
            // where clause as a quoted literal.
            String fid = data.getStringExtra("fid");
            String cid = data.getStringExtra("shenfenzhengid");
            FamilyMember f = FamilyDao.query(this, "familyid=" + DatabaseUtils.sqlEscapeString(String.valueOf(fid)), null,false);
            // Stores the verified id card and marks the member as real-name verified; only these
            // two columns are written back.
            f.idCard = cid;
            f.isRealName = 1;
            FamilyDao.update(this, f, "cid", "isrealname");

            // In MODE_SELECT, a newly verified member goes straight into the record query, as a
            // normal tap would.
            if (mode == MODE_SELECT) {
                checkMedicalRecord(f.id);
                openObtainRecord(f.id);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FamilyMember member = (FamilyMember) parent.getAdapter().getItem(position);
        Logger.debug(TAG, "fid : " + member.id);
        // For an unverified member in MODE_SELECT, a "label" equal to the quick-check string sends
        // the tap to RealName2Activity and stops here. Any other non-null label only shows a
        // toast, and the query below still runs.
        if (member.isRealName == 0 && mode == MODE_SELECT) {
            String label = getIntent().getStringExtra("label");
            if (label != null && label.equals(getString(R.string.quick_check_report))) {
                Intent intent = new Intent(this, RealName2Activity.class);
                intent.putExtra("name", member.name);
                intent.putExtra("fid", member.id);
                intent.putExtra("id", position);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, REQUEST_REAL_NAME);
                return;
            } else if (label != null) {
                ToastUtils.show(this, R.string.toast_quick_check_report, Toast.LENGTH_SHORT);
            }
        }

        // MODE_SELECT queries and opens the record screen. Other modes return the name, the
        // position as a string and the fid, then finish.
        if (mode == MODE_SELECT) {
            selectedPosition = position;
            checkMedicalRecord(member.id);
            openObtainRecord(member.id);
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", member.name);
            intent.putExtra("position", position + "");
            intent.putExtra("fid", member.id);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport failures carry no body, so null is passed with code 4.
        showResultDelayed(4, null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Logger.debug(TAG, " onResponse : " + response.toString());
        hideLoadingDialog();

        // The body can be read only once, so the string is kept and reused for logging, parsing
        // and the delayed task.
        final String responseBody = response.body().string();
        Logger.debug(TAG, " onResponse : " + responseBody);

        if (response.isSuccessful() && JsonUtils.isSuccess(responseBody)) {
            boolean exsitHistory;
            JSONObject json = JsonUtils.parse(responseBody);
            // A count above 0, for example 2, means history exists; a missing "count" reads as 0.
            if (json.optInt("count") > 0) {
                exsitHistory = true;
            } else {
                exsitHistory = false;
            }

            if (exsitHistory) {
                showResultDelayed(1, responseBody);
                // Only the history-found case closes this screen; the delayed task was posted
                // before finish.
                finish();
            } else {
                showResultDelayed(0, responseBody);
            }

            Logger.debug(TAG, " exsit history : " + exsitHistory);

        } else {
            // If the body does not parse, json is null and msg stays empty.
            JSONObject json = JsonUtils.parse(responseBody);
            String msg = "";
            if (null != json) {
                msg = json.optString("msg");
            }

            handleErrorResponse(responseBody);
            showMessage(this, msg, true);
            showResultDelayed(3, responseBody);
        }
    }

    void scrollListToTop(ListView list, FamilyAdapter family, int selected) {
        ListViewUtils.setListViewHeight(list, 0, 0);
    }

    private void registerRefreshCallback() {
        // Registered as ConfirmCallback so a confirm event can replay the last selection through
        // onConfirm.
        EventBus.getInstance().register((ConfirmCallback) this);
    }

    private void unregisterRefreshCallback() {
        EventBus.getInstance().unregister((ConfirmCallback) this);
    }

    @Override
    public void onConfirm() {
        // Replays the last MODE_SELECT tap, passing selectedPosition as both position and id with
        // no view; onItemClick uses only the position.
        onItemClick(listView, null, selectedPosition, selectedPosition);
    }
}
