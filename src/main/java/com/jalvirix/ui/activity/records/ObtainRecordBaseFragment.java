/*
 * Base fragment for the record-query screens that sends HTTP requests through a
 * MedicalRecordRequest client, keeps at most one recorded Call per endpoint URL, and handles
 * replies in its own ResponseCallback methods. Each post method cancels any earlier call stored
 * under the same URL key, starts a new one from the shared request fields and records it.
 * onResponse and onFailure choose their action by comparing the request URL with the endpoint
 * constants: config, family and hospital replies are written through the DAOs, while record
 * queries become status codes sent to EventBus after a delay through notifyDelayed. Subclasses
 * learn the outcome through onResultReady, and onDestroy cancels recorded calls.
 */
package com.jalvirix.ui.activity.records;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.dao.DepartmentDao;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.dao.MedicalCardDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ErrorToast;
import com.jalvirix.net.MedicalRecordRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.user.FriendInfoActivity;
import com.jalvirix.ui.base.BaseFragment;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ObtainRecordBaseFragment extends BaseFragment implements
        ApiCallbacks.ResponseCallback {
    protected final static String LOG_TAG = "ObtainRecordFragment";

    protected final static int STATE_LOADING = 100;
    protected final static int STATE_EMPTY = 101;
    protected final static int STATE_ERROR = 102;
    protected final static int STATE_SUCCESS = 103;

    /**
     * Each endpoint URL is both the key in pendingCalls and the string matched against the request
     * URL in the callbacks, so a constant must equal the URL string OkHttp reports for the call,
     * or its reply falls through every branch.
     */
    protected final static String URL_GET_RECORD_LIST = AppConstants.URL_GET_RECORD_LIST;
    protected final static String URL_GET_RECORD_DETAIL = AppConstants.URL_GET_RECORD_DETAIL;
    protected final static String URL_GET_HISTORY = AppConstants.URL_GET_HISTORY;
    protected final static String URL_CHECK_HISTORY = AppConstants.URL_CHECK_HISTORY;
    protected final static String URL_GET_REMINDER = AppConstants.URL_GET_REMINDER;
    protected final static String URL_GET_RECORD = AppConstants.URL_GET_RECORD;
    protected final static String URL_ADD_FAMILY = AppConstants.URL_ADD_FAMILY;
    protected final static String URL_GET_CONFIG = AppConstants.URL_GET_CONFIG;
    protected final static String URL_GET_VERIFICATION = AppConstants.URL_GET_VERIFICATION;
    protected final static String URL_GET_VERIFICATION_CHECKUP = AppConstants.URL_GET_VERIFICATION_CHECKUP;
    protected final static String URL_GET_FAMILIES = AppConstants.URL_GET_FAMILIES;
    protected final static String URL_GET_HOSPITALS = AppConstants.URL_GET_HOSPITALS;

    /**
     * Built during field initialisation, so the client exists before any lifecycle method runs.
     */
    protected MedicalRecordRequest httpClient = (MedicalRecordRequest) new RequestBuilder<>().create(
            RequestBuilder.RequestType.MEDICAL);

    /**
     * Request parameters set by subclasses; the post methods read them when the call is built, so
     * they must be set before posting.
     */
    protected String deptCode;
    protected String timeRange;
    protected String patientId;
    protected String userId;
    protected String remark;
    protected String recordDate;


    protected CharSequence title;
    protected FamilyMember selectedFamily;
    protected Hospital hospital;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, and the
     * network callbacks post events through it.
     */
    public Handler handler = new Handler();

    /**
     * Always creates a QueryRecordFragment, whichever class it is called on, and stores the four
     * values under the keys label, extra, from and hid.
     */
    public static Fragment newInstance(CharSequence title,
                                       CharSequence category, CharSequence source, int hid) {
        Fragment fragment = new QueryRecordFragment();

        Bundle bundle = new Bundle();
        bundle.putCharSequence("label", title);
        bundle.putCharSequence("extra", category);
        bundle.putCharSequence("from", source);
        bundle.putInt("hid", hid);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Maps each endpoint URL to its latest Call; each post replaces the entry and cancelCall
     * removes it.
     */
    private Map<String, Call> pendingCalls = new HashMap<String, Call>();

    /**
     * Cancels every recorded call that is still active; the map entries stay in place.
     */
    protected void cancelAllCalls() {
        for (Call call : pendingCalls.values()) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
    }

    /**
     * The entry is removed before cancelling, so the next post for this URL starts with an empty
     * slot; unknown keys are ignored.
     */
    protected void cancelCall(String key) {
        if (pendingCalls.containsKey(key)) {
            Call call = pendingCalls.remove(key);
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
    }

    /**
     * Pattern shared by the post methods: cancel the previous call for this URL, start a new one
     * with this fragment as callback, then record it under the same key.
     */
    protected void postGetConfig() {
        cancelCall(URL_GET_CONFIG);
        Call call = httpClient.postUrl(getActivity(), URL_GET_CONFIG,
                this);
        pendingCalls.put(URL_GET_CONFIG, call);
    }

    /**
     * Unlike postGetConfig, an exception while building the request is caught and printed, and
     * nothing is recorded for this URL.
     */
    protected void postVerificationCode() {
        Logger.log(LOG_TAG, "postGetVerification !");
        cancelCall(URL_GET_VERIFICATION);
        try {
            Call call = httpClient.getVerificationCode(getActivity(),
                    ObtainRecordBaseFragment.this, userId, patientId);
            pendingCalls.put(URL_GET_VERIFICATION, call);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postVerificationCheckup() {
        Logger.log(LOG_TAG, "postGetVerificationnCheckup !");
        cancelCall(URL_GET_VERIFICATION_CHECKUP);
        try {
            Call call = httpClient
                    .getCheckupVerificationCode(getActivity(),
                            ObtainRecordBaseFragment.this, userId);
            pendingCalls.put(URL_GET_VERIFICATION_CHECKUP, call);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timeRange parameter shadows the field of the same name, so the argument is sent, not the
     * field.
     */
    protected void postGetRecord(String hospitalCode, String medicalCard, String type, String timeRange , String verifyCode) {
        Logger.log(LOG_TAG, "post get record !");
        cancelCall(URL_GET_RECORD);
        try {
            Call call = httpClient.getRecord(getActivity(), ObtainRecordBaseFragment.this, hospitalCode, type, medicalCard,
                    selectedFamily, timeRange , verifyCode);
            pendingCalls.put(URL_GET_RECORD, call);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postGetFamilies() {
        cancelCall(URL_GET_FAMILIES);
        try {
            Call call = httpClient.postUrl(getActivity(),
                    URL_GET_FAMILIES, this);
            pendingCalls.put(URL_GET_FAMILIES, call);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No try block here, so an exception from postUrl reaches the caller.
     */
    protected void postGetHospitals() {
        cancelCall(URL_GET_HOSPITALS);
        Call call = httpClient.postUrl(getActivity(),
                URL_GET_HOSPITALS, this);
        pendingCalls.put(URL_GET_HOSPITALS, call);
    }

    protected void postGetHistory() {
        cancelCall(URL_GET_HISTORY);
        try {
            Call call = httpClient.getHistory(getActivity(),
                    ObtainRecordBaseFragment.this, userId, patientId, deptCode,
                    selectedFamily, recordDate);
            pendingCalls.put(URL_GET_HISTORY, call);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postCheckHistory() {
        cancelCall(URL_CHECK_HISTORY);
        try {
            Call call = httpClient.checkHistory(getActivity(),
                    ObtainRecordBaseFragment.this, userId, selectedFamily,
                    recordDate);
            pendingCalls.put(URL_CHECK_HISTORY, call);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postGetRecordDetail() {
        cancelCall(URL_GET_RECORD_DETAIL);
        try {
            Call call = httpClient.getRecordDetail(getActivity(),
                    ObtainRecordBaseFragment.this, userId, patientId, deptCode,
                    selectedFamily, remark);
            pendingCalls.put(URL_GET_RECORD_DETAIL, call);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postGetRecordList() {
        cancelCall(URL_GET_RECORD_LIST);
        Call call = httpClient.getRecordList(getActivity(),
                ObtainRecordBaseFragment.this, userId, patientId, deptCode,
                selectedFamily, timeRange);
        pendingCalls.put(URL_GET_RECORD_LIST, call);
    }

    /**
     * Reads selectedFamily.id directly, so selectedFamily must be set before calling.
     */
    protected void postGetReminder() {
        cancelCall(URL_GET_REMINDER);
        Call call = httpClient.getReminder(getActivity(),
                ObtainRecordBaseFragment.this, userId, patientId, deptCode,
                selectedFamily.id);
        pendingCalls.put(URL_GET_REMINDER, call);
    }

    /**
     * Cancels outstanding calls before the superclass teardown so requests started by this
     * fragment do not outlive it.
     */
    @Override
    public void onDestroy() {
        cancelAllCalls();
        super.onDestroy();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String url = call.request().url().toString();

        // For the check-history, record and history endpoints a network failure posts status 4
        // after the delay; every failure, matched or not, hides the loading indicator.
        if (url.equals(URL_CHECK_HISTORY) || url.equals(URL_GET_RECORD_LIST)
                || url.equals(URL_GET_RECORD_DETAIL) ||
                url.equals(URL_GET_HISTORY) || url.equals(URL_GET_RECORD)) {
            notifyDelayed(4, null);
        }

        hideLoading();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Logger.log(LOG_TAG, " onResponse : " + response.toString());

        hideLoading();

        // The body can be read only once, so it is read here and the same string is used by every
        // branch.
        String content = response.body().string();
        Logger.log(LOG_TAG, " onResponse : " + content);

        // The dispatch key is the request URL as a string, compared for exact equality with the
        // constants.
        String url = response.request().url().toString();

        // A reply counts as success only when the HTTP status is in the 2xx range and
        // JsonUtils.isSuccess accepts the body; anything else goes to the error branch.
        if (response.isSuccessful() && isValidResponse(content)) {
            if (url.equals(URL_GET_CONFIG)) {
                saveConfig(content);
                EventBus.getInstance().notifyFamiliesChanged();
            } else if (url.equals(URL_GET_FAMILIES)) {
                // getActivity() returns null once the fragment is detached, and then the database
                // writes are skipped.
                if (getActivity() != null) {
                    saveFamilies(content);
                    // The change event is posted to handler instead of sent here, so it is
                    // delivered on the handler's thread.
                    handler.post(new RefreshFamiliesRunnable(ObtainRecordBaseFragment.this));
                }
            } else if (url.equals(URL_ADD_FAMILY)) {
                JSONObject json = JsonUtils.parse(content).optJSONObject("data");
                FamilyMember result = JsonUtils.parseFamilyMember(json);
                FamilyDao.save(getActivity(), result);
                EventBus.getInstance().notifyFamilyChanged(true, result);
            } else if (url.equals(URL_GET_HOSPITALS)) {
                if (getActivity() != null) {
                    ArrayList<Hospital> hospitals = ResponseParser.parseHospitalList(content);
                    Logger.log(LOG_TAG, " hospitals size : " + hospitals.size());
                    // Hospitals of type 0 are deleted before the parsed list is inserted, so this
                    // reply replaces that set.
                    HospitalDao.deleteByType(getActivity(), 0, null);
                    HospitalDao.insertAll(getActivity(), hospitals);
                }
            } else if (url.equals(URL_GET_VERIFICATION)) {
                parseJson(content);
            } else if (url.equals(URL_GET_VERIFICATION_CHECKUP)) {
                parseJson(content);
            } else if (url.equals(URL_GET_RECORD) || url.equals(URL_GET_RECORD_DETAIL)
                    || url.equals(URL_GET_HISTORY)
                    || url.equals(URL_GET_RECORD_LIST)) {
                // Example: a body whose count is 3 posts status 1; a count of 0, or no count at
                // all (optInt gives 0), posts status 0.
                boolean exsitHistory = parseJson(content).optInt("count") > 0;
                if (exsitHistory) {
                    notifyDelayed(1, content);
                } else {
                    notifyDelayed(0, content);
                }
                Logger.log(LOG_TAG, " exsit history : " + exsitHistory);
            } else if (url.equals(URL_CHECK_HISTORY)) {
                // The server's data value itself becomes the status code, and it is 0 when absent
                // or not convertible to an int.
                int status = parseJson(content).optInt("data");
                Logger.log(LOG_TAG, " exsit history : " + status);

                notifyDelayed(status, null);
            } else if (url.equals(URL_GET_REMINDER)) {
                ErrorToast.show(content, R.string.toast_record_remaind_error);
            }

            // Called for every successful reply after the branch work, including URLs that matched
            // none of the branches above.
            onResultReady(true, url, "success");
        } else {
            // If parseJson returns null, msg stays the empty string.
            JSONObject json = parseJson(content);
            String msg = "";
            if (json != null)
                msg = json.optString("msg");

            // When handleLoginError returns true, no endpoint-specific error handling runs and
            // onResultReady is not called.
            if (!handleLoginError(content)) {
                if (url.equals(URL_GET_CONFIG) || url.equals(URL_GET_FAMILIES)) {
                    if (TextUtils.isEmpty(msg))
                        Logger.log(LOG_TAG,
                                " get the configuration error. ");
                    else
                        Logger.log(LOG_TAG, msg);
                } else if (url.equals(URL_ADD_FAMILY)) {
                    ErrorToast.show(content, R.string.toast_add_family_failure);
                } else if (url.equals(URL_GET_VERIFICATION)) {
                    if (TextUtils.isEmpty(msg))
                        ToastUtils.show(getActivity(),
                                R.string.toast_get_verication_code_error,
                                Toast.LENGTH_SHORT);
                    else
                        showMessage(getActivity(), msg, true);
                } else if (url.equals(URL_GET_VERIFICATION_CHECKUP)) {
                    if (TextUtils.isEmpty(msg))
                        ToastUtils.show(getActivity(),
                                R.string.toast_get_verication_code_error,
                                Toast.LENGTH_SHORT);
                    else
                        showMessage(getActivity(), msg, true);
                } else if (url.equals(URL_GET_RECORD) || url.equals(URL_GET_RECORD_DETAIL)
                        || url.equals(URL_GET_HISTORY)
                        || url.equals(URL_GET_RECORD_LIST)) {
                    // Record-query failures show the server message and post status 3 with the raw
                    // body.
                    showMessage(getActivity(), msg, true);
                    notifyDelayed(3, content);
                } else if (url.equals(URL_CHECK_HISTORY)) {
                    if (!msg.contains("身份证")) {

                    }

                    // A check-history failure posts status 3 and shows msg in a toast.
                    notifyDelayed(3, content);
                    ToastUtils.show(getActivity(), msg, Toast.LENGTH_SHORT);
                } else if (url.equals(URL_GET_REMINDER)) {
                    ErrorToast.show(content, R.string.toast_record_remaind_error);
                }

                // Subclasses receive the server's msg, empty when the body had none.
                onResultReady(false, url, msg);
            }
        }
    }

    /**
     * Hook for subclasses; success is true only from the success branch of onResponse, and
     * onFailure never calls it.
     */
    protected abstract void onResultReady(boolean success, String url, String msg);

    /**
     * Protected so a subclass can change what counts as a successful body; onResponse also
     * requires a 2xx HTTP status.
     */
    protected boolean isValidResponse(String content) throws IOException {
        return JsonUtils.isSuccess(content);
    }

    protected JSONObject parseJson(String content) {
        return JsonUtils.parse(content);
    }

    protected void notifyDelayed(final int status, final String msg) {
        // Each status reaches EventBus.notifyResult 800 ms after this call, through handler.
        handler.postDelayed(new DelayedNotifyRunnable(this, status, msg), 800L);
    }

    protected UserInfo getLoginUser() {
        // Treats the user row whose state is 0 as the logged-in user; saveConfig and saveFamilies
        // use the result without a null check, so such a row must exist.
        return UserDao.findOne(getActivity(), "state=0", null, false);
    }

    /**
     * Replaces the locally stored configuration with the hospital, department and relative lists
     * from the reply's data object.
     */
    protected void saveConfig(String content) {
        List<Hospital> hospitalName = new ArrayList<>();
        List departments = new ArrayList<>();
        List<FamilyMember> families = new ArrayList<>();

        // data and all three arrays must be present, since they are used without null checks.
        JSONObject data = parseJson(content).optJSONObject("data");

        JSONArray jsonArray = data.optJSONArray("hospitalconfiglist");
        for (int i = 0; i < jsonArray.length(); i++) {
            Hospital h = JsonUtils.parseHospital(jsonArray.optJSONObject(i));
            hospitalName.add(h);
        }

        jsonArray = data.optJSONArray("departmentlist");
        for (int i = 0; i < jsonArray.length(); i++) {
            departments.add(JsonUtils
                    .parseDepartment(jsonArray.optJSONObject(i)));
        }

        jsonArray = data.optJSONArray("relativelist");
        for (int i = 0; i < jsonArray.length(); i++) {
            FamilyMember family = JsonUtils.parseFamilyMember(jsonArray
                    .optJSONObject(i));
            families.add(family);

            // For each relative, stored medical cards whose subjection equals the relative's id
            // are deleted and replaced with the cards parsed from that relative's list.
            String medicalCardSelection = "subjection=" + family.id;
            List<MedicalCard> medicalCards = MedicalCardDao.queryList(getActivity(),
                    medicalCardSelection, null, false);
            MedicalCardDao.deleteList(getActivity(), medicalCards);

            List<MedicalCard> cards = JsonUtils.parseCardList(
                    family.medicalCardList, family.id);
            MedicalCardDao.insertAll(getActivity(), cards);
        }

        Logger.log(LOG_TAG, " hospitalName size : " + hospitalName.size() +
                " departments : " + departments.size() + " families size : " + families.size());

        // All hospitals and departments are cleared, but only family rows with the logged-in
        // user's userID are removed, before the parsed lists are inserted.
        HospitalDao.deleteAll(getActivity());
        DepartmentDao.deleteAll(getActivity());

        UserInfo user = getLoginUser();
        String selection = "userID=" + user.getUserId();
        List<FamilyMember> ids = FamilyDao.queryList(getActivity(), selection, null, false);
        FamilyDao.delete(getActivity(), ids);

        HospitalDao.insertAll(getActivity(), hospitalName);
        DepartmentDao.insertAll(getActivity(), departments);
        FamilyDao.insertAll(getActivity(), families);
    }

    /**
     * Applies the same per-relative card replacement as saveConfig to the reply's data array, then
     * replaces the logged-in user's family rows with the parsed list.
     */
    protected void saveFamilies(String content) {
        List<FamilyMember> families = new ArrayList<>();
        JSONArray jsonArray = parseJson(content).optJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            FamilyMember result = JsonUtils.parseFamilyMember(jsonArray.optJSONObject(i));
            families.add(result);

            String medicalCardSelection = "subjection=" + result.id;
            List<MedicalCard> medicalCards = MedicalCardDao.queryList(getActivity(), medicalCardSelection, null, false);
            MedicalCardDao.deleteList(getActivity(), medicalCards);

            List<MedicalCard> cards = JsonUtils.parseCardList(result.medicalCardList, result.id);
            MedicalCardDao.insertAll(getActivity(), cards);
        }

        Logger.log(LOG_TAG, " families size : " + families.size());

        UserInfo user = getLoginUser();
        String selection = "userID=" + user.getUserId();
        List<FamilyMember> ids = FamilyDao.queryList(getActivity(), selection, null, false);
        FamilyDao.delete(getActivity(), ids);
        FamilyDao.insertAll(getActivity(), families);
    }

    /**
     * onResponse does not call this; hospital-list replies there are parsed with ResponseParser.
     */
    protected void saveHospitals(String content) {
        List<Hospital> hospitalName = new ArrayList<>();
        JSONArray jsonArray = parseJson(content)
                .optJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            Hospital h = JsonUtils.parseHospital(jsonArray.optJSONObject(i));
            hospitalName.add(h);

            HospitalDao.deleteAll(getActivity());
            HospitalDao.insertAll(getActivity(), hospitalName);
        }
    }

    /**
     * Opens FriendInfoActivity for selectedFamily, which must be set; FLAG_ACTIVITY_SINGLE_TOP
     * reuses an instance already at the top of the stack.
     */
    protected void startFriendInfoActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FriendInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("id", selectedFamily.id);
        Logger.log(LOG_TAG, " start2FriendInfoActivity : " + selectedFamily.id);
        startActivity(intent);
    }
}
