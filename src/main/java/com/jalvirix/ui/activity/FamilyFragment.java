/*
 * Shows the selected family member's profile header, their most recent medical records and their
 * exception reports and indexes. It keeps one shared family list, loaded from the local database,
 * and one current member. On view creation the fragment registers itself on the EventBus for
 * several listener interfaces, binds the views, loads the family list and selects the first entry,
 * which starts a network request for that member's medical records. A successful records response
 * replaces that member's stored records and attachments and then posts a task to the handler.
 * EventBus callbacks and the switch dialog post refresh tasks or reselect a member. onDestroyView
 * cancels the pending call, dismisses the dialog, unregisters the listeners and clears every
 * pending handler message.
 */
package com.jalvirix.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.config.GlobalState;
import com.jalvirix.common.misc.DialogHelper;
import com.jalvirix.common.misc.UploaderHelper;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.common.utils.ListViewUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.HealthyDocExceptionIndexDao;
import com.jalvirix.dao.HealthyDocExceptionReportDao;
import com.jalvirix.dao.MedicalRecordAttachDao;
import com.jalvirix.dao.MedicalRecordDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.HealthyDocExceptionIndex;
import com.jalvirix.entities.HealthyDocExceptionReport;
import com.jalvirix.entities.MedicalLRecord;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.listener.DetailChangeListener;
import com.jalvirix.listener.DetailListener;
import com.jalvirix.listener.ExceptionListener;
import com.jalvirix.listener.FamilyChangeListener;
import com.jalvirix.listener.FamilyRefreshListener;
import com.jalvirix.listener.FamilyUpdateListener;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.MedicalRecordRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.ui.activity.records.MedicalActivity;
import com.jalvirix.ui.activity.records.MedicalDetailActivity;
import com.jalvirix.ui.activity.records.TreatmentRecordsActivity;
import com.jalvirix.ui.activity.records.UpLoadMedicaRecordActivity;
import com.jalvirix.ui.activity.user.AddPersonActivity;
import com.jalvirix.ui.activity.user.ExceptionIndexActivity;
import com.jalvirix.ui.activity.user.ExceptionIndicatorActivity;
import com.jalvirix.ui.activity.user.ExceptionReportActivity;
import com.jalvirix.ui.activity.user.FriendInfoActivity;
import com.jalvirix.ui.activity.user.ReportDetailsActivity;
import com.jalvirix.ui.adapter.HealthyDocExceptionIndexAdapter;
import com.jalvirix.ui.adapter.HealthyDocExceptionReportAdapter;
import com.jalvirix.ui.base.BaseFragment;
import com.jalvirix.ui.view.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click, item-click, EventBus and network callback target, so most screen
 * state lives in the fields below and is read by several callbacks.
 */
public class FamilyFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        FamilyChangeListener, FamilyRefreshListener, DetailChangeListener, DetailListener,
        ExceptionListener, FamilyUpdateListener, ApiCallbacks.ResponseCallback {

    private static final String TAG = "FamilyFragment";
    /**
     * Responses are routed by exact string equality between the request URL and this constant, in
     * both onFailure and onResponse.
     */
    private static final String MEDICAL_RECORDS_URL = AppConstants.URL_MEDICAL_RECORDS;
    private ImageView myselfThumbnail;
    private LinearLayout headThumbnailLayout;
    private LinearLayout nonHeadThumbnailLayout;
    private RelativeLayout familysDecsLayout;

    private TextView nameView;
    private TextView ageView;
    private TextView percentView;
    private Dialog switchDialog;
    private FamilySwitchAdapter switchAdapter;
    /**
     * Shared by reference with FamilySwitchAdapter, which is why loadFamilies refills this list in
     * place instead of assigning a new one. Members registered by the user themself are placed
     * ahead of the others.
     */
    private List<FamilyMember> families = new ArrayList<FamilyMember>();
    /**
     * Null when the user has no family members; nearly every click and list action checks it
     * before use.
     */
    FamilyMember currentFamily;

    ListView exceptionReportList;
    HealthyDocExceptionReportAdapter exceptionReportAdapter;
    RelativeLayout exceptionReportLayout;
    TextView exceptionReportMore, unsupportView, numOfExReports;

    ListView exceptionIndexList;
    HealthyDocExceptionIndexAdapter exceptionIndexAdapter;
    RelativeLayout exceptionIndexLayout;
    TextView numOfItems;

    /**
     * Request helper for medical records; medicalCall keeps the call in flight so it can be
     * cancelled before a new request is made or when the view is destroyed.
     */
    private MedicalRecordRequest medicalRecordsRequest = (MedicalRecordRequest) new RequestBuilder<>()
            .create(RequestType.MEDICAL);
    private Call medicalCall;

    /**
     * Holds at most four records, taken from queryRecentRecords; onDetailItemAdd uses its
     * emptiness to choose between a server request and a local refresh.
     */
    List<MedicalLRecord> medicalRecords = new ArrayList<MedicalLRecord>();

    /**
     * Used only to fetch exception data, with a different callback class for reports and for
     * indexes.
     */
    private ApiClient healthyDocRequest = (ApiClient) new RequestBuilder<>()
            .create(RequestType.NONE);

    List<HealthyDocExceptionReport> exceptionReports = new ArrayList<HealthyDocExceptionReport>();
    List<HealthyDocExceptionIndex> exceptionIndexes = new ArrayList<HealthyDocExceptionIndex>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters. bindViews must run before any method that touches views, loadFamilies
     * must run before selectFamily(0) because that reads families, and initHeadViews must run
     * before refreshCurrentFamily because refreshCurrentFamily writes the header text views.
     * Exception data is not loaded here; it arrives through onExceptionDataChanged or the switch
     * dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerFamilyListener();
        registerExceptionListener();
        EventBus.getInstance().register((DetailChangeListener) this);
        registerDetailListener();
        EventBus.getInstance().register((FamilyUpdateListener) this);

        EventBus.getInstance().register((FamilyChangeListener) this);
        View view = View.inflate(getActivity(), R.layout.fragment_family_record, null);
        bindViews(view);
        loadFamilies();
        selectFamily(0);
        initHeadViews();
        refreshCurrentFamily();
        Logger.log(TAG, "onCreateView()里的mCurSelFamily=" + currentFamily);
        return view;
    }

    /**
     * Reloads both exception lists from the local database and starts a server fetch of reports
     * for the current member.
     */
    @Override
    public void onExceptionDataChanged() {
        loadExceptionData();
    }

    /**
     * Every clickable view is routed to onClick, and both exception lists are routed to
     * onItemClick, which tells them apart by the parent's id.
     */
    private void bindViews(View view) {
        myselfThumbnail = (ImageView) view.findViewById(R.id.img_myself_thumbnail);
        headThumbnailLayout = (LinearLayout) view.findViewById(R.id.head_thumbnail_layout);
        nonHeadThumbnailLayout = (LinearLayout) view.findViewById(R.id.non_head_thumbnail_layout);
        familysDecsLayout = (RelativeLayout) view.findViewById(R.id.familys_decs_layout);
        view.findViewById(R.id.img_myself_def_thumbnail).setOnClickListener(this);
        view.findViewById(R.id.tv_add_self).setOnClickListener(this);
        view.findViewById(R.id.tv_add_family).setOnClickListener(this);
        view.findViewById(R.id.tv_add_self_2).setOnClickListener(this);
        view.findViewById(R.id.perfect_info).setOnClickListener(this);
        view.findViewById(R.id.perfect_info_s).setOnClickListener(this);
        view.findViewById(R.id.layout_medicalReport).setOnClickListener(this);
        view.findViewById(R.id.layout_history).setOnClickListener(this);

        exceptionReportList = (ListView) view.findViewById(R.id.list_exceptionreport);
        exceptionReportList.setOnItemClickListener(this);
        exceptionReportLayout = (RelativeLayout) view.findViewById(R.id.layout_exceptionreport);
        exceptionReportMore = (TextView) view.findViewById(R.id.tv_exceptionreport_more);
        unsupportView = (TextView) view.findViewById(R.id.tv_unsurpport);
        numOfExReports = (TextView) view.findViewById(R.id.tv_numOfExReports);
        exceptionReportMore.setOnClickListener(this);
        exceptionReportLayout.setOnClickListener(this);

        exceptionIndexList = (ListView) view.findViewById(R.id.list_exceptionIndex);
        exceptionIndexList.setOnItemClickListener(this);
        exceptionIndexLayout = (RelativeLayout) view.findViewById(R.id.layout_exceptionIndex);
        TextView exceptionIndexMore = (TextView) view.findViewById(R.id.tv_exceptionIndex_more);
        numOfItems = (TextView) view.findViewById(R.id.tv_numOfItems);
        exceptionIndexMore.setOnClickListener(this);
        exceptionIndexLayout.setOnClickListener(this);

        myselfThumbnail.setOnClickListener(this);
    }

    /**
     * The header text views are looked up inside headThumbnailLayout, not the root view. The full
     * header is then shown, and the alternate header and the description block are hidden.
     */
    final void initHeadViews() {
        nameView = (TextView) headThumbnailLayout.findViewById(R.id.tv_name);
        ageView = (TextView) headThumbnailLayout.findViewById(R.id.tv_name_age);
        percentView = (TextView) headThumbnailLayout.findViewById(R.id.tv_percent);
        percentView.setOnClickListener(this);

        headThumbnailLayout.setVisibility(View.VISIBLE);
        nonHeadThumbnailLayout.setVisibility(View.GONE);
        familysDecsLayout.setVisibility(View.GONE);
    }

    /**
     * A linear scan by id; returns false for an empty list or for any id that no member has.
     */
    private boolean hasFamily(int familyId) {
        boolean hasFamily = false;
        for (FamilyMember family : families) {
            if (family.id == familyId) {
                hasFamily = true;
                break;
            }
        }
        return hasFamily;
    }

    /**
     * Reconciles currentFamily with a freshly loaded list. With no current member it takes the
     * first entry, and with an empty list it clears the current member. Otherwise it swaps in the
     * list's own instance with the same id, so the header shows the reloaded name, age and
     * completion.
     */
    final void refreshCurrentFamily() {
        FamilyMember person = currentFamily;
        if (person == null && !families.isEmpty()) {
            currentFamily = families.get(0);
            person = currentFamily;
        } else if (families.isEmpty() && person != null) {
            currentFamily = null;
            person = null;
        } else if (!families.isEmpty()) {
            for (FamilyMember fm : families) {
                if (fm.id == currentFamily.id) {
                    currentFamily = fm;
                    person = currentFamily;
                    break;
                }
            }
        }
        // -1 stands for "no member". If the current id is no longer in the list, for example after
        // a deletion, selection falls back to the first member or to null. Example: families hold
        // ids 5 and 9 and the current id is 7; the loop finds no match, hasFamily(7) is false, and
        // member 5 becomes current.
        int personId = person != null ? person.id : -1;
        if (!hasFamily(personId)) {
            currentFamily = families.size() > 0 ? families.get(0) : null;
            person = currentFamily;
        }

        // With no member the header shows the default user name, an empty age and "0%". The empty
        // image URI makes the display options use the placeholder drawable.
        if (person != null) {
            nameView.setText(person.name);
            ageView.setText(String.format(getString(R.string.age), person.age));
            percentView.setText(person.infoCompletion);
            ImageLoaderHelper.displayImage(person.headshotUrl, myselfThumbnail, buildDisplayOptions());
        } else {
            nameView.setText(R.string.user_name);
            ageView.setText("");
            percentView.setText("0%");
            ImageLoaderHelper.displayImage("", myselfThumbnail, buildDisplayOptions());
        }
    }

    /**
     * update family exception report and index list
     */
    public void loadExceptionData() {
        // Runs only when a member is selected. It queries local reports and indexes filtered by
        // the current user id and the member id, builds new adapters on each call, sizes both
        // lists and starts an asynchronous server fetch of reports. The lists shown now reflect
        // the database at this moment.
        if (currentFamily != null) {
            Logger.log(TAG, "initdataExceptionReport()执行了");
            String where = "uid=" + getCurrentUserId() + " AND personId='" + currentFamily.id + "'";
            Logger.log(TAG, "initdataExceptionReport()里的亲友id为" + currentFamily.id);
            exceptionReports = HealthyDocExceptionReportDao.query(getActivity(), where, null, false);
            exceptionReportAdapter = new HealthyDocExceptionReportAdapter(getActivity(), exceptionReports);
            exceptionReportList.setAdapter(exceptionReportAdapter);
            setExceptionReportListHeight(exceptionReportList, exceptionReportAdapter, exceptionReports.size());

            Logger.log(TAG, "initdataExceptionIndex()执行了");
            String where2 = "uid=" + getCurrentUserId() + " AND personId='" + currentFamily.id + "'";
            exceptionIndexes = HealthyDocExceptionIndexDao.query(getActivity(), where2, null, false);
            exceptionIndexAdapter = new HealthyDocExceptionIndexAdapter(getActivity(), exceptionIndexes);
            exceptionIndexList.setAdapter(exceptionIndexAdapter);
            setExceptionIndexListHeight(exceptionIndexList, exceptionIndexAdapter, exceptionIndexes.size());
            fetchHealthyDocReports("" + currentFamily.id);
        }
        // The visibility rules below run even with no current member, and then act on whatever the
        // lists held before.
        Logger.log(TAG, "第1个exceptionReportList.size()=" + exceptionReports.size());
        // With no reports the section header shows its fixed title, is not clickable, hides "more"
        // and shows the unsupported-state text. Otherwise the header is clickable and "more" is
        // shown.
        if (exceptionReports.size() == 0) {
            numOfExReports.setText("异常报告");
            exceptionReportLayout.setClickable(false);
            exceptionReportMore.setVisibility(View.GONE);
            unsupportView.setVisibility(View.VISIBLE);
        } else {
            exceptionReportLayout.setClickable(true);
            exceptionReportMore.setVisibility(View.VISIBLE);
            unsupportView.setVisibility(View.GONE);
        }

        Logger.log(TAG, "第1个exceptionIndexList.size()=" + exceptionIndexes.size());
        // The index section is hidden entirely when it has no entries, unlike the report section,
        // which stays visible.
        if (exceptionIndexes.size() == 0) {
            exceptionIndexLayout.setVisibility(View.GONE);
        } else {
            exceptionIndexLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The index-only counterpart of loadExceptionData, with the same filter and visibility rule;
     * its server fetch goes through ExceptionIndexCallback.
     */
    public void loadExceptionIndexes() {
        if (currentFamily != null) {
            Logger.log(TAG, "initdataExceptionIndex()执行了");
            String where2 = "uid=" + getCurrentUserId() + " AND personId='" + currentFamily.id + "'";
            exceptionIndexes = HealthyDocExceptionIndexDao.query(getActivity(), where2, null, false);
            exceptionIndexAdapter = new HealthyDocExceptionIndexAdapter(getActivity(), exceptionIndexes);
            exceptionIndexList.setAdapter(exceptionIndexAdapter);
            setExceptionIndexListHeight(exceptionIndexList, exceptionIndexAdapter, exceptionIndexes.size());
            fetchHealthyDocIndexes("" + currentFamily.id);
        }
        Logger.log(TAG, "第1个exceptionIndexList.size()=" + exceptionIndexes.size());
        if (exceptionIndexes.size() == 0) {
            exceptionIndexLayout.setVisibility(View.GONE);
        } else {
            exceptionIndexLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Both fetch methods call the same getExceptionData endpoint and differ only in the callback
     * class, which receives this fragment and the member id.
     */
    public void fetchHealthyDocReports(String personId) {
        healthyDocRequest.getExceptionData(getActivity(), personId, new ExceptionReportCallback(this, personId));
    }

    public void fetchHealthyDocIndexes(String personId) {
        healthyDocRequest.getExceptionData(getActivity(), personId, new ExceptionIndexCallback(this, personId));
    }

    void setExceptionReportListHeight(ListView myListView, HealthyDocExceptionReportAdapter myListAdapter, int size) {
        ListViewUtils.setListViewHeight(myListView, 0, 0);
    }

    void setExceptionIndexListHeight(ListView myListView, HealthyDocExceptionIndexAdapter myListAdapter, int size) {
        ListViewUtils.setListViewHeight(myListView, 0, 0);
    }

    /**
     * Finds the current user's self-registered member; any exception from the query is swallowed
     * and null is returned.
     */
    private FamilyMember findSelfPerson() {
        FamilyMember person = null;
        try {
            String whereClause = "userID=" + getCurrentUserId() + " AND isregbyself=1";
            person = FamilyDao.query(getActivity(), whereClause, null, false);
        } catch (Exception e) {
        }

        return person;
    }

    /**
     * Loads the current user's members ordered by age, then moves entries with isRegBySelf == 1 to
     * the front and appends the rest in query order. Example: [A(30), S(self, 40), B(50)] becomes
     * [S, A, B]. A null query result leaves families unchanged.
     */
    final void loadFamilies() {
        String whereClause = "userID=" + getCurrentUserId();
        List<FamilyMember> data = FamilyDao.queryList(getActivity(), whereClause, "age", true);
        if (data != null) {
            List<FamilyMember> sortedData = new ArrayList<FamilyMember>(data.size());
            int selfIndex = 0;
            for (FamilyMember fm : data) {
                if (fm.isRegBySelf == 1) {
                    sortedData.add(selfIndex, fm);
                } else {
                    sortedData.add(fm);
                }
            }

            // Refilled in place so the switch dialog's adapter, which holds this same list, sees
            // the new contents.
            families.clear();
            families.addAll(sortedData);
        }
    }

    /**
     * The logged-in user is the user row with state=0; an empty string is returned when no row
     * matches.
     */
    final String getCurrentUserId() {
        UserInfo user = UserDao.findOne(getActivity(), "state=0", null, false);
        return user != null ? user.getUid() : "";
    }

    /**
     * Refresh work is posted to the handler rather than run inline; onDestroyView removes any
     * posts still pending.
     */
    private void postFamilyRefresh() {
        handler.post(new RefreshAllTask(this));
    }

    private void postMedicalRefresh() {
        handler.post(new ReloadListTask(this));
    }

    /**
     * Replaces the contents in place with at most four locally stored records for the given member
     * id.
     */
    private void loadMedicalRecords(String rid) {
        medicalRecords.clear();
        medicalRecords.addAll(queryRecentRecords(rid));
    }

    /**
     * Cancels any earlier request first, so this fragment has at most one medical-records call in
     * flight; the member id goes to the server as a string.
     */
    void requestMedicalRecords(int tag) {
        cancelMedicalCall();
        medicalCall = medicalRecordsRequest.getMedicalRecords(getActivity(), this, "" + tag);
    }

    /**
     * The index must be valid for families. Local records are shown at once, and the network
     * request then refreshes them.
     */
    private void selectFamily(int index) {
        if (!families.isEmpty()) {
            FamilyMember person = families.get(index);
            currentFamily = person;
            loadMedicalRecords("" + person.id);
            requestMedicalRecords(person.id);
        }
    }

    /**
     * Despite its name this deletes: it removes every stored record for the member and each
     * record's attachments. Attachments are matched on the five columns that saveRecordsFromJson
     * copies onto them. It runs just before the fresh server data is saved, so the server's set
     * replaces the local one.
     */
    private void saveMedicalRecords(String rid) {
        List<MedicalLRecord> list = MedicalRecordDao.queryList(getContext(),
                "rid='" + rid + "'", "createtime", true);
        for (MedicalLRecord record : list) {
            String selection = "checktime=" + quoteValue(record.checkTime) + " AND "
                    + "checkhospitalname=" + quoteValue(record.checkhospitalname) + " AND "
                    + "departmentname=" + quoteValue(record.departmentname) + " AND "
                    + "raid=" + quoteValue(record.rid) + " AND "
                    + "reportId=" + quoteValue(record.mid);
            List<MedicalRecordAttach> ships = MedicalRecordAttachDao.query(getContext(), selection, null,
                    true);
            MedicalRecordAttachDao.delete(getContext(), ships);
        }
        MedicalRecordDao.delete(getContext(), list);
    }

    /**
     * String.valueOf turns null into the text "null" before escaping. sqlEscapeString wraps the
     * value in single quotes and doubles any quotes inside it, so O'Brien becomes 'O''Brien'.
     */
    private static String quoteValue(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Each element of "data" is parsed and saved as a record tied to rid. Its attachments are then
     * saved with the parent's check time, hospital, department, rid and id copied onto them, which
     * is what lets saveMedicalRecords find them later.
     */
    private void saveRecordsFromJson(JSONObject obj, String rid) {
        JSONArray array = obj.optJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            MedicalLRecord record = JsonUtils.parseMedicalRecord(json, rid);
            MedicalRecordDao.save(getContext(), record);

            JSONArray array2 = json.optJSONArray("attachlist");
            Logger.log(TAG, record.toString());
            // A record without "attachlist" gives a null array and the loop is skipped.
            for (int k = 0; array2 != null && k < array2.length(); k++) {
                MedicalRecordAttach ship = JsonUtils.parseAttach(array2.optJSONObject(k),
                        record.checkTime, record.checkhospitalname, record.departmentname, "" + record.rid, record.mid, record.type, record.uploadType);
                MedicalRecordAttachDao.save(getContext(), ship);
                Logger.log(TAG, ship.toString());
            }
        }
    }

    /**
     * Returns the first four records in checktime order, or all of them when there are four or
     * fewer. Example: six stored records give the first four. It returns null when the DAO returns
     * null.
     */
    public List<MedicalLRecord> queryRecentRecords(String rid) {
        List<MedicalLRecord> list = MedicalRecordDao.queryList(getContext(),
                "rid='" + rid + "'",
                "checktime", true);
        List<MedicalLRecord> result = new ArrayList<MedicalLRecord>();
        if (list != null) {
            if (list.size() > 4) {
                for (int i = 0; i < list.size() && i < 4; i++) {
                    result.add(list.get(i));
                }
            } else {
                result.addAll(list);
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * The record goes inside a HashMap under "data", which travels as a Serializable extra. The
     * detail screen is also told whether this record is the one currently being uploaded.
     */
    private void openMedicalDetail(MedicalLRecord record) {
        Intent intent = new Intent(getActivity(), MedicalDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("data", record);
        intent.putExtra("data", map);
        intent.putExtra("uploading", isUploading(currentFamily.id, record.checkTime, record.checkhospitalname, record.departmentname));
        startActivity(intent);
    }

    /**
     * Matches only when the member id, check time, department and hospital all equal the upload
     * state held by the UploaderHelper singleton.
     */
    private boolean isUploading(int fileId, String checkTime, String hospitalName, String department) {
        UploaderHelper uploader = UploaderHelper.getInstance();
        int loadingId = uploader.getFileId();
        String loadingCheckTime = uploader.getCheckTime();
        String loadingHospital = uploader.getHospitalName();
        String loadingDepartment = uploader.getDepartment();
        return fileId == loadingId && loadingCheckTime.equals(checkTime) && loadingDepartment.equals(department)
                && loadingHospital.equals(hospitalName);
    }

    private void openMedicalActivity(String rid) {
        Intent intent2 = new Intent(getActivity(), MedicalActivity.class);
        intent2.putExtra("rid", rid);
        intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent2);
    }

    /**
     * The extra key is spelled "faimyId", and the receiving activities must read that exact key.
     */
    private void startActivityWithFamilyId(Class<?> cls, String familyId) {
        Intent intent2 = new Intent(getActivity(), cls);
        intent2.putExtra("faimyId", familyId);
        intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent2);
    }

    /**
     * The id string is always built from an int member id, so parseInt receives a numeric string.
     */
    private void openFriendInfo(String id) {
        Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
        intent.putExtra("id", Integer.parseInt(id));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    protected void startActivityWithLabel(Class<?> cls, String label, String justify) {
        Intent intent = new Intent(getActivity(), cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("label", label);
        intent.putExtra("extra", justify);
        startActivity(intent);
    }

    protected void startActivityForResultSimple(Class<?> cls, int reqCode) {
        Intent intent = new Intent(getActivity(), cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, reqCode);
    }

    /**
     * The upload screen gets -1 as familyId when no member is selected.
     */
    private void openUploadRecord(ArrayList<String> data) {
        Intent intent = new Intent(getActivity(), UpLoadMedicaRecordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putStringArrayListExtra("data", data);
        intent.putExtra("familyId", currentFamily == null ? -1 : currentFamily.id);
        startActivity(intent);
    }

    /**
     * On the first call the dialog and its adapter are built over the shared families list, with
     * this fragment as the item-click listener, and the current member is marked. Later calls
     * re-mark the current member and show the dialog only if it is not already showing.
     */
    private void showSwitchDialog() {
        if (switchDialog == null) {
            FamilySwitchAdapter switchAdapter = new FamilySwitchAdapter(getContext(), families);
            switchDialog = DialogHelper.createListDialog(getContext(), this, switchAdapter);
            this.switchAdapter = switchAdapter;
            if (currentFamily != null) {
                this.switchAdapter.setSelectedId(currentFamily.id);
            }
        } else if (!switchDialog.isShowing()) {
            if (currentFamily != null) {
                switchAdapter.setSelectedId(currentFamily.id);
            }
            switchDialog.show();
        }
    }

    private void dismissSwitchDialog() {
        if (switchDialog != null && switchDialog.isShowing()) {
            switchDialog.dismiss();
        }
    }

    /**
     * The placeholder portrait is used for empty URIs and for failed loads. Images are cached in
     * memory and on disk, decoded as RGB_565 at two bytes per pixel instead of four, and faded in
     * over 300 ms.
     */
    private DisplayImageOptions buildDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_personage)
                .showImageOnFail(R.drawable.ic_personage)
                .cacheInMemory(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(300))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Each register helper has an unregister partner, and onDestroyView calls them so the EventBus
     * drops this fragment with its view.
     */
    private void registerFamilyListener() {
        EventBus.getInstance().register((FamilyRefreshListener) this);
    }

    private void unregisterFamilyListener() {
        EventBus.getInstance().unregister((FamilyRefreshListener) this);
    }

    private void registerExceptionListener() {
        EventBus.getInstance().register((ExceptionListener) this);
    }

    private void unregisterExceptionListener() {
        EventBus.getInstance().unregister((ExceptionListener) this);
    }

    private void unregisterDetailChangeListener() {
        EventBus.getInstance().unregister((DetailChangeListener) this);
    }

    private void registerDetailListener() {
        EventBus.getInstance().register((DetailListener) this);
    }

    private void unregisterDetailListener() {
        EventBus.getInstance().unregister((DetailListener) this);
    }

    private void unregisterAllListener() {
        EventBus.getInstance().unregisterAll(this);
    }

    /**
     * cancel is skipped for a call that has already been cancelled.
     */
    private void cancelMedicalCall() {
        if (medicalCall != null && !medicalCall.isCanceled()) {
            medicalCall.cancel();
        }
    }

    /**
     * A failed medical-records request is only logged; the screen keeps the locally stored
     * records.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        FamilyMember person = null;
        String url = call.request().url().toString();
        if (url.equals(MEDICAL_RECORDS_URL) && currentFamily != null) {
            person = currentFamily;
            Logger.log(TAG, " update medicalrecords error by family id : " + person.id);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read once into json, because an OkHttp response body can be consumed only a
        // single time.
        String json = response.body().string();
        Logger.log(TAG, " onResponse : " + json);
        // For an HTTP error or an unsuccessful result, login errors are handled first. Otherwise
        // the server's "msg" is shown, or a generic toast when it is empty.
        if (!response.isSuccessful() || !JsonUtils.isSuccess(json)) {
            if (!handleLoginError(json)) {
                JSONObject object = JsonUtils.parse(json);
                String msg = object != null ? object.optString("msg") : "";
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show(getContext(), R.string.toast_get_medical_error, 0);
                } else {
                    showMessage(getContext(), msg, true);
                }
            }
            return;
        }

        // Only the medical-records URL is handled. The member id is taken from currentFamily when
        // the response arrives; old local rows are deleted before the new ones are saved, and then
        // the loaded task is posted.
        String url = response.request().url().toString();
        if (url.equals(MEDICAL_RECORDS_URL)) {
            JSONObject obj = JsonUtils.parse(json);
            String rid = "" + currentFamily.id;
            saveMedicalRecords(rid);
            saveRecordsFromJson(obj, rid);
            handler.post(new RecordsLoadedTask(this, rid));
        }

    }

    /**
     * Both the family refresh and the page reset run later, in posting order, on the handler.
     */
    @Override
    public void onUpdateFamilies() {
        Logger.log(TAG, "onUpdateFamilies : ");

        postFamilyRefresh();
        handler.post(new ResetPageTask(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Cancels the network call and the image load, dismisses the dialog and unregisters every
     * listener. removeCallbacksAndMessages(null) drops all posted tasks so none runs against the
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        cancelMedicalCall();
        dismissSwitchDialog();
        ImageLoaderHelper.cancelDisplay(myselfThumbnail);
        unregisterFamilyListener();
        unregisterExceptionListener();
        unregisterAllListener();
        unregisterDetailListener();
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        EventBus.getInstance().unregister((FamilyUpdateListener) this);

        EventBus.getInstance().unregister((FamilyChangeListener) this);
    }

    /**
     * The profile views open the current member's info, or the add-person screen when the list is
     * empty. The add views set the global add mode before opening that screen. Every other target
     * needs a current member and does nothing without one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.perfect_info://完善个人信息
            case R.id.img_myself_thumbnail://完善个人信息
            case R.id.perfect_info_s://完善个人信息
            case R.id.tv_percent:
                if (currentFamily != null) {
                    openFriendInfo("" + currentFamily.id);
                } else if (families.isEmpty()) {
                    openAddPerson();
                }
                break;
            case R.id.tv_add_self://添加自己
            case R.id.tv_add_family://添加亲友
            case R.id.img_myself_def_thumbnail:
            case R.id.tv_add_self_2:
                GlobalState.addPersonMode = 2;
                openAddPerson();
                break;
            case R.id.layout_medicalReport:
                if (currentFamily != null) {
                    String rid = "" + currentFamily.id;
                    openMedicalActivity(rid);
                }
                break;
            case R.id.layout_history:
                if (currentFamily != null) {
                    Intent intent = new Intent(getActivity(), TreatmentRecordsActivity.class);
                    // The history screen receives the name shown in the header under the key
                    // "faimyName", not a member id.
                    intent.putExtra("faimyName", nameView.getText().toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.layout_exceptionreport:
            case R.id.tv_exceptionreport_more:
                if (currentFamily != null) {
                    String familyId = "" + currentFamily.id;
                    startActivityWithFamilyId(ExceptionReportActivity.class, familyId);
                }
                break;
            case R.id.layout_exceptionIndex:
            case R.id.tv_exceptionIndex_more:
                if (currentFamily != null) {
                    String familyId = "" + currentFamily.id;
                    startActivityWithFamilyId(ExceptionIndexActivity.class, familyId);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The new member becomes current before the refresh tasks are posted, so that
     * refreshCurrentFamily later finds its id in the reloaded list and keeps it selected.
     */
    @Override
    public void onFamilyAdded(FamilyMember person) {
        if (person != null)
            currentFamily = person;
        postFamilyRefresh();
        postMedicalRefresh();
        handler.post(new RefreshPrimaryTask(this));
    }

    /**
     * currentFamily is left as it is; when the reloaded list no longer holds its id,
     * refreshCurrentFamily falls back to the first member.
     */
    @Override
    public void onFamilyDeleted(FamilyMember person) {
        postFamilyRefresh();
        postMedicalRefresh();
        handler.post(new RefreshSecondaryTask(this));
    }

    /**
     * Page start and end are reported in onResume and onPause as a matched pair for this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart("家庭病历");
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("家庭病历");
    }

    private void openAddPerson() {
        Intent intent = new Intent(getActivity(), AddPersonActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * R.id.list is the switch dialog's list. Because the dialog's adapter holds the same families
     * list, position indexes both, so selectFamily(position) selects the tapped member. The check
     * mark, header and exception data are then refreshed in that order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.list) {
            FamilyMember person = (FamilyMember) switchAdapter.getItem(position);
            Logger.log(TAG, "选择亲友1=" + person.name);
            Logger.log(TAG, "选择亲友2=" + currentFamily.name);
            dismissSwitchDialog();
            selectFamily(position);
            switchAdapter.setSelectedId(currentFamily.id);
            refreshCurrentFamily();
            loadExceptionData();

        } else if (parent.getId() == R.id.list_exceptionreport) {
            Logger.log(TAG, "异常报告的item ----position:" + position + "----id----" + id);
            // A report row opens its details using the report's mraid and personId; an index row
            // opens its indicator screen using the item id.
            HealthyDocExceptionReport report = (HealthyDocExceptionReport) exceptionReportAdapter.getItem(position);
            Logger.log(TAG, "异常报告1=" + report.mraid);
            Intent intent = new Intent(getActivity(), ReportDetailsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("mraid", report.mraid);
            intent.putExtra("personId", report.personId);
            startActivity(intent);
        } else if (parent.getId() == R.id.list_exceptionIndex) {
            Logger.log(TAG, "点击了异常指标的item ----position:" + position + "----id----" + id);
            HealthyDocExceptionIndex index = (HealthyDocExceptionIndex) exceptionIndexAdapter.getItem(position);
            Logger.log(TAG, "异常指标1=" + index.projectName + ":" + index.checkResult);
            Intent intent = new Intent(getActivity(), ExceptionIndicatorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("itemid", index.itemId);
            startActivity(intent);
        }
    }


    /**
     * Lists family members with a check icon on the row whose id equals selectedId. getItemId
     * returns the member id, not the position.
     */
    static class FamilySwitchAdapter extends BaseAdapter {
        int selectedId;
        Context context;
        List<FamilyMember> persons;
        LayoutInflater inflater;

        public FamilySwitchAdapter(Context context, List<FamilyMember> persons) {
            this.context = context;
            this.persons = persons;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setSelectedId(int selectedId) {
            this.selectedId = selectedId;
        }

        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public Object getItem(int position) {
            return persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return persons.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_switch_person, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.name);
            final ImageView checkImageView = (ImageView) convertView.findViewById(R.id.ic_choice);
            textView.setText(persons.get(position).name);
            // Visibility is set in both branches, so a recycled row never keeps a stale check
            // mark.
            if (selectedId == persons.get(position).id) {
                checkImageView.setVisibility(View.VISIBLE);
            } else {
                checkImageView.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * With no records in memory it asks the server for the current member's records; otherwise it
     * only posts a local reload.
     */
    @Override
    public void onDetailItemAdd() {
        Logger.log(TAG, "onDetailItemAdd ");
        if (medicalRecords.isEmpty()) {
            requestMedicalRecords(currentFamily.id);
        } else {
            postMedicalRefresh();
        }
    }

    @Override
    public void onDetailItemRemove() {

    }

    /**
     * Posts a records reload followed by a further refresh task, which run in that order.
     */
    @Override
    public void onDetailItemUpdate() {
        postMedicalRefresh();
        handler.post(new RefreshTertiaryTask(this));
    }

    @Override
    public void onDetailRefreshRequested() {
    }

    /**
     * The switch dialog opens only when at least one member exists; otherwise a toast is shown.
     */
    @Override
    public void onSwitchFamily() {
        if (!families.isEmpty()) {
            //打开家庭切换的dialog
            showSwitchDialog();
        } else {
            showToast(getContext(), R.string.toast_not_switch_friend, true);
        }
    }

    /**
     * The refresh after a successful interpretation is posted to the handler, so onDestroyView
     * drops it if the view is gone.
     */
    @Override
    public void onInterpretSuccess() {
        handler.post(new InterpretSuccessRefreshTask(this));
    }

}
